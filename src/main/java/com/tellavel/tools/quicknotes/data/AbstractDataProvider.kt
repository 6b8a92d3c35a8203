/*
 * Defines how a list adapter reads its items: a position-indexed store that supports reordering,
 * removal with single-step undo, and per-item display data such as text, color, lock and pin
 * state.
 */
package com.tellavel.tools.quicknotes.data

abstract class AbstractDataProvider {
    abstract val count: Int
    abstract fun getItem(index: Int): Data
    abstract fun moveItem(fromPosition: Int, toPosition: Int)
    abstract fun swapItem(fromPosition: Int, toPosition: Int)
    abstract fun removeItem(position: Int)
    abstract fun undoLastRemoval(): Int

    abstract class Data {
        abstract val id: Long
        abstract val viewType: Int
        abstract val noteType: Int
        abstract val locked: Boolean
        abstract val text: String
        abstract val isSectionHeader: Boolean
        abstract var isPinned: Boolean
        abstract val title: String
        abstract val color: Int
    }
}
