/*
 * Response wrapper whose constructor copies msg into msg and rmsg, code into rcode, and non-null
 * data into data.
 */
package com.evvitro.data.base

class BaseUBKData<T>(
    var code: Int = 0,
    data: T? = null,
    msg: String = ""
) {
    var data: T? = null
    var msg: String = ""
    var rmsg: String = ""
    var rcode: Int = 0

    init {
        msg.also { this.msg = it }
        rmsg = msg
        rcode = code
        // A null data argument leaves the field at its null default.
        data?.let { this@BaseUBKData.data = it }
    }
}
