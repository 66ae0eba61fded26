/*
 * Registers the registration screen as an argument-free navigation target. Its route has no
 * placeholders, so the object itself serves as the Direction, and its content shows
 * RegistrationScreen.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.login.register.RegistrationScreen

object RegistrationScreenDestination : DirectionDestination {

    override val baseRoute: String
        get() = "registration_screen"

    override val route: String
        get() = "registration_screen"

    operator fun invoke(): Direction {
        return this
    }

    @Composable
    override fun DestinationScope<Unit>.Content() {
        RegistrationScreen(navController = navController)
    }
}
