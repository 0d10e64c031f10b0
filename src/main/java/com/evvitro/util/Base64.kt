/*
 * Encodes bytes as padded standard Base64 on a single line, using java.util.Base64.
 */
package com.evvitro.util

/**
 * 标准 Base64 编码，不换行
 */
object Base64 {

    @JvmStatic
    fun encode(data: ByteArray): String = java.util.Base64.getEncoder().encodeToString(data)
}
