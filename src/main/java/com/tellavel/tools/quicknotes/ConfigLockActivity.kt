/*
 * Lets the user choose a PIN or password lock, type it twice and save it into the shared Config.
 * onCreate loads the stored Config, preselects the spinner and shows the saved secret. The spinner
 * listener and the field focus listeners clear the fields once editing starts. processOk checks
 * length and match, then writes the type and secret through MyApp.prefs. The flag mAnyChanges
 * links the listeners to processOk, which saves only once it is set.
 */
package com.tellavel.tools.quicknotes

import android.os.Bundle
import android.text.InputType
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.Spinner
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.tellavel.tools.quicknotes.data.config.Config

class ConfigLockActivity : AppCompatActivity() {
    /**
     * Spinner position last applied, 0 for PIN and 1 for password; it lets a reselection of the
     * same type be ignored and restores the saved type on start.
     */
    private var mPreviousType: Int = 0
    /**
     * Set by the first type change or the first focus on the PIN field; until then the fields hold
     * the stored secret and OK has no effect.
     */
    private var mAnyChanges = false
    private lateinit var mConfig: Config
    /**
     * True only between the initial setSelection and the callback that it triggers.
     */
    private var wasInit = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)

        setContentView(R.layout.activity_config_lock)
        window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )

        val spinner = findViewById<Spinner>(R.id.spinnerType)
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>, view: View?, i: Int, l: Long) {
                // The setSelection call that restores the saved type also fires this callback; the
                // flag keeps that one call from wiping the preloaded lock, and only sets the labels.
                if (wasInit) {
                    Log.i("Beka", "Was Init")
                    wasInit = false
                } else {
                    // Reselecting the current type returns here, before the label switch, so
                    // labels and input types stay as they are.
                    if (mPreviousType == i)
                        return

                    mAnyChanges = true
                    mPreviousType = i

                    findViewById<EditText>(R.id.editLockPin).setText("")
                    findViewById<EditText>(R.id.editLockConfirm).setText("")
                }

                when (i) {
                    0 -> {
                        findViewById<TextView>(R.id.textLabelPin).setText(R.string.input_pin)
                        findViewById<EditText>(R.id.editLockPin).inputType =
                            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                        findViewById<TextView>(R.id.textLabelConfirm).setText(R.string.confirm_pin)
                        findViewById<EditText>(R.id.editLockConfirm).inputType =
                            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD
                    }
                    1 -> {
                        findViewById<TextView>(R.id.textLabelPin).setText(R.string.input_password)
                        findViewById<EditText>(R.id.editLockPin).inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                        findViewById<TextView>(R.id.textLabelConfirm).setText(R.string.confirm_password)
                        findViewById<EditText>(R.id.editLockConfirm).inputType =
                            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
                    }
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>) {
            }

        }

        findViewById<Button>(R.id.buttonCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                setResult(RESULT_CANCELED)
                finish()
            }
        })

        findViewById<Button>(R.id.buttonOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                processOk()
            }
        })

        // --------- Initial data

        findViewById<EditText>(R.id.editLockConfirm).visibility = View.INVISIBLE
        findViewById<TextView>(R.id.textLabelConfirm).visibility = View.INVISIBLE

        // MyApp.onCreate sets MyApp.prefs, and the !! throws if it is still null.
        mConfig = MyApp.prefs!!.getConfig()
        // Lock types: 0 = none, 1 = PIN, 2 = password
        if (mConfig.lockType != Config.LOCK_DISABLE) {
            // The saved secret fills only the first field; the confirmation field stays hidden and
            // empty until the PIN field gains focus.
            findViewById<EditText>(R.id.editLockPin).setText(mConfig.lock!!)
            when (mConfig.lockType) {
                Config.LOCK_PIN -> {
                    mPreviousType = 0
                }
                Config.LOCK_PASSWORD -> {
                    mPreviousType = 1
                }
                else -> {
                    mPreviousType = 0
                }
            }

            // Set just before setSelection so that the callback it causes takes the first branch
            // and keeps this preloaded text.
            wasInit = true
            findViewById<Spinner>(R.id.spinnerType).setSelection(mPreviousType)
        }

        // ------------------------

        // Para habilitar el campo de comprobacion de PIN y password
        findViewById<EditText>(R.id.editLockConfirm).onFocusChangeListener =
            object :
                View.OnFocusChangeListener {
                override fun onFocusChange(view: View?, b: Boolean) {
                    if (b) {
                        findViewById<TextView>(R.id.textLockStatus).visibility = View.INVISIBLE
                    }
                }
            }
        findViewById<EditText>(R.id.editLockPin).onFocusChangeListener = object :
            View.OnFocusChangeListener {
            override fun onFocusChange(view: View?, b: Boolean) {
                if (b) {
                    findViewById<TextView>(R.id.textLockStatus).visibility = View.INVISIBLE

                    // On the first focus the preloaded secret is wiped, so the user retypes the
                    // lock in both fields rather than editing the stored value.
                    if (mAnyChanges == false) {
                        mAnyChanges = true
                        findViewById<EditText>(R.id.editLockPin).setText("")
                        findViewById<EditText>(R.id.editLockConfirm).setText("")
                    }

                    // The confirmation field is shown here, not at start, so it appears only once
                    // the user begins entering a new lock.
                    findViewById<EditText>(R.id.editLockConfirm).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.textLabelConfirm).visibility = View.VISIBLE
                }
            }
        }
    }

    private fun hideKeyboard() {
        // Check if no view has focus:
        val imm: InputMethodManager =
            getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager
        // currentFocus can be null, and then the call is skipped; hideSoftInputFromWindow needs
        // the focused view's window token.
        if (currentFocus != null) {
            imm.hideSoftInputFromWindow(currentFocus!!.windowToken, 0)
        }
    }

    private fun processOk() {
        // With no change, OK returns here and the screen stays open, with nothing saved and no
        // result set.
        if (mAnyChanges == false)
            return

        val pin1: String = findViewById<EditText>(R.id.editLockPin).text.toString()
        val pin2: String = findViewById<EditText>(R.id.editLockConfirm).text.toString()

        // Focus moves to the OK button, off the text fields, before any error is shown and the
        // keyboard is hidden.
        findViewById<Button>(R.id.buttonOk).requestFocus()
        // Minimo de 4 caracteres
        if (pin1.length < 4) {
            findViewById<TextView>(R.id.textLockStatus).setText(R.string.lock_error_password_min)
            findViewById<TextView>(R.id.textLockStatus).visibility = View.VISIBLE
            hideKeyboard()
        } else {
            // Exact string comparison: entering "1234" and then "1243" gives the mismatch error,
            // while "abc" never reaches this line because three characters fail the length check.
            if (pin1.compareTo(pin2) != 0) {
                findViewById<TextView>(R.id.textLockStatus).setText(R.string.lock_error_password_validate)
                findViewById<TextView>(R.id.textLockStatus).visibility = View.VISIBLE
                hideKeyboard()
            } else {
                // The saved type comes from the spinner's position at save time, not from
                // mPreviousType: position 0 saves LOCK_PIN and 1 saves LOCK_PASSWORD.
                when (findViewById<Spinner>(R.id.spinnerType).selectedItemPosition) {
                    0 -> mConfig.lockType = Config.LOCK_PIN
                    1 -> mConfig.lockType = Config.LOCK_PASSWORD
                    else -> mConfig.lockType = Config.LOCK_DISABLE
                }

                mConfig.lock = pin1
                // The whole Config loaded at start goes back through prefs, with the new lock in
                // it.
                MyApp.prefs!!.setConfig(mConfig)
                setResult(RESULT_OK)
                finish()
            }
        }
    }
}
