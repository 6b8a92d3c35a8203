/*
 * Shows notes in a staggered grid that can be reordered by long-press dragging and multi-selected
 * for deletion. A NoteViewModel, built from the note type argument, supplies the notes as
 * LiveData. Each change is copied into a NoteList and pushed into the adapter, which the drag
 * manager wraps. A long press that ends where it began switches to selection mode, shown by the
 * sliding toolbar, while a real move marks the view model as rearranged. On pause the new order is
 * written back through the view model, but only in the all-notes view, since dragging is cancelled
 * in filtered views.
 */
package com.tellavel.tools.quicknotes.fragment

import android.content.Intent
import android.graphics.drawable.NinePatchDrawable
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import android.widget.Button
import android.widget.ImageButton
import android.widget.RelativeLayout
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProviders
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager

import com.tellavel.tools.quicknotes.MainActivity
import com.tellavel.tools.quicknotes.R
import com.tellavel.tools.quicknotes.adapter.DraggableStaggeredGridAdapter
import com.tellavel.tools.quicknotes.core.Constants
import com.tellavel.tools.quicknotes.data.AbstractDataProvider
import com.tellavel.tools.quicknotes.data.Note
import com.tellavel.tools.quicknotes.data.NoteList
import com.tellavel.tools.quicknotes.data.NoteViewModel
import com.tellavel.tools.quicknotes.data.NoteViewModelFactory
import com.tellavel.tools.quicknotes.data.config.Param2
import com.h6ah4i.android.widget.advrecyclerview.animator.DraggableItemAnimator
import com.h6ah4i.android.widget.advrecyclerview.decoration.ItemShadowDecorator
import com.h6ah4i.android.widget.advrecyclerview.draggable.RecyclerViewDragDropManager
import com.h6ah4i.android.widget.advrecyclerview.utils.WrapperAdapterUtils

import java.util.ArrayList

class MainListFragment : Fragment(), IListFragment {

    /**
     * Implemented by the host to receive the note tapped while no selection is active.
     */
    interface NoteSelectedListener {
        fun onNoteSelected(note: Note)
    }

    /**
     * While null, taps outside selection mode still look the note up, but nothing receives it.
     */
    var noteSelectedListener: NoteSelectedListener? = null

    // list element click listener
    private val adapterListener: DraggableStaggeredGridAdapter.OnClickListener = object : DraggableStaggeredGridAdapter.OnClickListener {
        // l is the note id and itemPosition the adapter's index. Outside selection mode the id is
        // resolved through the view model. Inside it, the tap toggles that item, and the toolbar
        // is hidden once toggleSelectedList returns 0.
        override fun onClick(l: Long, itemPosition: Int) {
            if(mAdapter != null) {
                if(!mShowToolbar) {
                    val note: Note? = mNoteViewModel.getNoteById(l)
                    Log.i("NotesApp", "Get Note by id $l")
                    if(note != null)
                        noteSelectedListener?.onNoteSelected(note)
                } else {
                    if(mAdapter?.toggleSelectedList(itemPosition) == 0)
                        showLayoutToolbar(false)
                }
            }
        }
    }


    companion object {
        /**
         * Argument key under which the note type is read in onViewCreated; the setter is private,
         * so only this class can change it.
         */
        var PARAM_NOTE_TYPE = "view"
            private set

    }

    private var mAdapter: DraggableStaggeredGridAdapter? = null
    private var mWrappedAdapter: RecyclerView.Adapter<*>? = null
    /**
     * Rebuilt on every updateAdapter call, and released both before it is replaced and in
     * onDestroyView.
     */
    private var mRecyclerViewDragDropManager: RecyclerViewDragDropManager? = null
    private lateinit var mNoteViewModel: NoteViewModel
    private var mLayoutManager: StaggeredGridLayoutManager? = null
    private lateinit var slide_down: Animation
    private lateinit var slide_up: Animation
    /**
     * True while the selection toolbar is shown; it also decides whether a tap opens a note or
     * toggles its selection.
     */
    private var mShowToolbar: Boolean = false

    /**
     * Rebuilds the grid with viewType as the column count. It is seeded from the notes the
     * LiveData already holds, or is empty if the LiveData has not emitted yet.
     */
    override fun changeListView(viewType: Int) {
        mNoteViewModel.viewType = viewType
        val noteList = NoteList()
        if(mNoteViewModel.getAllNotes().value != null) {
            noteList.setItems(mNoteViewModel.getAllNotes().value!!)
        }
        updateAdapter(noteList, mNoteViewModel.viewType)
    }

    /**
     * The current column count is kept in the view model rather than in the fragment.
     */
    override val viewType: Int
        get() = mNoteViewModel.viewType

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_main_list_1, container, false)
    }

    /**
     * spanCount sets the number of grid columns. The fragment's view must already exist, because
     * recycler_view is looked up through requireView.
     */
    private fun updateAdapter(noteList: NoteList, spanCount: Int) {
        // A view switch replaces the drag manager and the wrapped adapter: the old ones are
        // released, the adapter once the new one is attached.
        mRecyclerViewDragDropManager?.release()
        val oldWrappedAdapter = mWrappedAdapter
        mLayoutManager = StaggeredGridLayoutManager(spanCount, StaggeredGridLayoutManager.VERTICAL)

        val animator = DraggableItemAnimator()

        mRecyclerViewDragDropManager = RecyclerViewDragDropManager()

        if(mRecyclerViewDragDropManager != null) {
            // This is the shadow drawn under an item while it is dragged; the cast throws if the
            // drawable is not a nine-patch.
            mRecyclerViewDragDropManager?.setDraggingItemShadowDrawable(
                ContextCompat.getDrawable(context!!, R.drawable.material_shadow_z3) as NinePatchDrawable)
        }

        if(mRecyclerViewDragDropManager != null) {
            // Dragging starts only after a 750 ms long press, never from a plain move, which
            // leaves short taps to the click listener.
            mRecyclerViewDragDropManager?.setInitiateOnLongPress(true)
        }
        if(mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager?.setInitiateOnMove(false)
        }
        if(mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager?.setLongPressTimeout(750)
        }
        mAdapter = DraggableStaggeredGridAdapter(context!!, noteList)
        if(mAdapter != null) {
            mAdapter?.setOnClickListener(adapterListener)
        }
        mWrappedAdapter = if(mRecyclerViewDragDropManager != null)
            // The adapter is built just above, so mAdapter!! is not null here.
            mRecyclerViewDragDropManager?.createWrappedAdapter(mAdapter!!) else null

        val recyclerView = requireView().findViewById<RecyclerView>(R.id.recycler_view)
        recyclerView.layoutManager = mLayoutManager
        recyclerView.adapter = mWrappedAdapter // requires *wrapped* adapter
        recyclerView.itemAnimator = animator
        if (oldWrappedAdapter != null) WrapperAdapterUtils.releaseAll(oldWrappedAdapter)

        requireView().findViewById<RecyclerView>(R.id.recycler_view).setHasFixedSize(false)

        // additional decorations
        if (!supportsViewElevation()) {
            // Lollipop or later has native drop shadow feature. ItemShadowDecorator is not required.
            requireView().findViewById<RecyclerView>(R.id.recycler_view).addItemDecoration(
                ItemShadowDecorator(ContextCompat.getDrawable(context!!, R.drawable.material_shadow_z1) as NinePatchDrawable)
            )
        }

        mRecyclerViewDragDropManager?.attachRecyclerView(requireView().findViewById<RecyclerView>(R.id.recycler_view))

        mRecyclerViewDragDropManager?.setOnItemDragEventListener(object : RecyclerViewDragDropManager.OnItemDragEventListener {
            override fun onItemDragStarted(position: Int) {
            }

            override fun onItemDragPositionChanged(fromPosition: Int, toPosition: Int) {
                // Reordering is only allowed in the all-notes view; in a filtered view the first
                // move shows a message and cancels the drag.
                if(mNoteViewModel.noteType != Constants.NOTE_TYPE_ALL) {
                    Toast.makeText(context, R.string.fail_rearrange, Toast.LENGTH_SHORT).show()
                    mRecyclerViewDragDropManager?.cancelDrag()
                }
            }

            override fun onItemDragFinished(fromPosition: Int, toPosition: Int, result: Boolean) {
                // A drop at a new position marks the order for saving in onPause. A long press
                // released in place instead starts selection mode with that item selected, its
                // position shifted down by one: adapter position 3 becomes selection index 2.
                if(toPosition != fromPosition) {
                    mNoteViewModel.itemWasRearranged = true
                    mAdapter?.clearSelectedList()
                    showLayoutToolbar(false)
                }
                else {
                    mAdapter?.clearSelectedList()
                    mAdapter?.toggleSelectedList(toPosition - 1)
                    showLayoutToolbar(true)
                }
            }

            override fun onItemDragMoveDistanceUpdated(offsetX: Int, offsetY: Int) {

            }

        })

    }

    /**
     * Showing sets VISIBLE at once and slides up. Hiding only starts slide_down, whose listener
     * sets GONE when it ends. This must not run before onViewCreated has loaded both animations.
     */
    private fun showLayoutToolbar(visible: Boolean) {
        mShowToolbar = visible
        if(visible) {
            requireView().findViewById<RelativeLayout>(R.id.layoutToolbar).visibility = View.VISIBLE
            requireView().findViewById<RelativeLayout>(R.id.layoutToolbar).startAnimation(slide_up)
        }
        else {
            requireView().findViewById<RelativeLayout>(R.id.layoutToolbar).startAnimation(slide_down)
        }
    }

    /**
     * Writes the on-screen order back to storage. Position 0 is skipped, and each note gets
     * itemCount - i as its fourth constructor value. With itemCount 4, the items at positions 1, 2
     * and 3 get 3, 2 and 1, so the top note holds the largest value.
     */
    private fun arrangeItems() {
        if(mAdapter != null) {
            val notes = ArrayList<Note>()
            for(i in 1 until mAdapter?.itemCount!!) {
                val item: AbstractDataProvider.Data = mAdapter?.getItem(i)!!
                val note = Note(item.title, item.text, item.noteType, mAdapter?.itemCount!! - i)
                note.id = item.id
                // @Update writes every column, so the color and the lock are written back too.
                note.p1 = item.color
                // The lock flag is stored in p2 as the string Param2 generates.
                note.p2 = Param2().apply { lock = item.locked }.generateString()
                notes.add(note)
            }
            mNoteViewModel.updateNotes(notes)
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        activity?.title = "Quick Note"

        // -1 is used when no note type argument is given. It is passed on to the view model
        // factory.
        val noteType = if(arguments != null) arguments!!.getInt(PARAM_NOTE_TYPE, Constants.NOTE_TYPE_ALL) else Constants.NOTE_TYPE_ALL

        val noteList = NoteList()

        // Scoped to this fragment; the factory receives the application and the note type the view
        // model is built for.
        mNoteViewModel =  ViewModelProviders.of(this, NoteViewModelFactory(activity!!.application, noteType))
                .get(NoteViewModel::class.java)


        // The grid starts empty; the observer below fills it once the notes arrive.
        updateAdapter(noteList, mNoteViewModel.viewType)

        requireView().findViewById<Button>(R.id.btn_add_note).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, MainActivity::class.java)
                // The current item count is passed as the position for the new note, and the note
                // type selects a text note.
                intent.putExtra(Constants.EXTRA_POSITION, mAdapter?.itemCount)
                intent.putExtra(Constants.EXTRA_NOTE_TYPE, Constants.NOTE_TYPE_TEXT)
                startActivity(intent)
            }
        })

        requireView().findViewById<ImageButton>(R.id.btn_add_checklist).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(context, MainActivity::class.java)
                intent.putExtra(Constants.EXTRA_POSITION, mAdapter?.itemCount)
                // Same as the text button, but with the list note type.
                intent.putExtra(Constants.EXTRA_NOTE_TYPE, Constants.NOTE_TYPE_LIST)
                startActivity(intent)
            }
        })

        // Each emission replaces the adapter's items. The redraw goes through the wrapped adapter,
        // because the RecyclerView holds the wrapper, not the inner adapter.
        mNoteViewModel.getAllNotes().observe(viewLifecycleOwner, Observer<List<Note>>(){
            if(it != null) {
                val newNoteList = NoteList()
                newNoteList.setItems(it)
                mAdapter?.setItems(newNoteList)
                mWrappedAdapter?.notifyDataSetChanged()
                Log.i("NotesApp", "Update adapter")
            }
        })

        slide_down = AnimationUtils.loadAnimation(context, R.anim.slide_down)
        slide_up = AnimationUtils.loadAnimation(context, R.anim.slide_up)
        // Hiding completes here: the toolbar only becomes GONE after the slide-down finishes, so
        // it stays visible while it animates out.
        slide_down.setAnimationListener(object: Animation.AnimationListener {
            override fun onAnimationRepeat(animation: Animation?) {

            }

            override fun onAnimationEnd(animation: Animation?) {
                requireView().findViewById<RelativeLayout>(R.id.layoutToolbar).visibility = View.GONE
            }

            override fun onAnimationStart(animation: Animation?) {

            }

        })


        requireView().findViewById<Button>(R.id.buttonCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                mAdapter?.clearSelectedList()
                showLayoutToolbar(false)
            }
        })

        requireView().findViewById<ImageButton>(R.id.buttonDelete).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                // Each selected index is shifted up by one to reach the adapter position whose
                // item id is deleted: index 0 deletes the note at position 1.
                for(position in mAdapter?.selectedList!!) {
                    mNoteViewModel.deleteNote(mAdapter?.getItemId(position + 1)!!)
                }
                Toast.makeText(context, getString(R.string.delete_note), Toast.LENGTH_LONG).show()
                mAdapter?.clearSelectedList()
                showLayoutToolbar(false)
            }
        })
    }



    /**
     * Decides whether updateAdapter adds the ItemShadowDecorator.
     */
    private fun supportsViewElevation():Boolean {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP
    }

    override fun onPause() {
        // A drag still in progress is cancelled before checking whether the order changed. The
        // order is saved only in the all-notes view.
        mRecyclerViewDragDropManager?.cancelDrag()
        if(mNoteViewModel.itemWasRearranged) {
            if (mNoteViewModel.noteType == Constants.NOTE_TYPE_ALL) {
                arrangeItems()
            }
        }
        super.onPause()
    }

    override fun onDestroyView() {
        // Teardown runs in this order. The drag manager is released first, then the RecyclerView
        // drops its animator and adapter, and only then is the wrapped adapter chain released.
        if (mRecyclerViewDragDropManager != null) {
            mRecyclerViewDragDropManager?.release()
            mRecyclerViewDragDropManager = null
        }

        if (requireView().findViewById<View>(R.id.recycler_view) != null) {
            requireView().findViewById<RecyclerView>(R.id.recycler_view).itemAnimator = null
            requireView().findViewById<RecyclerView>(R.id.recycler_view).adapter = null
        }

        if (mWrappedAdapter != null) {
            WrapperAdapterUtils.releaseAll(mWrappedAdapter)
            mWrappedAdapter = null
        }
        mAdapter = null
        mLayoutManager = null

        super.onDestroyView()
    }


}
