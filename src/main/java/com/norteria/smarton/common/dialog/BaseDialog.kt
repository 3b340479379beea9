/*
 * Base for dialogs with a custom view: subclasses supply the view and builder, callers set the
 * flags and listeners, then create() builds the AlertDialog and keeps it in dialog.
 */
package com.norteria.smarton.common.dialog

import android.app.AlertDialog
import android.graphics.drawable.ColorDrawable
import android.view.View

abstract class BaseDialog {

    abstract val dialogView: View
    abstract val builder: AlertDialog.Builder
    var dialog: AlertDialog? = null
    var cancelable = false
    var isBackGroundTransparent = false

    /**
     * Cancelable and transparency flags are read only here, so they must be set before this call.
     */
    fun create(): AlertDialog {
        dialog = builder
            .setCancelable(cancelable)
            .create()

        if (isBackGroundTransparent)
            dialog?.window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))

        return dialog!!
    }

    fun onCancelListener(func: () -> Unit): AlertDialog.Builder = builder
        .setOnCancelListener {
            func()
        }
}
