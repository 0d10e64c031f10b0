/*
 * Builds one Retrofit ApiService per backend host, each created on first access of its companion
 * property and kept from then on. Most services go through configBase, which adds Gson conversion,
 * the coroutine call adapter and a main-thread callback executor to an OkHttpClient chosen per
 * host. That client sets the timeouts and the request and response interceptors. configBean
 * assembles its Retrofit directly, with a logging client instead. Every config call builds its own
 * OkHttpClient, so the services share no connection pool or dispatcher.
 */
package com.evvitro.net

import android.os.Handler
import android.os.Looper
import android.util.Log
import com.jakewharton.retrofit2.adapter.kotlin.coroutines.CoroutineCallAdapterFactory
import com.evvitro.AppConfig
import com.evvitro.util.Constant
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import okhttp3.logging.HttpLoggingInterceptor
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

//配置网络相关的
class Req private constructor() {

    companion object {
        /**
         * Holder used only to reach the private config methods.
         */
        private val instance: Req by lazy { Req() }

        /**
         * Retrofit.Builder.baseUrl throws if the host is not a valid HTTP URL or its path does not
         * end in '/', so a bad host shows up as an exception on first access of the property.
         */
        val apiUbox: ApiService by lazy {
            instance.configUbox(AppConfig.UBOX_HOST)
        }
        /**
         * The host is picked once, on the first read of apiRobot: ROBOT_DEV_HOST when
         * MY_DEBUG_ROBOT is true, otherwise the value Constant.robotHost holds at that moment;
         * later changes are not seen.
         */
        val apiRobot: ApiService by lazy {
            instance.configRobot(if (AppConfig.MY_DEBUG_ROBOT) AppConfig.ROBOT_DEV_HOST else Constant.robotHost)
        }
        val apiYsera: ApiService by lazy {
            instance.configYsera(AppConfig.YSERA_HOST)
        }

        val apiBean : ApiService by lazy {
            instance.configBean(AppConfig.BEAN_HOST)
        }
    }

    private fun configBean(baseHost: String): ApiService {
        val okHttpClientBuilder  = OkHttpClient.Builder ()
        // With Level.BODY, headers and full request and response bodies are written to Logcat at
        // verbose level under the tag "==".
        val httpLoggingInterceptor = HttpLoggingInterceptor(){
            Log.v ("==", it)
        }
        httpLoggingInterceptor.level=HttpLoggingInterceptor.Level.BODY ;
        okHttpClientBuilder.addInterceptor(httpLoggingInterceptor);
        // No timeouts are set, so OkHttp's defaults apply, and there is no main-thread callback
        // executor, unlike services built through configBase.
        return Retrofit.Builder()
            .baseUrl(baseHost)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
            .client (okHttpClientBuilder.build())
            .build()
            .create(ApiService::class.java)
    }

    private fun  configUbox(baseHost : String) :ApiService {
        return configBase(okHttpUbox()).baseUrl(baseHost).build()
            .create(ApiService::class.java)
    }

    private fun  configYsera(baseHost : String) :ApiService {
        return configBase(okHttpYsera()).baseUrl(baseHost).build()
            .create(ApiService::class.java)
    }

    private fun  configRobot(baseHost : String) :ApiService {
        return configBase(okHttpUBake()).baseUrl(baseHost).build()
            .create(ApiService::class.java)
    }

    private fun configJsonStr (baseHost: String):ApiService{
        return configBase(okHttpJsonStr()).baseUrl(baseHost).build()
            .create(ApiService::class.java)
    }

    /**
     * Returns a builder that still lacks baseUrl, so callers must add one before build(); a caller
     * passing no client gets the 30-second okHttp() client.
     */
    private fun configBase(okHttp : OkHttpClient = okHttp()): Retrofit.Builder {
        return newRetrofitBuilder()
            .client(okHttp)
            .addConverterFactory(GsonConverterFactory.create())
            .addCallAdapterFactory(CoroutineCallAdapterFactory())
    }




    private fun newRetrofitBuilder(): Retrofit.Builder {
        // enqueue 的回调在主线程执行（Retrofit 只在 Dalvik 上自己这样做）
        return Retrofit.Builder().callbackExecutor { Handler(Looper.getMainLooper()).post(it) }
    }

    private fun okHttp(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        builder.apply {
            //设置超时时间
            connectTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            // Application interceptors run in the order added, so ReqInterceptor rewrites the
            // request before ResInterceptor receives it.
            addInterceptor(ReqInterceptor())
            addInterceptor (ResInterceptor())
        }
        return builder.build()
    }

    private fun okHttpJson(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        builder.apply {
            //设置超时时间
            connectTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            addInterceptor(ReqInterceptorJson())
            addInterceptor (ResInterceptor())
        }
        return builder.build()
    }
    private fun okHttpJsonStr(): OkHttpClient {
        val builder = OkHttpClient.Builder()

        builder.apply {
            //设置超时时间
            connectTimeout(30, TimeUnit.SECONDS)
            writeTimeout(30, TimeUnit.SECONDS)
            readTimeout(30, TimeUnit.SECONDS)
            addInterceptor(ReqInterceptorJson2())
            addInterceptor (ResInterceptor())
        }
        return builder.build()
    }

    private fun okHttpUbox(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.apply {
            //设置超时时间
            connectTimeout(25, TimeUnit.SECONDS)
            writeTimeout(25, TimeUnit.SECONDS)
            readTimeout(25, TimeUnit.SECONDS)
            addInterceptor(ReqInterceptor())
            addInterceptor (ResInterceptor())
        }
        return builder.build()
    }

    private fun okHttpUBake(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.apply {
            //设置超时时间
            connectTimeout(25, TimeUnit.SECONDS)
            writeTimeout(25, TimeUnit.SECONDS)
            readTimeout(25, TimeUnit.SECONDS)
            addInterceptor(ReqUbkInterceptor())
            addInterceptor (ResInterceptor())
        }
        return builder.build()
    }
    private fun okHttpYsera(): OkHttpClient {
        val builder = OkHttpClient.Builder()
        builder.apply {
            //设置超时时间
            connectTimeout(25, TimeUnit.SECONDS)
            writeTimeout(25, TimeUnit.SECONDS)
            readTimeout(25, TimeUnit.SECONDS)
            // No request interceptor, so Ysera calls carry neither the common query parameters nor
            // the form signature.
            addInterceptor (ResInterceptor())
        }
        return builder.build()
    }
}
