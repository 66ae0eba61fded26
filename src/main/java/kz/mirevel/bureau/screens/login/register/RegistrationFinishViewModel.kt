/*
 * Completes a registration by uploading either an ID-card PDF or a face photo. It sends the
 * uploaded file name with the personal data to finishRegistration, then logs in with the phone and
 * password and returns that auth result.
 */
package kz.mirevel.bureau.screens.login.register

import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.interactor.UserInteractor
import kz.mirevel.bureau.core.network.model.AuthModelApi
import kz.mirevel.bureau.core.network.service.UserService

class RegistrationFinishViewModel(
    private val userService: UserService,
    private val userInteractor: UserInteractor
) : BaseViewModel() {

    suspend fun finishRegistration(
        useFace: Boolean,
        id: String,
        phone: String,
        password: String,
        email: String,
        pdfFile: String?,
        imageFile: String?,
        firstName: String?,
        lastName: String?
    ): AuthModelApi {
        // With useFace false, only pdfFile is required and the type is idcard. With useFace true,
        // the image, first name and last name are all required and the type is manually. A missing
        // value makes requireNotNull throw IllegalArgumentException before any upload.
        val registrationModel = if (!useFace) {
            requireNotNull(pdfFile) { "Выберите PDF файл с удостоверением" }
            val apiFile = userService.uploadPdf(pdfFile)
            mapOf(
                "type" to "idcard",
                "idCardIdentifier" to apiFile.fileName,
                "email" to email
            )
        } else {
            requireNotNull(imageFile) { "Выберите файл с лицом" }
            requireNotNull(firstName) { "Введите имя" }
            requireNotNull(lastName) { "Введите фамилию" }
            val apiFile = userService.uploadImage(imageFile)
            mapOf(
                "type" to "manually",
                "photo" to apiFile.fileName,
                "firstName" to firstName,
                "lastName" to lastName,
                "email" to email
            )
        }

        // email goes both inside the map and as its own argument. An exception from an upload or
        // from this call propagates, so auth is never reached.
        userService.finishRegistration(id, password, registrationModel, email)

        return userService.auth(phone, password)
    }
}
