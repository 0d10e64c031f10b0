/*
 * Starts activities by class from a Context or a Fragment, with key/value extras. Every variant
 * builds its intent through newIntent, which picks the putExtra overload from each value's runtime
 * type. jumpActivityFrom lets Java call this as a plain function.
 */
@file:JvmName("IntentExtKt")

package com.minovio.ext

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.fragment.app.Fragment
import java.io.Serializable

/**
 * 打开 [clazz]，pairs 按值的类型放进 intent 的 extras
 */
fun Context.jumpActivity(clazz: Class<*>, vararg pairs: Pair<String, Any?>) {
    startActivity(newIntent(this, clazz, pairs))
}

/**
 * 普通函数形式
 */
@JvmName("jumpActivityFrom")
fun jumpActivity(context: Context, clazz: Class<*>, vararg pairs: Pair<String, Any?>) {
    context.jumpActivity(clazz, *pairs)
}

/**
 * 打开 [clazz]，带上整个 [bundle] 作为 extras
 */
fun Context.jumpActivity(clazz: Class<*>, bundle: Bundle) {
    startActivity(newIntent(this, clazz, emptyArray()).putExtras(bundle))
}

/**
 * requireContext throws if the fragment is not attached.
 */
fun Fragment.jumpActivity(clazz: Class<*>, vararg pairs: Pair<String, Any?>) {
    requireContext().jumpActivity(clazz, *pairs)
}

inline fun <reified T : Activity> Fragment.jumpActivity(vararg pairs: Pair<String, Any?>) {
    jumpActivity(T::class.java, *pairs)
}

/**
 * 带转场动画打开 [clazz]，[bundle] 为 ActivityOptions 的 bundle（如共享元素）
 */
fun Fragment.jumpActivityAnimation(clazz: Class<*>, vararg pairs: Pair<String, Any?>, bundle: Bundle) {
    // bundle is passed as the options argument of startActivity, not as extras.
    startActivity(newIntent(requireContext(), clazz, pairs), bundle)
}

private fun newIntent(context: Context, clazz: Class<*>, pairs: Array<out Pair<String, Any?>>): Intent {
    val intent = Intent(context, clazz)
    // 不是从 Activity 打开时需要新任务栈
    if (context !is Activity) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    // Branch order matters. String is matched before CharSequence and Bundle before Parcelable,
    // because each earlier type is also an instance of the later one. An Int is stored as an int,
    // so it must be read back with getIntExtra. Any other value, such as a plain Object, throws
    // before the activity starts.
    pairs.forEach { (key, value) ->
        when (value) {
            // A null value still stores the key, which then reads back as null.
            null -> intent.putExtra(key, null as Serializable?)
            is String -> intent.putExtra(key, value)
            is Int -> intent.putExtra(key, value)
            is Long -> intent.putExtra(key, value)
            is Boolean -> intent.putExtra(key, value)
            is Double -> intent.putExtra(key, value)
            is Float -> intent.putExtra(key, value)
            is CharSequence -> intent.putExtra(key, value)
            is Bundle -> intent.putExtra(key, value)
            is Parcelable -> intent.putExtra(key, value)
            is Serializable -> intent.putExtra(key, value)
            else -> throw IllegalArgumentException("extra $key: unsupported type ${value.javaClass.name}")
        }
    }
    return intent
}
