@file:JvmName("MyAppKt")

package com.tellavel.tools.quicknotes

import com.tellavel.tools.quicknotes.data.storage.Prefs

/**
 * Resolved on first read; throws if read before MyApp.onCreate.
 */
val prefs:Prefs by lazy{
    MyApp.prefs!!
}
