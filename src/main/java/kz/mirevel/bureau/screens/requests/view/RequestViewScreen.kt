/*
 * Shows one request by id. A view model built with that id supplies a view state that switches
 * between a progress bar, an error item with retry, and the loaded request. While it is on screen,
 * the composable collects toast events and reacts to the view model's back and reload flags by
 * marking the previous back stack entry for reload. The loaded view is a card with the target
 * object row and fields chosen by the request data variant, followed by a chat button that
 * navigates to the chat screen for this request's id.
 */
package kz.mirevel.bureau.screens.requests.view

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.livedata.observeAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.network.model.ApiFullRequest
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.model.RequestData
import com.ramcosta.composedestinations.navigation.navigate
import kz.mirevel.bureau.destinations.RequestChatScreenDestination
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.ui.DescriptionView
import kz.mirevel.bureau.ui.PassIconButton
import kz.mirevel.bureau.ui.SingleRow
import kz.mirevel.bureau.ui.components.ErrorItem
import kz.mirevel.bureau.ui.components.InterceptorProgressBar
import kz.mirevel.bureau.utils.DateUtils
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun RequestViewScreen(navController: NavController, requestId: String) {
    val context = LocalContext.current
    // parametersOf(requestId) hands the id to the view model's construction, so the view model
    // belongs to this request.
    val viewModel = koinViewModel<RequestViewViewModel>(parameters = { parametersOf(requestId) })

    // Keyed on Unit, so collection starts once when the screen enters composition and lasts while
    // it stays there; each message is handled with the current context.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect { it.handle(context) }
    }

    // Checked during composition: the reload flag is set on the previous entry before leaving, so
    // the screen returned to can see it.
    if (viewModel.goBack.value) {
        navController.previousBackStackEntry?.savedStateHandle?.set(NavigationTags.STATE_RELOAD_PASS, true)
        navController.navigateUp()
    }

    // Same reload flag, but without leaving, so the previous screen reloads when the user later
    // comes back.
    if (viewModel.shouldReloadList.value) {
        navController.previousBackStackEntry?.savedStateHandle?.set(NavigationTags.STATE_RELOAD_PASS, true)
    }

    // Loading is shown until the LiveData emits its first value.
    val viewState by viewModel.viewState.observeAsState(RequestViewViewState.Loading)

    when (val vs = viewState) {
        is RequestViewViewState.RequestLoaded -> {
            LoadedRequest(vs.request, navController, viewModel)
        }

        RequestViewViewState.Loading -> {
            InterceptorProgressBar(modifier = Modifier.fillMaxSize())
        }

        is RequestViewViewState.Error -> {
            // A throwable with no message shows an empty string; the retry lambda calls
            // reloadRequest on the same view model.
            ErrorItem(vs.throwable.message ?: "") { viewModel.reloadRequest() }
        }
    }
}

@Composable
private fun LoadedRequest(
    item: ApiFullRequest,
    navController: NavController,
    viewModel: RequestViewViewModel
) {
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text(text = item.id) },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        },
        content = {
            BoxWithConstraints {
                Column {
                    Request(item, viewModel)
                    // Only the request's id goes to the chat destination, not the whole request.
                    RequestActions(item) { navController.navigate(RequestChatScreenDestination(it.id)) }
                }
            }
        })
}

/**
 * A white rounded card holding one button; the request's unreadedMessages value is passed to the
 * button along with the chat callback.
 */
@Composable
internal fun RequestActions(request: ApiFullRequest, onChat: (ApiFullRequest) -> Unit) {
    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {

        PassIconButton(
            R.drawable.ic_edit,
            stringResource(R.string.chat_with_object),
            request.unreadedMessages,
            { onChat(request) }
        )
    }
}

@Composable
internal fun Request(request: ApiFullRequest, viewModel: RequestViewViewModel) {

    Column(
        modifier = Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // The row gets the target object id, the view model's loadObject as setter and
        // ApiObject::name as getter; opening the row does nothing.
        SingleRow(
            header = stringResource(R.string.pass_object),
            cell = request.toObjectId,
            content = "load_object",
            setter = viewModel::loadObject,
            getter = ApiObject::name,
            onOpen = {}
        )
        // The content rows depend on which RequestData variant the request carries.
        when (val data = request.data) {
            is RequestData.CreatePass -> {
                // The begin time is always shown, formatted with the shared
                // DateUtils.dateTimeFormat.
                val beginTimeText = DateUtils.dateTimeFormat.format(data.beginTime)
                DescriptionView(stringResource(R.string.pass_start), beginTimeText)

                // A null end time leaves out the end row instead of showing an empty value.
                data.endTime?.let {
                    val endTimeText = DateUtils.dateTimeFormat.format(it)
                    DescriptionView(stringResource(R.string.pass_end), endTimeText)
                }

                DescriptionView(stringResource(R.string.fio), data.name)

                data.plateNumber?.let {
                    DescriptionView(stringResource(id = R.string.plate_number), it)
                }
                // An empty comment leaves out the extra info row.
                if (data.comment.isNotEmpty()) {
                    DescriptionView(stringResource(R.string.pass_extra), data.comment)
                }
                if (data.tags.isNotEmpty()) {
                    // joinToString uses its default ", " separator, so tags ["a", "b"] show as "a,
                    // b".
                    DescriptionView(
                        stringResource(R.string.pass_options),
                        data.tags.joinToString { it })
                }
            }

            is RequestData.FreeForm -> {
                DescriptionView(stringResource(R.string.topic), data.topic)
                DescriptionView(stringResource(R.string.message), data.message)
            }

            is RequestData.OneGuestByIdCard -> {
                // Phone and organization rows are always shown; a null value shows as empty text.
                DescriptionView(stringResource(R.string.phone), data.phone ?: "")
                DescriptionView(stringResource(R.string.organization), data.organization ?: "")
                data.plateNumber?.let {
                    DescriptionView(stringResource(id = R.string.plate_number), it)
                }
                // A null comment and an empty comment both leave out the row.
                if ((data.comment ?: "").isNotEmpty()) {
                    DescriptionView(stringResource(R.string.pass_extra), data.comment ?: "")
                }
            }
        }
    }
}
