/*
 * Extension functions that show a short or long toast from any Context.
 */
package com.renlezo.shuiyu.utils

import android.content.Context
import android.widget.Toast

/**
 * 短时提示
 */
fun Context.toast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
}

/**
 * 长时提示
 */
fun Context.longToast(message: String) {
    Toast.makeText(this, message, Toast.LENGTH_LONG).show()
}
