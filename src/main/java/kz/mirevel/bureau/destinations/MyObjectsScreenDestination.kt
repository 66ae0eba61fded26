/*
 * Maps a fixed, argument-free route to MyObjectsScreen and passes it the current navController so
 * that screen can push further destinations.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.objects.MyObjectsScreen

object MyObjectsScreenDestination : DirectionDestination {
    /**
     * route without any nav args.
     */
    override val baseRoute = "my_objects_screen"

    override val route = baseRoute

    /**
     * The object is already a Direction with no arguments to fill in, so it is returned as is.
     */
    operator fun invoke(): Direction = this

    @Composable
    override fun DestinationScope<Unit>.Content() {
        MyObjectsScreen(
            navController = navController
        )
    }
}
