/*
 * Shows a fixed grid of four settings: backup, restore, delete and lock, in that order. Each row
 * inflates fragment_setting and shows the item's icon with its label. A tap passes the bound
 * SettingItem to the listener, which may be null, in which case the tap does nothing.
 */
package com.tellavel.tools.quicknotes.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.tellavel.tools.quicknotes.R
import com.tellavel.tools.quicknotes.fragment.SettingFragment

/**
 * The settings grid: one icon with its label under it per item; a tap hands the item to the
 * listener.
 */
class SettingViewAdapter(private val mListener: SettingFragment.OnListFragmentInteractionListener?) :
    RecyclerView.Adapter<SettingViewAdapter.ViewHolder>() {

    /**
     * Pairs a drawable resource id with a string resource id.
     */
    class SettingItem(val iconId: Int, val labelId: Int)

    /**
     * List order is both adapter position and on-screen order; position 3 is the lock entry that
     * LockTest taps.
     */
    private val mValues = listOf(
        SettingItem(R.drawable.ic_backup, R.string.setting_backup),
        SettingItem(R.drawable.ic_restore, R.string.setting_restore),
        SettingItem(R.drawable.ic_delete, R.string.setting_delete),
        SettingItem(R.drawable.ic_lock, R.string.setting_lock)
    )

    inner class ViewHolder(val view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.icon)
        val label: TextView = view.findViewById(R.id.label)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.fragment_setting, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val item = mValues[position]
        holder.icon.setImageResource(item.iconId)
        holder.label.setText(item.labelId)
        // The listener is reset on every bind, so a recycled view always passes the item it was
        // bound to last.
        holder.view.setOnClickListener { mListener?.onListFragmentInteraction(item) }
    }

    override fun getItemCount(): Int = mValues.size
}
