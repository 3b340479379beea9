/*
 * Each helper builds a dialog, runs the caller's configuration block on it, then creates it; the
 * returned dialog is not shown yet.
 */
package com.norteria.smarton.common.dialog

import android.app.Activity
import android.app.AlertDialog

fun Activity.showMainDialog(func: MainDialog.() -> Unit): AlertDialog =
    MainDialog(this).run {
        func()
        create()
    }

fun Activity.showPermissionDialog(func: PermissionDialog.() -> Unit): AlertDialog =
    PermissionDialog(this).run {
        func()
        create()
    }
