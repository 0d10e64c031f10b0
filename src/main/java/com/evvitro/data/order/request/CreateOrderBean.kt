/*
 * Carries one reassignable string property, compared by value as a data class.
 */
package com.evvitro.data.order.request

data class CreateOrderBean(
    var a: String
)
