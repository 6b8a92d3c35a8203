/*
 * Room data access interface for the notes table, offering single-row insert, update and delete, a
 * bulk delete, and queries sorted by position and then id, both descending.
 */
package com.tellavel.tools.quicknotes.data

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import androidx.room.Update

@Dao
interface NoteDao {
    @Insert
    fun insert(note: Note)

    @Update
    fun updateNote(note: Note)


    @Query("DELETE FROM notes")
    fun deleteAll()


    @Query("DELETE from notes WHERE id = :id")
    fun deleteById(id: Long)

    /**
     * Room re-emits this LiveData whenever the notes table changes; getBackupNotes runs the same
     * query synchronously, so it must be called off the main thread.
     */
    @Query("SELECT * from notes ORDER BY position DESC, id DESC")
    fun getAllNotes(): LiveData<List<Note>>

    @Query("SELECT * from notes ORDER BY position DESC, id DESC")
    fun getBackupNotes(): List<Note>

    @Query("SELECT * from notes WHERE type = :type ORDER BY position DESC, id DESC")
    fun getAllNotes(type: Int): LiveData<List<Note>>

    @Query("SELECT * from notes WHERE id = :id")
    fun getNoteById(id: Int): LiveData<List<Note>>
}
