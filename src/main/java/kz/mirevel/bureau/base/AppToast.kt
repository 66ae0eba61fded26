/*
 * Models toast messages as a sealed set and shows each one with the Toasty library in the given
 * context.
 */
package kz.mirevel.bureau.base

import android.content.Context
import es.dmoral.toasty.Toasty

sealed class AppToast {
    data class SuccessRes(val message: Int) : AppToast()
    data class Success(val message: String) : AppToast()
    data class Error(val message: String) : AppToast()

    /**
     * SuccessRes passes an Int, which Toasty takes as a string resource id.
     */
    fun handle(context: Context) {
        when (this) {
            is Success -> Toasty.success(context, message).show()
            is Error -> Toasty.error(context, message).show()
            is SuccessRes -> Toasty.success(context, message).show()
        }
    }
}
