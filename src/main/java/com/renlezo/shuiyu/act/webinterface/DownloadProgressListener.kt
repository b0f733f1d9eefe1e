package com.renlezo.shuiyu.act.webinterface

import com.renlezo.shuiyu.utils.DownloadService

/**
 * Only stores each progress update in JsInterface; nothing is posted to the page from here.
 */
class DownloadProgressListener(private val jsInterface: JsInterface) :
    DownloadService.OnDownloadProgress {

    override fun onDownloadStatus(apkName: String, isEnd: Boolean, progress: String) {
        jsInterface.isFinish = isEnd
        jsInterface.curAppName = apkName
        jsInterface.curProgress = progress
    }
}
