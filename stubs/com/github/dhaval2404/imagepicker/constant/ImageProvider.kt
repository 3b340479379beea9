// Stand-in for com.github.dhaval2404:imagepicker (not served in a public registry): the image
// sources that its chooser offers.
package com.github.dhaval2404.imagepicker.constant

/**
 * The library's enum also has BOTH, which this stub lacks.
 */
enum class ImageProvider {
    GALLERY,
    CAMERA
}
