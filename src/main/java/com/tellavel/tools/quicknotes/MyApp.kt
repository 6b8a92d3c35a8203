/*
 * Creates the app-wide Prefs at startup and exposes it on the companion and as a lazy top-level
 * value.
 */
package com.tellavel.tools.quicknotes

import android.app.Application
import com.tellavel.tools.quicknotes.data.storage.Prefs

class MyApp: Application() {

    companion object{
        var prefs :Prefs? = null
    }
    override fun onCreate() {
        prefs = Prefs(applicationContext)
        super.onCreate()
    }
}

val prefs:Prefs by lazy{
    MyApp.prefs!!
}
