/*
 * Checks whether a path names a regular, non-empty file.
 */
package com.renlezo.shuiyu.utils

import java.io.File

object FileUtils {

    /**
     * 安装包是否已下载：文件存在且不为空
     */
    fun apkIsExist(path: String): Boolean {
        val file = File(path)
        return file.isFile && file.length() > 0
    }
}
