/*
 * Holds an in-memory, ordered copy of notes for a swipeable, draggable list. setItems rebuilds the
 * list from database rows, turning each Note into a ConcreteData that carries its color and lock
 * flag. Move, swap and remove change the list in place. removeItem remembers the last removed item
 * and its position, so undoLastRemoval can put it back once.
 */
package com.tellavel.tools.quicknotes.data

import com.tellavel.tools.quicknotes.data.config.Param2
import com.h6ah4i.android.widget.advrecyclerview.swipeable.SwipeableItemConstants
import java.util.Collections
import java.util.LinkedList

class NoteList : AbstractDataProvider() {
    private val mData: MutableList<ConcreteData>

    override val count: Int
        get() = mData.size

    /**
     * Only one removal is kept: a second removeItem overwrites the first, and a successful undo
     * clears it.
     */
    private var mLastRemovedData: ConcreteData? = null
    private var mLastRemovedPosition = -1

    init {
        mData = LinkedList()
    }

    /**
     * Replaces every item, keeping the order given, which for the DAO queries is position then id,
     * both descending.
     */
    fun setItems(notes: List<Note>) {
        mData.clear()
        for (note in notes) {

            val color = if (note.p1 == null) -1 else note.p1!!

            // A default Param2 is used when p2 is null, so the lock flag keeps Param2's default.
            val p2 = Param2()
            if (note.p2 != null)
                p2.parse(note.p2!!)


            mData.add(ConcreteData(
                note.id,
                0,
                note.title,
                note.text,
                SwipeableItemConstants.REACTION_CAN_SWIPE_BOTH_V,
                note.type,
                color,
                p2.lock
            ))
        }
    }


    /**
     * Rejects negative or too-large indexes with a message naming the bad index.
     */
    override fun getItem(index: Int): AbstractDataProvider.Data {
        if (index < 0 || index >= count) {
            throw IndexOutOfBoundsException("index = $index")
        }
        return mData[index]
    }

    /**
     * Returns the index where the item was reinserted, or -1 when there is nothing to restore.
     */
    override fun undoLastRemoval(): Int {
        if (mLastRemovedData != null) {
            val insertedPosition: Int
            // Falls back to the end of the list when the saved slot is -1 or past the end. For
            // example, removing index 5 of 6 items leaves 5, and 5 is not below size 5, so the
            // item is appended, which is the same slot.
            insertedPosition =
                if (mLastRemovedPosition >= 0 && mLastRemovedPosition < mData.size) {
                    mLastRemovedPosition
                } else {
                    mData.size
                }
            mData.add(insertedPosition, mLastRemovedData!!)
            mLastRemovedData = null
            mLastRemovedPosition = -1
            return insertedPosition
        } else {
            return -1
        }
    }

    override fun moveItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) {
            return
        }
        val item = mData.removeAt(fromPosition)
        mData.add(toPosition, item)
        // Clears the saved position after a reorder so undo appends rather than using a stale
        // index; the removed item itself is still kept.
        mLastRemovedPosition = -1
    }

    override fun swapItem(fromPosition: Int, toPosition: Int) {
        if (fromPosition == toPosition) {
            return
        }
        // Swapping is symmetric, so the argument order does not change the result.
        Collections.swap(mData, toPosition, fromPosition)
        mLastRemovedPosition = -1
    }

    override fun removeItem(position: Int) {
        //noinspection UnnecessaryLocalVariable
        val removedItem = mData.removeAt(position)

        mLastRemovedData = removedItem
        mLastRemovedPosition = position
    }

    /**
     * Adapter row whose fields are fixed except isPinned, which starts false; it is never a
     * section header and prints as its text.
     */
    class ConcreteData(
        override val id: Long,
        override val viewType: Int,
        override val title: String,
        text: String,
        swipeReaction: Int,
        override val noteType: Int,
        override val color: Int,
        override val locked: Boolean
    ) : AbstractDataProvider.Data() {
        override val isSectionHeader: Boolean
            get() = false
        override val text: String
        override var isPinned: Boolean = false

        private fun makeText(id: Long, text: String, swipeReaction: Int): String {
            val sb = StringBuilder()
            sb.append(text)
            return sb.toString()
        }

        override fun toString(): String {
            return text
        }

        init {
            this.text = makeText(id, text, swipeReaction)
        }
    }
}
