package kz.mirevel.bureau.support

import androidx.compose.runtime.CompositionLocal
import org.koin.compose.LocalKoinApplication
import org.koin.compose.LocalKoinScope
import org.koin.core.annotation.KoinInternalApi
import org.koin.core.context.GlobalContext

/**
 * koin-compose keeps the defaults of its composition locals in a lazy, so they stay with the first
 * Koin of the process, which the next test stops. The tests start a Koin each; with this, those
 * locals read the current one.
 */
@OptIn(KoinInternalApi::class)
fun followTheCurrentKoinInCompose() {
    readOnEachAccess(LocalKoinApplication) { GlobalContext.get() }
    readOnEachAccess(LocalKoinScope) { GlobalContext.get().scopeRegistry.rootScope }
}

private fun readOnEachAccess(local: CompositionLocal<*>, read: () -> Any) {
    val holder = CompositionLocal::class.java.getDeclaredField("defaultValueHolder")
        .apply { isAccessible = true }.get(local)
    holder.javaClass.getDeclaredField("current\$delegate").apply { isAccessible = true }
        .set(holder, object : Lazy<Any> {
            override val value: Any get() = read()
            override fun isInitialized() = true
        })
}
