/*
 * Lays the paged request list inside the caller's padding and routes each tap to the request view
 * destination.
 */
package kz.mirevel.bureau.screens.requests

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.padding
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import com.ramcosta.composedestinations.navigation.navigate
import kz.mirevel.bureau.core.network.model.ApiRequest
import kz.mirevel.bureau.destinations.RequestViewScreenDestination

/**
 * The list below the top bar; a tap opens the request by its id.
 */
@Composable
fun RequestsContent(
    requests: LazyPagingItems<ApiRequest>,
    navController: NavController,
    paddingValues: PaddingValues
) {
    // The caller's padding keeps the list clear of the bars around it.
    Box(modifier = Modifier.padding(paddingValues)) {
        // Only the id of the tapped request is passed to the destination.
        RequestsList(requests) { navController.navigate(RequestViewScreenDestination(it.id)) }
    }
}
