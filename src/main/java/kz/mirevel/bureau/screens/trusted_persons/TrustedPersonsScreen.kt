/*
 * Shows a paged list of trusted persons under a top bar with a back icon and an add button that
 * opens the screen for creating one. The screen gets its view model from Koin and collects the
 * view model's paging flow into lazy paging items, which it hands to the private list composable
 * for display. Another screen can ask for a reload by setting a Boolean in this back stack entry's
 * saved state. The screen clears that flag and then refreshes the paged items.
 */
package kz.mirevel.bureau.screens.trusted_persons

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.ramcosta.composedestinations.annotation.Destination
import com.ramcosta.composedestinations.annotation.RootNavGraph
import com.ramcosta.composedestinations.navigation.navigate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kz.mirevel.bureau.core.network.model.ApiTrustedPerson
import kz.mirevel.bureau.destinations.CreateTrustedPersonScreenDestination
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.components.InterceptorLazyList
import kz.mirevel.bureau.utils.DateUtils
import org.koin.androidx.compose.koinViewModel

@RootNavGraph
@Destination
@Composable
fun TrustedPersonsScreen(
    navController: NavController
) {

    val viewModel: TrustedPersonsViewModel = koinViewModel()

    val trustedPersons = viewModel.trustedPersons.collectAsLazyPagingItems()

    // Reload the list when another screen has set the reload flag
    if (
        navController.currentBackStackEntry
            ?.savedStateHandle
            ?.getLiveData<Boolean>(NavigationTags.STATE_RELOAD_TRUSTED_PERSONS)
            ?.observeAsState(false)
            ?.value == true
    ) {

        // The flag is removed before the refresh is launched, so this screen consumes the request
        // itself instead of leaving it set in the saved state.
        navController
            .currentBackStackEntry
            ?.savedStateHandle
            ?.remove<Boolean>(NavigationTags.STATE_RELOAD_TRUSTED_PERSONS)

        // Keyed on the current time, so each composition that reaches this branch starts a fresh
        // effect instead of reusing an earlier one.
        LaunchedEffect(System.currentTimeMillis()) {
            // refresh() makes the paging data reload; here it is launched on the main dispatcher.
            launch(Dispatchers.Main) {
                trustedPersons.refresh()
            }
        }

    }

    // The add action pushes the creation destination onto the back stack; the paged items are
    // passed unchanged to the list.
    Scaffold(
        topBar = {

            TopAppBar(
                title = { Text(text = "Доверенные лица") },
                navigationIcon = navController.backIcon(),
                actions = {

                    IconButton(
                        onClick = {
                            navController.navigate(CreateTrustedPersonScreenDestination())
                        },
                        content = { Icon(imageVector = Icons.Filled.Add, contentDescription = null) }
                    )

                },
                backgroundColor = MaterialTheme.colors.background
            )
        },
        content = {
            TrustedPersonsList(trustedPersons)
        }
    )

}

/**
 * Draws each trusted person as a heading line with the confidant's name and a smaller line below
 * it with the expiry.
 */
@Composable
private fun TrustedPersonsList(
    trustedPersons: LazyPagingItems<ApiTrustedPerson>
) {

    Column(
        modifier = Modifier.fillMaxSize()
    ) {

        // An item may be null while its page is still loading; the name and the expiry then show
        // as empty text instead of failing.
        InterceptorLazyList(
            trustedPersons,
            { }
        ) { person ->

            Text(
                style = MaterialTheme.typography.h6,
                text = person?.confidant?.name.orEmpty()
            )

            // The expiry is formatted with the shared date-time format only when it is present;
            // otherwise the line shows empty text.
            Text(
                style = MaterialTheme.typography.body2,
                text = person?.expiresAt?.let { DateUtils.dateTimeFormat.format(it) }.orEmpty()
            )

        }

    }

}
