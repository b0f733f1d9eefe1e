/*
 * Lets a splash helper tell its caller to continue or report a click.
 */
package com.renlezo.shuiyu.advert

interface OnSplashListener {
    fun onNext()
    fun onClick()
}
