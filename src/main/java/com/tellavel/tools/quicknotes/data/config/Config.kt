/*
 * Holds the lock mode, which is one of the three constants below, and the PIN or password in lock;
 * getLockToken encrypts that value with a fixed key string.
 */
package com.tellavel.tools.quicknotes.data.config

import com.tellavel.tools.quicknotes.core.JavaEncryption

class Config {
    var lockType : Int = 0
    var lock : String? = null

    fun getLockToken(): String {
        return JavaEncryption().encrypt(lock, "ENCRYPTION_KEY")
    }

    companion object {
        const val LOCK_DISABLE = 0
        const val LOCK_PIN = 1
        const val LOCK_PASSWORD = 2
    }
}
