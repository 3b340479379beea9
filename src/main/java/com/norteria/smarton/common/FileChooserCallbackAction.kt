/*
 * Runs as the image picker's dismiss listener. If the shared Ref still holds the empty string,
 * nothing was picked, so the client cancels the upload callback.
 */
package com.norteria.smarton.common

import android.net.Uri
import android.webkit.ValueCallback
import kotlin.jvm.internal.Ref

// 선택된 항목이 없으면 업로드 콜백을 초기화.
internal class FileChooserCallbackAction(
    private val client: CustomWebChromeClient,
    private val selectPicker: Ref.ObjectRef<String>,
    private val uploadCallBack: ValueCallback<Array<Uri?>?>?
) : () -> Unit {
    override fun invoke() {
        if (selectPicker.element == "") {
            // CallBack 바인딩 초기화.
            client.callBackInit(uploadCallBack)
        }
    }
}
