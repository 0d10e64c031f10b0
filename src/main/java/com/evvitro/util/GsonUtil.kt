package com.evvitro.util

import com.google.gson.Gson

/**
 * Gson 解析工具
 */
object GsonUtil {

    /**
     * One Gson is shared by all calls; a Gson instance is thread-safe. fromJson throws
     * JsonSyntaxException on malformed json and returns null for empty input.
     */
    private val gson = Gson()

    /**
     * 把 json 字符串解析成 [cls] 类型的对象
     */
    @JvmStatic
    fun <T> gson2Bean(json: String, cls: Class<T>): T = gson.fromJson(json, cls)
}
