/*
 * Room entity for one row of the notes table; the database assigns the id on insert, while title,
 * text, type and position come from the constructor.
 */
package com.tellavel.tools.quicknotes.data

import androidx.room.ColumnInfo
import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "notes")
class Note(title: String, text: String, type: Int, position: Int) {

    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "id")
    var id: Long = 0

    /**
     * Nullable extra columns; NoteList reads p1 as a color, with null becoming -1, and parses p2
     * into a Param2 to get the lock flag.
     */
    @ColumnInfo(name = "p1")
    var p1: Int? = null

    @ColumnInfo(name = "p2")
    var p2: String? = null

    @ColumnInfo(name = "title")
    var title: String = title

    @ColumnInfo(name = "text")
    var text: String = text

    @ColumnInfo(name = "type")
    var type: Int = type

    @ColumnInfo(name = "position")
    var position: Int = position
}
