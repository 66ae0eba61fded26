/*
 * Shows a paged list of events under a top bar and opens an event's detail screen when its row is
 * tapped. EventsScreen gets its view model from Koin and turns the view model's event flow into
 * LazyPagingItems. It then passes those items, with a navigation callback, to EventsList.
 * EventsList hands the items to InterceptorLazyList with a row builder that draws the event name,
 * a formatted date and a divider.
 */
package kz.mirevel.bureau.screens.events

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.ramcosta.composedestinations.navigation.navigate
import kz.mirevel.bureau.core.network.model.AllPassEvent
import kz.mirevel.bureau.destinations.EventViewScreenDestination
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.components.InterceptorLazyList
import org.koin.androidx.compose.getViewModel

@Composable
fun EventsScreen(navController: NavController) {
    val viewModel = getViewModel<EventsViewModel>()
    // Collecting as LazyPagingItems lets pages load on demand while the list is scrolled, instead
    // of collecting the whole flow up front.
    val items = viewModel.events.collectAsLazyPagingItems()

    Scaffold(topBar = {
        TopAppBar(backgroundColor = MaterialTheme.colors.surface) {
            Text(
                "Мероприятия",
                style = MaterialTheme.typography.h5,
                color = kz.mirevel.bureau.ui.theme.primaryText,
                modifier = Modifier.padding(horizontal = 16.dp)
            )
        }
    }) { padding ->
        Column {
            // The tapped event object itself is passed to EventViewScreenDestination, so the
            // detail screen receives the full event and not just an identifier.
            EventsList(items = items, onOpen = { navController.navigate(EventViewScreenDestination(it)) })
        }
    }
}

@Composable
private fun EventsList(items: LazyPagingItems<AllPassEvent>, onOpen: (AllPassEvent) -> Unit) {
    Column(
        modifier = Modifier
            .fillMaxSize()
    ) {
        // The row builder gets each item as a nullable value, which is why the row reads it
        // through non-null assertions.
        InterceptorLazyList(items, { }) { ev ->
            Column(
                Modifier
                    .fillMaxWidth()
                    .myClickable { onOpen(ev!!) }
                    .padding(16.dp)
            ) {
                Text(
                    ev!!.name,
                    fontSize = 16.sp,
                    color = kz.mirevel.bureau.ui.theme.primaryText,
                    modifier = Modifier.padding(vertical = 4.dp)
                )
                // Uses the shared DateUtils.dateTimeFormat, so dates here match the format used
                // wherever that formatter is used.
                Text(
                    kz.mirevel.bureau.utils.DateUtils.dateTimeFormat.format(ev.date),
                    fontSize = 12.sp,
                    color = kz.mirevel.bureau.ui.theme.secondaryText
                )
            }
            // The 16dp inset on the divider lines it up with the row's 16dp padding.
            Divider(Modifier.padding(horizontal = 16.dp))
        }
    }
}
