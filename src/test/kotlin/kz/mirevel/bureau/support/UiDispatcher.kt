package kz.mirevel.bureau.support

import androidx.compose.ui.platform.AndroidUiDispatcher
import kotlin.coroutines.ContinuationInterceptor

/**
 * Paging lists present their pages on AndroidUiDispatcher.Main, one for the process. A test that
 * ends while it waits for its posted wake-up leaves it waiting for good, since Robolectric drops
 * that test's looper messages, and no later list shows a page. This drops that test's tasks too.
 */
fun wakeTheUiDispatcher() {
    val dispatcher = AndroidUiDispatcher.Main[ContinuationInterceptor]!!
    fun field(name: String) = AndroidUiDispatcher::class.java.getDeclaredField(name).apply { isAccessible = true }
    synchronized(field("lock").get(dispatcher)!!) {
        (field("toRunTrampolined").get(dispatcher) as MutableCollection<*>).clear()
        (field("toRunOnFrame").get(dispatcher) as MutableCollection<*>).clear()
        field("scheduledTrampolineDispatch").setBoolean(dispatcher, false)
        field("scheduledFrameDispatch").setBoolean(dispatcher, false)
    }
}
