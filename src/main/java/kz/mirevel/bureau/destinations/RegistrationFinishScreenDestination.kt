/*
 * Maps the final registration step to a route with two mandatory string segments, phone then id.
 * Either invoke serializes both into the path in that order, and the arguments list declares them
 * as string types. On arrival, argsFrom rebuilds NavArgs from a Bundle or SavedStateHandle, and
 * Content hands both values to RegistrationFinishScreen.
 */
package kz.mirevel.bureau.destinations

import android.os.Bundle
import androidx.compose.runtime.Composable
import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NamedNavArgument
import androidx.navigation.navArgument
import com.ramcosta.composedestinations.navargs.primitives.DestinationsStringNavType
import com.ramcosta.composedestinations.scope.DestinationScope
import com.ramcosta.composedestinations.spec.Direction
import kz.mirevel.bureau.screens.login.register.RegistrationFinishScreen

object RegistrationFinishScreenDestination : TypedDestination<RegistrationFinishScreenDestination.NavArgs> {
    data class NavArgs(val phone:String,val id:String)

    override val baseRoute: String
        get() = "registration_finish_screen"

    override val route: String
        get() = "registration_finish_screen/{phone}/{id}"

    /**
     * Segment order must match the {phone}/{id} template, because swapping them would hand the id
     * to the phone parameter. For phone "777" and id "42", the result is
     * registration_finish_screen/, then serialized 777, a slash, then serialized 42.
     */
    operator fun invoke(phone:String,id:String): Direction =
        Direction(route = "$baseRoute/" + DestinationsStringNavType.serializeValue("phone", phone)+"/" + DestinationsStringNavType.serializeValue("id", id))

    override operator fun invoke(navArgs: NavArgs): Direction {
        return invoke(navArgs.phone, navArgs.id)
    }

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("phone") { type = DestinationsStringNavType },
            navArgument("id") { type = DestinationsStringNavType }
            )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        RegistrationFinishScreen(navController = navController, phone = navArgs.phone, id = navArgs.id)
    }

    /**
     * Reads phone first, so when both are missing the exception names phone. Each missing key
     * throws instead of producing a partial NavArgs.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            phone = DestinationsStringNavType.safeGet(bundle, "phone")?:throw RuntimeException("'phone' argument is mandatory, but was not present!"),
            id = DestinationsStringNavType.safeGet(bundle, "id")?:throw RuntimeException("'id' argument is mandatory, but was not present!")
            )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            phone = DestinationsStringNavType.get(savedStateHandle, "phone")?:throw RuntimeException("'phone' argument is mandatory, but was not present!"),
            id = DestinationsStringNavType.get(savedStateHandle, "id")?:throw RuntimeException("'id' argument is mandatory, but was not present!")
            )
    }
}
