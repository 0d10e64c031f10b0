/*
 * Produces lowercase hex MD5 digests of strings and turns Base64 PKCS#8 key text into an RSA
 * private key.
 */
package com.evvitro.util

import java.security.KeyFactory
import java.security.MessageDigest
import java.security.PrivateKey
import java.security.spec.PKCS8EncodedKeySpec

/**
 * 签名工具：密码摘要、签名摘要与登录下发的私钥
 */
object Sign {

    /**
     * 登录密码的 MD5（小写十六进制），服务端只收这个摘要
     */
    @JvmStatic
    fun getUserPasswordMD5(password: String): String = md5Hex(password)

    /**
     * 待签名内容的摘要（小写十六进制 MD5），UboxTools 对它做 SHA1withRSA 签名
     */
    @JvmStatic
    fun getUboxSummary(text: String): String = md5Hex(text)

    /**
     * 登录时下发的私钥：PKCS#8 编码的 RSA 私钥的 Base64 文本，可含换行；解析失败返回 null
     */
    @JvmStatic
    fun getUboxPrivateKey(key: String): PrivateKey? {
        return try {
            // Whitespace is stripped first because the basic decoder rejects line breaks in the
            // key text.
            val der = java.util.Base64.getDecoder().decode(key.replace(Regex("\\s"), ""))
            KeyFactory.getInstance("RSA").generatePrivate(PKCS8EncodedKeySpec(der))
        } catch (e: Exception) {
            e.printStackTrace()
            null
        }
    }

    private fun md5Hex(text: String): String {
        val digest = MessageDigest.getInstance("MD5").digest(text.toByteArray(Charsets.UTF_8))
        // %02x keeps leading zeros, so each byte gives two characters and the digest is 32
        // characters long; "123456" gives e10adc3949ba59abbe56e057f20f883e.
        return digest.joinToString("") { String.format("%02x", it) }
    }
}
