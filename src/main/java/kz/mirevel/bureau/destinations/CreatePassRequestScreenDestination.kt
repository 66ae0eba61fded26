/*
 * Declares an argument-free destination showing the pass request creation screen with the scope's
 * navigation controller.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.requests.create.pass.CreatePassRequestScreen

object CreatePassRequestScreenDestination : DirectionDestination {
    operator fun invoke(): Direction = this

    override val baseRoute = "create_pass_request_screen"
    /**
     * The route equals the base route because no arguments are appended.
     */
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        CreatePassRequestScreen(navController = navController)
    }
}
