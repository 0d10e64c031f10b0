/*
 * Pairs an optional Data and Head; both start null and can be reassigned later.
 */
package com.evvitro.data

data class UserData(
    var data: Data? = null,
    var head: Head? = null
)
