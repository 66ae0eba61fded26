package kz.mirevel.bureau.ext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

/**
 * Runs block in this scope and hands its result to onSuccess, or what it threw to onError.
 */
fun <T> CoroutineScope.launchWithCatching(
    block: suspend CoroutineScope.() -> T,
    onSuccess: (T) -> Unit = {},
    onError: (Throwable) -> Unit = {}
) {
    launch {
        runCatching { block() }.fold(onSuccess, onError)
    }
}
