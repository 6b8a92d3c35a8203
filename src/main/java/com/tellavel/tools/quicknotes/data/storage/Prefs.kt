/*
 * Persists one Config as Gson JSON under the config key of a private preferences file, and returns
 * defaults when nothing usable is stored.
 */
package com.tellavel.tools.quicknotes.data.storage

import android.content.Context
import android.content.SharedPreferences
import com.tellavel.tools.quicknotes.data.config.Config
import com.google.gson.Gson

class Prefs(context: Context) {
    val PREFS_FILENAME = "com.tellavel.tools.quicknotes"
    val PREF_CONFIG = "config"

    val prefs: SharedPreferences = context.getSharedPreferences(PREFS_FILENAME, 0)

    fun getConfig(): Config {
        val jsonString = prefs.getString(PREF_CONFIG, "")!!
        var config : Config = Config()
        try {
            // An empty string means nothing was saved yet; both that case and any parse failure
            // give a new Config with lockType 0 and lock null.
            if (jsonString.length > 0)
                config = Gson().fromJson<Config>(jsonString, Config::class.java)
        } catch (e: Exception) {
        }

        return config
    }

    fun setConfig(config: Config) {
        val configString = Gson().toJson(config)
        val editor = prefs.edit()
        editor.putString(PREF_CONFIG, configString)
        // apply writes in the background, so this returns before the write completes.
        editor.apply()
    }
}
