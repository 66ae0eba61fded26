/*
 * Reads the current values out of the registration form's Compose state holders and text fields,
 * passes them to finishRegistration and returns its auth result. Exceptions from it reach the
 * caller unchanged.
 */
package kz.mirevel.bureau.screens.login.register

import androidx.compose.runtime.MutableState
import java.io.File
import kz.mirevel.bureau.core.network.model.AuthModelApi
import kz.mirevel.bureau.ui.components.TextFieldState

suspend fun submitRegistration(
    viewModel: RegistrationFinishViewModel,
    useFace: MutableState<Boolean>,
    id: String,
    phone: String,
    password: TextFieldState,
    email: TextFieldState,
    selectedFile: MutableState<String?>,
    imageFile: MutableState<File?>,
    firstName: TextFieldState,
    lastName: TextFieldState,
): AuthModelApi {
    return viewModel.finishRegistration(
        useFace = useFace.value,
        id = id,
        phone = phone,
        password = password.text,
        email = email.text,
        pdfFile = selectedFile.value,
        imageFile = imageFile.value?.absolutePath,
        firstName = firstName.text,
        lastName = lastName.text,
    )
}
