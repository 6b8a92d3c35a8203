/*
 * Exercises the settings page, which the drawer opens inside the main activity: backup, restore,
 * deleting backups, the storage permission answers and the backup format itself. Backups are
 * .qnote files in a quicknote folder on external storage. The tests write them with BackupParser,
 * choose them through the file picker dialog's own views, and answer alert dialogs through their
 * buttons. Backup and restore run in the background and report through a new alert, so results are
 * polled with waitUntil and alertMessage. File flows grant storage on the application first, so
 * the activity's permission check passes without a request.
 */
package com.tellavel.tools.quicknotes

import android.Manifest
import android.content.pm.PackageManager
import android.os.Environment
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ListView
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.recyclerview.widget.RecyclerView
import com.github.angads25.filepicker.view.FilePickerDialog
import com.tellavel.tools.quicknotes.TestSupport.idle
import com.tellavel.tools.quicknotes.TestSupport.latestDialog
import com.tellavel.tools.quicknotes.TestSupport.launch
import com.tellavel.tools.quicknotes.TestSupport.note
import com.tellavel.tools.quicknotes.TestSupport.notes
import com.tellavel.tools.quicknotes.TestSupport.openSettings
import com.tellavel.tools.quicknotes.TestSupport.tapSetting
import com.tellavel.tools.quicknotes.TestSupport.waitUntil
import com.tellavel.tools.quicknotes.data.Note
import com.tellavel.tools.quicknotes.data.backup.BackupParser
import kotlinx.android.synthetic.main.activity_main_list.*
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class SettingsTest {
    /**
     * One-element result arrays passed to onRequestPermissionsResult, matching one requested
     * permission.
     */
    private val granted = intArrayOf(PackageManager.PERMISSION_GRANTED)
    private val denied = intArrayOf(PackageManager.PERMISSION_DENIED)
    /**
     * A getter, so the storage directory is looked up on every use rather than once when the test
     * instance is built.
     */
    private val folder get() = File(Environment.getExternalStorageDirectory(), "quicknote")

    @After
    fun tearDown() = TestSupport.closeDatabase()

    private fun settings(): MainListActivity = launch().get().also { openSettings(it) }

    /**
     * Grants both permissions at application level, so later permission checks in the activity
     * pass. Tests call it before starting a flow that reads or writes files.
     */
    private fun grantStorage() = shadowOf(TestSupport.app).grantPermissions(
        Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)

    /**
     * The cast fails if the latest dialog is the file picker or another non-alert dialog.
     */
    private fun alert() = latestDialog() as AlertDialog

    private fun press(dialog: AlertDialog, button: Int) {
        dialog.getButton(button).performClick()
        // Idling lets work posted by the click run, including any dialog it opens next.
        idle()
    }

    /** The latest alert's message; "" while the latest dialog is another kind (the result comes from a background task). */
    private fun alertMessage(): String =
        (latestDialog() as? AlertDialog)?.findViewById<TextView>(android.R.id.message)?.text?.toString() ?: ""

    private fun backupFile(name: String, notes: List<Note>): File {
        folder.mkdirs()
        // The !! makes the test fail at once if the backup data cannot be generated; mkdirs does
        // nothing when the folder already exists.
        return File(folder, "$name.qnote").apply { writeText(BackupParser.generateBackupData(notes)!!) }
    }

    /** Marks the named files in the open file picker and presses its select button. */
    private fun pick(vararg names: String) {
        val picker = latestDialog() as FilePickerDialog
        // Idling before reading the rows lets the ListView lay out its children. Only rows that
        // are on screen are searched, so a name that is not listed makes first throw.
        assertTrue(picker.isShowing)
        idle()
        val rows = picker.findViewById<ListView>(com.github.angads25.filepicker.R.id.fileList)
        for (name in names) {
            val row = (0 until rows.childCount).map { rows.getChildAt(it) }
                .first { it.findViewById<TextView>(com.github.angads25.filepicker.R.id.fname).text == name }
            // Clicking file_mark marks that row; the select button then closes the picker and
            // hands over every marked file.
            row.findViewById<View>(com.github.angads25.filepicker.R.id.file_mark).performClick()
        }
        picker.findViewById<Button>(com.github.angads25.filepicker.R.id.select).performClick()
        idle()
    }

    @Test
    fun settingsShowFourItemsAndHideTheViewMode() {
        val activity = settings()
        val items = activity.findViewById<RecyclerView>(R.id.list)
        assertEquals(4, items.adapter!!.itemCount)
        val labels = (0 until 4).map {
            items.findViewHolderForAdapterPosition(it)!!.itemView.findViewById<TextView>(R.id.label).text.toString()
        }
        assertEquals(listOf("Backup", "Restore", "Delete backups", "Lock"), labels)
        // The view-mode action is hidden while the settings show and comes back once the drawer
        // returns to all notes.
        assertFalse(activity.toolbar.menu.findItem(R.id.action_view_mode).isVisible)
        activity.nav_view.menu.performIdentifierAction(R.id.nav_all, 0)
        assertTrue(activity.toolbar.menu.findItem(R.id.action_view_mode).isVisible)
    }

    @Test
    fun backupAsksForStorageThenWritesTheNotesUnderTheChosenName() {
        note("Kept", "some text", 0, 1)
        val activity = settings()
        // With no storage permission, the backup item requests it with code 100. The test grants
        // it and then replays the answer to the activity.
        tapSetting(activity, 0)
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(100, request.requestCode)
        grantStorage()
        activity.onRequestPermissionsResult(100, request.requestedPermissions, granted)
        idle()

        val name = alert().findViewById<EditText>(R.id.editText)!!
        // The name field starts as today's date in dd-MMM-yyyy form.
        assertEquals(SimpleDateFormat("dd-MMM-yyyy").format(Calendar.getInstance().time), name.text.toString())
        name.setText("mine")
        press(alert(), AlertDialog.BUTTON_POSITIVE)
        val file = File(folder, "mine.qnote")
        // The write and its report both come from the background task, so the test waits for the
        // file, the success message and a showing alert together.
        waitUntil("backup reported") { file.exists() && alertMessage().startsWith("Notes saved") && alert().isShowing }
        assertEquals(listOf("Kept"), BackupParser.parseBackupData(file.readText())!!.map { it.title })
    }

    @Test
    fun backupOverAnExistingFileAsksFirst() {
        note("New", "text", 0, 1)
        grantStorage()
        // The file already holds a note called Old. The first pass answers the overwrite question
        // with negative and leaves the file as it is; the second answers positive, so the file
        // ends up holding only New.
        val file = backupFile("same", listOf(Note("Old", "text", 0, 1)))
        val activity = settings()
        for (answer in listOf(AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE)) {
            tapSetting(activity, 0)
            alert().findViewById<EditText>(R.id.editText)!!.setText("same")
            press(alert(), AlertDialog.BUTTON_POSITIVE)
            assertEquals(activity.getString(R.string.backup_file_exist), alertMessage())
            press(alert(), answer)
        }
        waitUntil("file replaced") { BackupParser.parseBackupData(file.readText())!!.single().title == "New" }
    }

    @Test
    fun restoreReplacesTheNotesWithTheFilesNotes() {
        note("Current", "will go", 0, 1)
        // The id of 42, the lock in p2 and the non-ASCII title check that restore keeps ids, extra
        // fields and text exactly.
        val locked = Note("Restored café", "back", 0, 3).apply { id = 42; p2 = """{"lock":true}""" }
        backupFile("saved", listOf(locked, Note("Second", "b", 1, 2).apply { id = 43 }))
        grantStorage()
        val activity = settings()
        tapSetting(activity, 1)
        // Restore warns first; only the positive answer opens the file picker.
        assertEquals(activity.getString(R.string.restore_warning), alertMessage())
        press(alert(), AlertDialog.BUTTON_POSITIVE)
        pick("saved.qnote")
        // Current is gone, and only the two notes from the file remain.
        waitUntil("notes restored") { notes().map { it.title } == listOf("Restored café", "Second") }
        assertEquals(42L, notes()[0].id)
        assertEquals("""{"lock":true}""", notes()[0].p2)
        waitUntil("success shown") { alertMessage().startsWith("Notes restored") }
    }

    @Test
    fun restoreOfAnotherVersionOrABadOrMissingFileLeavesTheNotesAlone() {
        note("Current", "stays", 0, 1)
        folder.mkdirs()
        // A version-2 file makes parseBackupData return null, which the last test also checks, and
        // the restore reports code 100. The file that is deleted after the picker has listed it
        // reports code 1.
        File(folder, "future.qnote").writeText("""{"nameValuePairs":{"version":2,"data":"[]"}}""")
        File(folder, "broken.qnote").writeText("not a backup")
        val gone = backupFile("gone", listOf(Note("Lost", "x", 0, 1)))
        grantStorage()
        val activity = settings()
        for ((name, code) in listOf("future.qnote" to 100, "gone.qnote" to 1)) {
            tapSetting(activity, 1)
            press(alert(), AlertDialog.BUTTON_POSITIVE)
            // The picker has already listed the file, so its row can still be marked although the
            // file no longer exists.
            if (name == "gone.qnote") gone.delete()
            pick(name)
            waitUntil("failure shown") { alertMessage() == activity.getString(R.string.restore_fail, code) }
            press(alert(), AlertDialog.BUTTON_POSITIVE)
        }

        tapSetting(activity, 1)
        press(alert(), AlertDialog.BUTTON_POSITIVE)
        pick("broken.qnote")
        // No failure message is checked for the unparsable file, so the test only waits briefly
        // and checks that the stored notes are unchanged.
        Thread.sleep(300)
        idle()
        assertEquals(listOf("Current"), notes().map { it.title })
    }

    @Test
    fun deleteBackupsRemovesTheChosenFilesAfterAWarning() {
        val a = backupFile("a", emptyList())
        val b = backupFile("b", emptyList())
        val c = backupFile("c", emptyList())
        grantStorage()
        val activity = settings()
        tapSetting(activity, 2)
        // The picker opens straight away, and the warning comes only after the choice. Positive
        // deletes exactly the two marked files, and the toast counts them.
        pick("a.qnote", "c.qnote")
        assertEquals(activity.getString(R.string.delete_backup_warning), alertMessage())
        press(alert(), AlertDialog.BUTTON_POSITIVE)
        assertFalse(a.exists() || c.exists())
        assertTrue(b.exists())
        assertEquals("2 backup notes deleted!", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun storagePermissionAnswers() {
        val activity = settings()
        activity.onRequestPermissionsResult(100, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), denied)
        idle()
        // Denying code 100 opens no dialog at all, not even a message.
        assertNull(ShadowDialog.getLatestDialog())

        // Code 112 is the file-list request: a denial shows a toast, and a grant opens the file
        // picker.
        activity.onRequestPermissionsResult(112, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), denied)
        assertEquals("Permission is Required for getting list of files", ShadowToast.getTextOfLatestToast())

        grantStorage()
        activity.onRequestPermissionsResult(112, arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE), granted)
        assertTrue(latestDialog() is FilePickerDialog && latestDialog().isShowing)
    }

    @Test
    fun backupParserRoundTripAndAnswers() {
        val note = Note("T", "x", 1, 5).apply { id = 7; p1 = 3; p2 = """{"lock":true}""" }
        // A round trip keeps all seven fields. A version-2 document parses to null, while text
        // that is not a backup makes the parser throw.
        val back = BackupParser.parseBackupData(BackupParser.generateBackupData(listOf(note))!!)!!.single()
        assertEquals(listOf(7L, 3, """{"lock":true}""", "T", "x", 1, 5),
            listOf(back.id, back.p1, back.p2, back.title, back.text, back.type, back.position))
        assertNull(BackupParser.parseBackupData("""{"nameValuePairs":{"version":2,"data":"[]"}}"""))
        assertTrue(runCatching { BackupParser.parseBackupData("not a backup") }.isFailure)
    }
}
