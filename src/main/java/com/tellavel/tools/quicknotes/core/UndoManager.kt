/*
 * Keeps undo and redo stacks of UndoText entries. add records an entry, and undo and redo pop a
 * group of entries and push them onto the opposite stack. Each moved entry raises a counter that
 * wasUndo reads and uses up. The redo stack is emptied only when clearRedoStack is called.
 */
package com.tellavel.tools.quicknotes.core

import java.util.Stack

class UndoManager() {

    private var wasUndo = 0
    fun forceSetWasUndo(v:Int) {
        wasUndo = v
    }

    /**
     * Returns whether any counted steps remain, and takes one off when reduce is true.
     */
    fun wasUndo(reduce: Boolean): Boolean {
        if (wasUndo > 0) {
            if (reduce) wasUndo--
            return true
        } else return false
    }

    var undoList = Stack<UndoText>()
    var redoList = Stack<UndoText>()
    var prevAction: UndoText? = null

    fun add(undoText: UndoText) {
        // Entries with a command other than CMD_TEXT are always kept. Text entries are kept only
        // when their after text differs from their before text.
        if (undoText.command != null && undoText.command!!.command != UndoCommand.CMD_TEXT) {
            undoList.push(undoText)
        } else if (undoText.textAfter.compareTo(undoText.textBefore) != 0) {
            undoList.push(undoText)
        }
    }

    fun canUndo(): Boolean {
        return !undoList.empty()
    }

    fun canRedo(): Boolean {
        return !redoList.empty()
    }

    fun clear() {
        undoList.clear()
    }

    fun undo(): List<UndoText> {
        var res = ArrayList<UndoText>()
        var loop: Boolean = true

        // Example: a stack holding, from the top, single-character edits that type c, b, a space
        // and a returns c, b and the space. An entry with a command or longer text ends the group
        // but is still included.
        while (!undoList.empty() && loop) {
            var txt = undoList.pop()
            res.add(txt)
            redoList.push(txt)

            prevAction = txt

            // An edit that replaces a with b adds two to the counter.
            if (txt.textBefore.length > 0) {
                wasUndo++
            }
            if (txt.textAfter.length > 0) {
                wasUndo++
            }

            // single-character edits are grouped until a space is reached
            if (txt.command == null && txt.textAfter.length <= 1 && txt.textBefore.length <= 1) {
                // The first entry never ends a group, even when it is a space.
                if (res.size <= 1) continue

                if (txt.textAfter.compareTo(" ") == 0) {
                    loop = false
                }
                if (txt.textBefore.compareTo(" ") == 0) {
                    loop = false
                }
            } else {
                loop = false
            }

        }

        return res
    }

    fun redo(): List<UndoText> {
        var res = ArrayList<UndoText>()

        var loop: Boolean = true

        // Mirrors undo and moves the grouped entries back onto the undo stack.
        while (!redoList.empty() && loop) {
            var txt = redoList.pop()
            res.add(txt)
            undoList.push(txt)

            prevAction = txt
            if (txt.textBefore.length > 0) {
                wasUndo++
            }
            if (txt.textAfter.length > 0) {
                wasUndo++
            }

            // single-character edits are grouped until a space is reached
            if (txt.command == null && txt.textAfter.length <= 1 && txt.textBefore.length <= 1) {
                if (res.size <= 1) continue

                if (txt.textAfter.compareTo(" ") == 0) {
                    loop = false
                }
                if (txt.textBefore.compareTo(" ") == 0) {
                    loop = false
                }
            } else {
                loop = false
            }
        }
        return res
    }

    fun clearRedoStack() {
        if (!redoList.isEmpty()) redoList.clear()
    }


}
