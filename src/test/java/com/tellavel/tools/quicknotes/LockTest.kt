/*
 * Robolectric tests of PIN and password locks. They cover setting a lock from the settings screen,
 * changing it, opening and toggling locked notes, the forgotten-PIN mail, and how a note's p2 lock
 * flag is parsed. setUpLock fills the lock setup activity and hands its result back to the
 * activity that started it. enterPin fills the latest dialog as a PIN prompt. The lock itself is
 * read and written through MyApp.prefs.
 */
package com.tellavel.tools.quicknotes

import android.app.Activity
import android.content.Intent
import android.content.IntentFilter
import android.content.ComponentName
import android.text.InputType
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Spinner
import android.widget.TextView
import com.tellavel.tools.quicknotes.TestSupport.cards
import com.tellavel.tools.quicknotes.TestSupport.idle
import com.tellavel.tools.quicknotes.TestSupport.latestDialog
import com.tellavel.tools.quicknotes.TestSupport.launch
import com.tellavel.tools.quicknotes.TestSupport.note
import com.tellavel.tools.quicknotes.TestSupport.notes
import com.tellavel.tools.quicknotes.TestSupport.openSettings
import com.tellavel.tools.quicknotes.TestSupport.tapSetting
import com.tellavel.tools.quicknotes.TestSupport.startNext
import com.tellavel.tools.quicknotes.TestSupport.waitUntil
import com.tellavel.tools.quicknotes.data.Note
import com.tellavel.tools.quicknotes.data.NoteList
import com.tellavel.tools.quicknotes.data.config.Config
import com.tellavel.tools.quicknotes.data.config.Param2
import com.tellavel.tools.quicknotes.view.InputPinDialog
import kotlinx.android.synthetic.main.activity_main_list.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LockTest {
    @After
    fun tearDown() = TestSupport.closeDatabase()

    /**
     * The !! fails the test when prefs is not set.
     */
    private fun config() = MyApp.prefs!!.getConfig()

    /**
     * Stores a PIN lock directly, without going through the setup screen.
     */
    private fun storeLock(pin: String) = MyApp.prefs!!.setConfig(Config().apply { lockType = Config.LOCK_PIN; lock = pin })

    /**
     * Position 3 of the settings grid is the lock entry.
     */
    private fun tapLockSetting(list: MainListActivity) {
        openSettings(list)
        tapSetting(list, 3)
    }

    /**
     * Fills the lock screen that `from` started and hands its result back to `from`, which is
     * paused while the lock screen is in front.
     */
    private fun setUpLock(from: ActivityController<out Activity>, first: String, second: String = first): ConfigLockActivity {
        // The starter is paused first, as it would be while the lock screen is in front.
        from.pause()
        val lock = startNext(from.get(), ConfigLockActivity::class.java).get()
        val pin = lock.findViewById<EditText>(R.id.editLockPin)
        pin.requestFocus()
        pin.setText(first)
        lock.findViewById<EditText>(R.id.editLockConfirm).setText(second)
        lock.findViewById<View>(R.id.buttonOk).performClick()
        // Only a valid entry finishes the lock screen. In that case its result code is delivered
        // to the starter against the intent that started it, with no data.
        if (lock.isFinishing) {
            shadowOf(from.get()).receiveResult(lock.intent, shadowOf(lock).resultCode, null)
            from.resume()
        }
        // The screen is returned even when it stays open, so tests can read its error status.
        return lock
    }

    /**
     * The newest dialog, which these tests expect to be the PIN prompt.
     */
    private fun pinDialog() = latestDialog() as InputPinDialog

    private fun enterPin(pin: String): InputPinDialog {
        val dialog = pinDialog()
        dialog.findViewById<EditText>(R.id.editLockPin)!!.setText(pin)
        dialog.findViewById<View>(R.id.buttonLockOk)!!.performClick()
        return dialog
    }

    /**
     * The info line where the prompt reports a wrong PIN.
     */
    private fun pinInfo(dialog: InputPinDialog) = dialog.findViewById<TextView>(R.id.textLockInfo)!!.text.toString()

    @Test
    fun setUpChangeAndOpenALockedNoteInOneLifeOfTheList() {
        // A p2 of {"lock":true} makes this stored note locked.
        note("Secret", "hidden", 0, 1, """{"lock":true}""")
        val controller = launch()
        val list = controller.get()
        tapLockSetting(list)
        setUpLock(controller, "2468")
        assertEquals(Config.LOCK_PIN, config().lockType)
        assertEquals("2468", config().lock)
        assertEquals(list.getString(R.string.lock_ok_msg), ShadowToast.getTextOfLatestToast())

        // changing the lock asks for the PIN first
        tapLockSetting(list)
        val wrong = enterPin("1111")
        assertEquals(list.getString(R.string.incorrect_pin), pinInfo(wrong))
        // A wrong PIN starts no activity.
        assertNull(shadowOf(list).nextStartedActivity)
        enterPin("2468")
        val change = startNext(list, ConfigLockActivity::class.java).get()
        assertEquals("2468", change.findViewById<EditText>(R.id.editLockPin).text.toString())

        // a locked note opens only after the PIN
        list.nav_view.menu.performIdentifierAction(R.id.nav_all, 0)
        waitUntil("note listed") { cards(list).size == 1 }
        cards(list)[0].performClick()
        // The same error text appears when a wrong PIN is entered for a locked note.
        assertEquals(list.getString(R.string.incorrect_pin), pinInfo(enterPin("0000")))
        assertNull(shadowOf(list).nextStartedActivity)
        enterPin("2468")
        val editor = startNext(list, MainActivity::class.java).get()
        assertEquals("hidden", editor.findViewById<EditText>(R.id.editContent).text.toString())
    }

    /**
     * A three-digit PIN is too short and a mismatched confirmation is rejected. Switching to
     * password clears the field and changes the label and input type. A new setup screen then
     * opens in the saved password mode.
     */
    @Test
    fun lockScreenChecksLengthAndMatchAndSwitchesToPassword() {
        val list = launch()
        tapLockSetting(list.get())
        // setUpLock returns the still-open screen because "123" is rejected.
        val short = setUpLock(list, "123")
        val status = short.findViewById<TextView>(R.id.textLockStatus)
        assertEquals(short.getString(R.string.lock_error_password_min), status.text.toString())
        assertEquals(View.VISIBLE, status.visibility)
        short.findViewById<EditText>(R.id.editLockPin).setText("1234")
        short.findViewById<EditText>(R.id.editLockConfirm).setText("1235")
        short.findViewById<View>(R.id.buttonOk).performClick()
        assertEquals(short.getString(R.string.lock_error_password_validate), status.text.toString())
        assertFalse(short.isFinishing)

        // Spinner item 1 is the password type.
        short.findViewById<Spinner>(R.id.spinnerType).setSelection(1)
        idle()
        val pin = short.findViewById<EditText>(R.id.editLockPin)
        assertEquals("", pin.text.toString())
        assertEquals(short.getString(R.string.input_password), short.findViewById<TextView>(R.id.textLabelPin).text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, pin.inputType)
        pin.setText("abcd")
        short.findViewById<EditText>(R.id.editLockConfirm).setText("abcd")
        short.findViewById<View>(R.id.buttonOk).performClick()
        assertTrue(short.isFinishing)
        assertEquals(Config.LOCK_PASSWORD, config().lockType)
        assertEquals("abcd", config().lock)

        // A newly opened setup screen takes its mode from the saved Config.
        val change = Robolectric.buildActivity(ConfigLockActivity::class.java).setup().get()
        idle()
        assertEquals(change.getString(R.string.input_password), change.findViewById<TextView>(R.id.textLabelPin).text.toString())
        assertEquals(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD, change.findViewById<EditText>(R.id.editLockPin).inputType)
    }

    /**
     * With no lock configured, the lock button leads to lock setup. Afterwards the button shows
     * ic_lock_open, and saving stores p2 {"lock":true}.
     */
    @Test
    fun aNoteWithoutALockSetUpAsksForOneAndIsLockedOnSave() {
        val list = launch().get()
        list.findViewById<View>(R.id.btn_add_note).performClick()
        val controller = startNext(list, MainActivity::class.java)
        val editor = controller.get()
        editor.findViewById<EditText>(R.id.editTitle).setText("Diary")
        editor.findViewById<View>(R.id.imgbtnLock).performClick()
        setUpLock(controller, "9999")
        val icon = editor.findViewById<ImageButton>(R.id.imgbtnLock).drawable
        assertEquals(R.drawable.ic_lock_open, shadowOf(icon).createdFromResId)
        editor.findViewById<View>(R.id.buttonSave).performClick()
        waitUntil("locked note saved") { notes().map { it.p2 } == listOf("""{"lock":true}""") }
    }

    /**
     * Each pass opens the note with one lock state, confirms the PIN on the lock button, and
     * checks that saving stores the flipped flag.
     */
    @Test
    fun lockAndUnlockANoteWithThePin() {
        storeLock("1357")
        val id = note("Plan", "text", 0, 1).id
        val intent = Intent().putExtra("ID", id).putExtra("TITLE", "Plan").putExtra("TEXT", "text")
        for ((before, after) in listOf(false to true, true to false)) {
            // generateString produces the p2 JSON handed to the editor, for example {"lock":false}
            // on the first pass.
            intent.putExtra("PARAM2", Param2().apply { lock = before }.generateString())
            val editor = Robolectric.buildActivity(MainActivity::class.java, intent).setup().get()
            editor.findViewById<View>(R.id.imgbtnLock).performClick()
            enterPin("1357")
            editor.findViewById<View>(R.id.buttonSave).performClick()
            waitUntil("lock stored") { notes().single().p2 == """{"lock":$after}""" }
        }
    }

    @Test
    fun forgotPinMailsATokenThatHidesThePin() {
        storeLock("8642")
        val mail = ComponentName("com.example.mail", "com.example.mail.Compose")
        val pm = shadowOf(TestSupport.app.packageManager)
        // Registers an activity that handles SENDTO mailto links, so the forget button has an app
        // to start.
        pm.addActivityIfNotPresent(mail)
        pm.addIntentFilterForActivity(mail, IntentFilter(Intent.ACTION_SENDTO).apply { addCategory(Intent.CATEGORY_DEFAULT); addDataScheme("mailto") })
        note("Secret", "hidden", 0, 1, """{"lock":true}""")
        val list = launch().get()
        waitUntil("note listed") { cards(list).size == 1 }
        cards(list)[0].performClick()
        pinDialog().findViewById<View>(R.id.buttonLockForget)!!.performClick()

        val sent = shadowOf(list).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, sent.action)
        val text = sent.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(text.startsWith(list.getString(R.string.forget_text)))
        val token = text.removePrefix(list.getString(R.string.forget_text))
        // The token is at least 24 characters long, does not contain the PIN as plain text, and
        // decodes from Base64 to 32 bytes or more.
        assertTrue(token.length >= 24 && !token.contains("8642"))
        assertTrue(android.util.Base64.decode(token, 0).size >= 32)
    }

    /**
     * A null, empty or unreadable p2 reads as unlocked, and only "lock":true reads as locked. A
     * fresh Param2 writes lock false.
     */
    @Test
    fun param2ParseOfAbsentBadAndLockedValues() {
        fun locked(p2: String?) = NoteList().apply { setItems(listOf(Note("t", "x", 0, 0).also { it.p2 = p2 })) }.getItem(0).locked
        assertFalse(locked(null))
        assertFalse(locked("{}"))
        assertFalse(locked("not json"))
        assertTrue(locked("""{"lock":true}"""))
        assertEquals("""{"lock":false}""", Param2().generateString())
    }
}
