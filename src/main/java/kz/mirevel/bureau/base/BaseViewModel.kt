/*
 * Base view model that gives each subclass a logger and two one-shot event streams, one for toasts
 * and one for navigation.
 */
package kz.mirevel.bureau.base

import androidx.lifecycle.ViewModel
import com.ramcosta.composedestinations.spec.Direction
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BaseViewModel : ViewModel() {

    val logger: Logger = LoggerFactory.getLogger(this::class.java.simpleName)

    /**
     * With no buffer, emit suspends until every collector takes the value. If nothing is
     * collecting, the value is dropped.
     */
    val _toastMessage = MutableSharedFlow<AppToast>()
    val toastMessage: SharedFlow<AppToast> = _toastMessage.asSharedFlow()

    /**
     * The one-slot buffer lets tryEmit succeed while a collector is busy.
     */
    protected val _navigationFlow = MutableSharedFlow<Direction>(extraBufferCapacity = 1)
    val navigationFlow: SharedFlow<Direction> = _navigationFlow.asSharedFlow()

}
