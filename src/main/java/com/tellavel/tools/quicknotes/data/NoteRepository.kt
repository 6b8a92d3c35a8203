/*
 * Wraps the note DAO for one note type. Reads come from a LiveData query chosen once at
 * construction. Writes go through AsyncTasks, so Room runs them off the main thread. getNoteById
 * searches the last list the LiveData delivered instead of querying the database.
 */
package com.tellavel.tools.quicknotes.data

import android.app.Application
import android.os.AsyncTask
import android.util.Log
import androidx.lifecycle.LiveData
import com.tellavel.tools.quicknotes.core.Constants

class NoteRepository(application: Application, noteType: Int) {

    private val mNoteDao: NoteDao = NoteRoomDatabase.getDatabase(application)!!.noteDao()
    private val mAllNotes: LiveData<List<Note>>

    init {
        // NOTE_TYPE_ALL selects the unfiltered query; any other value filters on the type column.
        mAllNotes = if (noteType == Constants.NOTE_TYPE_ALL)
            mNoteDao.getAllNotes()
        else
            mNoteDao.getAllNotes(noteType)

    }

    val allNotes: LiveData<List<Note>>
        get() = mAllNotes

    /**
     * Returns null until the LiveData holds a value, which needs an active observer, and also for
     * an id missing from that list.
     */
    fun getNoteById(id: Long): Note? {
        allNotes.value?.let {
            for (note in it)
                if (note.id == id)
                    return note
        }
        return null
    }

    fun insert(note: Note) {
        InsertAsyncTask(mNoteDao).execute(note)
    }

    fun deleteById(id: Long) {
        DeleteAsyncTask(mNoteDao).execute(id)
    }

    /**
     * The whole list goes to one task, which updates the notes one at a time, in list order.
     */
    fun updateNotes(notes: List<Note>) {
        UpdateAsyncTask(mNoteDao).execute(notes)
    }

    private class UpdateAsyncTask constructor(private val mAsyncTaskDao: NoteDao) :
        AsyncTask<List<Note>, Void, Void>() {

        override fun doInBackground(vararg params: List<Note>): Void? {
            for (note in params[0]) {
                mAsyncTaskDao.updateNote(note)
                Log.i("Rowan", "Update note: " + note.title)
            }
            return null
        }
    }

    private class InsertAsyncTask internal constructor(private val mAsyncTaskDao: NoteDao) :
        AsyncTask<Note, Void, Void>() {

        override fun doInBackground(vararg params: Note): Void? {
            mAsyncTaskDao.insert(params[0])
            return null
        }
    }

    private class DeleteAsyncTask internal constructor(private val mAsyncTaskDao: NoteDao) :
        AsyncTask<Long, Void, Void>() {

        /**
         * Only params[0] is read, so each execute deletes one note.
         */
        override fun doInBackground(vararg params: Long?): Void? {
            mAsyncTaskDao.deleteById(params[0]!!)
            return null
        }
    }
}
