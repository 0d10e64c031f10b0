/*
 * Keeps app settings in one private SharedPreferences file and exposes each setting as a Kotlin
 * property whose getter and setter go straight to that file. The nested factories build
 * ReadWriteProperty objects that use the property's own name as the key. Each read calls the typed
 * getter with a default, and each write opens an editor and applies it. The delegates touch the
 * sharedPreference field only when a property is accessed, so declaring that field after the
 * properties does no harm. clear wipes every key at once.
 */
package com.minovio.ext

import android.content.Context
import android.content.SharedPreferences
import kotlin.properties.ReadWriteProperty
import kotlin.reflect.KProperty

class SharedPreference(context: Context) {

    /**
     * Each factory returns a new delegate that holds only its default. The key comes from
     * property.name, so renaming a property points it at a different key and the old stored value
     * is no longer read.
     */
    object SharedPreferenceDelegates {

        fun int(defaultValue: Int = 0) = object :
            ReadWriteProperty<SharedPreference, Int> {
            override fun getValue(thisRef: SharedPreference, property: KProperty<*>) =
                thisRef.sharedPreference.getInt(property.name, defaultValue)

            override fun setValue(thisRef: SharedPreference, property: KProperty<*>, value: Int) {
                // apply() updates the in-memory values at once and writes to disk in the
                // background. A read right after a set sees the new value, but the disk write may
                // still be pending.
                thisRef.sharedPreference.edit().putInt(property.name, value).apply()
            }
        }

        fun long(defaultValue: Long = 0L) = object :
            ReadWriteProperty<SharedPreference, Long> {
            override fun getValue(thisRef: SharedPreference, property: KProperty<*>) =
                thisRef.sharedPreference.getLong(property.name, defaultValue)

            override fun setValue(thisRef: SharedPreference, property: KProperty<*>, value: Long) {
                thisRef.sharedPreference.edit().putLong(property.name, value).apply()
            }
        }

        fun boolean(defaultValue: Boolean = false) = object :
            ReadWriteProperty<SharedPreference, Boolean> {
            override fun getValue(thisRef: SharedPreference, property: KProperty<*>) =
                thisRef.sharedPreference.getBoolean(property.name, defaultValue)

            override fun setValue(
                thisRef: SharedPreference,
                property: KProperty<*>,
                value: Boolean
            ) {
                thisRef.sharedPreference.edit().putBoolean(property.name, value).apply()
            }
        }

        fun float(defaultValue: Float = 0F) = object :
            ReadWriteProperty<SharedPreference, Float> {
            override fun getValue(thisRef: SharedPreference, property: KProperty<*>) =
                thisRef.sharedPreference.getFloat(property.name, defaultValue)

            override fun setValue(thisRef: SharedPreference, property: KProperty<*>, value: Float) {
                thisRef.sharedPreference.edit().putFloat(property.name, value).apply()
            }
        }

        fun string(defaultValue: String? = null) = object :
            ReadWriteProperty<SharedPreference, String?> {
            override fun getValue(thisRef: SharedPreference, property: KProperty<*>) =
                thisRef.sharedPreference.getString(property.name, defaultValue)

            override fun setValue(
                thisRef: SharedPreference,
                property: KProperty<*>,
                value: String?
            ) {
                // Writing null removes the key, so the next read falls back to the default; for
                // example, setting strFlag to null and reading it gives "this is username".
                thisRef.sharedPreference.edit().putString(property.name, value).apply()
            }
        }

        fun  setString(defaultValue: Set<String>? = null) = object: ReadWriteProperty<SharedPreference, Set<String>?> {
            override fun getValue(thisRef: SharedPreference, property: KProperty<*>): Set<String>?
                = thisRef.sharedPreference.getStringSet(property.name, defaultValue)

            override fun setValue(thisRef: SharedPreference, property: KProperty<*>, value: Set<String>?) {
                thisRef.sharedPreference.edit().putStringSet(property.name, value).apply()
            }
        }
    }

    /*********************************************************************************************
     * class variables
     * *******************************************************************************************
     **/

    var strFlag by SharedPreferenceDelegates.string("this is username")
    var intFlag by SharedPreferenceDelegates.int()
    var booleanFlag by SharedPreferenceDelegates.boolean()
    /**
     * The default is evaluated once, when this instance is created. Until a value is stored, every
     * read returns that instance's construction time, not the current time.
     */
    var longFlag by SharedPreferenceDelegates.long(System.currentTimeMillis())
    var floatFlag by SharedPreferenceDelegates.float()
    var setString by SharedPreferenceDelegates.setString()

    /**
     * 是否登录
     */
    var isLogin by SharedPreferenceDelegates.boolean()

    /**
     * 绑定用户
     */
    var isAssociatedUser by SharedPreferenceDelegates.boolean(false)
    // 获取通信信息权限
    var readPhoneState by SharedPreferenceDelegates.boolean(false)
    /**
     * 选择的地址
     */
    var userAddress by SharedPreferenceDelegates.string("未检测到地址")
    /**
     * 便利店名称
     */
    var storeName by SharedPreferenceDelegates.string("便利店地址")
    /**
     * 便利店ID
     */
    var storeId by SharedPreferenceDelegates.string("")
    /**
     * 便利店状态
     */
    var storeState by SharedPreferenceDelegates.string("2")
    /**
     * 便利店折扣
     */
    var discount by SharedPreferenceDelegates.string("1")
    /**
     * 是否有用
     */
    var isUseful by SharedPreferenceDelegates.int(0)
    /**
     * 签到类型
     */
    var signType by SharedPreferenceDelegates.string("0")
    var userPhoneNum by SharedPreferenceDelegates.string("")
    var nickName by SharedPreferenceDelegates.string("")
    var userId by SharedPreferenceDelegates.string("")
    var headImgUrl by SharedPreferenceDelegates.string()
    var privateKey by SharedPreferenceDelegates.string("")
    var imei by SharedPreferenceDelegates.string("123")

    /**
     * The file name "UBK" fixes which store is used, so every instance built with a context of
     * this app reads and writes the same keys.
     */
    var sharedPreference: SharedPreferences = context.getSharedPreferences("UBK", Context.MODE_PRIVATE)
    fun clear() {
        // commit() writes synchronously on the calling thread, unlike the setters' apply(). After
        // clear returns, every property read yields its delegate's default.
        sharedPreference.edit().clear().commit()
    }
}
