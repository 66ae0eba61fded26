/*
 * Declares the trusted persons screen as an argument-free destination that renders
 * TrustedPersonsScreen with the scope's navController.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.trusted_persons.TrustedPersonsScreen

object TrustedPersonsScreenDestination : DirectionDestination {
    operator fun invoke(): Direction = this

    override val baseRoute = "trusted_persons_screen"

    /**
     * With no arguments, the full route is the base route unchanged.
     */
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = TrustedPersonsScreen(navController)
}
