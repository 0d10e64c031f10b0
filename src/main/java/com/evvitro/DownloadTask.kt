/*
 * Downloads the upgrade package from the URL in the upgrade response and drives a progress bar
 * from the channel that DownloadCallback feeds. download enqueues the request, then suspends in a
 * loop over the channel until the channel is closed, and installs the package whenever an item
 * reports done.
 */
package com.evvitro

import android.widget.ProgressBar

import com.evvitro.data.AppUpgradeResponse
import com.minovio.util.UpdateAppUtil

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel

import okhttp3.OkHttpClient
import okhttp3.Request

/**
 * 下载
 */
internal class DownloadTask(
    private val activity: MainActivity,
    private val appUpgradeResponse: AppUpgradeResponse,
    private val progressBar: ProgressBar
) {
    suspend fun CoroutineScope.download() {
        try {
            val channel = Channel<MainActivity.MyProgressResponseBody>()
            val request: Request = Request.Builder()
                .url(appUpgradeResponse.download_url).build()
            val client = OkHttpClient.Builder().build()
            // Inside this extension, this is the CoroutineScope receiver, which the callback uses
            // to launch the file save.
            client.newCall(request)
                .enqueue(DownloadCallback(activity, this, channel))

            for (it in channel) {
                //显示下载
                progressBar.progress = it.progress.toInt()
                //如果下载完毕
                if (it.done)//安装应用
                    UpdateAppUtil(activity, "友吧客", "ubk-1.1.3.1-1131.apk").apply {
                        installAPK()
                    }
            }
            channel.close()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }
}
