/*
 * Gives each interactor a logger named by its concrete subclass and an IO scope whose
 * SupervisorJob keeps one failing coroutine from cancelling its siblings.
 */
package kz.mirevel.bureau.core.interactor

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import org.slf4j.Logger
import org.slf4j.LoggerFactory

abstract class BaseInteractor {
    protected val logger: Logger = LoggerFactory.getLogger(this.javaClass.simpleName)
    protected val scope = CoroutineScope(Dispatchers.IO + SupervisorJob())
}
