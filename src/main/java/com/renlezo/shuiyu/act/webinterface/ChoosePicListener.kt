package com.renlezo.shuiyu.act.webinterface

import com.luck.picture.lib.entity.LocalMedia
import com.luck.picture.lib.interfaces.OnResultCallbackListener
import com.renlezo.shuiyu.utils.BitmapUtils

/**
 * Only the first selected item is Base64-encoded and sent to the page callback named by method.
 */
class ChoosePicListener(private val jsInterface: JsInterface, private val method: String) :
    OnResultCallbackListener<LocalMedia> {

    override fun onResult(result: ArrayList<LocalMedia>) {
        if (result.size > 0) {
            val handler = jsInterface.handler
            handler.post {
                jsInterface.postCallback(
                    method,
                    jsInterface.getCallbackBean(
                        1,
                        BitmapUtils.encodeBase64File(result[0].realPath).toString(),
                        "返回图片Base64"
                    )
                )
            }
        } else {
            // An empty result reports code -1 directly, without going through the handler.
            jsInterface.postCallback(
                method,
                jsInterface.getCallbackBean(-1, "", "获取图片失败")
            )
        }
    }

    override fun onCancel() {
        jsInterface.postCallback(
            method,
            jsInterface.getCallbackBean(-1, "", "取消选择")
        )
    }
}
