/*
 * Shows a short read-only list of text rows for a checklist note. It decodes a JSON array of
 * checklist items with Gson, keeps the text of unchecked items only, and binds each kept string to
 * one inflated small row.
 */
package com.tellavel.tools.quicknotes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.tellavel.tools.quicknotes.R
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

class SmallListNoteAdapter : RecyclerView.Adapter<SmallListNoteAdapter.ViewHolder>() {
    /**
     * Text rows in display order. It starts with three sample strings until a setItems call
     * replaces them.
     */
    private var mData = ArrayList<String>()

    inner class ViewHolder(var layout: View) : RecyclerView.ViewHolder(layout) {
        var text: TextView = layout.findViewById<TextView>(R.id.text)!!
    }

    init {
        mData.add("one")
        mData.add("two two")
        mData.add("three three three")
    }

    override fun onCreateViewHolder(parent: ViewGroup,
                                    viewType: Int): ViewHolder {

        val view = LayoutInflater.from(parent.context)
                .inflate(R.layout.list_note_item_small, parent, false)

        return ViewHolder(view)
    }

    fun setItems(json: String) {
        // A parse failure is caught, and the list keeps its previous rows.
        try {
            // The TypeToken keeps the generic element type, so Gson builds CheckListItem objects
            // rather than untyped maps.
            var type = object : TypeToken<ArrayList<ListNoteAdapter.CheckListItem>>() {}.type
            var items = Gson().fromJson<ArrayList<ListNoteAdapter.CheckListItem>>(json, type)
            setItems(items)
        } catch (e: Exception) {

        }
    }

    fun setItems(items: List<ListNoteAdapter.CheckListItem>) {
        mData.clear()
        for (item in items) {
            // Checked items are dropped, so three items with one checked give two rows.
            if (!item.checked) {
                mData.add(item.text)
            }
        }
        // The whole list may have changed, so every visible row is rebound.
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return mData.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.text.text = mData[position]

    }
}
