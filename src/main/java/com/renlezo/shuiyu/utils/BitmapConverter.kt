/*
 * Encodes a bitmap as PNG bytes and returns them as single-line Base64 text.
 */
package com.renlezo.shuiyu.utils

import android.graphics.Bitmap
import android.util.Base64
import java.io.ByteArrayOutputStream

object BitmapConverter {

    /**
     * 图片压缩为 PNG 后转 Base64（不换行）
     */
    fun convertBitmap2String(bitmap: Bitmap): String {
        val out = ByteArrayOutputStream()
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
        return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
    }
}
