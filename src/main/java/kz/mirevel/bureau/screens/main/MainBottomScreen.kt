/*
 * Defines the fixed set of tabs for the main bottom bar. Each tab pairs a navigation destination
 * with a string resource for its label and a drawable for its icon. Because the sealed class has
 * only object subclasses, each tab is a single instance, and a when over MainBottomScreen can be
 * checked for exhaustiveness.
 */
package kz.mirevel.bureau.screens.main

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import kz.mirevel.bureau.R
import kz.mirevel.bureau.destinations.ArgusEventsScreenDestination
import kz.mirevel.bureau.destinations.DirectionDestination
import kz.mirevel.bureau.destinations.EventsScreenDestination
import kz.mirevel.bureau.destinations.MoreScreenDestination
import kz.mirevel.bureau.destinations.PassesScreenDestination
import kz.mirevel.bureau.destinations.RequestsScreenDestination

sealed class MainBottomScreen(
    val route: DirectionDestination,
    @StringRes val resourceId: Int,
    @DrawableRes val iconRes: Int
) {

    object ArgusEvents : MainBottomScreen(
        route = ArgusEventsScreenDestination,
        resourceId = R.string.navigation_events,
        iconRes = R.drawable.ic_argus_events
    )

    /**
     * Labelled with the notifications string, while ArgusEvents takes the events one.
     */
    object Events : MainBottomScreen(
        route = EventsScreenDestination,
        resourceId = R.string.navigation_notifications,
        iconRes = R.drawable.ic_events
    )

    object Requests : MainBottomScreen(
        route = RequestsScreenDestination,
        resourceId = R.string.navigation_requests,
        iconRes = R.drawable.ic_requests
    )

    object Passes : MainBottomScreen(
        route = PassesScreenDestination,
        resourceId = R.string.navigation_passes,
        iconRes = R.drawable.ic_passes
    )

    object More : MainBottomScreen(
        route = MoreScreenDestination,
        resourceId = R.string.navigation_more,
        iconRes = R.drawable.ic_more
    )
}
