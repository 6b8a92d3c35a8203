/*
 * Contract for fragments that switch between list and grid display by view type.
 */
package com.tellavel.tools.quicknotes.fragment

interface IListFragment {
    val viewType : Int
    fun changeListView(viewType: Int)

    companion object {
        var VIEW_LIST = 1
        var VIEW_GRID = 2
    }
}
