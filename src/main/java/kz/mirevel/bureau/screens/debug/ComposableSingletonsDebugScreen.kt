package kz.mirevel.bureau.screens.debug

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable

/**
 * The backtick name with '$' breaks class naming rules, so the lint check is muted.
 */
@Suppress("ClassName")
object `ComposableSingletons$DebugScreenKt` {

    // Content of the debug button
    internal val `lambda-1`: @Composable RowScope.() -> Unit = {
        Text(
            text = "emulate 401",
        )
    }
}
