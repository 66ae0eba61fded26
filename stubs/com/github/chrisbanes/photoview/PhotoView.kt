// A small stand-in for the PhotoView library's PhotoView: only what this app uses. It is a plain
// image view that can be inflated from a layout; it has no pinch-to-zoom or panning.
package com.github.chrisbanes.photoview

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatImageView

/**
 * Shows an image like any [AppCompatImageView].
 */
open class PhotoView : AppCompatImageView {

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)
}
