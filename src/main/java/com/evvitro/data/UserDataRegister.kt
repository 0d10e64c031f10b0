/*
 * Wraps a single nullable, reassignable HeadData header; callers must pass it explicitly.
 */
package com.evvitro.data

data class UserDataRegister(
    var head: HeadData?
)
