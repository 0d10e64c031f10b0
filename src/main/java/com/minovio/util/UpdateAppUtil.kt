/*
 * Downloads an APK with OkHttp off the main thread into the public Downloads folder under apkName,
 * then opens the system installer on the main thread. A network error, a status outside 2xx, a
 * missing body or a write error all end in the same failure toast. installAPK can also be called
 * on its own for a file that is already downloaded.
 */
package com.minovio.util

import android.content.Context
import android.content.Intent
import android.os.Environment
import android.os.Handler
import android.os.Looper
import android.widget.Toast
import androidx.core.content.FileProvider
import okhttp3.Call
import okhttp3.Callback
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.File
import java.io.IOException

/**
 * 应用升级：把安装包下载到公共 Download 目录下的 [apkName]，再交给系统安装器
 */
class UpdateAppUtil(private val context: Context, private val appName: String, private val apkName: String) {

    private val apkFile: File
        get() = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), apkName)

    /**
     * OkHttp callbacks arrive on a background thread, so toasts and the installer start are posted
     * through this main-looper handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * 后台下载 [url]，完成后调用 [installAPK]
     */
    fun download(url: String) {
        Toast.makeText(context, "${appName}开始下载", Toast.LENGTH_SHORT).show()
        val request = Request.Builder().url(url).build()
        OkHttpClient().newCall(request).enqueue(object : Callback {
            override fun onFailure(call: Call, e: IOException) {
                e.printStackTrace()
                mainHandler.post { Toast.makeText(context, "${appName}下载失败", Toast.LENGTH_SHORT).show() }
            }

            override fun onResponse(call: Call, response: Response) {
                // use closes the response on every path, including the early returns.
                response.use {
                    val body = it.body
                    if (!it.isSuccessful || body == null) {
                        // A bad status is reported through onFailure, so, for example, a 404 shows
                        // the same toast as a lost connection.
                        onFailure(call, IOException("HTTP ${it.code}"))
                        return
                    }
                    try {
                        val file = apkFile
                        file.parentFile?.mkdirs()
                        file.outputStream().use { out -> body.byteStream().copyTo(out) }
                    } catch (e: IOException) {
                        onFailure(call, e)
                        return
                    }
                }
                // Reached only after the file is fully written and its stream closed.
                mainHandler.post { installAPK() }
            }
        })
    }

    /**
     * 通过 FileProvider 把下载好的安装包交给系统安装器
     */
    fun installAPK() {
        val uri = FileProvider.getUriForFile(context, "com.evvitro.fileprovider", apkFile)
        val intent = Intent(Intent.ACTION_VIEW)
        intent.setDataAndType(uri, "application/vnd.android.package-archive")
        // NEW_TASK is needed when context is not an Activity, and the read grant lets the
        // installer open the content URI.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION or Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }
}
