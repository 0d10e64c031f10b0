/*
 * Rewrites each request's body as a plain JSON object and sends it as POST, whatever the original
 * method.
 */
package com.evvitro.net

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody
import okhttp3.Response
import okio.Buffer
import org.json.JSONObject

class ReqInterceptorJson2 : Interceptor {
     val JSON = "application/json; charset=utf-8".toMediaType()

    override fun intercept(it: Interceptor.Chain): Response {
        var request = it.request()
        val body = request.body

        val buffer = Buffer()
        body?.writeTo(buffer)
        // Keeps the text from the first '{' to the last '}' and drops every backslash, so a quoted
        // body "{\"a\":1}" becomes {"a":1}; with no brace, or no body, substring throws.
        val readUtf8 = buffer.readUtf8()
        val indexOf = readUtf8.indexOf("{")
        val lastIndexOf = readUtf8.lastIndexOf("}")+1
        val jsonStr = readUtf8.substring(indexOf, lastIndexOf)
        val replace = jsonStr.replace("\\", "")
        val jsonReq = JSONObject(replace).toString()
        val realRequest = RequestBody.create(
            "application/json;charset=UTF-8; charset=utf-8".toMediaTypeOrNull(), jsonReq
        )
        return it.proceed(request.newBuilder().post(realRequest).build())
    }

}
