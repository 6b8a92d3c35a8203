/*
 * Binds the note list to cards in a staggered grid and lets the user drag cards to reorder them.
 * Position 0 is the header row, and every other adapter position is shifted down by one to reach
 * the note list; getItem, the click handler, the selection lookup and onMoveItem all make this
 * shift. A drag moves the note inside the provider through moveItem. Selection is kept as note
 * list indexes, and each toggle or clear rebinds every row so that card backgrounds follow
 * selectedList.
 */
package com.tellavel.tools.quicknotes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tellavel.tools.quicknotes.R
import com.tellavel.tools.quicknotes.core.Constants
import com.tellavel.tools.quicknotes.data.AbstractDataProvider
import com.tellavel.tools.quicknotes.data.NoteList
import com.h6ah4i.android.widget.advrecyclerview.draggable.DraggableItemAdapter
import com.h6ah4i.android.widget.advrecyclerview.draggable.ItemDraggableRange
import com.h6ah4i.android.widget.advrecyclerview.utils.AbstractDraggableItemViewHolder

/**
 * Note cards for the main list. Adapter position 0 is a full-width header row, so note i of the
 * note list stands at position i + 1; the header can't be dragged or selected. Selection and
 * click positions are note list indexes.
 */
class DraggableStaggeredGridAdapter(private val mContext: Context, private var mProvider: NoteList) :
    RecyclerView.Adapter<DraggableStaggeredGridAdapter.ViewHolder>(),
    DraggableItemAdapter<DraggableStaggeredGridAdapter.ViewHolder> {

    /**
     * Receives the stable id of the tapped note and its note list index, which is the adapter
     * position minus one.
     */
    interface OnClickListener {
        fun onClick(l: Long, itemPosition: Int)
    }

    /**
     * Stays null until setOnClickListener is called, so taps before that call do nothing.
     */
    private var mOnClickListener: OnClickListener? = null

    /**
     * Note list indexes of the selected cards.
     */
    val selectedList = ArrayList<Int>()

    /**
     * Each view is looked up by id and may be null, so one holder class serves both the header and
     * note layouts, and every use of a view is null-safe.
     */
    class ViewHolder(v: View) : AbstractDraggableItemViewHolder(v) {
        val container: View? = v.findViewById(R.id.container)
        val title: TextView? = v.findViewById(R.id.textTitle)
        val content: TextView? = v.findViewById(R.id.textContent)
        val list: RecyclerView? = v.findViewById(R.id.listContent)
    }

    init {
        // The drag and drop manager needs stable ids.
        setHasStableIds(true)
    }

    fun setOnClickListener(listener: OnClickListener) {
        mOnClickListener = listener
    }

    /**
     * Only swaps the reference and makes no notify call, so rows that are already bound keep their
     * old data until the adapter is notified.
     */
    fun setItems(noteList: NoteList) {
        mProvider = noteList
    }

    /**
     * Takes an adapter position, not a note index: position 3 reads note 2. Called with 0, it
     * would ask the provider for note -1.
     */
    fun getItem(position: Int): AbstractDataProvider.Data = mProvider.getItem(position - 1)

    /**
     * The header gets Constants.INVALID_ID, and each note keeps its own id as its stable id.
     */
    override fun getItemId(position: Int): Long =
        if (position == 0) Constants.INVALID_ID else getItem(position).id

    override fun getItemViewType(position: Int): Int = if (position == 0) TYPE_HEADER else TYPE_NOTE

    /**
     * Adds one for the header, so an empty note list still shows the header row.
     */
    override fun getItemCount(): Int = mProvider.count + 1

    /**
     * Selects or deselects a note; returns how many stay selected.
     */
    fun toggleSelectedList(index: Int): Int {
        // With a MutableList<Int>, remove(index) removes by value and returns false when the value
        // is absent, so one call either deselects or selects. For example, [2, 5] toggled with 5
        // becomes [2] and returns 1.
        if (!selectedList.remove(index)) selectedList.add(index)
        // Rebinds every row so that each card rereads its background from selectedList.
        notifyDataSetChanged()
        return selectedList.size
    }

    fun clearSelectedList() {
        selectedList.clear()
        notifyDataSetChanged()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val layout = if (viewType == TYPE_HEADER) R.layout.list_grid_header else R.layout.list_grid_item
        val holder = ViewHolder(LayoutInflater.from(mContext).inflate(layout, parent, false))
        holder.itemView.setOnClickListener {
            // The position is read at tap time because drags move holders. The > 0 check skips
            // both the header (0) and an unbound holder (NO_POSITION, -1).
            val position = holder.adapterPosition
            if (position > 0) mOnClickListener?.onClick(getItemId(position), position - 1)
        }
        // A tap on the card's checklist reaches the card instead of the inner list.
        holder.list?.setOnTouchListener { _, event -> holder.itemView.onTouchEvent(event) }
        // Each card's inner list gets its own vertical layout manager once, at creation; its
        // adapter is set on every bind.
        holder.list?.layoutManager = LinearLayoutManager(mContext)
        return holder
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        if (position == 0) {
            (holder.itemView.layoutParams as? StaggeredGridLayoutManager.LayoutParams)?.isFullSpan = true
            return
        }
        val item = getItem(position)
        holder.title?.text = item.title
        // An empty title hides the title view, so the card does not keep a blank gap.
        holder.title?.visibility = if (item.title.isEmpty()) View.GONE else View.VISIBLE

        // A locked note shows only its title.
        val showText = !item.locked && item.noteType != Constants.NOTE_TYPE_LIST
        // An unlocked note gets exactly one of text or list. A locked note gets neither, so both
        // views hide.
        val showList = !item.locked && item.noteType == Constants.NOTE_TYPE_LIST
        // The text is cleared when hidden so that a recycled holder never keeps the previous
        // note's text.
        holder.content?.text = if (showText) item.text else ""
        holder.content?.visibility = if (showText) View.VISIBLE else View.GONE
        holder.list?.visibility = if (showList) View.VISIBLE else View.GONE
        if (showList) {
            // Builds a fresh inner adapter on each bind from this note's text.
            holder.list?.adapter = SmallListNoteAdapter().apply { setItems(item.text) }
        }

        // position - 1 turns the adapter position back into the note index that selectedList
        // stores.
        holder.container?.setBackgroundResource(
            if (selectedList.contains(position - 1)) R.color.note_card_selected else R.color.note_card
        )
    }

    /**
     * Refuses to start a drag on the header.
     */
    override fun onCheckCanStartDrag(holder: ViewHolder, position: Int, x: Int, y: Int): Boolean = position > 0

    /**
     * Limits dragging to positions 1 through the last note; with three notes the range is 1..3.
     */
    override fun onGetItemDraggableRange(holder: ViewHolder, position: Int): ItemDraggableRange =
        ItemDraggableRange(1, itemCount - 1)

    override fun onMoveItem(fromPosition: Int, toPosition: Int) {
        // Both positions are shifted to note list indexes before the provider reorders.
        mProvider.moveItem(fromPosition - 1, toPosition - 1)
    }

    /**
     * Refuses a drop onto the header position.
     */
    override fun onCheckCanDrop(draggingPosition: Int, dropPosition: Int): Boolean = dropPosition > 0

    /**
     * Drag start and finish need no work here; the move itself happens in onMoveItem.
     */
    override fun onItemDragStarted(position: Int) {
    }

    override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
    }

    companion object {
        /**
         * getItemViewType returns these values and onCreateViewHolder checks them to pick a
         * layout.
         */
        private const val TYPE_HEADER = 0
        private const val TYPE_NOTE = 1
    }
}
