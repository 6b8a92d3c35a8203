/*
 * Lets the ViewModel provider build a NoteViewModel for a note type; it returns one whatever class
 * is requested.
 */
package com.tellavel.tools.quicknotes.data

import android.app.Application
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider

class NoteViewModelFactory(private val application: Application, private val type: Int): ViewModelProvider.NewInstanceFactory(){
    override fun <T : ViewModel> create(modelClass: Class<T>): T {
        return NoteViewModel(application, type) as T
    }
}
