/*
 * Main screen of the notes app. It hosts a navigation drawer whose entries swap the fragment in
 * content_frame between a note list filtered by type and the settings list, and it opens a tapped
 * note in MainActivity, showing a PIN dialog first when the note's parsed attributes mark it
 * locked. Settings taps come back through onListFragmentInteraction and start backup, restore,
 * deletion of backup files or lock setup. Backup turns the DAO's backup notes into text with
 * BackupParser and writes a file in the default backup directory. Restore reads a picked file,
 * parses it and replaces every stored note. Both do their file and database work inside anko
 * doAsync and show result dialogs through uiThread, while mConfig keeps the lock settings that the
 * PIN dialogs receive.
 */
package com.tellavel.tools.quicknotes

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import android.widget.Toast
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.core.app.ActivityCompat
import androidx.core.view.GravityCompat
import androidx.fragment.app.Fragment
import com.tellavel.tools.quicknotes.adapter.SettingViewAdapter
import com.tellavel.tools.quicknotes.core.Constants
import com.tellavel.tools.quicknotes.data.Note
import com.tellavel.tools.quicknotes.data.NoteRoomDatabase
import com.tellavel.tools.quicknotes.data.NoteViewModel
import com.tellavel.tools.quicknotes.data.backup.BackupParser
import com.tellavel.tools.quicknotes.data.config.Config
import com.tellavel.tools.quicknotes.data.config.Param2
import com.tellavel.tools.quicknotes.fragment.IListFragment
import com.tellavel.tools.quicknotes.fragment.MainListFragment
import com.tellavel.tools.quicknotes.fragment.SettingFragment
import com.tellavel.tools.quicknotes.view.InputPinDialog
import com.github.angads25.filepicker.controller.DialogSelectionListener
import com.github.angads25.filepicker.model.DialogConfigs
import com.github.angads25.filepicker.model.DialogProperties
import com.github.angads25.filepicker.view.FilePickerDialog
import com.google.android.material.navigation.NavigationView
import com.google.firebase.analytics.FirebaseAnalytics
import java.io.File
import java.io.FileInputStream
import java.io.FileNotFoundException
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStreamReader
import java.text.SimpleDateFormat
import java.util.Calendar
import kotlinx.android.synthetic.main.activity_main_list.*
import org.jetbrains.anko.alert
import org.jetbrains.anko.doAsync
import org.jetbrains.anko.uiThread

/**
 * The activity is the callback target for the drawer, the settings fragment and every note list
 * fragment it creates, so all user actions from those views end up in the methods below.
 */
class MainListActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener,
        SettingFragment.OnListFragmentInteractionListener, MainListFragment.NoteSelectedListener {

    /**
     * Lock settings loaded from MyApp.prefs in onCreate and reloaded in onResume.
     * onListFragmentInteraction checks lockType, and both PIN dialogs are built with this object.
     */
    private lateinit var mConfig : Config
    /**
     * Request code for ConfigLockActivity. onActivityResult shows the confirmation toast only when
     * this code comes back with RESULT_OK.
     */
    private val ACTIVITY_CONFIG = 1122
    /**
     * Request code passed to requestPermissions when a backup needs storage access.
     * onRequestPermissionsResult matches it to run backupNotes again after the user answers.
     */
    private val REQ_PERMISSION_BACKUP_NOTES = 100
    /**
     * Assigned in onCreateOptionsMenu. onNavigationItemSelected dereferences it with !!, so the
     * options menu must already be created before a drawer entry is handled.
     */
    private var mMenuViewMode: MenuItem? = null
    private lateinit var mFirebaseAnalytics : FirebaseAnalytics

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main_list)
        setSupportActionBar(toolbar)

        // MyApp.prefs is dereferenced with !!, so it must be set before this activity is created.
        mConfig = MyApp.prefs!!.getConfig()
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this)

        // Ties the drawer to the toolbar's navigation button. syncState sets the button's icon to
        // match whether the drawer is open.
        val toggle = ActionBarDrawerToggle(
                this, drawer_layout, toolbar, R.string.navigation_drawer_open,
                R.string.navigation_drawer_close
        )
        drawer_layout.addDrawerListener(toggle)
        toggle.syncState()

        nav_view.setNavigationItemSelectedListener(this)

        // Handle close button in nav header
        nav_view.getHeaderView(0).findViewById<ImageButton>(R.id.img_nav_close)?.let {
            it.setOnClickListener {
                drawer_layout.closeDrawers();
            }
        }

        // The first list fragment gets no PARAM_NOTE_TYPE argument, unlike the ones created from
        // drawer selections. The listener is set before the transaction so note taps reach
        // onNoteSelected.
        val fr = MainListFragment()
        fr.noteSelectedListener = this
        updateContent(fr)
    }

    override fun onResume() {
        super.onResume()
        // A lock may have been set up while another screen was in front.
        mConfig = MyApp.prefs!!.getConfig()
    }

    /**
     * Back closes an open drawer first, and only falls through to the default behaviour, leaving
     * the activity, when the drawer is closed.
     */
    override fun onBackPressed() {
        if (drawer_layout.isDrawerOpen(GravityCompat.START)) {
            drawer_layout.closeDrawer(GravityCompat.START)
        } else {
            super.onBackPressed()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        Log.i("Beka", "onCreateOptionsMenu")

        // Get current view type
        val sp = this.application.getSharedPreferences(NoteViewModel.PREFERENCE, Context.MODE_PRIVATE)
        // Reads the view type from the same preference file and key NoteViewModel defines, with
        // VIEW_GRID as the fallback when nothing is stored yet.
        val viewType = sp.getInt(NoteViewModel.PREF_VIEW_TYPE, IListFragment.VIEW_GRID)

        menuInflater.inflate(R.menu.main_list, menu)

        // Setup the menu item
        mMenuViewMode = menu.findItem(R.id.action_view_mode)
        // The icon shows the saved mode: a stored VIEW_LIST gives ic_menu_list, and any other
        // value gives ic_menu_grid.
        if (viewType == IListFragment.VIEW_GRID) {
            mMenuViewMode?.setIcon(R.drawable.ic_menu_grid)
        } else {
            mMenuViewMode?.setIcon(R.drawable.ic_menu_list)
        }

        // Returning true makes the inflated menu visible.
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            R.id.action_view_mode -> {
                actionSwapView(item)
                true
            }
            R.id.action_privacy -> {
                showPrivacyPolicy()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Copies each note field into its own extra under the Constants keys, so the opened screen
     * gets the note's values and not a reference to this Note object.
     */
    private fun startMainActivity(note: Note) {
        val intent: Intent = Intent(this, MainActivity::class.java).apply {
            putExtra(Constants.EXTRA_POSITION, note.position)
            putExtra(Constants.EXTRA_NOTE_TYPE, note.type)
            putExtra(Constants.EXTRA_TITLE, note.title)
            putExtra(Constants.EXTRA_TEXT, note.text)
            putExtra(Constants.EXTRA_ID, note.id)
            putExtra(Constants.EXTRA_PARAM2, note.p2)
        }
        startActivity(intent)
    }

    /**
     * A note's attributes start as a fresh Param2. They are parsed only when p2 is non-null and
     * not blank, so otherwise the lock flag keeps whatever Param2 starts with.
     */
    override fun onNoteSelected(note: Note) {
        // Read attributes and lock when necessary
        val attr = Param2()
        note.p2?.let {
            if (!it.isNullOrBlank()) {
                attr.parse(it)
            }
        }

        if (!attr.lock) {
            startMainActivity(note)
        } else {
            // For a locked note, startMainActivity is called only from the dialog's OK listener.
            // Dismissing the dialog any other way leaves the note closed.
            val dialog = InputPinDialog(this, mConfig, R.string.view_note)
            dialog.onClickOkListener = View.OnClickListener {
                startMainActivity(note)
            }
            dialog.show()
        }
    }

    private fun showPrivacyPolicy() {
        // Opens the privacy page in whatever app handles ACTION_VIEW for a web address.
        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse("http://www.privacy.example/android/privacy/quicknote.php")))
    }

    private fun actionSwapView(item: MenuItem) {

        // Only fragments implementing IListFragment are toggled, so on the settings screen this
        // menu action does nothing.
        val f = supportFragmentManager.findFragmentById(R.id.content_frame)
        if (f is IListFragment) {
            // Toggle the view_mode
            var selType = IListFragment.VIEW_GRID
            // The icon shows the mode being switched to. For example, a grid fragment changes to
            // VIEW_LIST and gets ic_menu_list. The first value given to selType is always
            // overwritten by one of the two branches.
            if (f.viewType == IListFragment.VIEW_GRID) {
                selType = IListFragment.VIEW_LIST
                item.setIcon(R.drawable.ic_menu_list)
            } else {
                selType = IListFragment.VIEW_GRID
                item.setIcon(R.drawable.ic_menu_grid)
            }
            f.changeListView(selType)
        }
    }

    /**
     * The three filter entries only fill args and then fall through to the shared code at the end,
     * which builds a new list fragment. Manage and exit return early, and unknown ids fall through
     * with empty args.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        var fr : Fragment? = null

        val args = Bundle()

        when (item.itemId) {
            R.id.nav_all -> {
                args.putInt(MainListFragment.PARAM_NOTE_TYPE, Constants.NOTE_TYPE_ALL)
            }

            R.id.nav_note -> {
                args.putInt(MainListFragment.PARAM_NOTE_TYPE, Constants.NOTE_TYPE_TEXT)
            }

            R.id.nav_checklist -> {
                args.putInt(MainListFragment.PARAM_NOTE_TYPE, Constants.NOTE_TYPE_LIST)
            }

            R.id.nav_manage -> {
                // The view-mode action is hidden on the settings screen because it only works on
                // list fragments. The shared code below shows it again for any list selection.
                if (mMenuViewMode!!.isVisible) {
                    mMenuViewMode!!.isVisible = false
                }
                fr = SettingFragment()
                updateContent(fr)
                drawer_layout.closeDrawer(GravityCompat.START)
                return true
            }

            R.id.nav_exit -> {
                finish()
                return true
            }

            else -> {
            }
        }

        // Show view mode menu, this is specific to main list fragment
        if (!mMenuViewMode!!.isVisible) {
            mMenuViewMode!!.isVisible = true
        }

        // Default update navigation fragment
        fr = MainListFragment()
        fr.noteSelectedListener = this
        fr.arguments = args
        updateContent(fr)
        drawer_layout.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * Replaces whatever is in content_frame without adding to the back stack, so Back leaves the
     * activity instead of returning to the previous screen. A null fragment is ignored.
     */
    private fun updateContent(frag: Fragment?) {
        if (frag != null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.content_frame, frag)
            ft.commit()
        }
    }

    override fun onListFragmentInteraction(item: SettingViewAdapter.SettingItem) {
        // Settings rows are told apart by their icon resource, so the action depends on iconId and
        // not on the row's position or text.
        when (item.iconId) {
            R.drawable.ic_backup -> {
                // When the permission request is still pending, this returns without backing up.
                // The backup starts later from onRequestPermissionsResult if access is granted.
                if (isStoragePermissionGranted(REQ_PERMISSION_BACKUP_NOTES)) {
                    backupNotes()
                }
            }

            R.drawable.ic_restore -> {
                // The user confirms first because restoring deletes every existing note before
                // inserting the ones from the file.
                alert(getString(R.string.restore_warning)) {
                    positiveButton(android.R.string.yes) {
                        restoreNotes()
                    }
                    negativeButton(android.R.string.no) {
                    }
                }.show()
            }

            R.drawable.ic_delete -> {
                deleteBackupNote()
            }

            R.drawable.ic_lock -> {
                // With no lock configured, setup opens directly. With a lock in place, the current
                // PIN dialog must be passed first, through lockNoteDialog.
                if (mConfig.lockType == Config.LOCK_DISABLE) {
                    startConfigureLock()
                } else {
                    lockNoteDialog()
                }
            }

            else -> {
            }
        }
    }

    private fun startConfigureLock() {
        val intent = Intent(this, ConfigLockActivity::class.java)
        startActivityForResult(intent, ACTIVITY_CONFIG)
    }

    /**
     * Changing an existing lock: ConfigLockActivity is started only from the OK listener of the
     * PIN dialog built with the current mConfig.
     */
    private fun lockNoteDialog() {
        val dialog = InputPinDialog(this, mConfig, R.string.view_note)
        dialog.onClickOkListener = View.OnClickListener {
            startConfigureLock()
        }
        dialog.show()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == ACTIVITY_CONFIG && resultCode == Activity.RESULT_OK) {
            Toast.makeText(this, R.string.lock_ok_msg, Toast.LENGTH_SHORT).show()
        }

        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs on a background thread. It reads the whole file one char at a time, parses it, and
     * replaces the notes only when the parse gives a non-empty list. A null parse shows the
     * failure dialog with code 100. An empty list changes nothing and shows no dialog.
     */
    private fun restoreNotesFrom(fileName: String) {
        doAsync {
            var fis: FileInputStream? = null
            val sb = StringBuffer()
            var errMsg: String? = null

            try {
                fis = FileInputStream(File(fileName))

                // The file is read as UTF-8, the charset writeBackup writes it in.
                val reader = InputStreamReader(fis, Charsets.UTF_8)
                var c = reader.read()
                while (c != -1) {
                    sb.append(c.toChar())
                    c = reader.read()
                }

                val notes = BackupParser.parseBackupData(sb.toString())
                if (notes != null) {
                    if (notes.size > 0) {

                        // Only delete existing notes when file found and valid
                        val repo = NoteRoomDatabase.getDatabase(application)!!
                        val dao = repo.noteDao()
                        // Existing notes are cleared only here, after the file has been opened,
                        // read and parsed into at least one note. A missing or unreadable file
                        // leaves the database untouched.
                        dao.deleteAll()

                        for (note in notes) {
                            Log.i("Beka", "Restore note: " + note.title)
                            dao.insert(note)
                        }

                        // On success
                        uiThread {
                            alert(resources.getString(R.string.restore_success, fileName)) {
                                positiveButton(android.R.string.yes) {
                                    it.dismiss()
                                }
                            }.show()
                        }
                    }
                } else {
                    uiThread {
                        // 100 marks a file that was read but could not be parsed, set apart from
                        // the read errors 1 and 2 below.
                        alert(resources.getString(R.string.restore_fail, 100)) {
                            positiveButton(android.R.string.yes) {
                                it.dismiss()
                            }
                        }.show()
                    }
                }
            } catch (e: FileNotFoundException) {
                // FileNotFoundException is a subclass of IOException, so it has to be caught first
                // to get its own code 1. Any other read error gives code 2.
                errMsg = resources.getString(R.string.restore_fail, 1)
            } catch (e: IOException) {
                errMsg = resources.getString(R.string.restore_fail, 2)
            } finally {
                // fis stays null when the file could not be opened, and an error while closing is
                // ignored so it cannot replace the result already reached.
                try {
                    fis?.close()
                } catch (e: IOException) {
                }
            }

            // On fail
            errMsg?.let { msg ->
                uiThread {
                    alert(msg) {
                        positiveButton(android.R.string.yes) {
                            it.dismiss()
                        }
                    }.show()
                }
            }
        }
    }

    /**
     * Counts only the files for which File.delete returned true. Paths that fail are skipped
     * silently. For example, three selected paths with one failure give the toast "2 backup notes
     * deleted!".
     */
    fun deleteBackupFiles(files: Array<out String>) {
        var count = 0
        for (file in files) {
            try {
                val f = File(file)
                if (f.delete())
                    count++
            } catch (ioe: Exception) {
            }
        }

        // Show result
        Toast.makeText(this, count.toString() + " backup notes deleted!", Toast.LENGTH_SHORT).show()
    }

    private fun deleteBackupNote() {
        val properties = DialogProperties()
        // Allows several files to be selected, limited to files with the backup extension. The
        // picker opens at the default backup directory but can browse from the filesystem root.
        properties.selection_mode = DialogConfigs.MULTI_MODE
        properties.selection_type = DialogConfigs.FILE_SELECT
        properties.root = File("/")
        properties.error_dir = File(DialogConfigs.DEFAULT_DIR)
        properties.offset = File(BackupParser.generateDefaultDir())
        properties.extensions = arrayOf(Constants.FILE_EXTENSION)
        val dialog = FilePickerDialog(this, properties)
        dialog.setTitle("Select a File")

        dialog.setDialogSelectionListener(object : DialogSelectionListener {
            override fun onSelectedFilePaths(files: Array<out String>) {
                // Nothing is deleted until the user confirms. The selected paths are held by the
                // listener until the positive button runs deleteBackupFiles.
                alert(R.string.delete_backup_warning) {
                    positiveButton(android.R.string.yes) {
                        deleteBackupFiles(files)
                    }
                    negativeButton(android.R.string.no) {
                    }
                }.show()
            }
        })

        dialog.show()
    }

    fun restoreNotes() {
        val properties = DialogProperties()
        // Single-selection picker with the same root, start folder and extension filter as the
        // delete picker.
        properties.selection_mode = DialogConfigs.SINGLE_MODE
        properties.selection_type = DialogConfigs.FILE_SELECT
        properties.root = File("/")
        properties.error_dir = File(DialogConfigs.DEFAULT_DIR)
        properties.offset = File(BackupParser.generateDefaultDir())
        properties.extensions = arrayOf(Constants.FILE_EXTENSION)
        val dialog = FilePickerDialog(this, properties)
        dialog.setTitle("Select a File")

        dialog.setDialogSelectionListener(object : DialogSelectionListener {
            override fun onSelectedFilePaths(files: Array<out String>) {

                // For each selected files
                for (s in files) {
                    Log.i("Beka", "Selected file: " + s)
                    restoreNotesFrom(s)
                }
            }
        })

        dialog.show()
    }

    /**
     * Runs on a background thread. success becomes true only when BackupParser returns content and
     * the write finishes. A null result or any exception while reading the DAO or writing leads to
     * the failure message with code 2.
     */
    private fun writeBackup(f: File) {

        doAsync {
            var success = false

            try {
                val ds = NoteRoomDatabase.getDatabase(application)!!.noteDao().getBackupNotes()

                val content = BackupParser.generateBackupData(ds)
                if (content != null) {
                    // FileOutputStream truncates an existing file, which is why saveBackup asks
                    // before calling this for a name that already exists. use closes the stream
                    // even when write throws.
                    FileOutputStream(f).use { it.write(content.toByteArray()) }
                    success = true
                }
            } catch (e: Exception) {
            }

            // Show the result to the user
            uiThread {

                // Show info to user
                val infoMsg = if (success) {
                    getString(R.string.backup_success, f.absolutePath)
                } else {
                    getString(R.string.backup_fail, 2)
                }

                alert(infoMsg) {
                    positiveButton(android.R.string.yes) {
                        it.dismiss()
                    }
                }.show()
            }
        }
    }

    /**
     * mkdir creates only the last directory of the path. If it still does not exist afterwards,
     * the user gets a toast with code 1 and nothing is written.
     */
    private fun saveBackup(filename: String) {
        // Check directory, create if not exist
        val dir = File(BackupParser.generateDefaultDir())
        if (!dir.exists()) {
            if (dir.mkdir()) {
                Log.i("Beka", "Create dir successfull")
            } else {
                Log.i("Beka", "Create dir failed")
            }
        }

        // Failed to get access to SD card
        if (!dir.exists()) {
            val msg = getString(R.string.backup_fail, 1)
            val t = Toast.makeText(this, msg, Toast.LENGTH_SHORT)
            t.show()
            return
        }

        // Replace the existing file or cancel the operation
        val f = File(dir, filename + "." + Constants.FILE_EXTENSION)
        if (f.exists()) {

            // Yes overwrites by calling writeBackup. No cancels the dialog and writes nothing.
            val dialogClickListener = DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        writeBackup(f)
                        dialog.dismiss()
                    }

                    DialogInterface.BUTTON_NEGATIVE -> dialog.cancel()
                }
            }

            val builder = AlertDialog.Builder(this)
            builder.setMessage(getString(R.string.backup_file_exist)).setPositiveButton(R.string.yes, dialogClickListener)
                    .setNegativeButton(R.string.no, dialogClickListener).show()

        } else {
            writeBackup(f)
        }
    }

    /**
     * Asks for a file name, prefilled with today's date. The dialog cannot be cancelled by
     * touching outside it, so only OK or Cancel close it.
     */
    private fun backupNotes() {
        // Get dialog_backup.xml view
        val promptsView = LayoutInflater.from(this).inflate(R.layout.dialog_backup, null)

        val alertDialogBuilder = AlertDialog.Builder(this)

        // Set dialog_backup.xml to alertdialog builder
        alertDialogBuilder.setView(promptsView)

        // Default filename
        val userInput = promptsView.findViewById<EditText>(R.id.editText)
        val d = Calendar.getInstance().time
        // Setup day format
        val simpleDateFormat = SimpleDateFormat("dd-MMM-yyyy")
        val defaultName = simpleDateFormat.format(d)
        userInput.setText(defaultName)

        // Set dialog box
        alertDialogBuilder
                .setCancelable(false)
                .setPositiveButton("OK"
                ) { dialog, id -> // save using the user input as file name
                    saveBackup(userInput.text.toString()
                    )
                    dialog.dismiss()
                }
                .setNegativeButton("Cancel"
                ) { dialog, id ->
                    dialog.cancel()
                }

        // Create, show dialog
        val alertDialog = alertDialogBuilder.create()
        alertDialog.show()
    }


    /**
     * Check for activity run time permission - WRITE_EXTERNAL_STORAGE
     */
    private fun isStoragePermissionGranted(requestCode: Int): Boolean {
        // On API 23 and later the permission is checked at run time. If it is missing, a request
        // goes out and false is returned for now.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                return true
            } else {
                // Returns false while the request is pending. The answer arrives in
                // onRequestPermissionsResult under requestCode, which reruns the action if
                // permission is granted.
                ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), requestCode)
                return false
            }
        } else { //permission is automatically granted on sdk<23 upon installation
            return true
        }
    }

    /**
     * Results come from two places: the file picker's read request, which reopens the restore
     * picker when granted, and this activity's backup request.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        Log.i("Beka", "RequestCode: " + requestCode)
        when (requestCode) {
            FilePickerDialog.EXTERNAL_READ_PERMISSION_GRANT // Coming from FilePickerDialog
            -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                //restore backup file
                restoreNotes()
            } else {
                Toast.makeText(this, "Permission is Required for getting list of files", Toast.LENGTH_SHORT).show()
            }

            REQ_PERMISSION_BACKUP_NOTES // Coming from fragment view
            -> if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // A denied backup request shows no message, unlike the picker path above, which
                // shows a toast.
                backupNotes()
            }
        }
    }
}
