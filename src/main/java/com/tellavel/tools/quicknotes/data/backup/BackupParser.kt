/*
 * Converts a note list to and from a versioned backup string, and gives the default backup folder
 * path. generateBackupData wraps the notes in an object with a version number. parseBackupData
 * reads that number to pick a matching decoder, and only version 1 has one.
 */
package com.tellavel.tools.quicknotes.data.backup

import android.os.Environment
import android.util.Log
import com.tellavel.tools.quicknotes.core.Constants
import com.tellavel.tools.quicknotes.data.Note
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import org.json.JSONObject

class BackupParser {
    companion object {
        private const val VERSION_1 = 1
        private const val VERSION_2 = 2

        fun generateBackupData(noteList: List<Note>) : String? {
            val json: JSONObject = JSONObject()
            json.put("version", VERSION_1)
            // The notes go in as a JSON string, so the list is encoded twice and must be decoded
            // twice.
            json.put("data", Gson().toJson(noteList))
            val jsonString: String? = Gson().toJson(json)
            Log.i("QuickNotes", "String: " + jsonString)

            return jsonString
        }

        private fun parseBackupData01(json: JSONObject) : List<Note>? {
            var notes: List<Note>? = null
            // getString sits outside the try, so a missing data field throws instead of giving
            // null.
            val text = json.getString("data")
            // The anonymous TypeToken keeps the List<Note> element type available to Gson at
            // runtime.
            val itemType = object : TypeToken<List<Note>>() {}.type
            try {
                notes = Gson().fromJson(text, itemType)
            } catch (e: Exception) {
                Log.e("QuickNotes", "parse fail: " + e.message)
            }
            return notes
        }

        fun parseBackupData(jsonString: String) : List<Note>? {
            val json = Gson().fromJson(jsonString, JSONObject::class.java)
            val ver = json.getInt("version")
            Log.i("QuickNotes", "Parse Backup Version: " + ver)
            var noteList: List<Note>? = null
            when(ver) {
                // Any other version number leaves the result null.
                VERSION_1 -> noteList = parseBackupData01(json)
                else -> {}
            }
            return noteList
        }

        fun generateDefaultDir(): String {
            return Environment.getExternalStorageDirectory().toString() + "/" + Constants.FOLDER
        }
    }
}
