/*
 * Room database holding the notes table, shared as one instance per process. getDatabase builds it
 * lazily with double-checked locking on the class object, and it uses the application context so
 * no activity is retained. The companion also holds an open callback and a task that clears the
 * table and inserts two sample notes.
 */
package com.tellavel.tools.quicknotes.data

import android.content.Context
import android.os.AsyncTask
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import androidx.sqlite.db.SupportSQLiteDatabase
import com.tellavel.tools.quicknotes.core.Constants

@Database(entities = [Note::class], version = 1)
abstract class NoteRoomDatabase : RoomDatabase() {

    abstract fun noteDao(): NoteDao

    companion object {
        /**
         * Volatile, so a thread that sees a non-null INSTANCE outside the lock also sees the fully
         * built database.
         */
        @Volatile
        private var INSTANCE: NoteRoomDatabase? = null

        @JvmStatic
        fun getDatabase(context: Context): NoteRoomDatabase? {
            if (INSTANCE == null) {
                synchronized(NoteRoomDatabase::class.java) {
                    // Checked again inside the lock, because another thread may have built the
                    // database while this one waited.
                    if (INSTANCE == null) {
                        INSTANCE =
                            Room.databaseBuilder(context.applicationContext, NoteRoomDatabase::class.java, "note_database")
                                .addCallback(sRoomDatabaseCallback)
                                .build()
                    }
                }
            }
            return INSTANCE
        }


        private val sRoomDatabaseCallback = object : RoomDatabase.Callback(){
            override fun onOpen(db: SupportSQLiteDatabase) {
                super.onOpen(db)
            }
        }

        private class PopulateDbAsync(db: NoteRoomDatabase) : AsyncTask<Void, Void, Void>(){
            private val mDao: NoteDao

            init {
                mDao = db.noteDao()
            }

            /**
             * Deletes every row first, so existing notes are wiped before the two samples are
             * inserted at positions 0 and 1.
             */
            override fun doInBackground(vararg params: Void?): Void? {
                mDao.deleteAll()

                var note = Note("Hello", "Hello Text", Constants.NOTE_TYPE_TEXT, 0)
                mDao.insert(note)
                note = Note("World", "Hello World\nHello World 1\nHello World 2\nHello World 3", Constants.NOTE_TYPE_TEXT, 1)
                mDao.insert(note)
                return null
            }

        }
    }
}
