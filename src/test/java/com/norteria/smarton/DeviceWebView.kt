package com.norteria.smarton

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/**
 * Robolectric's WebView drops postUrl and has no handler: this one keeps the URL and the POST data,
 * like loadUrl, and answers getHandler() on the main looper, as a device's WebView does.
 */
@Implements(WebView::class)
class DeviceWebView : ShadowWebView() {
    /**
     * Both stay null until postUrl is called.
     */
    var lastPostUrl: String? = null
    var lastPostData: String? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        lastPostUrl = url
        // Decoded with the default charset. The form bodies these tests post are ASCII.
        lastPostData = String(postData)
    }

    @Implementation
    protected fun getHandler(): Handler = Handler(Looper.getMainLooper())
}

/**
 * Gives tests the URL and form body a WebView last posted.
 */
val WebView.posted: DeviceWebView get() = Shadow.extract(this)
