/*
 * Stores a single lock flag as a small JSON object and reads it back.
 */
package com.tellavel.tools.quicknotes.data.config

import android.util.Log
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

class Param2 {
    var lock : Boolean = false

    fun generateString() : String {
        val json = JSONObject()
        json.put("lock", lock)

        Log.i("QuickNotes","P2 : " + json.toString())
        return json.toString()
    }

    fun parse(jsonString: String) {
        try {
            // Resetting first means a missing key or text that fails to parse leaves lock false.
            lock = false
            var json: JSONObject = JSONObject(jsonString)
            if (json.has("lock"))
                lock = json.getBoolean("lock")
        } catch (e: JSONException) {
        }
    }

    /**
     * Returns true when test parses as a JSON object or, failing that, as a JSON array.
     */
    private fun isJSONValid(test: String): Boolean {
        try {
            JSONObject(test)
        } catch (ex: JSONException) {
            // a JSONArray counts as valid as well
            try {
                JSONArray(test)
            } catch (ex1: JSONException) {
                return false
            }

        }

        return true
    }
}
