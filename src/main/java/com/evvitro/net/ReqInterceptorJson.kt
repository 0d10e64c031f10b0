/*
 * Passes each request on unchanged, since newBuilder().build() yields an equal request.
 */
package com.evvitro.net

import okhttp3.Interceptor
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Response

class ReqInterceptorJson : Interceptor {
     val JSON = "application/json; charset=utf-8".toMediaType()

    override fun intercept(it: Interceptor.Chain): Response {
        var request = it.request()
         return it.proceed(request.newBuilder().build())
    }

}
