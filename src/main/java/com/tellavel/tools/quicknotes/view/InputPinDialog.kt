/*
 * Dialog that asks for the lock PIN or password held in a Config and checks the typed text against
 * it. The label and keyboard follow config.lockType. OK compares the entry with config.lock, then
 * either closes and calls onClickOkListener or shows an error and stays open. Cancel and forget
 * call their optional listeners and then close, and forget also opens an email draft carrying
 * config.getLockToken(). A listener field only takes effect if it is set before its button is
 * pressed.
 */
package com.tellavel.tools.quicknotes.view

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.view.WindowManager
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AppCompatDialog
import com.tellavel.tools.quicknotes.R
import com.tellavel.tools.quicknotes.data.config.Config

class InputPinDialog : AppCompatDialog {
    lateinit var config : Config
    val titleId : Int

    var onClickOkListener : View.OnClickListener? = null
    var onClickCancelListener : View.OnClickListener? = null
    var onClickForgetListener : View.OnClickListener? = null

    constructor(context: Context, config: Config, titleId: Int) : super(context) {
        this.config = config
        this.titleId = titleId
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.dialog_lock)

        window?.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT)

        setTitle(titleId)

        // LOCK_PIN gets a numeric password keyboard and LOCK_PASSWORD a masked text one; any other
        // lockType keeps the layout's own label and input type.
        if (config.lockType == Config.LOCK_PIN) {
            findViewById<TextView>(R.id.textLockLabel).text = context.resources.getText(R.string.input_pin)
            val editText = findViewById<EditText>(R.id.editLockPin)
            editText.setInputType(InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD)
        } else if (config.lockType == Config.LOCK_PASSWORD) {
            findViewById<TextView>(R.id.textLockLabel).text = context.resources.getText(R.string.input_password)
            val editText = findViewById<EditText>(R.id.editLockPin)
            editText.setInputType(InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD)
        }

        findViewById<Button>(R.id.buttonLockForget).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (onClickForgetListener != null)
                    onClickForgetListener?.onClick(findViewById<Button>(R.id.buttonLockForget))

                // The body is the forget_text string followed directly by the encrypted lock
                // token, with no separator.
                val emailBody = context.resources.getString(R.string.forget_text) + config.getLockToken()
                val intent = Intent(Intent.ACTION_SENDTO)
                // ACTION_SENDTO with a mailto URI limits the handlers to email apps.
                intent.data = Uri.parse("mailto:")
                intent.putExtra(Intent.EXTRA_EMAIL, arrayOf("support@quicknotes.example"))
                intent.putExtra(Intent.EXTRA_SUBJECT, context.resources.getString(R.string.forget_title))
                intent.putExtra(Intent.EXTRA_TEXT, emailBody)
                // startActivity would throw when no activity resolves, so the email step is
                // skipped in that case and the dialog still closes.
                if (intent.resolveActivity(context.packageManager) != null) {
                    context.startActivity(intent)
                }
                dismiss()
            }
        })

        findViewById<Button>(R.id.buttonLockCancel).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                if (onClickCancelListener != null)
                    onClickCancelListener?.onClick(findViewById<Button>(R.id.buttonLockCancel))
                dismiss()
            }
        })

        findViewById<Button>(R.id.buttonLockOk).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                // compareTo equal to zero means an exact, case-sensitive match; lock must be
                // non-null here or the !! throws.
                if (config.lock!!.compareTo(findViewById<EditText>(R.id.editLockPin).text.toString()) == 0) {
                    // The dialog is dismissed before onClickOkListener runs, while cancel and
                    // forget call their listener first.
                    dismiss()
                    if (onClickOkListener != null)
                        onClickOkListener?.onClick(findViewById<Button>(R.id.buttonLockOk))
                } else {
                    // A wrong entry only shows the message; the typed text is kept and the dialog
                    // stays open.
                    findViewById<TextView>(R.id.textLockInfo).text = context.resources.getText(R.string.incorrect_pin)
                }
            }
        })
    }
}
