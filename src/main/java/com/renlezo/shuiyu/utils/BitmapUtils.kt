/*
 * Turns views and remote images into bitmaps and stores bitmaps in the device's shared pictures.
 * saveImageUrl loads a URL with Glide and hands the bitmap to saveBitmapGallery, which picks a
 * path by API level. Below 29 it writes a JPEG file under DCIM/Camera and asks the media scanner
 * to index it. From 29 it inserts a pending MediaStore row under the relative directory from
 * getBitmapFileDir, streams a PNG into it and then publishes it. encodeBase64File separately turns
 * any file's bytes into a Base64 string.
 */
package com.renlezo.shuiyu.utils

import android.content.ContentValues
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.drawable.Drawable
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import android.util.Base64
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException

object BitmapUtils {

    /**
     * Writes a JPEG at quality 90 into DCIM/Camera on external storage, named by the current time
     * in milliseconds, then broadcasts a media scan for that file; errors are printed rather than
     * thrown, and the caller gets no result.
     */
    @Suppress("deprecation")
    fun saveBmp2Gallery(
        mContext: Context,
        bmp: Bitmap
    ) {
        val galleryPath: String = (Environment.getExternalStorageDirectory()
            .toString() + File.separator
                + Environment.DIRECTORY_DCIM
                + File.separator + "Camera" + File.separator)
        // 声明文件对象
        var file: File? = null
        // 声明输出流
        var outStream: FileOutputStream? = null
        var imagePath: String? = null
        // isSaved stays false if creating the file or stream throws or if compress reports
        // failure, and that routes the bitmap to MediaStore.insertImage below.
        var isSaved = false
        try {
            File(galleryPath).mkdirs()
            file = File(
                galleryPath, System.currentTimeMillis()
                    .toString() + ".jpg"
            )
            imagePath = file.toString()
            outStream = FileOutputStream(file)
            isSaved = bmp.compress(Bitmap.CompressFormat.JPEG, 90, outStream)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // 关闭流
        try {
            // Runs after the try block whether or not writing succeeded, so an opened stream is
            // closed on both paths; it is null when the stream was never opened.
            outStream?.close()
        } catch (e: IOException) {
            e.printStackTrace()
        }
        // 插入系统图库 (only when the file was not written: the scan below adds a written file)
        if (!isSaved) MediaStore.Images.Media.insertImage(
            mContext.contentResolver,
            bmp, imagePath, null
        )
        // 最后通知图库更新
        val intent = Intent(
            Intent.ACTION_MEDIA_SCANNER_SCAN_FILE
        )
        // The scan targets the path built above, so the gallery indexes the JPEG written there.
        val uri = Uri.fromFile(file)
        intent.data = uri
        mContext.sendBroadcast(intent)
    }

    /**
     * 将 View 绘制成 Bitmap
     */
    fun getViewBitmap(v: View): Bitmap? {
        // Draws the view at its current width and height into an ARGB_8888 bitmap (4 bytes per
        // pixel, so 100×50 takes 20,000 bytes); the view must already be laid out, and a failure
        // such as a zero width making createBitmap throw leaves the result null.
        var bitmap: Bitmap? = null
        try {
            bitmap =
                Bitmap.createBitmap(v.width, v.height, Bitmap.Config.ARGB_8888)
            v.draw(Canvas(bitmap))
        } catch (e: Exception) {
        }
        return bitmap
    }

    //保存图片Url到相册
    fun saveImageUrl(context: Context, url: String) {
        // Glide loads the URL asynchronously and delivers the decoded bitmap to the target, so the
        // save and the toast happen in the callbacks and this method returns before anything is
        // stored.
        Glide.with(context)
            .asBitmap()
            .load(url)
            .into(object : CustomTarget<Bitmap>() {
                override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                    try {
                        // An exception from the save is caught here and shown as the failure
                        // message instead of escaping the Glide callback.
                        context.longToast(if (saveBitmapGallery(context, resource)) "保存成功" else "保存失败，请重试")
                    } catch (ex: Exception) {
                        context.longToast("保存失败，请重试")
                    }
                }

                // Nothing to release, because the bitmap is only used inside onResourceReady.
                override fun onLoadCleared(placeholder: Drawable?) {
                }

                // A failed download or decode shows the same message as a failed save.
                override fun onLoadFailed(errorDrawable: Drawable?) {
                    context.longToast("保存失败，请重试")
                }
            })
    }

    /**
     * 保存图片到相册
     */
    fun saveBitmapGallery(context: Context, bitmap: Bitmap): Boolean {
        // Below API 29 the outcome of the file-based path is not checked, so true is returned
        // there; from 29 the MediaStore result is passed back.
        if (Build.VERSION.SDK_INT < 29) {
            saveBmp2Gallery(context, bitmap)
            return true
        } else {
            return saveImageToGalleryQ(context, bitmap)
        }
    }

    /**
     * Writes a JPEG at quality 100 into the directory from getBitmapFileDir, creating only its
     * last segment with mkdir, then requests a media scan; returns compress's result, or false if
     * any step throws.
     */
    private fun saveImageToGallery(context: Context, image: Bitmap): Boolean {
        val pictures = getBitmapFileDir()
        val dir = File(pictures)
        if (!dir.exists()) {
            dir.mkdir()
        }
        val fileName = "image_" + System.currentTimeMillis() + ".jpg"
        val file = File(dir, fileName)
        try {
            val fos = FileOutputStream(file)
            val isSuccess = image.compress(Bitmap.CompressFormat.JPEG, 100, fos)
            fos.flush()
            fos.close()
            val uri = Uri.fromFile(file)
            context.sendBroadcast(Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri))
            return isSuccess
        } catch (e: Exception) {
            return false
        }
    }

    /**
     * 保存图片到相册
     */
    private fun saveImageToGalleryQ(context: Context, image: Bitmap): Boolean {
        val saveTime = System.currentTimeMillis()
        val fileName = "image_" + System.currentTimeMillis() + ".png"
        val values = ContentValues()
        values.put(MediaStore.MediaColumns.RELATIVE_PATH, getBitmapFileDir())
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, fileName)
        values.put(MediaStore.MediaColumns.MIME_TYPE, "image/png")
        // MediaStore dates are in seconds, hence saveTime / 1000: 1,500 ms becomes 1.
        values.put(MediaStore.MediaColumns.DATE_ADDED, saveTime / 1000)
        values.put(MediaStore.MediaColumns.DATE_MODIFIED, saveTime / 1000)
        // IS_PENDING 1 keeps the new item hidden from other apps while its bytes are written.
        values.put(MediaStore.MediaColumns.IS_PENDING, 1)

        val resolver = context.contentResolver
        // insert can return null, in which case the let block is skipped and false is returned.
        val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
        try {
            uri?.let {
                // 首先保存图片
                val stream = resolver.openOutputStream(uri)
                // use closes the stream whether compress succeeds or throws; a null stream throws
                // here and is caught below, giving false.
                if (!stream!!.use { image.compress(Bitmap.CompressFormat.PNG, 100, it) }) {
                    return false
                }
                // 其次取消待定状态，使图片在图库中可见
                values.clear()
                values.put(MediaStore.MediaColumns.IS_PENDING, 0)
                // Clearing DATE_EXPIRES with the pending flag leaves the published row without an
                // expiry time.
                values.putNull(MediaStore.MediaColumns.DATE_EXPIRES)
                resolver.update(uri, values, null, null)
                return true
            }
        } catch (e: Exception) {

        }
        // Reached when uri is null or any step threw.
        return false
    }

    /**
     * Returns an absolute path under external storage below API 29 and a path relative to the
     * shared storage root from 29, so it fits a File in the first case and RELATIVE_PATH in the
     * second.
     */
    fun getBitmapFileDir(): String {
        return if (Build.VERSION.SDK_INT < 29) {
            Environment.getExternalStorageDirectory().absolutePath + File.separator + "Camera" + File.separator
        } else {
            Environment.DIRECTORY_PICTURES + File.separator + "Camera" + File.separator
        }
    }

    /*文件内容转 base64 字符串*/
    fun encodeBase64File(path: String): String {
        // Reads the whole file into one buffer sized from its length and encodes it with NO_WRAP,
        // so the result has no line breaks; a missing or unreadable file gives an empty string.
        try {
            val file = File(path)
            val inputFile = FileInputStream(file)
            val buffer = ByteArray(file.length().toInt())
            inputFile.read(buffer)
            inputFile.close()
            return Base64.encodeToString(buffer, Base64.NO_WRAP)
        } catch (e: Exception) {
            return ""
        }
    }
}
