/*
 * Describes one navigation graph: its route, start route, destinations and nested graphs.
 * destinationsByRoute indexes destinations by route; if two share a route, the last one listed
 * wins.
 */
package kz.mirevel.bureau

import com.ramcosta.composedestinations.spec.NavGraphSpec
import com.ramcosta.composedestinations.spec.Route
import kz.mirevel.bureau.destinations.TypedDestination

data class NavGraph(
    override val route: String,
    override val startRoute: Route,
    val destinations: List<TypedDestination<out Any>>,
    override val nestedNavGraphs: List<NavGraph> = emptyList(),
) : NavGraphSpec {
    override val destinationsByRoute: Map<String, TypedDestination<out Any>> =
        destinations.associateBy { it.route }
}
