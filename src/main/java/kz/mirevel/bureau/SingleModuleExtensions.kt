/*
 * Narrows the navigation library's untyped destination lookups to the app's TypedDestination by
 * casting. Any destination that is not a TypedDestination throws ClassCastException at the point
 * of use. The deprecated members simply forward to the newer names or resolve against
 * NavGraphs.root.
 */
package kz.mirevel.bureau

import androidx.compose.runtime.Composable
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavController
import com.ramcosta.composedestinations.spec.Route
import com.ramcosta.composedestinations.utils.currentDestinationFlow
import com.ramcosta.composedestinations.utils.destination
import com.ramcosta.composedestinations.utils.startDestination
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kz.mirevel.bureau.destinations.TypedDestination

/**
 * Casts the graph's start destination; for NavGraphs.root this is MainComposableDestination.
 */
val Route.startAppDestination: TypedDestination<*> get() = startDestination as TypedDestination<*>

fun NavBackStackEntry.appDestination(): TypedDestination<*> = destination() as TypedDestination<*>

/**
 * The cast runs on each emission, so a non-TypedDestination fails inside the collecting coroutine.
 */
val NavController.appCurrentDestinationFlow: Flow<TypedDestination<*>>
    get() = currentDestinationFlow.map { it as TypedDestination<*> }

/**
 * Yields null until the flow's first emission, so callers must handle null.
 */
@Composable
fun NavController.appCurrentDestinationAsState(): State<TypedDestination<*>?> =
    appCurrentDestinationFlow.collectAsState(initial = null)

@Deprecated(
    "Api will be removed! Use `startAppDestination` instead.",
    replaceWith = ReplaceWith("startAppDestination")
)
/**
 * Forwards to startAppDestination.
 */
val Route.startDestination: TypedDestination<*> get() = startAppDestination

@Deprecated(
    "Api will be removed! Use `appDestination()` instead.",
    replaceWith = ReplaceWith("appDestination()")
)
/**
 * Forwards to appDestination().
 */
val NavBackStackEntry.navDestination: TypedDestination<*> get() = appDestination()

@Deprecated(
    "Api will be removed! Use `appDestination()` instead.",
    replaceWith = ReplaceWith("appDestination")
)
/**
 * Resolves the entry against the given graph, NavGraphs.root unless another is passed.
 */
fun NavBackStackEntry.navDestination(navGraph: NavGraph = NavGraphs.root): TypedDestination<*> =
    destination(navGraph) as TypedDestination<*>

@Deprecated(
    "Api will be removed! Use `appDestination()` instead.",
    replaceWith = ReplaceWith("appDestination")
)
/**
 * Same lookup as navDestination(navGraph), with the same default graph.
 */
fun NavBackStackEntry.appDestination(
    navGraph: NavGraph = NavGraphs.root
): TypedDestination<*> = destination(navGraph) as TypedDestination<*>
