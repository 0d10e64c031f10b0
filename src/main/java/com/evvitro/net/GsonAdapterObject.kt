/*
 * Gson deserializer for UserData that reads none of the JSON, so arrays, objects and primitives
 * all become a default-constructed UserData.
 */
package com.evvitro.net

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.evvitro.data.UserData

import java.lang.reflect.Type

/**
 * 始终返回默认的 UserData
 */
class GsonAdapterObject : JsonDeserializer<UserData> {
    /**
     * A null json element throws at the !! before either branch is reached.
     */
    override fun deserialize(
        json: JsonElement?,
        typeOfT: Type?,
        context: JsonDeserializationContext?
    ): UserData {
        //如果是数组类型  返回默认数据类
        return if (json?.isJsonArray!!) {
            if (json.asJsonArray.isJsonNull || json.asJsonArray.size() == 0) UserData()
            UserData()
        } else {
            UserData()
        }
    }
}
