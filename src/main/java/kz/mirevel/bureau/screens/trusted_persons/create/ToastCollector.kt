package kz.mirevel.bureau.screens.trusted_persons.create

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import kz.mirevel.bureau.base.AppToast

/**
 * Collects toasts and handles them with a [Context].
 *
 * @property context The [Context] used for handling toasts.
 */
class ToastCollector(private val context: Context) : FlowCollector<AppToast> {
    /**
     * Handles the incoming [value] using the provided [context].
     *
     * @param value The [AppToast] to be handled.
     */
    override suspend fun emit(value: AppToast) {
        // Each toast is handled with the context passed at construction, so this collector keeps
        // that context alive while it is in use.
        value.handle(context)
    }
}
