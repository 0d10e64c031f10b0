/*
 * Logs each request and its response, together with the time spent waiting for the response. The
 * request body is written into a separate buffer, so the body still goes out. The response body is
 * fully buffered and then cloned for reading, so the caller can still read it. The timing brackets
 * only chain.proceed, so it covers everything downstream of this interceptor.
 */
package com.evvitro.net

import com.norvetra.log.L
import okhttp3.Interceptor
import okhttp3.Response
import okio.Buffer
import okio.BufferedSource
import java.nio.charset.Charset
import java.util.concurrent.TimeUnit

/**
 * 日志拦截器
 */
class ResInterceptor : Interceptor {

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()

        val requestBody = request.body
        val requestRtf =
            if (requestBody != null) {
                //这里不能直接使用response.body()->string(),因为它流只能用一次

                val requestBuffer = Buffer()
                // writeTo copies the body into a local buffer. The text uses UTF-8 unless the
                // content type declares another charset.
                requestBody.writeTo(requestBuffer)
                var charset = Charset.forName("UTF-8")
                val contentType = requestBody.contentType()
                if (contentType != null) {
                    charset = contentType.charset(charset)
                }
                requestBuffer.readString(charset)
            } else {
                ""
            }

        val sentNanos = System.nanoTime() //请求发起的时间
        val response: Response = chain.proceed(request)
        val receivedNanos = System.nanoTime() //收到响应的时间

        // toMillis truncates, so 2,700,000 ns is logged as 2.
        val cost = TimeUnit.NANOSECONDS.toMillis(receivedNanos - sentNanos)
        val responseBody = response.body
        val source: BufferedSource = responseBody!!.source()
        // Requesting Long.MAX_VALUE bytes makes the source read until the end, so the buffer holds
        // the whole body.
        source.request(Long.MAX_VALUE) // Buffer the entire body.
        var buffer: Buffer = source.buffer

        var charset = Charset.forName("UTF-8")
        val contentType = responseBody.contentType()
        if (contentType != null)
            // If the declared charset cannot be resolved, the exception is printed and UTF-8 is
            // kept.
            try {
                charset = contentType!!.charset(charset)
            } catch (e: Exception) {
                e.printStackTrace()
            }

        // Reading consumes a buffer. Reading a clone leaves the source's buffer intact for whoever
        // reads the body next.
        val responseBuffer = buffer.clone()
        val responseRtf = responseBuffer.readString(charset)

        // Both entries are written only after the response has arrived, so a request that fails in
        // proceed is never logged here.
        L.i(
            "发送请求: method：" + request.method
                    + "\nurl：" + request.url
                    + "\n请求 headers：" + request.headers
                    + "\n请求 contentType：" + request.body?.contentType()
                    + "\n请求 body: " + requestRtf
        )

        L.i(
            "收到响应: code:" + response.code
                    + "\nurl：" + request.url
                    + "\n响应 headers：" + response.headers
                    + "\n响应 contentType：" + response.body?.contentType()
                    + "\n响应 body: " + responseRtf
                    + "\n响应 时间: " + cost
        )

        return response
    }
}
