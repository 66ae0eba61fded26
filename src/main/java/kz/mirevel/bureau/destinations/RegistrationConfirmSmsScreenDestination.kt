/*
 * Maps the SMS-confirmation step of registration to a route that carries one mandatory phone
 * string. Callers build a Direction through either invoke, which fills the {phone} placeholder. On
 * arrival, argsFrom reads the value back from a Bundle or SavedStateHandle, and Content passes it
 * through navArgs to RegistrationConfirmSmsScreen. The key "phone" must match across the template,
 * the arguments list, serializeValue and both argsFrom methods.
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
import kz.mirevel.bureau.screens.login.register.confirmsms.RegistrationConfirmSmsScreen

object RegistrationConfirmSmsScreenDestination : TypedDestination<RegistrationConfirmSmsScreenDestination.NavArgs> {
    data class NavArgs(val phone:String)

    override val baseRoute: String
        get() = "registration_confirm_sms_screen"

    override val route: String
        get() = "registration_confirm_sms_screen/{phone}"

    /**
     * Appends the serialized phone as the single path segment. For example, phone 7001234567 gives
     * registration_confirm_sms_screen/ followed by that value's serialized form.
     */
    operator fun invoke(phone:String): Direction =
        Direction(route = "$baseRoute/" + DestinationsStringNavType.serializeValue("phone", phone))

    override operator fun invoke(navArgs: NavArgs): Direction {
        return invoke(navArgs.phone)
    }

    override val arguments: List<NamedNavArgument>
        get() = listOf(
            navArgument("phone") { type = DestinationsStringNavType },
            )

    @Composable
    override fun DestinationScope<NavArgs>.Content() {
        RegistrationConfirmSmsScreen(navController = navController, phone = navArgs.phone)
    }

    /**
     * Throws RuntimeException rather than falling back to a default when phone is absent, so a
     * route reached without it fails as soon as its arguments are read.
     */
    override fun argsFrom(bundle: Bundle?): NavArgs {
        return NavArgs(
            phone = DestinationsStringNavType.safeGet(bundle, "phone")?:throw RuntimeException("'phone' argument is mandatory, but was not present!"),
            )
    }

    override fun argsFrom(savedStateHandle: SavedStateHandle): NavArgs {
        return NavArgs(
            phone = DestinationsStringNavType.get(savedStateHandle, "phone")?:throw RuntimeException("'phone' argument is mandatory, but was not present!"),
            )
    }
}
