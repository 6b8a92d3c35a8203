/*
 * Shows an editable checklist in a RecyclerView, with one row per CheckListItem plus a trailing
 * blank row that turns into a new item when it gets focus. Row listeners change mData directly
 * when the user types, presses Enter (a newline splits a row), presses backspace at the start of a
 * row (which merges it into the row above or drops an empty row), toggles a check, or taps remove.
 * Each change is reported to listenerUndo so a caller can record it, and undo and redo replay
 * those records onto mData. Focus and caret placement pass to the next bind through mFocusPosition
 * and mCursorPosition, which onBindViewHolder uses once and clears. After each structural change,
 * disableListener mutes listenerUndo until the next global layout, so rebinding is not reported as
 * a user edit.
 */
package com.tellavel.tools.quicknotes.adapter

import android.content.Context
import android.graphics.Paint
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.inputmethod.InputMethodManager
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast

import androidx.recyclerview.widget.RecyclerView

import com.tellavel.tools.quicknotes.R
import com.tellavel.tools.quicknotes.core.UndoCommand
import com.tellavel.tools.quicknotes.core.UndoText
import com.tellavel.tools.quicknotes.view.ZanyEditText

/**
 * mContext is used to get the input method service when a row takes focus and to show the undo and
 * redo failure toasts.
 */
class ListNoteAdapter(val mContext: Context) : RecyclerView.Adapter<ListNoteAdapter.ViewHolder>() {
    /**
     * Positions 0 to size-1 are real items; position size is the extra "add new item" row counted
     * by getItemCount.
     */
    private var mData = ArrayList<CheckListItem>()
    // A new focus request drops the caret place of the one before; set mCursorPosition after it.
    internal var mFocusPosition = -1
        set(value) {
            field = value
            mCursorPosition = -1
        }
    /**
     * Holds the row that just lost focus while empty and was not the pending focus target; any
     * other focus change resets it to -1.
     */
    internal var mPrevFocusPosition = -1
    /**
     * Caret offset applied by onBindViewHolder to the row at mFocusPosition; -1 puts the caret at
     * the end of the text.
     */
    internal var mCursorPosition = -1
    private var isInitialized = false
    /**
     * Set in onAttachedToRecyclerView; disableListener reads it, so changes that call
     * disableListener need the adapter to be attached first.
     */
    private lateinit var mRecyclerView: RecyclerView
    private var mListenerIUndoAdapterWatcher: IUndoAdapterWatcherListener? = null
    internal var mListenerINewItemAdded: INewItemAdded? = null
    /**
     * While true, the listenerUndo getter returns null, which silences every undo report and the
     * focus listener.
     */
    private var mDisableListener = false

    /**
     * The setter only swaps the list reference and sends no notify call, so the caller must
     * refresh the RecyclerView afterwards.
     */
    var data: ArrayList<CheckListItem>
        get() = mData
        set(value) {
            mData = value
        }

    /**
     * Every listener in the holder reads this getter rather than the field, so muting takes effect
     * everywhere at once.
     */
    var listenerUndo: IUndoAdapterWatcherListener?
        get() = if (mDisableListener) null else mListenerIUndoAdapterWatcher
        set(listenerIUndoAdapterWatcher) {
            mListenerIUndoAdapterWatcher = listenerIUndoAdapterWatcher
        }

    /**
     * Builds one line per item, "* " when checked and "- " when not: items ("a", checked) and
     * ("b", unchecked) give "* a\n- b\n"; an empty list gives "".
     */
    val itemString: String
        get() {
            var res = ""
            for (item in mData) {
                res += if (item.checked) "* " else "- "
                res += item.text + "\n"
            }
            return res
        }

    /**
     * Same format as itemString, but it keeps only checked items.
     */
    val checkedItemString: String
        get() {
            var res = ""
            for (item in mData) {
                if (item.checked)
                    res += "* " + item.text + "\n"
            }
            return res
        }

    /**
     * Same format as itemString, but it keeps only unchecked items.
     */
    val uncheckedItemString: String
        get() {
            var res = ""
            for (item in mData) {
                if (!item.checked)
                    res += "- " + item.text + "\n"
            }
            return res
        }

    /**
     * Runs once after the layout pass that follows a notify call, lifts the mute and unregisters
     * itself, so the mute lasts only through that rebinding.
     */
    private val globalLayoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            Log.i("Beka", "GLOBAL LAYOUT FROM ADAPTER")
            mDisableListener = false
            mRecyclerView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
    }

    /**
     * Call this before a notify call, so the rebinding it triggers does not reach listenerUndo.
     */
    private fun disableListener() {
        mDisableListener = true
        mRecyclerView.viewTreeObserver.addOnGlobalLayoutListener(globalLayoutListener)
    }

    fun setOnNewItemAddedListener(listener: INewItemAdded) {
        this.mListenerINewItemAdded = listener
    }

    /**
     * Mutable row model; the one-argument constructor leaves checked false.
     */
    class CheckListItem {
        var text: String
        var checked: Boolean = false

        constructor(text: String) {
            this.text = text
        }

        constructor(text: String, checked: Boolean) {
            this.text = text
            this.checked = checked
        }
    }

    /**
     * Called only when a row is appended at the end, either by focusing the trailing row or by
     * pressing Enter on the last item or the trailing row; a split in the middle of the list does
     * not call it.
     */
    interface INewItemAdded {
        fun onNewItemAdded(position: Int)
    }

    interface IUndoAdapterWatcherListener {
        /**
         * Used to notify parent that new Item is added to the list.
         *
         * @param newItemText     can be empty string. Not null ever
         */
        fun onItemAdded(adapterPosition: Int, newItemText: String)

        /**
         * This function used when User removes an item with the BACKSPACE button of keyboard.
         *
         * @param prevItem        is not null
         */
        fun onItemDeleted(adapterPosition: Int, prevItem: CheckListItem)

        /**
         * This function used when User press the remove button of an item in adapter.
         */
        fun onItemDeletedButton(adapterPosition: Int, prevItem: CheckListItem)

        /**
         * Used to notify that check is done
         */
        fun onItemCheckChanged(adapterPosition: Int, isChecked: Boolean)

        /**
         * Used to when item text is changed
         *
         * @param s          item Text after change. Never null
         */
        fun onItemTextUpdated(s: String, adapterPosition: Int)

        /**
         * Used when item text is about to change
         *
         * @param s          item Text before change. Never null
         */
        fun onItemTextBeforeUpdated(s: String, adapterPosition: Int)
    }

    /**
     * Keeps the RecyclerView so disableListener can reach its ViewTreeObserver.
     */
    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
        mRecyclerView = recyclerView
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val v = LayoutInflater.from(parent.context).inflate(R.layout.list_note_item, parent, false)
        return ViewHolder(v)
    }

    /**
     * The extra 1 is the trailing blank row used to add items.
     */
    override fun getItemCount(): Int {
        return mData.size + 1
    }

    /**
     * Listeners are wired once per holder and read adapterPosition at event time, so they act on
     * whichever row the holder is currently bound to.
     */
    inner class ViewHolder : RecyclerView.ViewHolder, ZanyEditText.IBackSpaceListener {
        var layout: View
        var checkbox: CheckBox
        var edittext: ZanyEditText
        var remove: ImageView

        constructor(layout: View) : super(layout) {
            this.layout = layout
            checkbox = layout.findViewById<CheckBox>(R.id.checkboxList)
            edittext = layout.findViewById<ZanyEditText>(R.id.edittextList)
            remove = layout.findViewById<ImageView>(R.id.imageRemove)

            // register backspace
            edittext.listenerBackSpace = this

            // register keyboard listener
            edittext.setOnKeyListener { view, keyCode, event ->
                if (event != null && event.action == KeyEvent.ACTION_DOWN) when (keyCode) {
                    // On key down, DEL is routed to onBackSpaceDetected; returning false below
                    // lets the EditText still handle the key itself.
                    KeyEvent.KEYCODE_DEL -> {
                        onBackSpaceDetected(view as ZanyEditText)
                    }
                    else -> {
                    }
                }
                false
            }

            // Does nothing while listenerUndo is muted, so focus moves caused by rebinding after a
            // change are ignored.
            edittext.setOnFocusChangeListener { view, hasFocus ->
                Log.i("Beka", "onFocusChangeListener: $adapterPosition, $hasFocus")
                if (listenerUndo != null) {
                    val pos = adapterPosition
                    if (hasFocus) {
                        if (view is EditText) {
                            // Show soft keyboard when focused
                            val imm = mContext.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                            imm.showSoftInput(edittext, 0)
                        }

                        mPrevFocusPosition = -1
                        edittext.hint = ""

                        checkbox.visibility = View.VISIBLE
                        remove.visibility = View.VISIBLE
                        // The trailing row got focus: an empty item is appended at its position
                        // and becomes the focus target, so the rebind keeps focus there with the
                        // caret at the end. For example, with 3 items, focusing row 3 makes mData
                        // size 4, and the new trailing row is 4.
                        if (pos == mData.size) {
                            mFocusPosition = pos
                            mData.add(CheckListItem(""))
                            if (listenerUndo != null)
                                listenerUndo!!.onItemAdded(mFocusPosition, "")
                            if (mListenerINewItemAdded != null)
                                mListenerINewItemAdded!!.onNewItemAdded(mFocusPosition)
                            disableListener()
                            notifyDataSetChanged()
                        }
                    } else {

                        // Check if empty
                        val s = edittext.text
                        // When an empty row loses focus and is not the pending focus target, its
                        // position is remembered in mPrevFocusPosition.
                        if (s.isEmpty() && mFocusPosition != pos) {
                            mPrevFocusPosition = pos
                        } else {
                            // A holder at or past the end of mData has text that is not stored
                            // yet, so it is appended as a new item.
                            if (adapterPosition >= mData.size) {
                                disableListener()
                                mData.add(CheckListItem(edittext.text.toString()))
                                notifyDataSetChanged()
                            }
                            mPrevFocusPosition = -1
                        }
                    }
                }
            }

            edittext.addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(charSequence: CharSequence?, start: Int, before: Int, count: Int) {
                    // Do not handle Any text change here
                }

                // Reports the whole text before the change; the range arguments are not used.
                override fun beforeTextChanged(charSequence: CharSequence?, pos: Int, lenBefore: Int, lenAfter: Int) {
                    // get item text and notify
                    if (listenerUndo != null)
                        listenerUndo!!.onItemTextBeforeUpdated(charSequence.toString(), adapterPosition)
                }

                override fun afterTextChanged(editable: Editable?) {
                    Log.i("Beka", "After text changed detected")
                    if (listenerUndo == null || editable == null)
                        return

                    // Enter splits the row at the newline. For example, row 1 of 3 holding "ab\nc"
                    // gives values ["ab","c"]: row 1 becomes "ab", "c" is inserted at 2 and
                    // becomes the focus target, and because both parts are non-empty the caret
                    // goes to 0. Only the first two pieces of the split are used.
                    if (editable.contains('\n')) {

                        val s = edittext.text
                        val values = s.split("\n")
                        mFocusPosition = adapterPosition + 1

                        // Enter on the last item, or on the trailing row, appends the second part
                        // instead of inserting it.
                        if (adapterPosition >= mData.size - 1) {
                            if (adapterPosition >= mData.size)
                                mData.add(CheckListItem(values[0]))
                            else
                                mData[adapterPosition].text = values[0]
                            mData.add(CheckListItem(values[1]))
                            mListenerINewItemAdded?.onNewItemAdded(mFocusPosition)
                        } else {
                            mData[adapterPosition].text = values[0]
                            mData.add(mFocusPosition, CheckListItem(values[1]))
                        }
                        if (values[0].isNotEmpty() && values[1].isNotEmpty())
                            mCursorPosition = 0
                        if (listenerUndo != null)
                            listenerUndo!!.onItemAdded(mFocusPosition, values[1])
                        disableListener()
                        // The split row is rebound as well, because its EditText still holds the
                        // newline until setText replaces it with values[0].
                        notifyItemInserted(mFocusPosition)
                        if (mFocusPosition > 0)
                            notifyItemChanged(mFocusPosition - 1)
                    } else if (adapterPosition in 0 until mData.size) {
                        mData[adapterPosition].text = editable.toString()
                        if (listenerUndo != null)
                            listenerUndo!!.onItemTextUpdated(editable.toString(), adapterPosition)

                    }

                }
            })

            // The tag lets the check listener reach this row's EditText.
            checkbox.tag = edittext
            // Reports the new state first, then sets strike-through on checked rows and plain
            // paint on unchecked ones.
            checkbox.setOnCheckedChangeListener { compoundButton, isChecked ->
                if (listenerUndo != null)
                    listenerUndo?.onItemCheckChanged(adapterPosition, isChecked)
                val et = checkbox.tag as EditText
                if (isChecked)
                    et.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
                else
                    et.paintFlags = Paint.ANTI_ALIAS_FLAG
            }

            // Reports the item before it is removed, so undo can re-insert it with its text and
            // checked state.
            remove.setOnClickListener {
                // remove item
                val position = adapterPosition
                if (listenerUndo != null) {
                    val item = mData[adapterPosition]
                    listenerUndo?.onItemDeletedButton(position, item)
                }
                mData.removeAt(adapterPosition)
                disableListener()
                notifyDataSetChanged()
            }

        }

        /**
         * Acts only on real rows, and only when more than one item exists and the caret is at
         * offset 0 with no selection.
         */
        override fun onBackSpaceDetected(view: ZanyEditText) {
            if (adapterPosition < 0 || adapterPosition >= mData.size)
                return

            if (mData.size > 1 && view.selectionStart == 0 && view.selectionEnd == 0) {
                // An empty row is dropped and focus moves to the row above; on row 0 the target
                // becomes -1, so no row is focused. The report carries an empty text plus the
                // row's checked state.
                if (view.text.isEmpty() && mData.size > 1) {
                    mFocusPosition = adapterPosition
                    if (mFocusPosition >= 0)
                        mFocusPosition--
                    val temp = CheckListItem("")
                    temp.checked = mData[adapterPosition].checked
                    if (listenerUndo != null)
                        listenerUndo!!.onItemDeleted(adapterPosition, temp)
                    mData.removeAt(adapterPosition)
                    disableListener()
                    notifyDataSetChanged()
                } else if (adapterPosition > 0) {
                    // A non-empty row is joined onto the row above. For example, row 0 "ab" and
                    // row 1 "cd" give row 0 "abcd" with the caret at 2, between the old texts. The
                    // report carries "cd" so undo knows how much to cut back.
                    val temp = CheckListItem(mData[adapterPosition].text,
                            mData[adapterPosition].checked)
                    mFocusPosition = adapterPosition - 1
                    mCursorPosition = mData[mFocusPosition].text.length
                    // Concatenate current editext to previous
                    val newtext = mData[mFocusPosition].text + temp.text
                    mData.removeAt(adapterPosition)
                    mData[mFocusPosition].text = newtext

                    if (listenerUndo != null)
                        listenerUndo!!.onItemDeleted(adapterPosition, temp)
                    disableListener()
                    notifyDataSetChanged()
                }
            }


        }
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        // The tag records the bound position on the EditText.
        holder.edittext.tag = position
        holder.edittext.paintFlags = Paint.ANTI_ALIAS_FLAG

        // Binding is no user edit: setText and isChecked below must not reach listenerUndo.
        val wasDisabled = mDisableListener
        mDisableListener = true
        if (position < mData.size) {
            holder.edittext.setText(mData[position].text)
            holder.edittext.hint = ""
            holder.checkbox.visibility = View.VISIBLE
            holder.remove.visibility = View.VISIBLE
            holder.checkbox.isChecked = mData[position].checked
            if (mData[position].checked)
                holder.edittext.paintFlags = Paint.STRIKE_THRU_TEXT_FLAG
            else
                holder.edittext.paintFlags = Paint.ANTI_ALIAS_FLAG
        } else {
            holder.edittext.setText("")
            holder.edittext.setHint(R.string.add_new_item)
            holder.checkbox.visibility = View.INVISIBLE
            holder.remove.visibility = View.INVISIBLE
        }
        mDisableListener = wasDisabled

        // The focus request is used once; a row that already has focus keeps its caret where it
        // is.
        if (position == mFocusPosition) {
            // The caret place goes with the request, which is cleared below.
            val cursor = mCursorPosition
            if (!holder.edittext.isFocused) {
                try {
                    holder.edittext.requestFocus()
                } catch (e: Exception) {
                }

                // Posting delays setSelection until after this bind, so the caret is placed after
                // setText and the focus request have been applied.
                holder.edittext.post {
                    // cursor is -1 when no place is set, which sends the caret to the end of the
                    // text.
                    if (cursor < 0) {
                        holder.edittext.setSelection(holder.edittext.text.length)
                    } else {
                        holder.edittext.setSelection(cursor)
                    }
                }
            }

            // Reset focus
            mFocusPosition = -1
        }
    }

    /**
     * Undo function.
     *
     * @param undoText - can't be NULL
     */
    fun undo(undoText: UndoText): Boolean {
        // Returns false for a missing command or a thrown exception; an index out of range makes
        // the command do nothing, and the call still returns true.
        if (undoText.command == null) {
            return false
        }
        try {
            val index = undoText.command!!.index
            when (undoText.command!!.command) {
                // The only remaining item is never removed. When textAfter is non-empty and index
                // > 0, the removed row's text is appended to the row above, rejoining a split:
                // "ab" and "c" at index 2 make row 1 "abc".
                UndoCommand.CMD_ADD_LISTITEM -> { // ADD operation
                    if (mData.size <= 1) {
                        return false
                    }
                    if (index in 0 until mData.size) {
                        if (!undoText.textAfter.isEmpty() && index > 0) {
                            // merge text before and after
                            mData[index - 1].text = mData[index - 1].text + mData[index].text
                        }
                        mData.removeAt(index)
                        mFocusPosition = if (index > 0) index - 1 else index
                        // Clamps the focus target so it never points past the end of the list.
                        if (mFocusPosition > mData.size) {
                            mFocusPosition = mData.size - 1
                        }

                        disableListener()
                        notifyDataSetChanged()
                    }
                }
                // Codes 2 and 5 both re-insert the deleted item with its text and checked state.
                // A backspace delete (2) with text had merged it into the row above, so that many
                // trailing characters are cut from that row again.
                UndoCommand.CMD_DEL_LISTITEM, UndoCommand.CMD_DELBUTTON_LISTITEM -> { // remove operations
                    // An index equal to size appends, which restores an item deleted from the end.
                    if (index in 0 until mData.size){
                        mData.add(index, CheckListItem(undoText.textBefore, undoText.command!!.checked))
                        mFocusPosition = index
                    } else if (index == mData.size) {
                        mData.add(CheckListItem(undoText.textBefore, undoText.command!!.checked))
                        mFocusPosition = index
                    }

                    if (!undoText.textBefore.isEmpty() && index > 0 && undoText.command!!.command == UndoCommand.CMD_DEL_LISTITEM) {
                        val cur = mData[index - 1]
                        // The cut is made only when the row above holds at least the restored
                        // text; an empty row merged into is left empty again.
                        if (cur.text.length >= undoText.textBefore.length) {
                            cur.text = cur.text.substring(0,
                                    cur.text.length - undoText.textBefore.length)
                        }
                    }
                    disableListener()
                    notifyDataSetChanged()
                }
                // Restores textBefore with the caret at its end; the rebind's setText is silenced
                // by onBindViewHolder's own mute, so no disableListener call is needed.
                UndoCommand.CMD_TEXT -> { // text change
                    if (index in 0 until mData.size) {
                        mData[index].text = undoText.textBefore
                        mFocusPosition = index
                        mCursorPosition = undoText.textBefore.length
                        notifyItemChanged(index)
                    }
                }
                // Undoing a check clears it. notifyDataSetChanged only schedules the rebind, so
                // setting mFocusPosition afterwards still reaches onBindViewHolder.
                UndoCommand.CMD_DISABLE_LISTITEM -> { // check
                    if (index in 0 until mData.size) {
                        mData[index].checked = false
                        disableListener()
                        notifyDataSetChanged()
                        mFocusPosition = index
                    }
                }
                // Undoing an uncheck sets checked back to true.
                UndoCommand.CMD_ENABLE_LISTITEM -> { // uncheck
                    if (index in 0 until mData.size) {
                        mData[index].checked = true
                        disableListener()
                        notifyDataSetChanged()
                        mFocusPosition = index
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception, such as an index that does not match the list, shows the undo_fail
            // toast and returns false.
            Toast.makeText(mContext, R.string.undo_fail, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }

    /**
     * Redo function
     */
    fun redo(undoText: UndoText): Boolean{
        // Mirrors undo and applies the recorded state after the change; it returns false for a
        // missing command or an exception.
        if (undoText.command == null) {
            return false
        }
        try {
            val index = undoText.command!!.index
            when (undoText.command!!.command) {
                // Re-inserts textAfter at index, or appends it, then cuts that many characters
                // from the end of the row above to redo the split: row 1 "abc" with textAfter "c"
                // at 2 gives row 1 "ab" and row 2 "c".
                UndoCommand.CMD_ADD_LISTITEM -> { // ADD operation
                    if (index < mData.size) {
                        mData.add(index,
                                CheckListItem(undoText.textAfter))
                    } else {
                        mData.add(
                                CheckListItem(undoText.textAfter))
                    }
                    mFocusPosition = index
                    if (!undoText.textAfter.isEmpty() && index > 0) {
                        // cut 'textAfter.lenght' characters from index-1
                        val cutCount = undoText.textAfter.length
                        val text = mData[index - 1].text
                        if (text.length >= cutCount) {
                            mData[index - 1].text = text.substring(0, text.length - cutCount)
                        }
                    }
                    disableListener()
                    notifyDataSetChanged()
                }
                // Redoing a backspace delete merges the row into the one above when it had text,
                // then removes it. The caret goes to the join, before the merged text.
                UndoCommand.CMD_DEL_LISTITEM -> {
                    if (index in 0 until mData.size) {
                        if (!undoText.textBefore.isEmpty() && index > 0) {
                            // merge text before and after
                            mData[index - 1].text = mData[index - 1].text + mData[index].text
                        }
                        mData.removeAt(index)
                        mFocusPosition = if (index > 0) index - 1 else index
                        if (mFocusPosition > mData.size) {
                            mFocusPosition = mData.size - 1
                        }
                        // For example, row 0 "ab" with row 1 "cd" merges to "abcd", and the caret
                        // goes to 4 - 2 = 2.
                        mCursorPosition = mData[mFocusPosition].text.length - undoText.textBefore.length
                        disableListener()
                        notifyDataSetChanged()

                    }
                }
                // An index outside the list makes removeAt throw, and the catch turns that into
                // the redo_fail toast and false.
                UndoCommand.CMD_DELBUTTON_LISTITEM -> {
                    mData.removeAt(index)
                    disableListener()
                    notifyDataSetChanged()
                }
                // Applies textAfter with the caret at its end; it rebinds only that row.
                UndoCommand.CMD_TEXT -> { // text change
                    if (index in 0 until mData.size) {
                        mData[index].text = undoText.textAfter
                        mFocusPosition = index
                        mCursorPosition = undoText.textAfter.length
                        notifyItemChanged(index)
                    }
                }
                // Redoing a check sets checked to true again.
                UndoCommand.CMD_DISABLE_LISTITEM -> { // check
                    if (index in 0 until mData.size) {
                        mData[index].checked = true
                        disableListener()
                        notifyDataSetChanged()
                        mFocusPosition = index
                    }
                }
                // Redoing an uncheck clears checked again.
                UndoCommand.CMD_ENABLE_LISTITEM -> { // uncheck
                    if (index in 0 until mData.size) {
                        mData[index].checked = false
                        disableListener()
                        notifyDataSetChanged()
                        mFocusPosition = index
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception shows the redo_fail toast and returns false.
            Toast.makeText(mContext, R.string.redo_fail, Toast.LENGTH_SHORT).show()
            return false
        }

        return true
    }
}
