/*
 * Defines the app's only navigation graph, a single root graph named "root" whose start route is
 * MainComposableDestination. The graph holds 34 destinations, covering sign-in, password recovery
 * and registration, the main and more screens, events, passes, requests, trusted persons,
 * settings, profile, splash, about and debug. The navigation extensions in
 * SingleModuleExtensions.kt use this root graph as the default graph when they resolve a
 * back-stack entry's destination. Any screen reachable by navigation must appear in this list.
 */
package kz.mirevel.bureau

import kz.mirevel.bureau.destinations.AboutScreenDestination
import kz.mirevel.bureau.destinations.ArgusEventViewScreenDestination
import kz.mirevel.bureau.destinations.ArgusEventsScreenDestination
import kz.mirevel.bureau.destinations.CreateFreeFormRequestScreenDestination
import kz.mirevel.bureau.destinations.CreatePassRequestScreenDestination
import kz.mirevel.bureau.destinations.CreateTrustedPersonScreenDestination
import kz.mirevel.bureau.destinations.DebugScreenDestination
import kz.mirevel.bureau.destinations.DeepLinkComposableDestination
import kz.mirevel.bureau.destinations.EnterOneTimeCodePasswordScreenDestination
import kz.mirevel.bureau.destinations.EnterPasswordScreenDestination
import kz.mirevel.bureau.destinations.EventAddCommentScreenDestination
import kz.mirevel.bureau.destinations.EventViewScreenDestination
import kz.mirevel.bureau.destinations.EventsScreenDestination
import kz.mirevel.bureau.destinations.LoginScreenDestination
import kz.mirevel.bureau.destinations.MainComposableDestination
import kz.mirevel.bureau.destinations.MainScreenDestination
import kz.mirevel.bureau.destinations.MoreScreenDestination
import kz.mirevel.bureau.destinations.MyObjectsScreenDestination
import kz.mirevel.bureau.destinations.PassCreateEditViewDestination
import kz.mirevel.bureau.destinations.PassFilterViewDestination
import kz.mirevel.bureau.destinations.PassViewScreenDestination
import kz.mirevel.bureau.destinations.PassesScreenDestination
import kz.mirevel.bureau.destinations.ProfileEditScreenDestination
import kz.mirevel.bureau.destinations.RecoverPasswordConfirmSmsScreenDestination
import kz.mirevel.bureau.destinations.RecoverPasswordScreenDestination
import kz.mirevel.bureau.destinations.RegistrationConfirmSmsScreenDestination
import kz.mirevel.bureau.destinations.RegistrationFinishScreenDestination
import kz.mirevel.bureau.destinations.RegistrationScreenDestination
import kz.mirevel.bureau.destinations.RequestChatScreenDestination
import kz.mirevel.bureau.destinations.RequestViewScreenDestination
import kz.mirevel.bureau.destinations.RequestsScreenDestination
import kz.mirevel.bureau.destinations.SettingsScreenDestination
import kz.mirevel.bureau.destinations.SplashScreenDestination
import kz.mirevel.bureau.destinations.TrustedPersonsScreenDestination

/**
 * Holds the graph as a property of a singleton object, so every caller shares the same NavGraph
 * instance.
 */
object NavGraphs {

    /**
     * The start route, MainComposableDestination, also appears in the destinations list; a start
     * route that is not in the list would not be one of this graph's destinations. The list order
     * is not used to choose the start screen, since startRoute names it directly. Adding a screen
     * means adding its destination object here and importing it above; removing one here makes it
     * unknown to this graph.
     */
    val root =
            NavGraph(
                    route = "root",
                    startRoute = MainComposableDestination,
                    destinations = listOf(
                            DeepLinkComposableDestination,
                            MainComposableDestination,
                            AboutScreenDestination,
                            ArgusEventsScreenDestination,
                            EventAddCommentScreenDestination,
                            ArgusEventViewScreenDestination,
                            DebugScreenDestination,
                            EventsScreenDestination,
                            EventViewScreenDestination,
                            EnterPasswordScreenDestination,
                            LoginScreenDestination,
                            EnterOneTimeCodePasswordScreenDestination,
                            RecoverPasswordScreenDestination,
                            RecoverPasswordConfirmSmsScreenDestination,
                            RegistrationFinishScreenDestination,
                            RegistrationScreenDestination,
                            RegistrationConfirmSmsScreenDestination,
                            MainScreenDestination,
                            MoreScreenDestination,
                            MyObjectsScreenDestination,
                            PassesScreenDestination,
                            PassCreateEditViewDestination,
                            PassFilterViewDestination,
                            PassViewScreenDestination,
                            RequestsScreenDestination,
                            RequestChatScreenDestination,
                            CreateFreeFormRequestScreenDestination,
                            CreatePassRequestScreenDestination,
                            RequestViewScreenDestination,
                            SettingsScreenDestination,
                            ProfileEditScreenDestination,
                            SplashScreenDestination,
                            TrustedPersonsScreenDestination,
                            CreateTrustedPersonScreenDestination,
                    )
            )
}
