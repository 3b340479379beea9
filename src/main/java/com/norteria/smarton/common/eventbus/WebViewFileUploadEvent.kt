/*
 * Wraps a nullable WebView callback that receives the chosen file URIs.
 */
package com.norteria.smarton.common.eventbus

import android.net.Uri
import android.webkit.ValueCallback

class WebViewFileUploadEvent(val uploadFile: ValueCallback<Array<Uri>>?)
