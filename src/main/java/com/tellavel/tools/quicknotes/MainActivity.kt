/*
 * Edits one note, either plain text or a check list, with a title, undo/redo, copy-to-clipboard, a
 * lock flag and save. Text edits reach myBeforeTextChanged and myOnTextChanged through
 * UndoTextWatcher, and list edits reach mUndoAdapterWatcherListener from ListNoteAdapter. Both
 * paths build the same pending undoText entry and push it onto undoManager when a new edit group
 * starts, before undo, or on exit. undo() and redo() replay entries onto the title and content
 * EditTexts, or hand list entries to the adapter. saveNote inserts a new note or updates the
 * existing one through NoteViewModel, depending on whether an id came in the launching intent.
 */
package com.tellavel.tools.quicknotes

import android.app.Activity
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.tellavel.tools.quicknotes.adapter.ListNoteAdapter
import com.tellavel.tools.quicknotes.core.Constants
import com.tellavel.tools.quicknotes.core.UndoCommand
import com.tellavel.tools.quicknotes.core.UndoManager
import com.tellavel.tools.quicknotes.core.UndoText
import com.tellavel.tools.quicknotes.data.Note
import com.tellavel.tools.quicknotes.data.NoteViewModel
import com.tellavel.tools.quicknotes.data.NoteViewModelFactory
import com.tellavel.tools.quicknotes.data.config.Config
import com.tellavel.tools.quicknotes.data.config.Param2
import com.tellavel.tools.quicknotes.view.InputPinDialog
import com.tellavel.tools.quicknotes.view.LinedEditText
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

// Note types: 0 = plain text, 1 = check list.
// Undo view types: 100 = content, 99 = title.
// Undo commands: 0 = update, 1 = add, 2 = delete, 3 = uncheck, 4 = check, 5 = delete by button.
class MainActivity : AppCompatActivity(), ListNoteAdapter.INewItemAdded {

    /**
     * Shared history for title, content and list edits; entries reach it only when the next group
     * begins or when undo() or confirmExit() commits the pending entry.
     */
    var undoManager: UndoManager = UndoManager()
    /**
     * The entry still being built. It is not in undoManager yet, so code that reads the history
     * first pushes it unless its start is UndoText.START_INIT.
     */
    var undoText: UndoText = UndoText()
    private lateinit var mNoteViewModel: NoteViewModel
    /**
     * Request code that lets onActivityResult recognise the return from ConfigLockActivity.
     */
    private val ACTIVITY_CONFIG = 1212
    /**
     * Stays Constants.INVALID_ID for a new note; saveNote then inserts instead of updating.
     */
    private var id: Long = Constants.INVALID_ID
    /**
     * Taken from the intent and passed into every Note built by saveNote.
     */
    private var position: Int = 0

    private var mColor: Int = -1
    private var mParam2: Param2 = Param2()
    /**
     * Created only for check-list notes in initListAdapter; stays null for text notes.
     */
    private var mAdapter : ListNoteAdapter? = null

    /**
     * Read from the intent in onCreate. It decides which view is shown, how content undo entries
     * are replayed, and how saveNote serialises the note.
     */
    private var mNoteType = Constants.NOTE_TYPE_TEXT

    /**
     * Groups keystrokes into one undo entry: same start, same view, and a net length change of at
     * most one character extend the current entry. For example, replacing "ab" at start 5 with
     * "abc" gives count 2 and after 3, so the entry is kept. textBefore stays "ab" and
     * myOnTextChanged sets textAfter to "abc".
     */
    fun myBeforeTextChanged(viewType: Int, s: CharSequence?, start: Int, count: Int, after: Int) {
        // On this early return undoText and the redo stack are left untouched.
        if (undoManager.wasUndo(false)) return

        // Any new user edit invalidates what could be redone.
        undoManager.clearRedoStack()
        setImageButton(findViewById(R.id.imgbtnUndo), true)

        if (undoText.start != start || Math.abs(count - after) > 1 || undoText.viewType != viewType) {
            // Only entries with a non-negative start are pushed, so the initial empty entry never
            // enters the history.
            if (undoText.start >= 0) {
                Log.i("Action", "start: ${undoText.start}, before: ${undoText.textBefore}, after: ${undoText.textAfter}")
                undoManager.add(undoText)
            }
            // Snapshot of the characters about to be replaced, taken before the change is applied;
            // undo() inserts it back at start.
            val beforeText = s!!.subSequence(start, start + count).toString()

            undoText = UndoText(start, beforeText)
            undoText.viewType = viewType
            // A zero count means nothing is removed, so the entry is a pure insertion.
            if (count == 0) {
                undoText.type = UndoText.TYPE_ADD
            }
            else {
                undoText.type = UndoText.TYPE_EDIT
            }

            setImageButton(findViewById(R.id.imgbtnUndo), true)
            setImageButton(findViewById(R.id.imgbtnRedo), false)
        }
    }

    /**
     * Runs after the change; it overwrites textAfter on every call, so a grouped entry ends up
     * holding the latest replacement text for its start.
     */
    fun myOnTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        if (undoManager.wasUndo(true)) return
        undoText.textAfter = s!!.subSequence(start, start + count).toString()
    }

    /**
     * Turns ListNoteAdapter callbacks into undo entries. Each entry carries an UndoCommand holding
     * the list position, and list entries use start 0 so the START_INIT checks push them.
     */
    private var mUndoAdapterWatcherListener = object : ListNoteAdapter.IUndoAdapterWatcherListener{

        // Consecutive edits to the same item share one CMD_TEXT entry. Moving to another item, or
        // following a non-command entry, commits the pending entry and opens a new one with before
        // and after both set to the current text.
        override fun onItemTextBeforeUpdated(s: String, adapterPosition: Int) {
            if (undoText.command == null) {
                // When wasUndo(true) is reported here, the pending entry is reset to an empty
                // UndoText without recording anything.
                if (undoManager.wasUndo(true)) {
                    undoText = UndoText()
                    return
                }
                if (undoText.start != UndoText.START_INIT) undoManager.add(undoText)
                undoText = UndoText(0, s)
                undoText.textAfter = s
                undoText.viewType = UndoText.VIEW_CONTENT
                undoText.command = UndoCommand(UndoCommand.CMD_TEXT)
                undoText.command!!.index = adapterPosition
                undoManager.clearRedoStack()
                setImageButton(findViewById(R.id.imgbtnUndo), true)
                setImageButton(findViewById(R.id.imgbtnRedo), false)
            }
            else if (!(undoText.command!!.command == UndoCommand.CMD_TEXT && undoText.command!!.index == adapterPosition)) {
                // Positions at or past the end of adapter data open no new entry, and the current
                // one keeps collecting.
                if (adapterPosition < mAdapter!!.data.size) {
                    undoManager.add(undoText)
                    undoText = UndoText(0, s)
                    undoText.viewType = UndoText.VIEW_CONTENT
                    undoText.textAfter = s
                    undoText.command = UndoCommand(UndoCommand.CMD_TEXT)
                    undoText.command!!.index = adapterPosition
                    undoManager.clearRedoStack()
                    setImageButton(findViewById(R.id.imgbtnUndo), true)
                    setImageButton(findViewById(R.id.imgbtnRedo), false)
                }
            }
        }

        // Only the item the open CMD_TEXT entry tracks updates its textAfter; text callbacks for
        // other positions are ignored here.
        override fun onItemTextUpdated(s: String, adapterPosition: Int) {
            if (undoText.command != null && undoText.command!!.index == adapterPosition) {
                undoText.textAfter = s
            }
        }

        // Delete entries store the removed item's text and checked state with an empty textAfter,
        // which is enough for the adapter to recreate the item on undo.
        override fun onItemDeleted(adapterPosition: Int, prevItem: ListNoteAdapter.CheckListItem) {
            newItem(UndoCommand.CMD_DEL_LISTITEM, adapterPosition, prevItem, "")
        }

        override fun onItemDeletedButton(adapterPosition: Int, prevItem: ListNoteAdapter.CheckListItem) {
            newItem(UndoCommand.CMD_DELBUTTON_LISTITEM, adapterPosition, prevItem, "")
        }

        // Add entries start from an empty item, so textBefore is empty and textAfter holds the new
        // text.
        override fun onItemAdded(adapterPosition: Int, newItemText: String) {
            newItem(UndoCommand.CMD_ADD_LISTITEM, adapterPosition, ListNoteAdapter.CheckListItem(""), newItemText)
        }

        // The checked flag is written into adapter data first, then a check or uncheck command for
        // that position is recorded. A checked item gets CMD_DISABLE_LISTITEM and an unchecked one
        // gets CMD_ENABLE_LISTITEM.
        override fun onItemCheckChanged(adapterPosition: Int, isChecked: Boolean) {
            if (mAdapter != null) {
                mAdapter!!.data[adapterPosition].checked = isChecked
                if (undoText.start != UndoText.START_INIT) undoManager.add(undoText)
                undoText = UndoText(0, "")
                undoText.textAfter = ""
                val cmd = UndoCommand(if (isChecked) UndoCommand.CMD_DISABLE_LISTITEM else UndoCommand.CMD_ENABLE_LISTITEM)
                cmd.index = adapterPosition
                undoText.command = cmd
                undoManager.clearRedoStack()
                setImageButton(findViewById(R.id.imgbtnUndo), true)
                setImageButton(findViewById(R.id.imgbtnRedo), false)
            }
        }

        // Shared by the add and delete callbacks: it commits the pending entry, then records the
        // command with the item's previous text, checked state and position.
        private fun newItem(command: Int, adapterPosition: Int, item: ListNoteAdapter.CheckListItem, itemTextAfter: String) {
            if (undoText.start != UndoText.START_INIT) undoManager.add(undoText)
            undoText = UndoText(0, item.text)
            undoText.textAfter = itemTextAfter

            val cmd = UndoCommand(command)
            cmd.checked = item.checked
            cmd.index = adapterPosition
            undoText.command = cmd

            undoManager.clearRedoStack()
            setImageButton(findViewById(R.id.imgbtnUndo), true)
            setImageButton(findViewById(R.id.imgbtnRedo), false)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // The up arrow goes through onBackPressed, so it gets the same unsaved-changes dialog
            // as the back key.
            android.R.id.home -> {
                onBackPressed()
                true
            }
            else ->
                // otherwise, do nothing and use the core event handling
                super.onOptionsItemSelected(item)
        }
    }
    /**
     * Tags each edit with the view it came from, so title and content changes share one history
     * and can still be replayed on the right EditText.
     */
    class UndoTextWatcher(private val mViewType: Int, private val mMainActivity: MainActivity) : TextWatcher{
        override fun afterTextChanged(s: Editable?) {

        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            mMainActivity.myBeforeTextChanged(mViewType, s, start, count, after)
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            mMainActivity.myOnTextChanged(s, start, before, count)
        }
    }

    /**
     * Disabled buttons are tinted light gray and enabled ones white, so the enabled state can be
     * seen.
     */
    private fun setImageButton(button: ImageButton, isEnabled: Boolean) {
        button.isEnabled = isEnabled
        if (isEnabled) button.imageTintList = ColorStateList.valueOf(Color.WHITE)
        else  button.imageTintList = ColorStateList.valueOf(Color.LTGRAY)
    }
    /**
     * Undoes the group that undoManager.undo returns. Text entries are reversed by deleting
     * textAfter at start and inserting textBefore there. For example, start 5, before "ab", after
     * "abc" deletes characters 5 to 8 and then inserts "ab".
     */
    private fun undo() {
        // Commits the in-progress group so the newest edits are the first ones undone.
        if (undoText.start != UndoText.START_INIT) {
            undoManager.add(undoText)
            undoText = UndoText()
        }
        val list = undoManager.undo()
        for (undoItem in list) {
            // In list notes, content entries are applied by the adapter. Title entries still fall
            // through to the EditText branch below.
            if (mNoteType == Constants.NOTE_TYPE_LIST && undoItem.viewType == UndoText.VIEW_CONTENT) {
                if (mAdapter != null && !mAdapter!!.undo(undoItem)) {
                    // When the adapter reports it could not apply the entry, the top of redoList
                    // is popped.
                    undoManager.redoList.pop()
                }
                undoManager.forceSetWasUndo(0)
                continue
            }
            else {
                //insert delete
                if (undoItem.textAfter.isNotEmpty()) {
                    // The deletion must come before the insertion; reversed, the inserted
                    // textBefore would shift the range that holds textAfter.
                    if (undoItem.viewType == UndoText.VIEW_CONTENT) {
                        val editText = findViewById<LinedEditText>(R.id.editContent).text!!
                        editText.delete(undoItem.start, undoItem.start + undoItem.textAfter.length)
                    } else if (undoItem.viewType == UndoText.VIEW_TITLE) {
                        val editText = findViewById<EditText>(R.id.editTitle).text
                        editText.delete(undoItem.start, undoItem.start + undoItem.textAfter.length)
                    }
                }
                if (undoItem.textBefore.isNotEmpty()) {
                    if (undoItem.viewType == UndoText.VIEW_CONTENT) {
                        val editText = findViewById<LinedEditText>(R.id.editContent).text!!
                        editText.insert(undoItem.start, undoItem.textBefore)
                    } else if (undoItem.viewType == UndoText.VIEW_TITLE) {
                        val editText = findViewById<EditText>(R.id.editTitle).text
                        editText.insert(undoItem.start, undoItem.textBefore)
                    }
                }
                // The cursor is placed at the entry's start in the affected field so the user sees
                // where the change happened.
                if (undoItem.viewType == UndoText.VIEW_CONTENT) {
                    findViewById<LinedEditText>(R.id.editContent).requestFocus()
                    findViewById<LinedEditText>(R.id.editContent).setSelection(undoItem.start)
                } else if (undoItem.viewType == UndoText.VIEW_TITLE) {
                    findViewById<EditText>(R.id.editTitle).requestFocus()
                    findViewById<EditText>(R.id.editTitle).setSelection(undoItem.start)
                }
            }
        }
        if (!undoManager.canUndo()) {
            setImageButton(findViewById(R.id.imgbtnUndo), false)
        }
        setImageButton(findViewById(R.id.imgbtnRedo), true)
    }

    /**
     * Replays entries in the opposite direction to undo(): textBefore's length is removed at start
     * and textAfter is inserted. The pending undoText is not committed first.
     */
    private fun redo() {
        val list = undoManager.redo()

        for (undoItem in list) {
            if (undoItem.viewType == UndoText.VIEW_CONTENT) {
                if (mNoteType == Constants.NOTE_TYPE_TEXT) {
                    if (undoItem.textBefore.isNotEmpty()) {
                        val editText = findViewById<LinedEditText>(R.id.editContent).text!!
                        editText.delete(undoItem.start, undoItem.start + undoItem.textBefore.length)
                    }
                    if (undoItem.textAfter.isNotEmpty()) {
                        val editText = findViewById<LinedEditText>(R.id.editContent).text!!
                        editText.insert(undoItem.start, undoItem.textAfter)
                    }
                }
                else if (mNoteType == Constants.NOTE_TYPE_LIST) {
                    // List-note content entries are delegated to the adapter, just as in undo().
                    mAdapter?.redo(undoItem)
                    undoManager.forceSetWasUndo(0)
                }
            } else if (undoItem.viewType == UndoText.VIEW_TITLE) {
                if (undoItem.textBefore.isNotEmpty()) {
                    val editText = findViewById<EditText>(R.id.editTitle).text
                    editText.delete(undoItem.start, undoItem.start + undoItem.textBefore.length)
                }
                if (undoItem.textAfter.isNotEmpty()) {
                    val editText = findViewById<EditText>(R.id.editTitle).text
                    editText.insert(undoItem.start, undoItem.textAfter)
                }
            }
        }
        if (!undoManager.canRedo()) {
            setImageButton(findViewById(R.id.imgbtnRedo), false)
        }
        setImageButton(findViewById(R.id.imgbtnUndo), true)
    }

    /**
     * Loads the note from intent extras and picks the text or list view. It then wires undo/redo,
     * save, lock and copy, and creates the NoteViewModel used by saveNote.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)

        supportActionBar?.setDisplayHomeAsUpEnabled(true)

        position = intent.getIntExtra(Constants.EXTRA_POSITION, 0)
        id = intent.getLongExtra(Constants.EXTRA_ID, Constants.INVALID_ID)
        // For an existing note the keyboard starts hidden, and the window resizes when the
        // keyboard appears.
        if (id != Constants.INVALID_ID) {
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN or WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        }

        //SHOW NOTE
        if (intent.hasExtra(Constants.EXTRA_TITLE)) {
            val title = intent.getStringExtra(Constants.EXTRA_TITLE)
            findViewById<EditText>(R.id.editTitle).setText(title)
        }

        // Any extra value other than NOTE_TYPE_TEXT is treated as a check list by the else branch.
        mNoteType = intent.getIntExtra(Constants.EXTRA_NOTE_TYPE, Constants.NOTE_TYPE_TEXT)
        if (mNoteType == Constants.NOTE_TYPE_TEXT) {
            if (intent.hasExtra(Constants.EXTRA_TEXT)) {
                val content = intent.getStringExtra(Constants.EXTRA_TEXT)
                findViewById<LinedEditText>(R.id.editContent).setText(content)
            }
            findViewById<RecyclerView>(R.id.listContent).visibility = View.GONE
            findViewById<LinedEditText>(R.id.editContent).visibility = View.VISIBLE
            // The watcher is attached after the content is loaded, so loading the stored text is
            // not recorded as an undoable edit.
            findViewById<LinedEditText>(R.id.editContent).addTextWatcher(UndoTextWatcher(UndoText.VIEW_CONTENT, this))
        }
        else {// check list note
            // List content is stored as a JSON array of CheckListItem. Missing or unparsable text
            // leaves an empty list.
            var items = ArrayList<ListNoteAdapter.CheckListItem>()
            if (intent.hasExtra(Constants.EXTRA_TEXT)) {
                val content = intent.getStringExtra(Constants.EXTRA_TEXT)
                try {
                    val itemType = object : TypeToken<ArrayList<ListNoteAdapter.CheckListItem>>() {}.type
                    items = Gson().fromJson(content, itemType)
                }
                catch (ignored: Exception) {}
            }
            findViewById<LinedEditText>(R.id.editContent).visibility = View.GONE
            findViewById<RecyclerView>(R.id.listContent).visibility = View.VISIBLE

            initListAdapter(items)
        }
        // The title watcher is also attached after setText, so the loaded title is not recorded as
        // an edit.
        findViewById<EditText>(R.id.editTitle).addTextChangedListener(UndoTextWatcher(UndoText.VIEW_TITLE, this))

        setImageButton(findViewById(R.id.imgbtnUndo), false)
        setImageButton(findViewById(R.id.imgbtnRedo), false)


        findViewById<ImageButton>(R.id.imgbtnUndo).setOnClickListener {
            undo()
        }
        findViewById<ImageButton>(R.id.imgbtnRedo).setOnClickListener {
            redo()
        }

        //----------------------------------------------------------------
        //  SAVE
        //----------------------------------------------------------------
        findViewById<Button>(R.id.buttonSave).setOnClickListener {
            saveNote()
            finish()
        }
        //----------------------------------------------------------------
        //  LOCK
        //----------------------------------------------------------------
        findViewById<ImageButton>(R.id.imgbtnLock).setOnClickListener {
            lockNote()
        }
        // mParam2 starts from the stored value before refreshLockIcon reads its lock flag.
        intent.getStringExtra(Constants.EXTRA_PARAM2)?.let{
            mParam2.parse(it)
        }
        refreshLockIcon()

        mNoteViewModel = ViewModelProviders.of(this, NoteViewModelFactory(application, Constants.NOTE_TYPE_ALL)).get(NoteViewModel::class.java)

        // Text notes copy the whole content directly. List notes first ask which items to copy.
        findViewById<ImageButton>(R.id.imgbtnCopy).setOnClickListener {
            if (mNoteType == Constants.NOTE_TYPE_TEXT) {
                copy(findViewById<LinedEditText>(R.id.editContent).text.toString())
            }
            else {
                showCopySelectionDialog()
            }
        }
    }

    private fun showCopySelectionDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setTitle("Copy")
        // The chosen index selects the source in order: 0 for all items, 1 for unchecked items, 2
        // for checked items. Any other index copies nothing.
        builder.setItems(R.array.copy_list) { dialog, which ->
            when(which) {
                0 -> {
                    copy(mAdapter!!.itemString)
                }
                1 -> {
                    copy(mAdapter!!.uncheckedItemString)
                }
                2 -> {
                    copy(mAdapter!!.checkedItemString)
                }
            }
        }
        builder.show()
    }

    /**
     * The text is placed on the system clipboard as plain text, and a short toast confirms it.
     */
    private fun copy(content: String) {
        val clipboard = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clip = ClipData.newPlainText("quick note", content)
        clipboard.setPrimaryClip(clip)
        Toast.makeText(this, R.string.content_copy, Toast.LENGTH_SHORT).show()
    }

    /**
     * Toggles the note's lock flag after PIN entry. If no lock is configured yet,
     * ConfigLockActivity is opened instead, and onActivityResult sets the lock when it returns OK.
     */
    private fun lockNote() {
        val config = MyApp.prefs!!.getConfig()

        // no lock configured yet
        if (config.lockType == Config.LOCK_DISABLE) {
            val i = Intent(this, ConfigLockActivity::class.java)
            startActivityForResult(i, ACTIVITY_CONFIG)
            return
        }

        // The dialog message depends on whether the PIN will lock or unlock the note.
        val msgResID = if (mParam2.lock) R.string.unlock_note else R.string.lock_note
        val dialog = InputPinDialog(this, config, msgResID)
        // The flag changes only in memory; it is stored as part of p2 when saveNote runs.
        dialog.onClickOkListener = View.OnClickListener {
            mParam2.lock = !mParam2.lock

            refreshLockIcon()
        }
        dialog.show()
    }

    /**
     * Must be called after every change to mParam2.lock, because the icon is not bound to it.
     */
    private fun refreshLockIcon() {
        if (mParam2.lock) {
            findViewById<ImageButton>(R.id.imgbtnLock).setImageResource(R.drawable.ic_lock_open)
        } else {
            findViewById<ImageButton>(R.id.imgbtnLock).setImageResource(R.drawable.ic_lock)
        }
    }

    /**
     * Only a successful return from lock configuration locks the note; a cancelled result leaves
     * the flag unchanged.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTIVITY_CONFIG && resultCode == Activity.RESULT_OK) {
            mParam2.lock = true
            refreshLockIcon()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Sets up the check-list RecyclerView with the parsed items and registers this activity for
     * new-item scrolling.
     */
    private fun initListAdapter(content: ArrayList<ListNoteAdapter.CheckListItem>) {
        findViewById<RecyclerView>(R.id.listContent).setHasFixedSize(true)

        findViewById<RecyclerView>(R.id.listContent).layoutManager = LinearLayoutManager(this)
        mAdapter = ListNoteAdapter(this)
        mAdapter?.data = content
        mAdapter?.setOnNewItemAddedListener(this)
        findViewById<RecyclerView>(R.id.listContent).adapter = mAdapter

        // listenerUndo is assigned only after the first layout pass, and the observer then removes
        // itself. Callbacks raised while the list first lays out find no listener and are not
        // recorded.
        findViewById<RecyclerView>(R.id.listContent).viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                Log.i("Action", "GLOBAL LAYOUT")
                mAdapter?.listenerUndo = mUndoAdapterWatcherListener
                findViewById<RecyclerView>(R.id.listContent).viewTreeObserver.removeOnGlobalLayoutListener (this)
            }
        })
    }

    /**
     * A new note is inserted only when it has content, or list items, or a title; an empty new
     * note is dropped silently. An existing text note is always updated, while an existing list
     * note is updated only when it has items or a title.
     */
    private fun saveNote() {
        var isSave = false
        if (id == Constants.INVALID_ID) {
            if (mNoteType == Constants.NOTE_TYPE_TEXT) {
                if (findViewById<LinedEditText>(R.id.editContent).text!!.isNotEmpty() || findViewById<EditText>(R.id.editTitle).text.isNotEmpty()) {
                    val title = findViewById<EditText>(R.id.editTitle).text.toString()
                    val content = findViewById<LinedEditText>(R.id.editContent).text.toString()
                    val note = Note(title, content, Constants.NOTE_TYPE_TEXT, position)
                    note.p1 = mColor
                    note.p2 = mParam2.generateString()
                    mNoteViewModel.insert(note)
                    isSave = true
                }
            }
            else if (mAdapter != null) {
                // An empty title with an empty item list counts as an empty note.
                if (mAdapter!!.data.size > 0 || findViewById<EditText>(R.id.editTitle).text.isNotEmpty()) {
                    val itemString = Gson().toJson(mAdapter!!.data)
                    val title = findViewById<EditText>(R.id.editTitle).text.toString()
                    val note = Note(title, itemString, Constants.NOTE_TYPE_LIST, position)
                    note.p1 = mColor
                    note.p2 = mParam2.generateString()
                    mNoteViewModel.insert(note)
                    isSave = true
                }
            }
        }
        else {
            // isSave is set before the type checks, so the toast is shown for any existing note.
            isSave = true
            if (mNoteType == Constants.NOTE_TYPE_TEXT) {
                val title = findViewById<EditText>(R.id.editTitle).text.toString()
                val content = findViewById<LinedEditText>(R.id.editContent).text.toString()
                val note = Note(title, content, Constants.NOTE_TYPE_TEXT, position)
                note.id = id
                note.p1 = mColor
                note.p2 = mParam2.generateString()
                // This repeats the content already passed to the Note constructor above.
                note.text = findViewById<LinedEditText>(R.id.editContent).text.toString()
                val notes = ArrayList<Note>()
                notes.add(note)
                mNoteViewModel.updateNotes(notes)
            }
            else if (mAdapter != null) {
                if (mAdapter!!.data.size > 0 || findViewById<EditText>(R.id.editTitle).text.isNotEmpty()) {
                    val itemString = Gson().toJson(mAdapter!!.data)
                    val title = findViewById<EditText>(R.id.editTitle).text.toString()
                    val note = Note(title, itemString, Constants.NOTE_TYPE_LIST, position)
                    note.id = id
                    note.p1 = mColor
                    note.p2 = mParam2.generateString()
                    val notes = ArrayList<Note>()
                    notes.add(note)
                    mNoteViewModel.updateNotes(notes)
                }
            }
        }

        // The toast is shown only when a save path ran.
        if (isSave) {
            Toast.makeText(this, R.string.note_saved, Toast.LENGTH_SHORT).show()
        }
    }

    override fun onPause() {
        super.onPause()

        Log.i("Beka", "onPause")
    }
    //Return: true: it shows the confirm dialog,  false: it didn't shows
    private fun confirmExit(): Boolean {
        // The exit dialog appears only when there is something to undo, the pending entry
        // included. Otherwise back leaves without saving.
        if (undoText.start != UndoText.START_INIT) {
            // The pending entry is committed first so canUndo also counts edits made since the
            // last commit.
            undoManager.add(undoText)
            undoText = UndoText()
        }
        // Both dialog buttons close the activity; only the save button stores the note first.
        if (undoManager.canUndo()) {
            AlertDialog.Builder(this)
                .setTitle(resources.getString(R.string.dlg_exit_title))
                .setMessage(resources.getString(R.string.dlg_exit_msg))
                .setNegativeButton(R.string.dlg_exit_btn_discard) { di: DialogInterface, _: Int ->
                    di.dismiss()
                    finish()
                }
                .setPositiveButton(R.string.dlg_exit_btn_save) {di: DialogInterface, _: Int ->
                    di.dismiss()
                    saveNote()
                    finish()
                }.create().show()
            return true
        }
        return false
    }

    /**
     * Default back handling runs only when confirmExit showed no dialog.
     */
    override fun onBackPressed() {
        if (!confirmExit()) {
            super.onBackPressed()
        }
    }
    //Implement INewItemAdded
    override fun onNewItemAdded(position: Int) {
        // Scrolls only when at least one row follows the new item. For example, with 5 items,
        // position 3 gives 5 - 3 = 2 and scrolls to row 4, while position 4 gives 1 and does not
        // scroll.
        if (findViewById<RecyclerView>(R.id.listContent).adapter!!.itemCount - position > 1) {
            findViewById<RecyclerView>(R.id.listContent).smoothScrollToPosition(position + 1)
        }
    }
}
