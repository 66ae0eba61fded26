/*
 * Shows the chat for one request as a paged message list with a text input under it, using a view
 * model that Koin builds with the request id. The list reloads from the start whenever the
 * notification interactor reports a new message or a read receipt for this request, and again
 * after a send succeeds. Incoming unread messages are marked read through the view model as soon
 * as they are composed. Own messages and others' messages differ in bubble shape, colours, the
 * leading icon and a read-status mark shown only on own messages.
 */
package kz.mirevel.bureau.screens.requests.chat

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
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
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import androidx.paging.compose.LazyPagingItems
import androidx.paging.compose.collectAsLazyPagingItems
import java.util.Date
import kotlinx.coroutines.launch
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.interactor.NotificationInteractor
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.network.model.ApiRequestMessage
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.ui.components.EmptyList
import kz.mirevel.bureau.ui.components.InterceptorLazyList
import kz.mirevel.bureau.ui.theme.mainColor
import kz.mirevel.bureau.ui.theme.primaryText
import kz.mirevel.bureau.utils.DateUtils
import org.koin.androidx.compose.koinViewModel
import org.koin.core.context.GlobalContext
import org.koin.core.parameter.parametersOf
import org.koin.core.scope.Scope

@Composable
fun RequestChatScreen(
    navController: NavController,
    requestId: String
) {
    val context = LocalContext.current
    val koin = GlobalContext.get()
    // The request id is passed as a Koin parameter, so the view model is built for this one
    // request.
    val viewModel: RequestChatViewModel = koinViewModel { parametersOf(requestId) }
    val localNotificationInteractor: NotificationInteractor = remember { koin.get() }

    // Keyed on Unit, so the toast collector starts once when the screen enters composition and
    // runs until the screen leaves it.
    LaunchedEffect(key1 = Unit) {
        viewModel.toastMessage.collect { message ->
            message.handle(context)
        }
    }

    Scaffold(
            topBar = {
                TopAppBar(
                    title = { Text("СТОРОЖ") },
                    navigationIcon = navController.backIcon(),
                    backgroundColor = MaterialTheme.colors.background,
                )
            }) {
        // The paging flow is collected inside the Scaffold content, so the two reload effects
        // below and the send callback all refresh the same items.
        val items = viewModel.messages.collectAsLazyPagingItems()

        // The constant key starts this collector once. Each new-message event calls refresh(),
        // which reloads paging from the first page instead of adding the single message.
        LaunchedEffect(key1 = "reload_request_messages") {
            localNotificationInteractor.observeNewMessageInRequest(requestId).collect {
                items.refresh()
            }
        }

        // Read receipts also trigger a full refresh, so the read or unread icons on own messages
        // update.
        LaunchedEffect(key1 = "requestMessageReaded") {
            localNotificationInteractor.observeRequestMessageReaded(requestId).collect {
                items.refresh()
            }
        }


        Column(modifier = Modifier) {

            // weight(1f) gives the list all the height left over, which keeps the divider and the
            // input row pinned to the bottom.
            MessageList(
                modifier = Modifier.weight(1f),
                items = items,
                viewModel = viewModel,
            )
            Divider(modifier = Modifier.height(4.dp))
            // After a successful send the list is refreshed so the new message is loaded from the
            // server.
            SendMessage(viewModel = viewModel, onMessageSent = {
                items.refresh()
            })
        }
    }
}


@Composable
private fun SendMessage(viewModel: RequestChatViewModel, onMessageSent: () -> Unit) {
    Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
    ) {
        val text = remember { mutableStateOf("") }
        val scope = rememberCoroutineScope()
        // Both the Done key and the send icon run this callback. runCatching turns anything
        // sendMessage throws into a failure. On success the field is cleared and the list
        // refreshed. On failure the text is kept and the error message goes to the snackbar, or an
        // empty string when the exception has no message.
        val callback: suspend () -> Result<Unit> = {
            kotlin.runCatching { viewModel.sendMessage(text.value) }
                    .onSuccess {
                        text.value = ""
                        onMessageSent()
                    }.onFailure {
                        SnackbarMessenger.addError(it.message ?: "")
                    }
        }
        // singleLine with ImeAction.Done means the keyboard's action key sends the message instead
        // of adding a new line.
        TextField(
                value = text.value,
                onValueChange = { text.value = it },
                modifier = Modifier.fillMaxWidth().weight(1f),
                label = { Text(text = "Сообщение") },
                singleLine = true,
                keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                keyboardActions = KeyboardActions(onDone = {
                    scope.launch { callback() }
                }),

                colors = TextFieldDefaults.textFieldColors(
                        backgroundColor = Color.Transparent,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent,
                        disabledIndicatorColor = Color.Transparent,
                )
        )

        // The icon does the same thing as the Done key, in a coroutine scope tied to this
        // composable.
        Icon(
                painter = painterResource(id = R.drawable.ic_send_message),
                contentDescription = null,
                modifier = Modifier.myClickable { scope.launch { callback() } }.padding(8.dp),
                tint = mainColor,
        )
    }
}

@Composable
private fun MessageList(
    modifier: Modifier,
    items: LazyPagingItems<ApiRequestMessage>,
    viewModel: RequestChatViewModel,
) {
    // The user id is read from settings once and remembered, so later changes to the setting are
    // not seen while this list stays composed.
    val settingsInteractor: SettingsInteractor =
        remember { GlobalContext.get().get() }
    val myUserId =
        remember { mutableStateOf(settingsInteractor.getSetting(Settings.USER_ID)) }

    Column(
        modifier = modifier,
    ) {
        InterceptorLazyList(items, emptyList = { EmptyList("Нет сообщений", Modifier) }, true) {
            // Each paged item is forced non-null and paired with the current user's id to decide
            // its side and styling.
            Message(it!!, myUserId.value, viewModel)
        }
    }
}

@Composable
private fun Message(
    message: ApiRequestMessage,
    myUserId: String,
    viewModel: RequestChatViewModel,
) {
    val isMine = isMyMessage(myUserId, message.fromUserId)

    //Прочитывание всех непрочитанных входящих сообщений
    if (!message.isReaded && !isMine) {
        // The key contains the message id, so each unread incoming message gets its own effect,
        // and readMessage runs once per entry into composition. Once a refresh brings the message
        // back with isReaded true, the condition fails and no effect is started again.
        LaunchedEffect("read_message_${message.id}") {
            viewModel.readMessage(message.id)
        }
    }
    MessageBox(message, isMine)
}

@Composable
private fun MessageBox(
    message: ApiRequestMessage,
    isMine: Boolean
) {
    // Own bubbles have a square bottom-end corner and others' bubbles a square bottom-start
    // corner, so the tail of each bubble sits at the bottom edge beside the leading slot.
    val shape = if (isMine) {
        RoundedCornerShape(
            topStart = 8.dp,
            topEnd = 8.dp,
            bottomEnd = 0.dp,
            bottomStart = 8.dp
        )
    } else {
        RoundedCornerShape(
            topStart = 8.dp,
            topEnd = 8.dp,
            bottomEnd = 8.dp,
            bottomStart = 0.dp
        )
    }
    val textColor = if (isMine) {
        Color(0xFF119464)
    } else Color(0xFF787878)
    val backgroundColor = if (isMine) {
        Color(0xFFE8F8F2)
    } else Color(0xFFF4F4F4)
    Row(horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Bottom) {

        // Own messages get a 40dp blank spacer where others' messages show the sender icon, so
        // both kinds of bubble start after a leading slot.
        Box(modifier = Modifier.padding(start = 16.dp), contentAlignment = Alignment.TopStart) {
            if (isMine) {
                Spacer(modifier = Modifier.width(40.dp).height(40.dp))
            } else {
                val drawable: Painter = painterResource(id = R.drawable.ic_message_object)
                Image(painter = drawable, contentDescription = null, modifier = Modifier.padding(bottom = 8.dp))
            }
        }

        Column(
            modifier = Modifier
                .padding(horizontal = 16.dp, vertical = 4.dp)
                .background(color = backgroundColor, shape = shape)
                .padding(16.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // The text fills the bubble width and is right-aligned, for own messages and others'
            // alike.
            Text(
                text = message.text,
                modifier = Modifier.fillMaxWidth(),
                color = primaryText,
                fontSize = 16.sp,
                textAlign = TextAlign.Right,
            )

            Row(horizontalArrangement = Arrangement.Center, verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the date take all the width the status icon does not need, which
                // pushes the icon to the right edge.
                Text(
                    text = formatMessageDate(message.createdAt),
                    modifier = Modifier.fillMaxWidth().weight(1f),
                    color = textColor,
                    fontSize = 12.sp,
                    textAlign = TextAlign.Right,
                )
                // Only the sender sees the read status. The drawable is chosen from isReaded,
                // which the read-event refresh above keeps up to date.
                if (isMine) {
                    val statusIcon: Painter = painterResource(
                        id = if (message.isReaded) {
                            R.drawable.ic_message_status_read
                        } else {
                            R.drawable.ic_message_status_unread
                        }
                    )
                    Icon(
                        painter = statusIcon,
                        contentDescription = null,
                        modifier = Modifier.padding(start = 8.dp),
                        tint = Color(0xFF119464),
                    )
                }
            }
        }
    }
}

/**
 * The day is compared with the current time at each call. A message sent today at 14:05 shows
 * "Сегодня, " followed by the short time format, and any other day uses the full date-time format.
 * Nothing re-runs this at midnight unless the item is composed again.
 */
private fun formatMessageDate(date: Date): String = if (DateUtils.isSameDay(Date(), date)) {
    "Сегодня, " + DateUtils.timeFormat.format(date)
} else {
    DateUtils.dateTimeFormat.format(date)
}

/**
 * A message counts as mine only when its sender's id matches the stored user id exactly.
 */
private fun isMyMessage(myId: String, senderId: String) = myId == senderId
