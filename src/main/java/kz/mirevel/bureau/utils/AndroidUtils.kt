/*
 * Builds a device name from the manufacturer and the model, joined by a space.
 */
package kz.mirevel.bureau.utils

import android.os.Build

object AndroidUtils {
    fun getDeviceName(): String = "${Build.MANUFACTURER} ${Build.MODEL}"
}
