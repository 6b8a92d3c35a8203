/*
 * ViewModel that gives the UI one NoteRepository; note LiveData, lookups and writes pass straight
 * through, and the chosen list layout is stored in shared preferences.
 */
package com.tellavel.tools.quicknotes.data

import android.app.Application
import android.content.Context
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.tellavel.tools.quicknotes.core.Constants
import com.tellavel.tools.quicknotes.fragment.IListFragment

/**
 * The NOTE_TYPE_ALL default applies only when the ViewModel is built directly;
 * NoteViewModelFactory always passes a type.
 */
class NoteViewModel(application: Application, val noteType: Int = Constants.NOTE_TYPE_ALL) : AndroidViewModel(application) {
    private val mRepository: NoteRepository
    private val mAllNotes: LiveData<List<Note>>
    private val mApplication: Application = application
    var itemWasRearranged = false

    init {
        mRepository = NoteRepository(application, noteType)
        mAllNotes = mRepository.allNotes
    }

    fun getAllNotes() = mAllNotes

    fun getNoteById(id: Long) = mRepository.getNoteById(id)

    fun insert(note: Note) {
        mRepository.insert(note)
    }

    fun updateNotes(notes: List<Note>){
        mRepository.updateNotes(notes)
    }

    fun deleteNote(id: Long){
        mRepository.deleteById(id)
    }

    /**
     * Read once from the PREFS file when the ViewModel is created, defaulting to grid. The setter
     * updates the field and stores the value with apply, which writes to disk in the background.
     */
    var viewType = mApplication.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).getInt(PREF_VIEW_TYPE, IListFragment.VIEW_GRID)
    set(value) {
        field = value
        val editor = mApplication.getSharedPreferences(PREFERENCE, Context.MODE_PRIVATE).edit()
        editor.putInt(PREF_VIEW_TYPE, value)
        editor.apply()
    }

    companion object{
        val PREFERENCE = "PREFS"
        val PREF_VIEW_TYPE = "VIEW_TYPE"
    }

}
