/*
 * Registers the profile edit screen as a destination with no arguments and no deep links; the
 * object returns itself as its Direction, and its content is ProfileEditScreen driven by the
 * current navController.
 */
package kz.mirevel.bureau.destinations

import androidx.compose.runtime.Composable
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.settings.profileedit.ProfileEditScreen

public object ProfileEditScreenDestination : DirectionDestination {

    override val baseRoute: String = "profile_edit_screen"

    override val route: String = "profile_edit_screen"

    /** Invoke this to get a typed direction to this destination. */
    public operator fun invoke(): Direction = this


    @Composable
    override fun DestinationScope<Unit>.Content() {
        ProfileEditScreen(navController = navController)
    }
}
