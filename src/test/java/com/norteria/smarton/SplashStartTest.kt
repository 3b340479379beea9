/*
 * Checks that a splash start whose version server can't be reached ends in the custom dialog, and
 * that the dialog's text ends in the error code [101].
 */
package com.norteria.smarton

import android.widget.TextView
import com.norteria.smarton.common.MARIA_API_URL
import com.norteria.smarton.ui.view.activity.SplashActivity
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class SplashStartTest {

    @After
    fun tearDown() = resetAppStatics()

    @Test
    fun unreachableVersionServerShowsNetworkError101() {
        // Set before the activity is built, so the splash screen's requests go to this loopback
        // address.
        MARIA_API_URL = "http://127.0.0.1:${closedPort()}/"
        Robolectric.buildActivity(SplashActivity::class.java).setup()

        // The dialog comes only after the request has failed, so the test waits for it instead of
        // checking right after setup.
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.custom_dialog_text).text.toString()
        assertTrue(text, text.endsWith("[101]"))
    }
}
