// A small stand-in for the Toasty library: only the calls this app makes. Each returns a plain
// android.widget.Toast (short duration) with the message; there is no icon or coloured style.
package es.dmoral.toasty

import android.content.Context
import android.widget.Toast
import androidx.annotation.StringRes

/**
 * Makes toasts for success and error messages. The caller shows them with [Toast.show].
 */
object Toasty {

    @JvmStatic
    fun success(context: Context, message: CharSequence): Toast =
        Toast.makeText(context, message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun success(context: Context, @StringRes message: Int): Toast =
        Toast.makeText(context, message, Toast.LENGTH_SHORT)

    @JvmStatic
    fun error(context: Context, message: CharSequence): Toast =
        Toast.makeText(context, message, Toast.LENGTH_SHORT)
}
