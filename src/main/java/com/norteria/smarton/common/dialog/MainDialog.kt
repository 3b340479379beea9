/*
 * Shows the shared custom layout with a text view, a submit button and an optional cancel button;
 * callers set the text and attach click handlers before create().
 */
package com.norteria.smarton.common.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.norteria.smarton.R

class MainDialog(context: Context) : BaseDialog() {

    override val dialogView by lazy {
        LayoutInflater.from(context).inflate(R.layout.custom_dialog, null)
    }

    /**
     * Initialising the builder reads dialogView, so the layout is inflated when the object is
     * constructed.
     */
    override val builder = AlertDialog.Builder(context, R.style.CommonDialog)
        .setView(dialogView)

    val dialogText by lazy {
        dialogView.findViewById<TextView>(R.id.custom_dialog_text)
    }

    val submitButton by lazy {
        dialogView.findViewById<Button>(R.id.custom_dialog_ok)
    }

    val cancelButton by lazy {
        dialogView.findViewById<Button>(R.id.custom_dialog_cancel)
    }

    fun submitClickListener(func: (() -> Unit)? = null) {
        submitButton.setOnClickListener {
            func?.invoke()
        }
    }

    /**
     * Only this call makes the cancel button visible; a click runs func alone and does not dismiss
     * the dialog.
     */
    fun cancelClickListener(func: (() -> Unit)? = null) {
        cancelButton.apply {
            visibility = View.VISIBLE
        }.setOnClickListener {
            func?.invoke()
        }
    }
}
