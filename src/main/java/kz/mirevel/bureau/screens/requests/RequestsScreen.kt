/*
 * Shows a paged list of requests inside a modal bottom sheet host, whose top bar is handed the
 * function that opens the sheet for picking which kind of request to create. The list reloads from
 * three sources: a flag in the current back stack entry's saved state under STATE_RELOAD_PASS, and
 * two flows on NotificationInteractor. For each flow, the last value handled is kept in saveable
 * state, so a value that repeats does not trigger another refresh. Picking a type in the sheet
 * stores the destination route and closes the sheet, and navigation happens only once the sheet
 * content leaves composition.
 */
package kz.mirevel.bureau.screens.requests

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Badge
import androidx.compose.material.Divider
import androidx.compose.material.Icon
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import com.ramcosta.composedestinations.navigation.navigate
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.network.model.ApiRequest
import kz.mirevel.bureau.core.network.model.RequestStatus
import kz.mirevel.bureau.core.network.model.RequestType
import kz.mirevel.bureau.destinations.CreateFreeFormRequestScreenDestination
import kz.mirevel.bureau.destinations.CreatePassRequestScreenDestination
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.components.InterceptorLazyList
import kz.mirevel.bureau.ui.components.InterceptorModalBottomSheet
import kz.mirevel.bureau.ui.theme.errorText
import kz.mirevel.bureau.ui.theme.greenText
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.mainColor
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.DateUtils
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext

@Composable
fun RequestsScreen(navController: NavController) {
    val model = koinViewModel<RequestsViewModel>()

    // The interactor is looked up in Koin's global context once, and remember keeps that same
    // instance across recompositions.
    val interactor = remember {
        GlobalContext.get()
            .get<NotificationInteractor>()
    }

    // Collecting here ties paging loads to this composition; every reload path below calls refresh
    // on this same object.
    val requests = model.requests.collectAsLazyPagingItems()

    // If there is no current back stack entry this is null, and the whole flag check below is
    // skipped.
    val reloadRequestsLiveData = navController.currentBackStackEntry?.savedStateHandle?.getLiveData<Boolean>(NavigationTags.STATE_RELOAD_PASS)
    // observeAsState starts at false, so the branch runs only after the saved state actually holds
    // true.
    if (reloadRequestsLiveData?.observeAsState(false)?.value == true) {
        println("RELOADING")
        // Removing the key clears the flag from the saved state, so the same signal is not read
        // again later.
        navController.currentBackStackEntry?.savedStateHandle?.remove<Boolean>(NavigationTags.STATE_RELOAD_PASS)
        // The key is the current time, so it differs every time this branch is composed, and the
        // effect starts anew on each pass through it.
        LaunchedEffect(System.currentTimeMillis()) {
            launch(Dispatchers.Main) {
                requests.refresh()
            }
        }
    }

    // rememberSaveable keeps the last handled values through configuration changes and state
    // restoration, so a value delivered again after the collectors restart is skipped.
    val lastCollectedReloadRequestsFlow = rememberSaveable { mutableStateOf<Long?>(null) }
    val lastCollectedReloadRequestFlow = rememberSaveable { mutableStateOf<String?>(null) }

    // The constant key starts this collector once while the screen stays in composition; leaving
    // composition cancels it.
    LaunchedEffect("reload_requests_collect") {
        interactor.reloadRequestsFlow.collect { value ->
            // Refresh only for a value that has not been handled yet
            if (lastCollectedReloadRequestsFlow.value != value) {
                lastCollectedReloadRequestsFlow.value = value
                // The refresh runs as a child of the effect's scope on the main dispatcher, so it
                // is cancelled together with the collector.
                launch(Dispatchers.Main) {
                    requests.refresh()
                }
            }
        }
    }

    // Same rule with separate state for the String flow: the values "a", "a", "b" cause two
    // refreshes, not three.
    LaunchedEffect("reload_request_collect") {
        interactor.reloadRequestFlow.collect { value ->
            if (lastCollectedReloadRequestFlow.value != value) {
                lastCollectedReloadRequestFlow.value = value
                launch(Dispatchers.Main) {
                    requests.refresh()
                }
            }
        }
    }

    val context = LocalContext.current

    // The sheet is typed by SheetAction: sheetContent gets the requested action plus a hide
    // function, and content gets the function that opens the sheet.
    InterceptorModalBottomSheet<SheetAction>(
        sheetContent = { action, hide ->
            when(action) {
                SheetAction.ShowCreateRequestType -> ShowCreateRequestTypeDialog(navController, hide)
            }
        },
        content = { openSheet ->
            Scaffold(
                topBar = { RequestsTopBar(openSheet) },
                content = { paddingValues -> RequestsContent(requests, navController, paddingValues) }
            )
        }
    )
}

@Composable
private fun ShowCreateRequestTypeDialog(
    navController: NavController,
    closeSheet: () -> Unit
) {
    // The sheet's state is saved with this screen, so leaving while the sheet still hides would
    // find it open again on return: the chosen form opens once the sheet, and this body, are gone.
    val nextRoute = remember { mutableStateOf<String?>(null) }
    // The Unit key registers this once per appearance of the sheet body. If the sheet is dismissed
    // without a choice, nextRoute stays null and nothing is navigated.
    DisposableEffect(Unit) { onDispose { nextRoute.value?.let { navController.navigate(it) } } }
    Column() {
        Text(
            text = stringResource(R.string.select_request_type),
            modifier = Modifier.padding(16.dp),
            color = primaryText,
            fontSize = 20.sp,
            fontWeight = FontWeight.Bold
        )
        // The two boxes share the width equally; the inner end and start paddings of 8dp each
        // leave a 16dp gap, matching the 16dp outer margins.
        Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
            RequestTypeBox(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 16.dp, bottom = 16.dp, top = 0.dp, end = 8.dp)
                    .myClickable {
                        // The route must be stored before closeSheet, so that it is already set
                        // when the sheet body is disposed.
                        nextRoute.value = CreatePassRequestScreenDestination.route
                        closeSheet()
                    },
                icon = R.drawable.ic_request_create_form,
                text = R.string.pass
            )
            RequestTypeBox(
                modifier = Modifier
                    .weight(1f)
                    .padding(start = 8.dp, bottom = 16.dp, top = 0.dp, end = 16.dp)
                    .myClickable {
                        nextRoute.value = CreateFreeFormRequestScreenDestination.route
                        closeSheet()
                    },
                icon = R.drawable.ic_request_freeform,
                text = R.string.free_form
            )
        }
    }
}

@Composable
private fun RequestTypeBox(
    modifier: Modifier,
    icon: Int,
    text: Int
) {
    // The border uses the same 12dp radius as the clip, so the outline follows the rounded
    // corners.
    Column(
        modifier = modifier
            .clip(RoundedCornerShape(12.dp))
            .border(1.dp, grayBackground, RoundedCornerShape(12.dp))
            .padding(16.dp),
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Box(
            modifier = Modifier
                .background(grayBackground, RoundedCornerShape(12.dp))
                .padding(8.dp)
        ) {
            Icon(
                painter = painterResource(icon),
                tint = mainColor,
                contentDescription = null
            )
        }
        Spacer(modifier = Modifier.height(8.dp))
        Text(stringResource(text), fontSize = 12.sp, color = primaryText)
    }
}

@Composable
private fun RequestTypeIcon(type: RequestType) {
    // The when is exhaustive over the three request types, so a new type needs a case here;
    // freeform and guest pass by ID card share one icon.
    Image(
        painter = when(type) {
            RequestType.create_pass -> painterResource(R.drawable.ic_request_create_form)
            RequestType.freeform -> painterResource(R.drawable.ic_request_freeform)
            RequestType.create_once_guest_pass_by_idcard -> painterResource(R.drawable.ic_request_freeform)
        },
        contentDescription = null
    )
}

@Composable
private fun RequestStatus(status: RequestStatus) {
    // The chip's background is chosen per status by an exhaustive when, like the text colour
    // below.
    Box(
        modifier = Modifier
            .clip(RoundedCornerShape(8.dp))
            .background(
                color = when (status) {
                    RequestStatus.created -> Color(0xFFFDF2F5)
                    RequestStatus.accepted -> Color(0xFFE8F8F2)
                    RequestStatus.rejected -> Color(0xFFFDF2E5)
                }
            )
    ) {
        val modifier = Modifier.padding(horizontal = 4.dp, vertical = 2.dp)
        when(status) {
            // Only the text colour differs between statuses: created keeps the primary colour,
            // accepted is green and rejected uses the error colour.
            RequestStatus.created -> Text(status.toStr(), modifier = modifier, color = primaryText, fontSize = 12.sp)
            RequestStatus.accepted -> Text(status.toStr(), modifier = modifier, color = greenText, fontSize = 12.sp)
            RequestStatus.rejected -> Text(status.toStr(), modifier = modifier, color = errorText, fontSize = 12.sp)
        }
    }
}

@Composable
private fun Request(request: ApiRequest, onItemClick: (ApiRequest) -> Unit) {
    // myClickable comes before padding, so the 16dp padding area also responds to taps.
    Column(
        modifier = Modifier.myClickable { onItemClick(request) }.padding(16.dp)
    ) {
        Row() {
            RequestTypeIcon(request.type)
            // A padding of 16dp at the end gives this empty Spacer a width of 16dp, separating the
            // icon from the title.
            Spacer(modifier = Modifier.padding(end = 16.dp))
            // The title column takes all space left over, pushing the status chip to the row's
            // end.
            Column(modifier = Modifier.weight(1f)) {
                Text(
                    text = request.title,
                    color = primaryText,
                    fontSize = 16.sp,
                    fontWeight = FontWeight.Medium
                )
            }
            RequestStatus(request.status)
        }
        // The 42dp start inset places the detail line under the title instead of under the icon.
        Column(modifier = Modifier.padding(start = 42.dp, top = 8.dp)) {
            Row() {
                Text(request.type.toStr(), modifier = Modifier.weight(1f), color = secondaryText, fontSize = 12.sp)
                // createdAt is formatted with the shared DateUtils.dateTimeFormat.
                Text(DateUtils.dateTimeFormat.format(request.createdAt), color = secondaryText, fontSize = 12.sp)
                // The badge appears only for a positive count; for example, 3 unread messages show
                // as "3", while 0 shows nothing.
                if (request.unreadedMessages > 0) {
                    Box(modifier = Modifier.padding(horizontal = 8.dp)) {
                        Badge(backgroundColor = mainColor) {
                            Text(request.unreadedMessages.toString(), fontSize = 12.sp)
                        }
                    }
                }
            }
        }
    }
}

@Composable
fun RequestsList(items: LazyPagingItems<ApiRequest>, onItemClick: (ApiRequest) -> Unit) {
    Column(modifier = Modifier.fillMaxSize()) {
        // An empty list draws nothing, because emptyList is an empty lambda.
        InterceptorLazyList(
            items = items,
            emptyList = {}
        ) { item ->
            Request(item!!, onItemClick)
            // Each row is followed by a divider inset 16dp on both sides.
            Divider(modifier = Modifier.padding(horizontal = 16.dp))
        }
    }
}
