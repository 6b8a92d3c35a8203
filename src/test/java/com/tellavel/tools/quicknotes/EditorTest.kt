/*
 * Robolectric tests of the note editor, MainActivity. They cover creating and saving text notes
 * and checklists from the list screen, splitting and merging checklist rows with Enter and
 * Backspace, undo and redo across fields and rows, copying to the clipboard, and the save prompt
 * on back. The helpers drive views directly: type appends one character at a time, and row and
 * rowEdit find checklist rows by adapter position after idling. Saved notes are read back with
 * notes(), and list cards with cards().
 */
package com.tellavel.tools.quicknotes

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.graphics.Paint
import android.view.KeyEvent
import android.view.View
import android.widget.CheckBox
import android.widget.EditText
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.tellavel.tools.quicknotes.TestSupport.cardTitles
import com.tellavel.tools.quicknotes.TestSupport.cards
import com.tellavel.tools.quicknotes.TestSupport.idle
import com.tellavel.tools.quicknotes.TestSupport.latestDialog
import com.tellavel.tools.quicknotes.TestSupport.launch
import com.tellavel.tools.quicknotes.TestSupport.note
import com.tellavel.tools.quicknotes.TestSupport.notes
import com.tellavel.tools.quicknotes.TestSupport.startNext
import com.tellavel.tools.quicknotes.TestSupport.waitUntil
import com.tellavel.tools.quicknotes.adapter.ListNoteAdapter
import com.tellavel.tools.quicknotes.core.UndoCommand
import com.tellavel.tools.quicknotes.core.UndoManager
import com.tellavel.tools.quicknotes.core.UndoText
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class EditorTest {
    @After
    fun tearDown() = TestSupport.closeDatabase()

    /**
     * Taps a create button on the list screen and builds the MainActivity that the tap started.
     */
    private fun newNote(list: MainListActivity, button: Int): MainActivity {
        list.findViewById<View>(button).performClick()
        return startNext(list, MainActivity::class.java).get()
    }

    /**
     * Appends character by character so that each keystroke reaches the text watchers as a
     * separate change, which the undo grouping checks depend on. idle() then runs posted work.
     */
    private fun type(edit: EditText, text: String) {
        for (c in text) edit.text.append(c)
        idle()
    }

    private fun title(editor: MainActivity) = editor.findViewById<EditText>(R.id.editTitle)
    private fun content(editor: MainActivity) = editor.findViewById<EditText>(R.id.editContent)
    /**
     * Reads the checklist adapter's model as (text, checked) pairs, which does not depend on which
     * rows are on screen.
     */
    private fun items(editor: MainActivity) =
        (editor.findViewById<RecyclerView>(R.id.listContent).adapter as ListNoteAdapter).data.map { it.text to it.checked }

    /**
     * Idles first so that pending layout has created the holder; the !! fails the test if the row
     * is not laid out.
     */
    private fun row(editor: MainActivity, position: Int): View {
        idle()
        return editor.findViewById<RecyclerView>(R.id.listContent).findViewHolderForAdapterPosition(position)!!.itemView
    }

    private fun rowEdit(editor: MainActivity, position: Int) = row(editor, position).findViewById<EditText>(R.id.edittextList)

    /** Focuses the trailing "add new item" row, which turns it into an item, and types into it. */
    private fun addItem(editor: MainActivity, text: String) {
        // The trailing add row sits at index count, one past the last item.
        val count = items(editor).size
        rowEdit(editor, count).requestFocus()
        idle()
        type(rowEdit(editor, count), text)
    }

    /** An existing checklist opened in the editor, its undo listener in place. */
    private fun checklist(vararg texts: String): MainActivity {
        // Builds JSON such as [{"text":"a","checked":false}]. The texts are not escaped, so they
        // must not contain quotes.
        val json = texts.joinToString(",", "[", "]") { """{"text":"$it","checked":false}""" }
        // NOTE_TYPE 1 is the checklist type, the same value the checklist test reads back from
        // saved.type.
        val editor = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("NOTE_TYPE", 1).putExtra("TEXT", json)).setup().get()
        idle()
        return editor
    }

    private fun click(editor: MainActivity, id: Int) {
        editor.findViewById<View>(id).performClick()
        idle()
    }

    /**
     * Puts the caret at 0 and sends only a DEL key-down, which the editor treats as merging this
     * row into the one above.
     */
    private fun backspaceAtStart(edit: EditText) {
        edit.setSelection(0)
        edit.dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
    }

    /**
     * Reads the first clip item as text; the !! fails the test when nothing was copied.
     */
    private fun clip(editor: MainActivity) =
        (editor.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip!!.getItemAt(0).text.toString()

    /**
     * Type 0 is a text note. Saving shows a toast and finishes the editor, and the list updates
     * asynchronously, hence waitUntil.
     */
    @Test
    fun newTextNoteIsSavedAndListed() {
        val list = launch().get()
        val editor = newNote(list, R.id.btn_add_note)
        type(title(editor), "Shopping")
        type(content(editor), "bread")
        editor.findViewById<View>(R.id.buttonSave).performClick()
        assertEquals(editor.getString(R.string.note_saved), ShadowToast.getTextOfLatestToast())
        assertTrue(editor.isFinishing)
        waitUntil("note listed") { cardTitles(list) == listOf("Shopping") }
        val saved = notes().single()
        assertEquals(0, saved.type)
        assertEquals("bread", saved.text)
    }

    /**
     * The card on the list shows only unchecked items, so two items with one checked give an inner
     * list of one.
     */
    @Test
    fun newChecklistStoresItsItemsAndTheCardShowsTheUncheckedOnes() {
        val list = launch().get()
        val editor = newNote(list, R.id.btn_add_checklist)
        assertEquals(View.VISIBLE, editor.findViewById<View>(R.id.listContent).visibility)
        addItem(editor, "milk")
        // Enter at the end of "milk" splits off an empty row 1, which then receives "eggs".
        type(rowEdit(editor, 0), "\n")
        type(rowEdit(editor, 1), "eggs")
        assertEquals(listOf("milk" to false, "eggs" to false), items(editor))
        row(editor, 0).findViewById<CheckBox>(R.id.checkboxList).performClick()
        // Checking a row strikes its text through.
        assertTrue(rowEdit(editor, 0).paintFlags and Paint.STRIKE_THRU_TEXT_FLAG != 0)
        editor.findViewById<View>(R.id.buttonSave).performClick()

        waitUntil("checklist listed") { cards(list).size == 1 }
        val saved = notes().single()
        assertEquals(1, saved.type)
        // The stored form is a JSON array in row order, with a checked flag for each item.
        assertEquals("""[{"text":"milk","checked":true},{"text":"eggs","checked":false}]""", saved.text)
        val card = cards(list)[0].findViewById<RecyclerView>(R.id.listContent)
        assertEquals(1, card.adapter!!.itemCount)
    }

    /**
     * Backspace at the start of a row appends it to the row above, turning "ab" and "cd" into
     * "abcd". Undo splits them again and redo merges them again.
     */
    @Test
    fun checklistRowsSplitMergeAndRemove() {
        val editor = newNote(launch().get(), R.id.btn_add_checklist)
        addItem(editor, "ab")
        type(rowEdit(editor, 0), "\n")
        type(rowEdit(editor, 1), "cd")
        val second = rowEdit(editor, 1)
        backspaceAtStart(second)
        assertEquals(listOf("abcd" to false), items(editor))
        editor.findViewById<View>(R.id.imgbtnUndo).performClick()
        assertEquals(listOf("ab" to false, "cd" to false), items(editor))
        editor.findViewById<View>(R.id.imgbtnRedo).performClick()
        assertEquals(listOf("abcd" to false), items(editor))

        addItem(editor, "x")
        // setText("") clears "x", then DEL on the empty row removes the row itself.
        rowEdit(editor, 1).setText("")
        rowEdit(editor, 1).dispatchKeyEvent(KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL))
        assertEquals(listOf("abcd" to false), items(editor))

        addItem(editor, "y")
        // The remove button drops row 0 whole, leaving only "y".
        row(editor, 0).findViewById<View>(R.id.imageRemove).performClick()
        assertEquals(listOf("y" to false), items(editor))
    }

    /**
     * Opening a card carries the note into the editor. Saving keeps the same id, so the note is
     * updated rather than inserted, and the card picks up the new text.
     */
    @Test
    fun openingANoteAndSavingUpdatesTheSameNote() {
        val id = note("Todo", "call Bob", 0, 1).id
        val list = launch().get()
        waitUntil("note listed") { cards(list).size == 1 }
        cards(list)[0].performClick()
        val editor = startNext(list, MainActivity::class.java).get()
        assertEquals("Todo", title(editor).text.toString())
        assertEquals("call Bob", content(editor).text.toString())
        type(content(editor), " today")
        editor.findViewById<View>(R.id.buttonSave).performClick()
        waitUntil("note updated") { notes().single().text == "call Bob today" }
        assertEquals(id, notes().single().id)
        waitUntil("card updated") { cards(list)[0].findViewById<android.widget.TextView>(R.id.textContent).text == "call Bob today" }
    }

    @Test
    fun undoAndRedoTitleAndText() {
        val editor = newNote(launch().get(), R.id.btn_add_note)
        val undo = editor.findViewById<View>(R.id.imgbtnUndo)
        val redo = editor.findViewById<View>(R.id.imgbtnRedo)
        // Undo starts disabled because nothing has been recorded yet.
        assertFalse(undo.isEnabled)
        type(title(editor), "ab c")
        type(content(editor), "xy")
        assertTrue(undo.isEnabled)

        // single characters group up to a space, across both fields
        undo.performClick()
        // Undo pops back through the space, so " c" in the title and "xy" in the content go
        // together and leave "ab".
        assertEquals("", content(editor).text.toString())
        assertEquals("ab", title(editor).text.toString())
        assertTrue(redo.isEnabled)
        // The remaining "a" and "b" come back out as one group, emptying the title and the undo
        // stack.
        undo.performClick()
        assertEquals("", title(editor).text.toString())
        assertFalse(undo.isEnabled)

        // Redo replays from the oldest step and stops after the space, giving "ab " rather than
        // the "ab" that undo left.
        redo.performClick()
        assertEquals("ab ", title(editor).text.toString())
        redo.performClick()
        assertEquals("ab c", title(editor).text.toString())
        assertEquals("xy", content(editor).text.toString())
        assertFalse(redo.isEnabled)
    }

    /**
     * Each checklist action is its own undo step: adding a row, typing its text, checking it and
     * removing it.
     */
    @Test
    fun checklistStepsAreUndoneAndRedone() {
        val editor = newNote(launch().get(), R.id.btn_add_checklist)
        val undo = editor.findViewById<View>(R.id.imgbtnUndo)
        val redo = editor.findViewById<View>(R.id.imgbtnRedo)
        addItem(editor, "a")
        addItem(editor, "b")
        row(editor, 0).findViewById<CheckBox>(R.id.checkboxList).performClick()
        row(editor, 1).findViewById<View>(R.id.imageRemove).performClick()
        assertEquals(listOf("a" to true), items(editor))

        undo.performClick() // remove button
        assertEquals(listOf("a" to true, "b" to false), items(editor))
        undo.performClick() // check
        assertEquals(listOf("a" to false, "b" to false), items(editor))
        undo.performClick() // text of b
        assertEquals(listOf("a" to false, "" to false), items(editor))
        undo.performClick() // b added
        assertEquals(listOf("a" to false), items(editor))
        // Two redos re-add row b and then its text.
        redo.performClick()
        redo.performClick()
        assertEquals(listOf("a" to false, "b" to false), items(editor))
        // Two more redos bring back the check and the removal.
        redo.performClick()
        redo.performClick()
        assertEquals(listOf("a" to true), items(editor))
    }

    /**
     * Undo and redo restore rows exactly. This includes an empty first half left by a split, and a
     * removal by the remove button, which must not merge into the row above.
     */
    @Test
    fun checklistUndoAndRedoPutSplitsMergesAndRemovalsBackExactly() {
        val editor = checklist("cd")
        rowEdit(editor, 0).text.insert(0, "\n") // a split whose first half is empty
        assertEquals(listOf("" to false, "cd" to false), items(editor))
        click(editor, R.id.imgbtnUndo)
        assertEquals(listOf("cd" to false), items(editor))
        click(editor, R.id.imgbtnRedo)
        assertEquals(listOf("" to false, "cd" to false), items(editor))

        backspaceAtStart(rowEdit(editor, 1)) // merged into the empty row above
        assertEquals(listOf("cd" to false), items(editor))
        click(editor, R.id.imgbtnUndo)
        assertEquals(listOf("" to false, "cd" to false), items(editor))

        // Fills the empty row 0 so that a wrong merge into it would show in the result.
        type(rowEdit(editor, 0), "abc")
        row(editor, 1).findViewById<View>(R.id.imageRemove).performClick()
        click(editor, R.id.imgbtnUndo) // the remove button merged nothing into the row above
        assertEquals(listOf("abc" to false, "cd" to false), items(editor))
    }

    /**
     * Undo and redo in one row leave the other row's edits alone.
     */
    @Test
    fun checklistTextUndoAndRedoKeepTheRestOfTheHistory() {
        val editor = checklist("a", "x")
        type(rowEdit(editor, 0), "b")
        type(rowEdit(editor, 1), "y")
        click(editor, R.id.imgbtnUndo)
        click(editor, R.id.imgbtnUndo)
        assertEquals(listOf("a" to false, "x" to false), items(editor))
        click(editor, R.id.imgbtnRedo)
        click(editor, R.id.imgbtnRedo)
        assertEquals(listOf("ab" to false, "xy" to false), items(editor))

        click(editor, R.id.imgbtnUndo)
        // After an undo, a new edit goes in; the next undo takes back only "z", and row 0 keeps
        // "ab".
        type(rowEdit(editor, 1), "z")
        assertEquals(listOf("ab" to false, "xz" to false), items(editor))
        click(editor, R.id.imgbtnUndo)
        assertEquals(listOf("ab" to false, "x" to false), items(editor))
    }

    /**
     * Forty rows force scrolling. Binding rows while scrolling must not record undo steps, and
     * undoing an edit must work after its row has scrolled out of view.
     */
    @Test
    fun aLongChecklistScrollsWithoutEditsAndUndoesARowOffScreen() {
        val editor = checklist(*Array(40) { "item $it" })
        val list = editor.findViewById<RecyclerView>(R.id.listContent)
        list.scrollToPosition(39)
        idle()
        assertFalse(editor.findViewById<View>(R.id.imgbtnUndo).isEnabled)
        type(rowEdit(editor, 39), "!")
        list.scrollToPosition(0)
        click(editor, R.id.imgbtnUndo) // row 39 is off screen now
        type(rowEdit(editor, 0), "\n") // the new empty row takes focus
        // The split still lands under row 0. The last row holds "item 39" again with its "!"
        // undone, and sits at index 40 because the list now has 41 rows.
        assertEquals(listOf("item 0", "", "item 1"), items(editor).take(3).map { it.first })
        assertEquals("item 39", items(editor)[40].first)
    }

    /**
     * A text note copies its content. A checklist asks in a dialog which items to copy.
     */
    @Test
    fun copyPutsTheTextOrTheChosenItemsOnTheClipboard() {
        val text = newNote(launch().get(), R.id.btn_add_note)
        type(content(text), "hello")
        text.findViewById<View>(R.id.imgbtnCopy).performClick()
        assertEquals("hello", clip(text))
        assertEquals(text.getString(R.string.content_copy), ShadowToast.getTextOfLatestToast())

        val checklist = Robolectric.buildActivity(MainActivity::class.java, Intent().putExtra("NOTE_TYPE", 1)
            .putExtra("TEXT", """[{"text":"a","checked":true},{"text":"b","checked":false}]""")).setup().get()
        // The dialog choice maps to the copied text: 0 copies all rows, 1 only unchecked rows and
        // 2 only checked rows. Checked rows start with "* " and unchecked rows with "- ", and each
        // line ends in a newline.
        val choices = mapOf(0 to "* a\n- b\n", 1 to "- b\n", 2 to "* a\n")
        for ((which, expected) in choices) {
            checklist.findViewById<View>(R.id.imgbtnCopy).performClick()
            (latestDialog() as AlertDialog).listView.performItemClick(null, which, which.toLong())
            assertEquals(expected, clip(checklist))
        }
    }

    /**
     * Back finishes the editor at once when there is nothing to undo. Otherwise it shows a dialog
     * whose negative button discards the note and whose positive button saves it.
     */
    @Test
    fun backAsksToSaveOnlyWhenThereIsSomethingToUndo() {
        val list = launch().get()
        val untouched = newNote(list, R.id.btn_add_note)
        untouched.onBackPressed()
        assertTrue(untouched.isFinishing)
        assertNull(ShadowDialog.getLatestDialog())

        val discarded = newNote(list, R.id.btn_add_note)
        type(title(discarded), "draft")
        discarded.onBackPressed()
        assertFalse(discarded.isFinishing)
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_NEGATIVE).performClick()
        idle()
        assertTrue(discarded.isFinishing)

        val saved = newNote(list, R.id.btn_add_note)
        type(title(saved), "keep")
        saved.onBackPressed()
        (latestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
        idle()
        assertTrue(saved.isFinishing)
        waitUntil("saved") { notes().map { it.title } == listOf("keep") }

        val oneEdit = newNote(list, R.id.btn_add_note)
        // A single insert, not typed characters, still counts as an undo step and makes back ask.
        content(oneEdit).text.insert(0, "pasted")
        oneEdit.onBackPressed()
        assertFalse(oneEdit.isFinishing)
    }

    /**
     * Saving an empty new note or an empty checklist inserts nothing, while emptying an existing
     * note still updates it.
     */
    @Test
    fun saveInsertsOnlyNonEmptyNotesButUpdatesAnEmptiedOne() {
        val list = launch().get()
        val empty = newNote(list, R.id.btn_add_note)
        empty.findViewById<View>(R.id.buttonSave).performClick()
        val emptyList = newNote(list, R.id.btn_add_checklist)
        emptyList.findViewById<View>(R.id.buttonSave).performClick()
        // No toast at all shows that neither empty save reported a saved note.
        assertNull(ShadowToast.getTextOfLatestToast())

        val id = note("Old", "text", 0, 1).id
        val intent = Intent().putExtra("ID", id).putExtra("TITLE", "Old").putExtra("TEXT", "text").putExtra("NOTE_TYPE", 0)
        val editor = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
        title(editor).setText("")
        content(editor).setText("")
        editor.findViewById<View>(R.id.buttonSave).performClick()
        waitUntil("emptied note stored") { notes().single().title == "" }
        // The unchanged id shows the row was updated in place.
        assertEquals(id, notes().single().id)
    }

    @Test
    fun undoManagerGroupsSingleCharactersUpToASpace() {
        val manager = UndoManager()
        // Builds an UndoText from its start and before-text, sets the after-text, and adds it to
        // the manager.
        fun step(start: Int, before: String, after: String) = UndoText(start, before).also { it.textAfter = after; manager.add(it) }
        step(0, "", "a")
        step(1, "", " ")
        step(2, "", "b")
        step(3, "", "c")
        step(4, "", "")          // nothing changed: not kept
        val check = UndoText(0, "").also { it.command = UndoCommand(UndoCommand.CMD_ENABLE_LISTITEM) }
        manager.add(check)      // a command is kept without a text change

        // The command step is undone on its own.
        assertEquals(listOf(check), manager.undo())
        // Undo pops back to and including the space: "c", then "b", then " ".
        assertEquals(listOf("c", "b", " "), manager.undo().map { it.textAfter })
        assertEquals(listOf("a"), manager.undo().map { it.textAfter })
        assertFalse(manager.canUndo())
        // Redo replays forward and stops after the space: "a", then " ".
        assertEquals(listOf("a", " "), manager.redo().map { it.textAfter })
        // Clearing the redo stack leaves the undo stack as it is.
        manager.clearRedoStack()
        assertFalse(manager.canRedo())
        assertTrue(manager.canUndo())
    }
}
