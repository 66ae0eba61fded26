/*
 * Provides the add action for the passes screen's top app bar. Content collects the
 * visible-options setting from FlowSettingsInteractor as Compose state and recomposes when it
 * changes. The add button is shown only while canCreatePasses is true. Tapping it navigates to the
 * pass create/edit destination.
 */
package kz.mirevel.bureau.screens.passes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavController
import com.ramcosta.composedestinations.navigation.navigate
import kz.mirevel.bureau.core.interactor.FlowSettingsInteractor
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.destinations.PassCreateEditViewDestination

internal class PassesScreenTopBarAction(
    private val settingsInteractor: FlowSettingsInteractor,
    private val navController: NavController,
) {

    @Composable
    fun Content(topAppBarScope: RowScope) {

        // Until the flow emits, the value held in Settings.VISIBLE_OPTIONS decides visibility, so
        // the button can appear or vanish once the stored setting arrives.
        val visibleOptions = settingsInteractor.listener(Settings.VISIBLE_OPTIONS).collectAsState(
            initial = Settings.VISIBLE_OPTIONS.value
        ).value

        if (visibleOptions.canCreatePasses) {
            IconButton(
                onClick = {
                    navController.navigate(PassCreateEditViewDestination(null))
                }
            ) {
                Icon(
                    Icons.Default.Add,
                    null
                )
            }
        }
    }
}
