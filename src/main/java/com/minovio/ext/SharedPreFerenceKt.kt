package com.minovio.ext

import android.app.Activity
import android.content.Context

import androidx.fragment.app.Fragment

/**
 * Each access builds a new SharedPreference instance.
 */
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
        // Throws if the fragment is not attached to an activity.
        return SharedPreference(activity!!)
    }
