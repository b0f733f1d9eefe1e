/*
 * Callback contract for rendering a native ad: the view is ready, or rendering failed.
 */
package com.renlezo.shuiyu.advert.listener

import android.view.View

/**
 * 信息流广告渲染结果：成功时交出可以放进容器的广告 View。
 */
interface OnInteractionAdListener {
    fun onRenderSuccess(view: View)
    fun onError()
}
