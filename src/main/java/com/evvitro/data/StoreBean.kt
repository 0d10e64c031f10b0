package com.evvitro.data

import java.io.Serializable

/**
 * 便利店：id、名称、地址、距离，nodes 为店里的机器
 */
data class StoreBean(
    val id: Int,
    val store_name: String,
    val store_address: String,
    var distance: String,
    val nodes: MutableList<VmBean>
) : Serializable
