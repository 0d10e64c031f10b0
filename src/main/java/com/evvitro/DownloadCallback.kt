/*
 * Bridges an enqueued OkHttp download to coroutine code: on a response with a body,
 * activity.saveFile is launched in the given scope with a fixed file name and the shared progress
 * channel.
 */
package com.evvitro

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Response
import okhttp3.ResponseBody

import java.io.IOException

/**
 * 下载回调
 */

internal class DownloadCallback(
    private val activity: MainActivity,
    private val scope: CoroutineScope,
    private val channel: Channel<MainActivity.MyProgressResponseBody>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        // Closing with the cause makes a loop that iterates this channel rethrow that exception.
        channel.close(e)
    }

    override fun onResponse(call: Call, response: Response) {
        val body: ResponseBody? = response.body
        if (body != null) {
            scope.launch {
                activity.saveFile(
                    body,
                    "ubk-1.1.3.1-1131.apk",
                    channel
                )
            }
        }
    }

}
