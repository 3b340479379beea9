package com.norteria.smarton

import android.webkit.WebView
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowWebView

/** Robolectric's WebView drops postUrl: this one keeps the URL and the POST data, like loadUrl. */
@Implements(WebView::class)
class PostRecordingWebView : ShadowWebView() {
    var lastPostUrl: String? = null
    var lastPostData: String? = null

    @Implementation
    protected fun postUrl(url: String, postData: ByteArray) {
        lastPostUrl = url
        lastPostData = String(postData)
    }
}

val WebView.posted: PostRecordingWebView get() = Shadow.extract(this)
