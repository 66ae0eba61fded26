/*
 * Shows a paged list of passes under a search and filter bar, and refreshes the paging data
 * whenever one of several reload signals fires. PassesScreen takes its view model and interactors
 * from Koin and collects model.passes into LazyPagingItems. It watches four sources that each lead
 * to items.refresh(): a flag in the current back stack entry's saved state, two interactor flows
 * and PassFilter.onChanged. FilterView reads and writes the shared PassFilter object, and
 * PassesList draws each Pass with StatusIcon and Status. Taps navigate to the filter or the pass
 * detail destinations.
 */
package kz.mirevel.bureau.screens.passes

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.TextFieldDefaults
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.ExperimentalComposeUiApi
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.ramcosta.composedestinations.navigation.navigate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.interactor.FlowSettingsInteractor
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.network.model.Pass
import kz.mirevel.bureau.core.network.model.PassStatus
import kz.mirevel.bureau.destinations.PassFilterViewDestination
import kz.mirevel.bureau.destinations.PassViewScreenDestination
import kz.mirevel.bureau.ext.circleLayout
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.components.InterceptorLazyList
import kz.mirevel.bureau.ui.theme.errorText
import kz.mirevel.bureau.ui.theme.greenText
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils
import org.koin.androidx.compose.get
import org.koin.androidx.compose.getViewModel

/**
 * Keeps the single LazyPagingItems instance that every reload path refreshes and that PassesList
 * renders, so all signals act on the same list.
 */
@Composable
fun PassesScreen(navController: NavController) {
    val model: PassesViewModel = getViewModel()
    val interactor: NotificationInteractor = get()
    val settingsInteractor: FlowSettingsInteractor = get()

    val items = model.passes.collectAsLazyPagingItems()
    // Reads a Boolean stored under STATE_RELOAD_PASS in the current entry's SavedStateHandle. If
    // there is no current back stack entry, the whole chain is null and the check below is
    // skipped.
    val reloadLiveData =
        navController.currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>(NavigationTags.STATE_RELOAD_PASS)
            ?.observeAsState(false)
    if (reloadLiveData?.value == true) {
        println("RELOADING")
        // The key is removed before refreshing, so the stored true is taken out of the handle
        // rather than left there for later reads.
        navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>(NavigationTags.STATE_RELOAD_PASS)
        // The key is the current time, so it differs on each composition that enters this branch.
        // A fresh effect therefore starts each time, and any earlier one still pending is
        // cancelled.
        LaunchedEffect(System.currentTimeMillis()) {
            launch(Dispatchers.Main) {
                items.refresh()
            }
        }
    }
    // Kept with rememberSaveable so the last handled value survives recreation. A repeated
    // emission is then recognised and does not cause a second refresh; for example, emitting 1000
    // twice refreshes only once.
    val reloadPassesFlowTime = rememberSaveable { mutableStateOf<Long?>(null) }
    val reloadPassId = rememberSaveable { mutableStateOf<String?>(null) }
    // The constant key starts this effect once for the composition's lifetime. collect then
    // suspends there until the composable leaves.
    LaunchedEffect(key1 = "reload_passes_collect") {
        interactor.reloadPassesFlow.collect {
            if (reloadPassesFlowTime.value != it) {
                reloadPassesFlowTime.value = it
                // refresh() is launched on the main dispatcher inside the collecting coroutine.
                launch(Dispatchers.Main) {
                    items.refresh()
                }
            }
        }
    }
    // Emits a pass id, but a new id still refreshes the whole list rather than one item. An id
    // equal to the last one is skipped.
    LaunchedEffect(key1 = "reload_pass_collect") {
        interactor.reloadPassFlow.collect {
            if (reloadPassId.value != it) {
                reloadPassId.value = it
                launch(Dispatchers.Main) {
                    items.refresh()
                }
            }
        }
    }

    // Starts as the current time, not null, so the first composition normally sees a mismatch with
    // onChanged and refreshes once. A plain remember resets this on recreation, which gives
    // another initial refresh.
    val lastFilterChange = remember { mutableStateOf<Long?>(System.currentTimeMillis()) }
    val filterChange = PassFilter.onChanged.observeAsState().value
    // Runs refresh() directly during composition. lastFilterChange is then set to the observed
    // value, so the next recomposition compares equal and does not repeat it.
    if (lastFilterChange.value != filterChange) {
        items.refresh()
        lastFilterChange.value = filterChange
    }

    val context = LocalContext.current

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = "Пропуска") },
                actions = {
                    passesScreenActions(settingsInteractor, navController)
                },
                backgroundColor = MaterialTheme.colors.background
            )
        }
    ) {
        Column {
            FilterView {
                navController.navigate(PassFilterViewDestination())
            }
            // Only the pass id is passed to the detail destination.
            PassesList(items) {
                navController.navigate(PassViewScreenDestination(it.id))
            }
        }
    }
}

/**
 * The opt-in is needed for LocalSoftwareKeyboardController. The search field and clear icon write
 * straight into the shared PassFilter.searchQuery and call PassFilter.makeChanged() after each
 * write.
 */
@OptIn(ExperimentalComposeUiApi::class)
@Composable
private fun FilterView(onOpenFilter: () -> Unit) {
    Row(
        Modifier
            .fillMaxWidth()
            .padding(16.dp)
            .clip(RoundedCornerShape(12.dp))
            .background(grayBackground),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        Icon(
            painter = painterResource(id = R.drawable.ic_search),
            modifier = Modifier
                .padding(16.dp),
            contentDescription = null
        )
        TextField(
            value = PassFilter.searchQuery.value,
            onValueChange = {
                PassFilter.searchQuery.value = it
                PassFilter.makeChanged()
            },
            modifier = Modifier
                .fillMaxWidth()
                .weight(1f),
            label = { Text(text = "Поиск") },
            singleLine = true,
            colors = TextFieldDefaults.textFieldColors(
                backgroundColor = grayBackground,
                focusedIndicatorColor = Color.Transparent,
                unfocusedIndicatorColor = Color.Transparent,
                disabledIndicatorColor = Color.Transparent,
            )
        )

        val keyboardController = LocalSoftwareKeyboardController.current
        // The clear icon appears only while the query is non-empty. It hides the keyboard, empties
        // the query and marks the filter changed.
        if (PassFilter.searchQuery.value.isNotEmpty()) {
            Icon(
                painter = painterResource(id = R.drawable.ic_close),
                modifier = Modifier
                    .myClickable {
                        keyboardController?.hide()
                        PassFilter.searchQuery.value = ""
                        PassFilter.makeChanged()
                    }
                    .padding(16.dp),
                contentDescription = null
            )
        }
        Box(
            Modifier
        ) {
            Icon(
                painter = painterResource(R.drawable.ic_filter),
                modifier = Modifier
                    .myClickable { onOpenFilter() }
                    .padding(16.dp),
                contentDescription = null
            )
            // The badge appears only for a non-zero count. It is aligned top-end with 12dp
            // padding, so it sits over the corner of the 16dp-padded filter icon.
            val count = PassFilter.getCount()
            if (count != 0) {
                Box(modifier = Modifier
                    .padding(12.dp)
                    .align(Alignment.TopEnd)
                ) {
                    Text(
                        text = count.toString(),
                        modifier = Modifier
                            .background(
                                color = MaterialTheme.colors.primary,
                                shape = CircleShape
                            )
                            .circleLayout(),
                        color = Color.White,
                        fontSize = 12.sp
                    )
                }
            }
        }
    }
}

/**
 * Clicking anywhere in the row, including the padding, passes this Pass to onItemClick. A null
 * title shows as an empty string.
 */
@Composable
private fun Pass(pass: Pass, onItemClick: (Pass) -> Unit) {
    Column(
        modifier = Modifier
            .myClickable { onItemClick(pass) }
            .padding(16.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.Top) {
            StatusIcon(pass.status)
            Spacer(modifier = Modifier.padding(end = 16.dp))
            Column(
                modifier = Modifier
                    .weight(1f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = pass.title ?: "",
                    color = primaryText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            Status(pass.status)
        }

        // The 42dp start padding puts the dates roughly under the title, which begins after the
        // 24dp icon and 16dp spacer, at 40dp.
        Column(
            modifier = Modifier.padding(top = 8.dp, start = 42.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // startsAt is always formatted, while the end line is shown only when expiresAt is
            // set. Both use the shared DateUtils.dateTimeFormat.
            Text(
                text = "Начало ${DateUtils.dateTimeFormat.format(pass.startsAt)}",
                color = secondaryText,
                fontSize = 12.sp
            )
            if (pass.expiresAt != null) {
                Text(
                    text = "Конец ${DateUtils.dateTimeFormat.format(pass.expiresAt)}",
                    color = secondaryText,
                    fontSize = 12.sp
                )
            }
        }
    }
}

/**
 * This when has no else branch, so it must cover every PassStatus. A new status needs a branch
 * here and in Status before the code compiles; the two exit states and the expired and closed
 * states share icons.
 */
@Composable
private fun StatusIcon(status: PassStatus) {
    Image(
        painter = painterResource(
            when (status) {
                PassStatus.enter_territory -> R.drawable.ic_status_in
                PassStatus.exit_territory, PassStatus.exit_checkpoint -> R.drawable.ic_status_out
                PassStatus.expired, PassStatus.closed -> R.drawable.ic_status_closed
                PassStatus.created -> R.drawable.ic_status_created
            }
        ),
        modifier = Modifier.size(24.dp),
        contentDescription = null
    )
}

/**
 * The background is picked by group: green tint for entry, light gray for exits, and pink tint for
 * expired, closed and created. created shares the pink background but uses primaryText, not
 * errorText, so it stays out of the error colouring.
 */
@Composable
private fun Status(status: PassStatus) {
    val bgColor = when (status) {
        PassStatus.enter_territory -> Color(0xFFE8F8F2)
        PassStatus.exit_territory, PassStatus.exit_checkpoint -> Color(0xFFF4F4F4)
        PassStatus.expired, PassStatus.closed, PassStatus.created -> Color(0xFFFDF2F5)
    }
    Box(modifier = Modifier
        .clip(RoundedCornerShape(8.dp))
        .background(bgColor)
    ) {
        // The same padding modifier is reused by every branch, so all status chips have the same
        // inner spacing.
        val mod = Modifier
            .padding(horizontal = 4.dp, vertical = 2.dp)
        when (status) {
            PassStatus.enter_territory -> Text(
                text = status.toStr(),
                modifier = mod,
                color = greenText,
                fontSize = 12.sp
            )
            PassStatus.exit_territory, PassStatus.exit_checkpoint -> Text(
                text = status.toStr(),
                modifier = mod,
                color = primaryText,
                fontSize = 12.sp
            )
            PassStatus.expired -> Text(
                text = status.toStr(),
                modifier = mod,
                color = errorText,
                fontSize = 12.sp
            )
            PassStatus.closed -> Text(
                text = status.toStr(),
                modifier = mod,
                color = errorText,
                fontSize = 12.sp
            )
            PassStatus.created -> Text(
                text = status.toStr(),
                modifier = mod,
                color = primaryText,
                fontSize = 12.sp
            )
        }
    }
}

/**
 * InterceptorLazyList receives the paging items, a composable shown under the empty-state text,
 * and a per-item renderer.
 */
@Composable
private fun PassesList(items: LazyPagingItems<Pass>, onItemClick: (Pass) -> Unit) {
    Column(
        modifier = Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        InterceptorLazyList(
            items,
            {
                Text(
                    text = "Нет пропусков",
                    fontSize = 14.sp,
                    color = greenText,
                    modifier = Modifier.padding(16.dp),
                    textAlign = TextAlign.Center
                )
            }
        ) { pass ->
            Pass(pass!!, onItemClick)
            // A divider follows every row, the last one included, inset 16dp on both sides to line
            // up with the row padding.
            Divider(modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
}
