// Stand-in for ImagePicker of com.github.dhaval2404:imagepicker (not served in a public registry):
// only the builder members that the app calls. start() shows a chooser of gallery or camera, tells
// the interceptor which one was chosen, starts the system picker for the request code and calls
// the dismiss listener when the chooser closes.
package com.github.dhaval2404.imagepicker

import android.app.Activity
import android.app.AlertDialog
import android.content.Intent
import android.provider.MediaStore
import com.github.dhaval2404.imagepicker.constant.ImageProvider

class ImagePicker {

    class Builder(private val activity: Activity) {
        private var imageProviderInterceptor: ((ImageProvider) -> Unit)? = null
        private var dismissListener: (() -> Unit)? = null

        fun setImageProviderInterceptor(interceptor: (ImageProvider) -> Unit): Builder =
            apply { imageProviderInterceptor = interceptor }

        fun setDismissListener(listener: () -> Unit): Builder = apply { dismissListener = listener }

        fun start(reqCode: Int) {
            val providers = ImageProvider.values()
            AlertDialog.Builder(activity)
                .setTitle("이미지 선택")
                .setItems(arrayOf("갤러리", "카메라")) { _, which ->
                    imageProviderInterceptor?.invoke(providers[which])
                    val intent = if (providers[which] == ImageProvider.GALLERY) {
                        Intent(Intent.ACTION_GET_CONTENT).setType("image/*").addCategory(Intent.CATEGORY_OPENABLE)
                    } else {
                        Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                    }
                    // The library returns a file URI from its own activity; here the camera gives
                    // only a thumbnail Bitmap in "data".
                    activity.startActivityForResult(intent, reqCode)
                }
                .setOnDismissListener { dismissListener?.invoke() }
                .show()
        }
    }

    companion object {
        @JvmStatic
        fun with(activity: Activity): Builder = Builder(activity)
    }
}
