/*
 * Declares the splash screen as an argument-free destination that renders SplashScreen with the
 * scope's navController.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.splash.SplashScreen

object SplashScreenDestination: DirectionDestination {
    /**
     * Calling SplashScreenDestination() yields the object itself as a navigation Direction.
     */
    operator fun invoke(): Direction = this

    override val baseRoute = "splash_screen"

    override val route = baseRoute

    @Composable
    override fun DestinationScope<Unit>.Content() = SplashScreen(navController)
}
