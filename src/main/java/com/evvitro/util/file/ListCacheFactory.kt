/*
 * Saves one list per file name using Java serialization. cacheList overwrites the file, and each
 * read of list deserializes it again. Edits to a returned list are therefore not saved until the
 * list is passed back to cacheList.
 */
package com.evvitro.util.file

import android.content.Context
import java.io.File
import java.io.ObjectInputStream
import java.io.ObjectOutputStream

/**
 * 列表的文件缓存：以 [name] 为文件名存放在应用的 files 目录里，重启应用后仍能读回。
 * 元素须可序列化（Serializable）。
 */
class ListCacheFactory<T>(context: Context, name: String) {

    private val file = File(context.filesDir, name)

    /**
     * 用 [newList] 覆盖缓存
     */
    fun cacheList(newList: List<T>) {
        try {
            // Copied into an ArrayList so the stored object is always the type the getter casts
            // back to.
            ObjectOutputStream(file.outputStream().buffered()).use { it.writeObject(ArrayList(newList)) }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 缓存的列表；没有缓存或读不出时为空列表
     */
    val list: MutableList<T>
        get() {
            if (!file.exists()) return mutableListOf()
            return try {
                @Suppress("UNCHECKED_CAST")
                ObjectInputStream(file.inputStream().buffered()).use { it.readObject() as ArrayList<T> }
            } catch (e: Exception) {
                e.printStackTrace()
                mutableListOf()
            }
        }
}
