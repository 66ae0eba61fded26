/*
 * Shows one pass, looked up by the id handed to a Koin view model, and switches between a progress
 * bar, an error view with retry, and the loaded pass, depending on the view model's observed
 * state. The screen and the pass list signal reloads to each other through a STATE_RELOAD_PASS
 * flag in the saved state handles of the current and previous back stack entries. Toasts emitted
 * by the view model are shown in the screen's context. PassActions builds the share and close
 * card, and Pass builds the detail card for a FullPass.
 */
package kz.mirevel.bureau.screens.passes.view

import android.content.Intent
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Divider
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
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
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.interactor.SettingsInteractor
import kz.mirevel.bureau.core.network.model.FullPass
import kz.mirevel.bureau.core.network.model.GuestInfo
import kz.mirevel.bureau.core.network.model.PassStatus
import kz.mirevel.bureau.core.settings.Settings
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.screens.NavigationTags
import kz.mirevel.bureau.screens.qr.PassQrGenerateActivity
import kz.mirevel.bureau.ui.DescriptionView
import kz.mirevel.bureau.ui.PassIconButton
import kz.mirevel.bureau.ui.components.ErrorItem
import kz.mirevel.bureau.ui.components.InterceptorProgressBar
import kz.mirevel.bureau.utils.DateUtils
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import org.koin.core.parameter.parametersOf

@Composable
fun PassViewScreen(passId: String, navController: NavController) {
    val context = LocalContext.current
    // parametersOf(passId) passes the id into the view model's Koin definition, so this view model
    // is bound to the pass being shown.
    val viewModel = koinViewModel<PassViewViewModel> { parametersOf(passId) }
    // Loading is shown until the LiveData emits its first value.
    val passViewState = viewModel.viewState.observeAsState(PassViewState.Loading)
    // The Unit key starts this collection once when the screen enters composition, and it is
    // cancelled when the screen leaves.
    LaunchedEffect(Unit) {
        viewModel.toastMessage.collect { toast -> toast.handle(context) }
    }

    // The flag is set on the previous entry before navigateUp so the list finds it when it
    // resumes; goBack is then reset so a later recomposition does not navigate up a second time.
    if (viewModel.goBack.value) {
        // выходим в список и там сразу перезагружаемся
        navController.previousBackStackEntry?.savedStateHandle?.set(NavigationTags.STATE_RELOAD_PASS, true)
        navController.navigateUp()
        viewModel.goBack.value = false
    }
    // Here the list is only marked for reload and the screen stays open, so the list reloads when
    // the user returns to it.
    if (viewModel.shouldReloadList.value) {
        navController.previousBackStackEntry?.savedStateHandle?.set(NavigationTags.STATE_RELOAD_PASS, true)
    }
    // The edit screen sets the same flag on this entry when it saves the pass, which is then
    // loaded again, as the list reloads on it.
    val handle = navController.currentBackStackEntry?.savedStateHandle
    // The flag is cleared at once so it fires only once per setting. The reload runs inside
    // LaunchedEffect rather than directly in composition, and the time key is new on each firing,
    // so the effect starts again each time.
    if (handle?.getLiveData<Boolean>(NavigationTags.STATE_RELOAD_PASS)?.observeAsState(false)?.value == true) {
        handle[NavigationTags.STATE_RELOAD_PASS] = false
        LaunchedEffect(System.currentTimeMillis()) { viewModel.reloadPass() }
    }
    when (val state = passViewState.value) {
        PassViewState.Loading -> {
            InterceptorProgressBar(modifier = Modifier.fillMaxSize())
        }
        is PassViewState.Error -> ErrorItem(
            message = state.throwable.message ?: "",
            onClickRetry = viewModel::reloadPass
        )
        is PassViewState.PassLoaded -> {
            LoadedPass(state.pass, navController, viewModel)
        }
    }
}

/**
 * The same view model is passed down to PassContent, so actions taken there apply to the pass this
 * screen loaded.
 */
@Composable
private fun LoadedPass(item: FullPass, navController: NavController, viewModel: PassViewViewModel) {
    Scaffold(topBar = {
        TopAppBar(
            title = {
                PassTitle(item)
            },
            navigationIcon = navController.backIcon(),
            backgroundColor = MaterialTheme.colors.background
        )
    }) {
        BoxWithConstraints {
            PassContent(
                pass = item,
                viewModel = viewModel,
                navController = navController
            )
        }
    }
}

@Composable
internal fun PassActions(
    pass: FullPass,
    onClosePass: (FullPass) -> Unit,
    onExtendPass: (FullPass) -> Unit
) {
    // The interactor comes from Koin, and its CAN_CLOSE_PASS setting decides whether the close
    // button is shown.
    val interactor: SettingsInteractor = get()
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        val shareDescription = stringResource(id = R.string.share)
        val context = LocalContext.current
        // Share is hidden for closed and expired passes. The close check below only excludes
        // closed, so an expired pass can still show the close button when the setting allows it.
        if (pass.status != PassStatus.closed && pass.status != PassStatus.expired) {
            // The QR activity receives the life type, the start and end times, and the pass id as
            // EXTRA_TEXT.
            PassIconButton(icon = R.drawable.ic_share, description = shareDescription, onClick = {
                val intent = Intent(context, PassQrGenerateActivity::class.java)
                intent.putExtra(PassQrGenerateActivity.LIFE_TYPE, pass.lifeType)
                intent.putExtra(PassQrGenerateActivity.START, pass.startsAt)
                intent.putExtra(PassQrGenerateActivity.END, pass.expiresAt)
                intent.putExtra(Intent.EXTRA_TEXT, pass.id)
                context.startActivity(intent)
            })
        }
        if (pass.status != PassStatus.closed && interactor.getSetting(Settings.CAN_CLOSE_PASS)) {
            // The divider is drawn with the close button even when share is hidden, so in that
            // case it sits at the top of the card.
            Divider()

            PassIconButton(
                icon = R.drawable.ic_close_pass,
                description = stringResource(id = R.string.close_pass),
                onClick = { onClosePass(pass) }
            )
        }

    }
}

@Composable
internal fun Pass(pass: FullPass) {
    // Type and start are always shown; the other rows appear only when their data is present.
    Column(
        Modifier
            .clip(RoundedCornerShape(12.dp))
            .background(Color.White)
            .fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        DescriptionView(stringResource(id = R.string.pass_type), pass.lifeType.toStr())
        DescriptionView(
            stringResource(id = R.string.pass_start),
            DateUtils.dateTimeFormat.format(pass.startsAt)
        )
        // Passes without an expiry time get no end row.
        if (pass.expiresAt != null) {
            DescriptionView(
                stringResource(id = R.string.pass_end),
                DateUtils.dateTimeFormat.format(pass.expiresAt)
            )
        }
        when (pass.guestInfo) {
            is GuestInfo.Auto -> {
                // The plate row is always shown for a vehicle guest, with empty text when
                // apiVehicle is null; the model and notes rows appear only when they are non-null.
                DescriptionView(
                    stringResource(id = R.string.auto_number),
                    pass.guestInfo.apiVehicle?.plateNumber ?: ""
                )
                pass.guestInfo.apiVehicle?.modelName?.let { mark ->
                    DescriptionView(
                        stringResource(id = R.string.mark),
                        mark
                    )
                }
                pass.guestInfo.apiVehicle?.notes?.let { notes ->
                    DescriptionView(
                        stringResource(id = R.string.notes),
                        notes
                    )
                }
            }
            is GuestInfo.Human -> {
                // When there is no selected user, the name row is shown with empty text.
                DescriptionView(stringResource(id = R.string.fio), pass.guestInfo.selectedUser?.fullName ?: "")
            }
        }
        if (pass.comment.isNotEmpty()) {
            DescriptionView(stringResource(id = R.string.pass_extra), pass.comment)
        }
        // joinToString uses its default ", " separator, so tags a and b are shown as "a, b".
        if (pass.tags.isNotEmpty()) {
            DescriptionView(
                stringResource(id = R.string.pass_options),
                pass.tags.joinToString()
            )
        }
    }
}
