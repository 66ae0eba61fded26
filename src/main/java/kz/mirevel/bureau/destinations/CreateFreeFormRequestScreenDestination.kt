/*
 * Declares an argument-free destination that renders the free-form request creation screen with
 * the scope's navigation controller.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.requests.create.freeform.CreateFreeFormRequestScreen

object CreateFreeFormRequestScreenDestination : DirectionDestination {
    /**
     * Calling the object returns itself as the direction to navigate to.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "create_free_form_request_screen"
    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() {
        CreateFreeFormRequestScreen(navController = navController)
    }
}
