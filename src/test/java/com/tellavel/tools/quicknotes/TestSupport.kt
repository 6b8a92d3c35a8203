package com.tellavel.tools.quicknotes

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.navigation.NavigationView
import com.tellavel.tools.quicknotes.data.Note
import com.tellavel.tools.quicknotes.data.NoteDao
import com.tellavel.tools.quicknotes.data.NoteRoomDatabase
import org.junit.Assert.assertTrue
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Helpers shared by the tests: the app's database, the main looper, touches and started activities. */
object TestSupport {
    val app get() = RuntimeEnvironment.getApplication()

    /** Room refuses the main thread, so the tests reach the database from another one. */
    fun <T> db(block: (NoteDao) -> T): T {
        var result: Result<T>? = null
        val thread = Thread { result = runCatching { block(NoteRoomDatabase.getDatabase(app)!!.noteDao()) } }
        thread.start()
        thread.join()
        return result!!.getOrThrow()
    }

    fun notes(): List<Note> = db { it.getBackupNotes() }

    /** The database is a process-wide singleton; each test gets a fresh one. */
    fun closeDatabase() {
        val field = NoteRoomDatabase::class.java.getDeclaredField("INSTANCE")
        field.isAccessible = true
        (field.get(null) as NoteRoomDatabase?)?.close()
        field.set(null, null)
    }

    fun note(title: String, text: String, type: Int, position: Int, p2: String? = null): Note {
        val note = Note(title, text, type, position)
        note.p2 = p2
        db { it.insert(note) }
        return notes().first { it.title == title }
    }

    /** Runs what the main looper has due, stepping the clock so that frames and animations run too. */
    fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))

    /** Runs the main looper until the condition holds (background work posts back to it). */
    fun waitUntil(what: String, condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            idle()
            if (condition()) return
            assertTrue("timed out waiting for $what", System.currentTimeMillis() < end)
            Thread.sleep(20)
        }
    }

    /** The launcher activity, found through the package manager as Android does. */
    fun launch(): ActivityController<MainListActivity> {
        val intent = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        assertTrue(intent.component!!.className == MainListActivity::class.java.name)
        return Robolectric.buildActivity(MainListActivity::class.java, intent).setup()
    }

    fun <T : Activity> startNext(from: Activity, type: Class<T>): ActivityController<T> {
        val intent: Intent = shadowOf(from).nextStartedActivity
        assertTrue(intent.component!!.className == type.name)
        return Robolectric.buildActivity(type, intent).setup()
    }

    fun latestDialog(): Dialog = ShadowDialog.getLatestDialog()

    /** The drawer's settings entry, then a tap on the setting at `index`. */
    fun openSettings(activity: MainListActivity) {
        activity.findViewById<NavigationView>(R.id.nav_view).menu.performIdentifierAction(R.id.nav_manage, 0)
        idle()
    }

    fun tapSetting(activity: MainListActivity, index: Int) {
        idle()
        activity.findViewById<RecyclerView>(R.id.list).findViewHolderForAdapterPosition(index)!!.itemView.performClick()
        idle()
    }

    fun recycler(activity: AppCompatActivity): RecyclerView = activity.findViewById(R.id.recycler_view)

    /** The cards on screen by adapter position, header left out. */
    fun cards(activity: AppCompatActivity): List<View> {
        idle()
        val list = recycler(activity)
        return (0 until list.childCount).map { list.getChildAt(it) }
            .filter { list.getChildAdapterPosition(it) > 0 }.sortedBy { list.getChildAdapterPosition(it) }
    }

    fun cardTitles(activity: AppCompatActivity): List<String> =
        cards(activity).map { it.findViewById<TextView>(R.id.textTitle).text.toString() }

    /**
     * A press held past the drag manager's long-press time, moved by (dx, dy), then released. While it
     * drags, the manager asks for every frame, so frames follow the clock instead of driving it.
     */
    fun longPress(list: RecyclerView, child: View, dx: Float = 0f, dy: Float = 0f) {
        ShadowChoreographer.setPaused(true)
        val x = child.left + child.width / 2f
        val y = child.top + child.height / 2f
        val down = SystemClock.uptimeMillis()
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(900))
        for (step in 1..10) {
            list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + dx * step / 10, y + dy * step / 10, 0))
            idle()
        }
        list.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x + dx, y + dy, 0))
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        ShadowChoreographer.setPaused(false)
    }
}
