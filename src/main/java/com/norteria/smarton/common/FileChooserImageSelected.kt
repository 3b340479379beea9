/*
 * Runs as the image picker's provider interceptor and stores the chosen provider's name in the Ref
 * it shares with the dismiss listener.
 */
package com.norteria.smarton.common

import com.github.dhaval2404.imagepicker.constant.ImageProvider
import kotlin.jvm.internal.Ref

internal class FileChooserImageSelected(
    private val selectPicker: Ref.ObjectRef<String>,
) : (ImageProvider) -> Unit {
    override fun invoke(provider: ImageProvider) {
        // 선택된 ImageProvider 이름 저장.
        selectPicker.element = provider.name
    }

}
