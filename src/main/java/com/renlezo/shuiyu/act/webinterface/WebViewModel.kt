/*
 * Saves an image handed over from web content into the shared Pictures folder and reports the
 * outcome through saveImageLD, while setStatusBar passes a dark or light flag on through
 * statusBarLD. saveImage picks its path from the input: it fetches a valid URL with Glide in load,
 * and it treats any other string as Base64 image data and decodes it in place. Both paths lead to
 * saveBitmapToGallery, which writes a JPEG and posts true, and any decode, load or write failure
 * posts false.
 */
package com.renlezo.shuiyu.act.webinterface

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.Drawable
import android.media.MediaScannerConnection
import android.os.Environment
import android.util.Base64
import android.webkit.URLUtil
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import com.renlezo.shuiyu.base.BaseViewModel
import java.io.File
import java.io.FileOutputStream
import java.util.UUID
import kotlinx.coroutines.launch

class WebViewModel : BaseViewModel() {

    /**
     * Set only through setStatusBar; postValue lets callers on any thread update it, and observers
     * see only the latest value if several are posted before delivery.
     */
    val statusBarLD = MutableLiveData<Boolean>()

    /**
     * True after a JPEG was written and a media scan was requested, false when decoding, loading
     * or writing failed.
     */
    val saveImageLD = MutableLiveData<Boolean>()

    fun setStatusBar(isDark: Boolean){
        statusBarLD.postValue(isDark)
    }

    fun saveImage(context: Context, data: String){
        viewModelScope.launch {
            try {
                var imageBitmap: Bitmap? = null
                // URL input is fetched asynchronously, and load saves the bitmap from its own
                // Glide callback, so this branch returns before the image is stored.
                if (URLUtil.isValidUrl(data)) {
                    load(context, data){
                        imageBitmap = it
                    }
                } else {
                    // For a data URI such as "data:image/png;base64,AAAA" the split keeps the part
                    // after the first comma, "AAAA"; a string without a comma is decoded whole.
                    val base64: String = if (data.contains(",")) {
                        val base64dataArr = data.split(",")
                        base64dataArr[1]
                    } else {
                        data
                    }

                    // Malformed Base64 makes decode throw IllegalArgumentException, which the
                    // catch below turns into a false result.
                    val decodeString = Base64.decode(base64, Base64.NO_WRAP)
                    // decodeByteArray returns null when the bytes are not a supported image
                    // format, hence the null check.
                    imageBitmap = BitmapFactory.decodeByteArray(decodeString, 0, decodeString.size)
                    if (imageBitmap != null){
                        saveBitmapToGallery(context, imageBitmap!!)
                    }else{
                        saveImageLD.postValue(false)
                    }

                }
            }catch (e: Exception){
                e.printStackTrace()
                saveImageLD.postValue(false)
            }
        }

    }

    /**
     * A random UUID file name keeps repeated saves from overwriting each other in the public
     * Pictures directory.
     */
    private fun saveBitmapToGallery(context: Context, bitmap: Bitmap) {
        val photoName = UUID.randomUUID().toString() + ".jpg"

        val file = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), photoName)
        var fos: FileOutputStream? = null
        try {
            fos = FileOutputStream(file)
            // JPEG quality is 90 of 100, and flush runs only when compress reports success.
            if (bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fos)) {
                fos.flush()
            }
            // 通知系统相册刷新
            MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg")) { _, _ ->
            }
            saveImageLD.postValue(true)
        }catch (e: Exception){
            saveImageLD.postValue(false)
        } finally {
            // Closed in finally so that the stream is released on both the success path and the
            // failure path.
            fos?.close()
        }
    }

    /**
     * Fetches the URL as a bitmap through a CustomTarget, and the target itself saves the result
     * or posts false when the load fails.
     */
    fun load(context: Context, url: String, success: (Bitmap) -> Unit) {
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    saveBitmapToGallery(context, resource)
                }

                // There is nothing to release here because the bitmap is not kept after it is
                // saved.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                override fun onLoadFailed(errorDrawable: Drawable?) {
                    saveImageLD.postValue(false)
                }
            })
    }
}
