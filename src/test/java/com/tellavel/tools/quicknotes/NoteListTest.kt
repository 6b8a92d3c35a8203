/*
 * Exercises the main note list under Robolectric against the app's real database. Each test seeds
 * rows through TestSupport.note and launches the launcher activity. It then acts through the
 * toolbar and drawer menus, card clicks and simulated long presses, and checks card titles, view
 * visibility, toasts, started intents and the stored rows. Loading and writing notes happen off
 * the main thread, so checks on list or database contents go through waitUntil, which runs the
 * main looper until they hold. Every test ends by closing and clearing the shared database
 * instance, so the next test opens its own.
 */
package com.tellavel.tools.quicknotes

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.StaggeredGridLayoutManager
import com.tellavel.tools.quicknotes.TestSupport.cardTitles
import com.tellavel.tools.quicknotes.TestSupport.cards
import com.tellavel.tools.quicknotes.TestSupport.launch
import com.tellavel.tools.quicknotes.TestSupport.longPress
import com.tellavel.tools.quicknotes.TestSupport.note
import com.tellavel.tools.quicknotes.TestSupport.notes
import com.tellavel.tools.quicknotes.TestSupport.recycler
import com.tellavel.tools.quicknotes.TestSupport.waitUntil
import com.tellavel.tools.quicknotes.data.NoteViewModel
import com.tellavel.tools.quicknotes.fragment.IListFragment
import kotlinx.android.synthetic.main.activity_main_list.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class NoteListTest {
    @After
    fun tearDown() = TestSupport.closeDatabase()

    /**
     * The last two arguments are type and position; the list shows the highest position first, so
     * positions 1, 2, 3 come out as Newest, Groceries, Oldest, and the type-1 note with a JSON
     * item array is the checklist.
     */
    private fun launchWith3Notes(): MainListActivity {
        note("Oldest", "first text", 0, 1)
        note("Groceries", """[{"text":"milk","checked":false},{"text":"eggs","checked":true}]""", 1, 2)
        note("Newest", "third text", 0, 3)
        val activity = launch().get()
        // Cards appear only after the background load posts back, so the helper returns once all
        // three are on screen.
        waitUntil("notes listed") { cardTitles(activity).size == 3 }
        return activity
    }

    @Test
    fun listShowsNotesNewestFirstInTwoColumns() {
        val activity = launchWith3Notes()
        assertNotNull(activity.drawer_layout)
        assertEquals(activity.toolbar, activity.findViewById(R.id.toolbar))
        assertEquals(listOf("Newest", "Groceries", "Oldest"), cardTitles(activity))
        // The list starts as a two-column staggered grid.
        assertEquals(2, (recycler(activity).layoutManager as StaggeredGridLayoutManager).spanCount)
        // Index 1 is Groceries, the checklist: its plain text view is hidden and its items go into
        // the inner listContent list, whose adapter reports a single row for the two stored items.
        val checklist = cards(activity)[1]
        assertEquals(View.GONE, checklist.findViewById<View>(R.id.textContent).visibility)
        assertEquals(1, checklist.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listContent).adapter!!.itemCount)
        assertEquals("third text", cards(activity)[0].findViewById<TextView>(R.id.textContent).text.toString())
    }

    @Test
    fun lockedCardShowsNoContent() {
        // A p2 of {"lock":true} marks the note as locked, and its card hides the text.
        note("Secret", "hidden text", 0, 1, """{"lock":true}""")
        val activity = launch().get()
        waitUntil("note listed") { cards(activity).size == 1 }
        assertEquals(View.GONE, cards(activity)[0].findViewById<View>(R.id.textContent).visibility)
    }

    @Test
    fun viewModeSwapsColumnsIconAndPreference() {
        val activity = launchWith3Notes()
        // One press switches the grid to a single column, swaps the menu icon and stores VIEW_LIST
        // under PREF_VIEW_TYPE. A second press goes back to two columns.
        activity.toolbar.menu.performIdentifierAction(R.id.action_view_mode, 0)
        assertEquals(1, (recycler(activity).layoutManager as StaggeredGridLayoutManager).spanCount)
        val icon = activity.toolbar.menu.findItem(R.id.action_view_mode).icon
        assertEquals(R.drawable.ic_menu_list, shadowOf(icon).createdFromResId)
        val prefs = activity.getSharedPreferences(NoteViewModel.PREFERENCE, 0)
        assertEquals(IListFragment.VIEW_LIST, prefs.getInt(NoteViewModel.PREF_VIEW_TYPE, 0))
        // The switch rebuilds the list, so the cards must be back before the second press.
        waitUntil("notes kept") { cardTitles(activity).size == 3 }

        activity.toolbar.menu.performIdentifierAction(R.id.action_view_mode, 0)
        assertEquals(2, (recycler(activity).layoutManager as StaggeredGridLayoutManager).spanCount)
        // each switch replaces the drag manager; the old ones leave no touch listener behind
        val touchListeners = RecyclerView::class.java.getDeclaredField("mOnItemTouchListeners").apply { isAccessible = true }
        // Reads the private listener list by reflection; exactly one entry means only the current
        // drag manager is attached after two switches.
        assertEquals(1, (touchListeners.get(recycler(activity)) as List<*>).size)
    }

    @Test
    fun drawerFiltersByType() {
        val activity = launchWith3Notes()
        // nav_note keeps type-0 notes and nav_checklist keeps type-1 notes, each in the same
        // newest-first order; nav_all restores all three.
        activity.nav_view.menu.performIdentifierAction(R.id.nav_note, 0)
        waitUntil("text notes") { cardTitles(activity) == listOf("Newest", "Oldest") }
        activity.nav_view.menu.performIdentifierAction(R.id.nav_checklist, 0)
        waitUntil("checklists") { cardTitles(activity) == listOf("Groceries") }
        activity.nav_view.menu.performIdentifierAction(R.id.nav_all, 0)
        waitUntil("all notes") { cardTitles(activity).size == 3 }
    }

    @Test
    fun longPressSelectsThenDeleteRemovesTheSelectedNotes() {
        val activity = launchWith3Notes()
        val bar = activity.findViewById<View>(R.id.layoutToolbar)
        assertEquals(View.GONE, bar.visibility)
        // A long press on Newest selects it and shows the selection bar. A plain tap on Oldest
        // then adds it, so delete removes both and leaves Groceries.
        longPress(recycler(activity), cards(activity)[0])
        assertEquals(View.VISIBLE, bar.visibility)
        cards(activity)[2].performClick()
        activity.findViewById<View>(R.id.buttonDelete).performClick()
        // The toast shows at once while the rows go in the background, hence the waits on the
        // database and then on the list.
        assertEquals(activity.getString(R.string.delete_note), ShadowToast.getTextOfLatestToast())
        waitUntil("notes deleted") { notes().map { it.title } == listOf("Groceries") }
        waitUntil("list updated") { cardTitles(activity) == listOf("Groceries") }
    }

    @Test
    fun cancelAndTappingTheLastSelectedCardCloseTheSelection() {
        val activity = launchWith3Notes()
        longPress(recycler(activity), cards(activity)[1])
        // Tapping the only selected card empties the selection, which closes the bar instead of
        // opening the note, so no activity is started.
        cards(activity)[1].performClick()
        // The bar is set to GONE only when its slide-down animation ends, so the looper is stepped
        // ten times first.
        repeat(10) { TestSupport.idle() } // the bar hides when its slide-down ends
        assertEquals(View.GONE, activity.findViewById<View>(R.id.layoutToolbar).visibility)
        assertEquals(null, shadowOf(activity).nextStartedActivity)

        longPress(recycler(activity), cards(activity)[1])
        // Cancel clears the selection, so the next tap opens the note in a new activity and
        // nothing is deleted.
        activity.findViewById<View>(R.id.buttonCancel).performClick()
        cards(activity)[1].performClick()
        assertNotNull(shadowOf(activity).nextStartedActivity)
        assertEquals(3, notes().size)
    }

    @Test
    fun dragStoresTheNewOrderAndKeepsTheLock() {
        note("Secret", "hidden", 0, 1, """{"lock":true}""")
        note("Plain", "text", 0, 2)
        val controller = launch()
        val activity = controller.get()
        waitUntil("notes listed") { cardTitles(activity) == listOf("Plain", "Secret") }
        val first = cards(activity)[0]
        // Moving by one card width drags Plain across to the second column, over Secret.
        longPress(recycler(activity), first, dx = first.width.toFloat())
        // The new order is written when the activity pauses, so the wait follows pause(). The
        // check on p2 shows that the rewrite keeps the lock flag.
        controller.pause()
        waitUntil("order stored") { notes().map { it.title } == listOf("Secret", "Plain") }
        val secret = notes().first { it.title == "Secret" }
        assertTrue(secret.p2!!.contains("\"lock\":true"))
    }

    @Test
    fun dragInAFilteredViewIsRefused() {
        note("One", "a", 0, 1)
        note("Two", "b", 0, 2)
        val controller = launch()
        val activity = controller.get()
        activity.nav_view.menu.performIdentifierAction(R.id.nav_note, 0)
        waitUntil("notes listed") { cardTitles(activity) == listOf("Two", "One") }
        val first = cards(activity)[0]
        // While a drawer filter is active, the drag is refused with the fail_rearrange toast.
        longPress(recycler(activity), first, dx = first.width.toFloat())
        assertEquals(activity.getString(R.string.fail_rearrange), ShadowToast.getTextOfLatestToast())
        controller.pause()
        // Nothing is expected to change, so there is no condition to wait on; the fixed sleep
        // gives any background write the chance to happen before the order is checked.
        Thread.sleep(200)
        assertEquals(listOf("Two", "One"), notes().map { it.title })
    }

    @Test
    fun privacyMenuOpensThePolicy() {
        val activity = launch().get()
        // The privacy entry starts an ACTION_VIEW intent whose data is a web address.
        activity.toolbar.menu.performIdentifierAction(R.id.action_privacy, 0)
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(Intent.ACTION_VIEW, intent.action)
        assertTrue(intent.data.toString().startsWith("http"))
    }

    @Test
    fun exitFinishes() {
        val activity = launch().get()
        // The exit entry finishes the activity and leaves the drawer closed.
        activity.nav_view.menu.performIdentifierAction(R.id.nav_exit, 0)
        assertTrue(activity.isFinishing)
        assertFalse(activity.drawer_layout.isDrawerOpen(android.view.Gravity.START))
    }
}
