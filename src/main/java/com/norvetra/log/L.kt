/*
 * Static wrapper over android.util.Log that uses the tag "L" unless another is given. json logs at
 * debug level after JsonParser re-indents the JSON part.
 */
package com.norvetra.log

import android.util.Log
import com.norvetra.log.parser.JsonParser

/**
 * 日志：转给 android.util.Log，默认 tag 为 "L"
 */
object L {

    private const val TAG = "L"

    @JvmStatic
    fun d(msg: String) {
        Log.d(TAG, msg)
    }

    @JvmStatic
    fun d(tag: String, msg: String) {
        Log.d(tag, msg)
    }

    @JvmStatic
    fun i(msg: String) {
        Log.i(TAG, msg)
    }

    @JvmStatic
    fun e(msg: String) {
        Log.e(TAG, msg)
    }

    /**
     * 打印带 json 的文本，json 部分缩进排版
     */
    @JvmStatic
    fun json(msg: String) {
        Log.d(TAG, JsonParser.parseString(msg))
    }
}
