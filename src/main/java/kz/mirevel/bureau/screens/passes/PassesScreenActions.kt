package kz.mirevel.bureau.screens.passes

import androidx.compose.foundation.layout.RowScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import kz.mirevel.bureau.core.interactor.FlowSettingsInteractor

/**
 * The passes top bar actions: the "+" that opens a new pass, shown when passes may be created.
 */
@Composable
fun RowScope.passesScreenActions(
    settingsInteractor: FlowSettingsInteractor,
    navController: NavController,
) {
    PassesScreenTopBarAction(settingsInteractor, navController).Content(this)
}
