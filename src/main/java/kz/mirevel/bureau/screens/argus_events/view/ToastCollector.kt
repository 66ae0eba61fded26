/*
 * Flow collector that hands each AppToast from the view model back to the toast itself to display
 * with the screen's context.
 */
package kz.mirevel.bureau.screens.argus_events.view

import android.content.Context
import kotlinx.coroutines.flow.FlowCollector
import kz.mirevel.bureau.base.AppToast

internal class ToastCollector(
    private val context: Context
) : FlowCollector<AppToast> {
    override suspend fun emit(value: AppToast) {
        value.handle(context)
    }
}
