/*
 * Flow collector that passes each emitted AppToast to its handle method together with the Context
 * given at construction.
 */
package kz.mirevel.bureau.screens.requests.chat

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import kz.mirevel.bureau.base.AppToast

internal class ToastCollector<T>(
    private val context: Context,
) : FlowCollector<AppToast> {

    override suspend fun emit(value: AppToast) {
        value.handle(context)
    }
}
