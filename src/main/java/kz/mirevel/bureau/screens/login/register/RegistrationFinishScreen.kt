/*
 * Renders the last registration step: password and email fields, a switch that picks either an
 * ID-card PDF upload or a face photo with first and last name, two consent checkboxes and a
 * continue button. All form values live in remembered Compose state inside ShowRegister. The
 * continue button's lambda passes them to submitRegistration in a coroutine, and on success hands
 * the result to UserInteractor and opens the main screen with the back stack cleared. The
 * ViewModel's navigationFlow is collected by the outer screen and turned into navigate calls, and
 * the ViewModel is also passed into submitRegistration. Non-release builds prefill the credentials
 * and pre-tick both consents.
 */
package kz.mirevel.bureau.screens.login.register

import android.app.Activity
import android.content.Intent
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.Checkbox
import androidx.compose.material.IconButton
import androidx.compose.material.LinearProgressIndicator
import androidx.compose.material.MaterialTheme
import androidx.compose.material.Scaffold
import androidx.compose.material.Switch
import androidx.compose.material.Text
import androidx.compose.material.TopAppBar
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.outlined.Clear
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.ColorFilter
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.core.content.FileProvider
import androidx.core.net.toFile
import androidx.navigation.NavController
import coil.compose.AsyncImage
import coil.request.ImageRequest
import com.ramcosta.composedestinations.navigation.navigate
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kz.mirevel.bureau.R
import kz.mirevel.bureau.core.SnackbarMessenger
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.destinations.MainScreenDestination
import kz.mirevel.bureau.ext.backIcon
import kz.mirevel.bureau.ext.dashedBorder
import kz.mirevel.bureau.ext.launchWithCatching
import kz.mirevel.bureau.ext.myClickable
import kz.mirevel.bureau.screens.face.LivePreviewActivity
import kz.mirevel.bureau.ui.components.InterceptorButton
import kz.mirevel.bureau.ui.components.InterceptorPasswordField
import kz.mirevel.bureau.ui.components.InterceptorTextField
import kz.mirevel.bureau.ui.components.TextFieldState
import kz.mirevel.bureau.ui.components.getBytes
import kz.mirevel.bureau.ui.components.getFileName
import kz.mirevel.bureau.ui.theme.grayBackground
import kz.mirevel.bureau.ui.theme.infoColor
import kz.mirevel.bureau.ui.theme.secondaryText
import kz.mirevel.bureau.utils.BuildUtils
import org.koin.androidx.compose.get
import org.koin.androidx.compose.koinViewModel
import java.io.File

/**
 * Screen entry point: phone and id are not used here but are forwarded unchanged to ShowRegister
 * and from there into submitRegistration.
 */
@Composable
fun RegistrationFinishScreen(navController: NavController, phone: String, id: String) {
    // koinViewModel ties the instance to the current ViewModelStoreOwner, so recompositions reuse
    // the same model rather than creating a new one.
    val model = koinViewModel<RegistrationFinishViewModel>()

    // The constant key starts the effect once when the screen enters composition and does not
    // restart it on recomposition; launchIn(this) binds collection to the effect's scope, so it is
    // cancelled when the screen leaves.
    LaunchedEffect("navigation") {
        model.navigationFlow.onEach { navController.navigate(it) }.launchIn(this)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { },
                navigationIcon = navController.backIcon(),
                backgroundColor = MaterialTheme.colors.background
            )
        }, content = {
            ShowRegister(
                model = model,
                controller = navController,
                id = id,
                phone = phone
            )
        }
    )
}

/**
 * Owns every piece of form state; plain remember keeps values across recompositions but not across
 * configuration changes, because none of them use rememberSaveable.
 */
@Composable
private fun ShowRegister(
    model: RegistrationFinishViewModel,
    controller: NavController,
    id: String,
    phone: String
) {
    // Shows the progress bar while true and also disables the continue button, so a second tap
    // cannot start a parallel request.
    val requestInProgress = remember {mutableStateOf(false)}
    // Resolved from Koin during composition and used only in the success callback to store the
    // returned auth data.
    val userInteractor = get<UserInteractor>()
    val scope = rememberCoroutineScope()
    // The validator only requires non-empty text; release builds start blank, so the button stays
    // disabled until something is typed, while other builds prefill the field and the button can
    // be enabled at once.
    val passwordState =
        remember { TextFieldState(if (BuildUtils.isRelease()) { "" } else "123456", { it.isNotEmpty() }) }

    val email =
        remember { TextFieldState(if (BuildUtils.isRelease()) { "" } else "test@mail.com", { it.isNotEmpty() }) }

    // These validators are not part of the button's enabled condition, and the fields are shown
    // only in the without-ID-card branch.
    val firstNameState = remember { TextFieldState("", { it.isNotEmpty() }) }
    val lastNameState = remember { TextFieldState("", { it.isNotEmpty() }) }
    // Holds the absolute path of the PDF copy in externalCacheDir; null means nothing is chosen,
    // and the tile then shows the add prompt.
    val idCardState = remember { mutableStateOf<String?>(null) }

    // False by default, which shows the ID-card upload; true switches the form to the photo plus
    // first and last name.
    val withoutIdCard = remember { mutableStateOf<Boolean>(false) }

    // Both consents start ticked outside release builds and unticked in release, and both must be
    // true for the button to be enabled.
    val policyAgreement = remember { mutableStateOf<Boolean>(!BuildUtils.isRelease()) }
    val conditionsAgreement = remember { mutableStateOf<Boolean>(!BuildUtils.isRelease()) }
    val ctx = LocalContext.current
    // Filled from the LivePreviewActivity result and reset to null by the clear button on the
    // preview tile.
    val imageFile = remember { mutableStateOf<File?>(null) }

    val registerLauncher =
        rememberLauncherForActivityResult(contract = ActivityResultContracts.StartActivityForResult()) {
            // Any result code other than RESULT_OK leaves the previous image in place. The
            // returned URI must use the file scheme, because toFile accepts nothing else.
            if (it.resultCode == Activity.RESULT_OK) {
                val file = it.data?.data?.toFile()
                imageFile.value = file
            }

        }

    // requestInProgress drives the progress bar. It is cleared on both success and failure, so the
    // screen never stays in the loading state after a finished call.
    val onRegister: () -> Unit = {
        requestInProgress.value = true
        scope.launchWithCatching(
            block = {
                submitRegistration(
                    model,
                    withoutIdCard,
                    id,
                    phone,
                    passwordState,
                    email,
                    idCardState,
                    imageFile,
                    firstNameState,
                    lastNameState
                )
            }, onSuccess = {
                userInteractor.onAuthDataReceived(it)
                controller.navigate(MainScreenDestination) { popUpTo(0) }
                requestInProgress.value = false
            }, onError = {
                requestInProgress.value = false
                SnackbarMessenger.addError(it.message ?: "")
            }
        )
    }

    // Scrollable, so the form stays reachable when the keyboard or a long branch makes it taller
    // than the screen.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState()),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        if (requestInProgress.value) {
            LinearProgressIndicator(Modifier.fillMaxWidth())
        }
        // Shared by the fields and captions: 32dp on each side and a 28dp gap above each item.
        val inputModifier = Modifier
            .padding(start = 32.dp, top = 28.dp, end = 32.dp)
            .fillMaxWidth()
        InterceptorPasswordField(
            textState = passwordState,
            hint = stringResource(id = R.string.login_password),
            modifier = inputModifier,
            imeAction = ImeAction.Next
        )

        InterceptorTextField(
            textState = email,
            hint = stringResource(id = R.string.email),
            modifier = inputModifier,
            imeAction = ImeAction.Next,
            options = KeyboardOptions.Default.copy(keyboardType = KeyboardType.Email)
        )

        Row(
            modifier = Modifier
                .padding(start = 32.dp, top = 28.dp, end = 32.dp)
                .fillMaxWidth(),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically
        ) {

            // weight(1f) gives the label all the width the switch does not need, which pushes the
            // switch to the end of the row.
            Text(
                modifier = Modifier.weight(1f),
                text = stringResource(id = R.string.registration_without_id_card)
            )
            Switch(
                checked = withoutIdCard.value,
                onCheckedChange = { withoutIdCard.value = it })
        }

        // Builds the tile modifier once (4dp outer padding, full width, 108dp tall, 24dp
        // horizontal inset) and passes it into let as modifier. Only the upload tiles use it;
        // captions and text fields use inputModifier.
        Modifier.padding(4.dp).fillMaxWidth().height(108.dp).padding(horizontal = 24.dp)
            .let { modifier ->
                if (withoutIdCard.value) {

                    Text(
                        text = stringResource(id = R.string.photo),
                        modifier = inputModifier,
                        color = secondaryText,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Start
                    )

                    // With no photo, the dashed tile is an add button; once a photo exists it
                    // becomes a preview with a clear button.
                    if (imageFile.value == null) {
                        Column(
                            modifier = modifier
                                .dashedBorder(2.dp, 8.dp, grayBackground)
                                .myClickable {
                                    // Opens the face-capture activity through registerLauncher, so
                                    // its result lands in the callback that sets imageFile.
                                    registerLauncher.launch(
                                        Intent(
                                            ctx,
                                            LivePreviewActivity::class.java
                                        )
                                    )
                                },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_add_photo),
                                contentDescription = null,
                                modifier = Modifier.padding(8.dp),
                                colorFilter = ColorFilter.tint(secondaryText)
                            )
                            Text(text = stringResource(id = R.string.add), color = secondaryText, fontSize = 12.sp)
                        }
                    } else {
                        Box(
                            modifier = modifier.dashedBorder(2.dp, 8.dp, grayBackground)
                                .myClickable {
                            // Opens the photo in an external viewer via a FileProvider URI under
                            // the package-name-plus-.provider authority;
                            // FLAG_GRANT_READ_URI_PERMISSION lets the receiving app read it.
                            ctx.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    FileProvider.getUriForFile(ctx, "${ctx.packageName}.provider", imageFile.value!!)
                                ).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                            )
                        }, contentAlignment = Alignment.TopStart) {
                            // Coil loads the file asynchronously and fades it in instead of
                            // swapping it in abruptly.
                            val request = ImageRequest.Builder(LocalContext.current)
                                .data(imageFile.value)
                                .crossfade(true)
                                .build()
                            AsyncImage(
                                model = request,
                                contentDescription = null,
                                modifier = Modifier.align(Alignment.Center),
                                alignment = Alignment.Center
                            )

                            // Clearing sets imageFile to null, which switches the tile back to the
                            // add prompt on the next recomposition.
                            IconButton(
                                onClick = { imageFile.value = null },
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .background(Color.White, RoundedCornerShape(8.dp))
                            ) {
                                Image(Icons.Outlined.Clear, null)
                            }
                        }
                    }

                    InterceptorTextField(
                        textState = firstNameState,
                        hint = stringResource(id = R.string.first_name),
                        modifier = inputModifier,
                        imeAction = ImeAction.Next
                    )

                    InterceptorTextField(
                        textState = lastNameState,
                        hint = stringResource(id = R.string.last_name),
                        modifier = inputModifier,
                        imeAction = ImeAction.Next
                    )

                } else {

                    // ID-card branch: the same caption-then-tile layout as the photo branch, but
                    // it takes a PDF from the system picker.
                    Text(
                        text = stringResource(id = R.string.id_card),
                        modifier = inputModifier,
                        color = secondaryText,
                        fontSize = 12.sp,
                        textAlign = TextAlign.Start
                    )

                    val ctx = LocalContext.current
                    if (idCardState.value == null) {
                        // GetContent returns a content URI, or null when the picker is cancelled;
                        // cancelling leaves the state unchanged.
                        val launcher =
                            rememberLauncherForActivityResult(contract = ActivityResultContracts.GetContent()) {
                                if (it != null) {
                                    // Only the last path segment of the reported name is kept, so
                                    // a name such as a/b/card.pdf becomes card.pdf.
                                    val fileName = ctx.getFileName(it)?.let { name -> File(name).name }
                                    val cacheDir = ctx.externalCacheDir
                                    val file = File(cacheDir, fileName)
                                    // The copy is written only when the resolved file sits
                                    // directly in externalCacheDir; otherwise nothing is written
                                    // and the tile keeps showing the add prompt.
                                    if (file.canonicalFile.parentFile == cacheDir?.canonicalFile) {
                                        val inputStream = ctx.contentResolver.openInputStream(it)!!
                                        // The picked content is read into memory in full and then
                                        // written to the cache file, whose absolute path becomes
                                        // the state.
                                        val input = inputStream.getBytes()
                                        file.writeBytes(input)
                                        idCardState.value = file.absolutePath
                                    }
                                }
                            }

                        Column(
                            modifier = modifier
                                .dashedBorder(2.dp, 8.dp, grayBackground)
                                .myClickable {
                                    // The MIME filter limits the system picker to PDF documents.
                                    launcher.launch("application/pdf")
                                },
                            verticalArrangement = Arrangement.Center,
                            horizontalAlignment = Alignment.CenterHorizontally
                        ) {
                            Image(
                                painter = painterResource(id = R.drawable.ic_add_photo),
                                contentDescription = null,
                                modifier = Modifier.padding(8.dp),
                                colorFilter = ColorFilter.tint(secondaryText)
                            )
                            Text(text = stringResource(id = R.string.add), color = secondaryText, fontSize = 12.sp)
                        }
                    } else {
                        Box(
                            modifier = modifier.dashedBorder(2.dp, 8.dp, grayBackground)
                                .myClickable {
                                    // Like the photo preview, it opens the cached PDF through the
                                    // FileProvider URI with read permission granted to the viewer.
                                    ctx.startActivity(
                                        Intent(
                                            Intent.ACTION_VIEW,
                                            FileProvider.getUriForFile(ctx, "${ctx.packageName}.provider", File(idCardState.value))
                                        ).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
                                    )
                                }, contentAlignment = Alignment.TopStart
                        ) {
                            // Only the file name is shown, ellipsized when it is too long for the
                            // tile.
                            Text(
                                text = File(idCardState.value).name,
                                modifier = Modifier.padding(8.dp).align(Alignment.BottomStart),
                                fontSize = 12.sp,
                                overflow = TextOverflow.Ellipsis
                            )
                            // Resetting to null brings back the picker tile; the copied file stays
                            // in the cache directory.
                            IconButton(
                                onClick = { idCardState.value = null },
                                modifier = Modifier
                                    .align(Alignment.TopEnd)
                                    .background(Color.White, RoundedCornerShape(8.dp))
                            ) {
                                Image(Icons.Outlined.Clear, null)
                            }
                        }
                    }
                }
            }
        // Takes whatever vertical space is left, so the consents and button sit below the form.
        Spacer(modifier = Modifier.weight(1f))
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {

            // Only the checkbox toggles the consent; the label next to it has no click handler.
            Checkbox(
                checked = policyAgreement.value,
                onCheckedChange = {
                    policyAgreement.value = it
                }
            )
            // The label text is built inline instead of from string resources, with the policy
            // part drawn in infoColor.
            Text(
                modifier = Modifier.padding(top = 8.dp),
                text = buildAnnotatedString {
                    append("Соглашаюсь с")
                    withStyle(SpanStyle(color = infoColor)) {
                        append(" ")
                        append("политикой компании в отношении обработки персональных данных")
                    }
                }
            )

        }

        // Second consent row, built the same way as the first, for the service terms.
        Row(
            modifier = Modifier.padding(horizontal = 16.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.Top
        ) {

            Checkbox(
                checked = conditionsAgreement.value,
                onCheckedChange = {
                    conditionsAgreement.value = it
                }
            )
            Text(
                modifier = Modifier.padding(top = 8.dp),
                text = buildAnnotatedString {
                    append("Принимаю")
                    withStyle(SpanStyle(color = infoColor)) {
                        append(" ")
                        append("условия использования сервиса ")
                    }
                }
            )

        }
        // Enabled only when password and email are non-empty, both consents are ticked and no
        // request is running. First name, last name, photo and ID card are not checked here. In a
        // debug build, for example, prefilled fields and pre-ticked boxes make it enabled at once.
        InterceptorButton(
            stringResource(id = R.string.w_continue).uppercase(),
            onClick = onRegister,
            Modifier
                .fillMaxWidth()
                .height(72.dp)
                .padding(start = 24.dp, top = 16.dp, end = 24.dp, bottom = 0.dp),
            enabled = passwordState.isValid() && email.isValid() && policyAgreement.value && conditionsAgreement.value && !requestInProgress.value
        )

        // Keeps a 32dp gap under the button at the end of the scroll.
        Spacer(Modifier.height(32.dp))
    }
}
