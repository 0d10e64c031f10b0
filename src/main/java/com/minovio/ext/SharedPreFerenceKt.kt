/*
 * Gives Context, Activity and Fragment an spf property that builds a new SharedPreference on every
 * access, plus function forms for Java callers. The Fragment form uses its activity and throws
 * when that is null.
 */
@file:JvmName("SharedPreFerenceKt")

package com.minovio.ext

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

val Context.spf: SharedPreference
    get() {
        return SharedPreference(this)
    }

val Activity.spf: SharedPreference
    get() {
        return SharedPreference(this)
    }

val Fragment.spf: SharedPreference
    get() {
        return SharedPreference(activity!!)
    }

/**
 * 与 spf 相同，供 Kotlin 以 getSpf() / getSpf(context) 的形式调用（Java 用 spf 的 getSpf）
 */
@JvmName("spfOf")
fun Context.getSpf(): SharedPreference = spf

@JvmName("spfOf")
fun Fragment.getSpf(): SharedPreference = spf

@JvmName("spfFrom")
fun getSpf(context: Context): SharedPreference = context.spf
