/*
 * Composable screen that shows two stored push-token settings as text and has one button that
 * calls the user service's emulate401 in a coroutine, printing the message of any failure. Its
 * dependencies come from the global Koin container.
 */
package kz.mirevel.bureau.screens.debug

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.material.Button
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.network.service.UserService
import kz.mirevel.bureau.core.settings.Settings
import org.koin.core.context.GlobalContext

@Composable
fun DebugScreen() {
    // remember limits each Koin lookup to the first composition instead of repeating it on every
    // recomposition.
    val notificationInteractor = remember { GlobalContext.get().get<NotificationInteractor>() }
    // This scope is tied to the composable, so coroutines launched from it are cancelled when the
    // screen leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val settingsInteractor = remember { GlobalContext.get().get<SettingsInteractor>() }
    val userService = remember { GlobalContext.get().get<UserService>() }

    Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
    ) {
        Text("notification token sent =${settingsInteractor.getSetting(Settings.PUSH_TOKEN_SENT)}")
        Text("notification token =${settingsInteractor.getSetting(Settings.PUSH_TOKEN)}")
        Button(onClick = {
            coroutineScope.launch {
                // runCatching turns an exception from the call into a failed Result, so the click
                // handler does not crash.
                val res = kotlin.runCatching { userService.emulate401() }
                res.exceptionOrNull()?.let { println(it.message) }
                if (res.isSuccess) {
                    res.getOrNull()
                }
            }
        }) {
            // Content of the debug button
            Text(
                text = "emulate 401",
            )
        }
    }
}
