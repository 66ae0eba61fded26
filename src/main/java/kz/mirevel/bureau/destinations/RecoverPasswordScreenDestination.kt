/*
 * Registers the password-recovery screen as an argument-free navigation target whose route equals
 * its base route, and renders RecoverPasswordScreen with the current navController.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.login.recover.RecoverPasswordScreen

object RecoverPasswordScreenDestination : DirectionDestination {

    override val baseRoute: String
        get() = "recover_password_screen"

    override val route: String
        get() = "recover_password_screen"

    /**
     * Returns the object itself as the Direction, since its fixed route needs no arguments.
     */
    operator fun invoke(): Direction {
        return this
    }

    @Composable
    override fun DestinationScope<Unit>.Content() {
        RecoverPasswordScreen(navController = navController)
    }
}
