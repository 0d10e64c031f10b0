/*
 * Holds a mutable code and untyped data, which defaults to null.
 */
package com.evvitro.data.base

class UResponse(
    var code: Int,
    var data: Any? = null
)
