package com.tellavel.tools.quicknotes.core

import android.util.Base64
import java.security.MessageDigest
import java.security.SecureRandom
import javax.crypto.Cipher
import javax.crypto.spec.IvParameterSpec
import javax.crypto.spec.SecretKeySpec

class JavaEncryption {

    /**
     * AES-CBC under the SHA-256 digest of key, with a random IV written before the cipher text;
     * the result is Base64 text. A null text is encrypted as an empty one.
     */
    fun encrypt(text: String?, key: String): String {
        val secret = SecretKeySpec(MessageDigest.getInstance("SHA-256").digest(key.toByteArray(Charsets.UTF_8)), "AES")
        val iv = ByteArray(16)
        SecureRandom().nextBytes(iv)
        val cipher = Cipher.getInstance("AES/CBC/PKCS5Padding")
        cipher.init(Cipher.ENCRYPT_MODE, secret, IvParameterSpec(iv))
        val encrypted = cipher.doFinal((text ?: "").toByteArray(Charsets.UTF_8))
        return Base64.encodeToString(iv + encrypted, Base64.NO_WRAP)
    }
}
