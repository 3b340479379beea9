/*
 * Uses the same custom layout, relabelling the confirm button as a settings button and giving the
 * cancel button its own label, each running an action the caller supplies.
 */
package com.norteria.smarton.common.dialog

import android.app.AlertDialog
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.norteria.smarton.R

class PermissionDialog(context: Context): BaseDialog() {

    override val dialogView by lazy {
        LayoutInflater.from(context).inflate(R.layout.custom_dialog, null)
    }

    override val builder = AlertDialog.Builder(context, R.style.CommonDialog)
        .setView(dialogView)

    val dialogText by lazy {
        dialogView.findViewById<TextView>(R.id.custom_dialog_text)
    }

    private val settingButton by lazy {
        dialogView.findViewById<Button>(R.id.custom_dialog_ok)
    }

    private val cancelButton by lazy {
        dialogView.findViewById<Button>(R.id.custom_dialog_cancel)
    }

    /**
     * Inside apply, context is the button's own, because the constructor parameter is not in scope
     * in member functions.
     */
    fun settingClickListener(func: (() -> Unit)? = null) {
        settingButton.apply {
            text = context.resources.getString(R.string.dialog_text_setting)
        }.setOnClickListener {
            func?.invoke()
        }
    }

    /**
     * The cancel button is shown only here; clicks run func without dismissing the dialog, so func
     * must do that if needed.
     */
    fun cancelClickListener(func: (() -> Unit)? = null) {
        cancelButton.apply {
            visibility = View.VISIBLE
            text = context.resources.getString(R.string.dialog_text_cancel)
        }.setOnClickListener {
            func?.invoke()
        }
    }
}
