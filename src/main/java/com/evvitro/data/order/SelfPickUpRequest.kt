/*
 * Paged query parameters; only delivery_type can be reassigned after construction.
 */
package com.evvitro.data.order

data class SelfPickUpRequest(
    val user_id: String,
    val pageOffset: Int,
    val pageSize: Int,
    var delivery_type:String
)
