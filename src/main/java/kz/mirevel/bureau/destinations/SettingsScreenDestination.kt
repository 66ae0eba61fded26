/*
 * Describes navigation to settings without arguments. The route equals the base route, and Content
 * renders SettingsScreen with the destination's navController.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.settings.SettingsScreen

object SettingsScreenDestination : DirectionDestination {

    /**
     * With nothing to serialize, the object itself serves as the Direction.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "settings_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        SettingsScreen(navController = navController)
    }
}
