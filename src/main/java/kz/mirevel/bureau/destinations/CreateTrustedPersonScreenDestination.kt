/*
 * Declares an argument-free destination for the trusted person creation screen, whose content
 * receives the scope's navigation controller.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.trusted_persons.create.CreateTrustedPersonScreen

object CreateTrustedPersonScreenDestination : DirectionDestination {
    /**
     * Returns this object so callers can navigate to it directly.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "create_trusted_person_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        CreateTrustedPersonScreen(navController = navController)
    }
}
