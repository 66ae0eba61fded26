/*
 * Turns a requested navigation-arguments class into the matching destination's parsed arguments.
 * The two reified inline extensions pass T::class.java to a dispatcher, one for SavedStateHandle
 * and one for NavBackStackEntry. Each dispatcher compares that class to every listed destination's
 * NavArgs class, calls that destination's argsFrom and casts the result to T. A class that is not
 * listed throws IllegalStateException. A new destination with arguments needs a branch in both
 * dispatchers.
 */
package kz.mirevel.bureau

import androidx.lifecycle.SavedStateHandle
import androidx.navigation.NavBackStackEntry
import kz.mirevel.bureau.destinations.ArgusEventViewScreenDestination
import kz.mirevel.bureau.destinations.EnterOneTimeCodePasswordScreenDestination
import kz.mirevel.bureau.destinations.EnterPasswordScreenDestination
import kz.mirevel.bureau.destinations.EventAddCommentScreenDestination
import kz.mirevel.bureau.destinations.EventViewScreenDestination
import kz.mirevel.bureau.destinations.PassCreateEditViewDestination
import kz.mirevel.bureau.destinations.PassViewScreenDestination
import kz.mirevel.bureau.destinations.RecoverPasswordConfirmSmsScreenDestination
import kz.mirevel.bureau.destinations.RegistrationConfirmSmsScreenDestination
import kz.mirevel.bureau.destinations.RegistrationFinishScreenDestination
import kz.mirevel.bureau.destinations.RequestChatScreenDestination
import kz.mirevel.bureau.destinations.RequestViewScreenDestination

/**
 * Returns typesafe navigation arguments.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T> SavedStateHandle.navArgs(): T = navArgs(T::class.java, this)

/**
 * Returns typesafe navigation arguments.
 */
@Suppress("UNCHECKED_CAST")
inline fun <reified T> NavBackStackEntry.navArgs(): T = navArgs(T::class.java, this)

/**
 * `when` compares Class objects for equality, so only the exact NavArgs class matches, never a
 * subclass. Example: navArgs<EnterPasswordScreenDestination.NavArgs>() on a SavedStateHandle takes
 * the EnterPasswordScreenDestination branch.
 */
fun <T> navArgs(argsClass: Class<T>, argsContainer: SavedStateHandle): T = when (argsClass) {
    // The branches cannot overlap, since each compares against a different destination's NavArgs
    // class; their order only affects how many checks run before a match.
    EventAddCommentScreenDestination.NavArgs::class.java -> EventAddCommentScreenDestination.argsFrom(argsContainer)
    ArgusEventViewScreenDestination.NavArgs::class.java -> ArgusEventViewScreenDestination.argsFrom(argsContainer)
    EventViewScreenDestination.NavArgs::class.java -> EventViewScreenDestination.argsFrom(argsContainer)
    EnterPasswordScreenDestination.NavArgs::class.java -> EnterPasswordScreenDestination.argsFrom(argsContainer)
    EnterOneTimeCodePasswordScreenDestination.NavArgs::class.java -> EnterOneTimeCodePasswordScreenDestination.argsFrom(argsContainer)
    RecoverPasswordConfirmSmsScreenDestination.NavArgs::class.java -> RecoverPasswordConfirmSmsScreenDestination.argsFrom(argsContainer)
    RegistrationFinishScreenDestination.NavArgs::class.java -> RegistrationFinishScreenDestination.argsFrom(argsContainer)
    RegistrationConfirmSmsScreenDestination.NavArgs::class.java -> RegistrationConfirmSmsScreenDestination.argsFrom(argsContainer)
    PassCreateEditViewDestination.NavArgs::class.java -> PassCreateEditViewDestination.argsFrom(argsContainer)
    PassViewScreenDestination.NavArgs::class.java -> PassViewScreenDestination.argsFrom(argsContainer)
    RequestChatScreenDestination.NavArgs::class.java -> RequestChatScreenDestination.argsFrom(argsContainer)
    RequestViewScreenDestination.NavArgs::class.java -> RequestViewScreenDestination.argsFrom(argsContainer)
    else -> throw IllegalStateException("Class $argsClass is not a navigation arguments class!")
}.let { it as T }

/**
 * Same dispatch as the SavedStateHandle version, but each argsFrom reads from a back-stack entry;
 * the two branch lists must stay identical.
 */
fun <T> navArgs(argsClass: Class<T>, argsContainer: NavBackStackEntry): T = when (argsClass) {
    EventAddCommentScreenDestination.NavArgs::class.java -> EventAddCommentScreenDestination.argsFrom(argsContainer)
    ArgusEventViewScreenDestination.NavArgs::class.java -> ArgusEventViewScreenDestination.argsFrom(argsContainer)
    EventViewScreenDestination.NavArgs::class.java -> EventViewScreenDestination.argsFrom(argsContainer)
    EnterPasswordScreenDestination.NavArgs::class.java -> EnterPasswordScreenDestination.argsFrom(argsContainer)
    EnterOneTimeCodePasswordScreenDestination.NavArgs::class.java -> EnterOneTimeCodePasswordScreenDestination.argsFrom(argsContainer)
    RecoverPasswordConfirmSmsScreenDestination.NavArgs::class.java -> RecoverPasswordConfirmSmsScreenDestination.argsFrom(argsContainer)
    RegistrationFinishScreenDestination.NavArgs::class.java -> RegistrationFinishScreenDestination.argsFrom(argsContainer)
    RegistrationConfirmSmsScreenDestination.NavArgs::class.java -> RegistrationConfirmSmsScreenDestination.argsFrom(argsContainer)
    PassCreateEditViewDestination.NavArgs::class.java -> PassCreateEditViewDestination.argsFrom(argsContainer)
    PassViewScreenDestination.NavArgs::class.java -> PassViewScreenDestination.argsFrom(argsContainer)
    RequestChatScreenDestination.NavArgs::class.java -> RequestChatScreenDestination.argsFrom(argsContainer)
    RequestViewScreenDestination.NavArgs::class.java -> RequestViewScreenDestination.argsFrom(argsContainer)
    else -> throw IllegalStateException("Class $argsClass is not a navigation arguments class!")
}.let { it as T }
