/*
 * Shows one event's details and its comment thread, fetching the event through a Koin-provided
 * view model keyed by the event id. The view model's LiveData state chooses between a progress
 * bar, an error view with retry, and the loaded layout. Toast messages are collected for as long
 * as the screen stays composed. Coming back from the add-comment screen with true triggers a
 * reload. When the view model raises goBack or shouldReloadList, a reload flag is written into the
 * previous back-stack entry's saved state so that screen refreshes its list.
 */
package kz.mirevel.bureau.screens.argus_events.view

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.ramcosta.composedestinations.navigation.navigate
import com.ramcosta.composedestinations.result.NavResult
import com.ramcosta.composedestinations.result.ResultRecipient
import kz.mirevel.bureau.R
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.DescriptionView
import kz.mirevel.bureau.core.network.model.ApiArgusEvent
import kz.mirevel.bureau.destinations.EventAddCommentScreenDestination
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.components.ErrorItem
import kz.mirevel.bureau.ui.components.InterceptorProgressBar
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils
import org.koin.androidx.compose.getViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun ArgusEventViewScreen(
    eventId: String,
    navController: NavController,
    refreshRecipient: ResultRecipient<EventAddCommentScreenDestination, Boolean>,
) {
    val context = LocalContext.current
    // parametersOf passes eventId to the view model's Koin definition when the instance is
    // created.
    val viewModel = getViewModel<ArgusEventViewModel> {
        parametersOf(eventId)
    }

    // Keyed on Unit, so collection starts once when the screen enters composition and is cancelled
    // when it leaves; ToastCollector shows each emitted message.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect(ToastCollector(context))
    }

    // Only an explicit true result reloads; a canceled navigation or a false result keeps the
    // current data.
    refreshRecipient.onNavResult { result ->
        if (result is NavResult.Value) {
            if (result.value == true) viewModel.reloadEvent()
        }
    }

    // Tell the previous screen to reload its list
    if (viewModel.goBack.value) {
        // The flag is written before navigateUp, while the previous entry is still reachable
        // through previousBackStackEntry; the ?. chain does nothing when there is no previous
        // entry.
        navController.previousBackStackEntry
            ?.savedStateHandle
            ?.set(NavigationTags.STATE_RELOAD_PASS, true)
        navController.navigateUp()
    }

    // Unlike goBack, this only marks the previous screen for reload and keeps the user on this
    // screen.
    if (viewModel.shouldReloadList.value) {
        navController.previousBackStackEntry
            ?.savedStateHandle
            ?.set(NavigationTags.STATE_RELOAD_PASS, true)
    }

    // Loading is shown until the LiveData delivers its first state.
    val state =
        viewModel.viewState.observeAsState(ArgusEventViewState.Loading).value

    when(state) {
        ArgusEventViewState.Loading -> {
            InterceptorProgressBar(Modifier.fillMaxSize())
        }
        is ArgusEventViewState.Error -> {
            // A throwable without a message shows an empty string; the retry lambda fetches the
            // same event again.
            ErrorItem(state.throwable.message ?: "") {
                viewModel.reloadEvent()
            }
        }
        is ArgusEventViewState.PassLoaded -> {
            LoadedPass(item = state.event, navController = navController)
        }
    }
}

@Composable
private fun LoadedPass(
    item: ApiArgusEvent,
    navController: NavController,
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        }
    ) {
        Column(
            Modifier.background(grayBackground)
        ) {
            Spacer(Modifier.height(4.dp))
            Event(item, navController)
        }
    }
}

@Composable
private fun Event(
    event: ApiArgusEvent,
    navController: NavController,
) {
    val context = LocalContext.current
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .fillMaxWidth(),
    ) {
        // The plate number comes from the event's extra block, while checkpoint and creation time
        // are top-level fields; the time uses the shared date-time format.
        DescriptionView(stringResource(R.string.plate_number), event.extra.plateNumber)
        DescriptionView(stringResource(R.string.checkpoint), event.checkpoint)
        DescriptionView(stringResource(R.string.date), event.createdAt.let(DateUtils.dateTimeFormat::format))

        Divider(Modifier.height(4.dp))

        Text(
            text = stringResource(R.string.comments),
            modifier = Modifier.padding(16.dp),
            color = primaryText,
            fontSize = 16.sp,
            fontWeight = FontWeight.Bold,
        )

        Box(
            modifier = Modifier
                .padding(16.dp)
                .heightIn(min = 48.dp)
                .fillMaxWidth()
                .border(1.dp, primaryText, RoundedCornerShape(8.dp))
                .myClickable {
                    // The comment screen returns its Boolean through refreshRecipient, which
                    // decides whether to reload.
                    navController.navigate(EventAddCommentScreenDestination(event.id))
                },
            contentAlignment = Alignment.Center,
        ) {
            Text(text = stringResource(R.string.add), color = primaryText, fontSize = 16.sp, fontWeight = FontWeight.Medium)
        }

        LazyColumn {
            val data = event.additionalData
            // One AdditionalDataItem per entry, each given the full list plus its own index.
            items(data.size) { idx ->
                 AdditionalDataItem(data, context).Content(this, idx)
            }
        }
    }
}
