/*
 * Backs the screen that creates a free-form request. Construction loads the object list into a
 * Compose-observable list. createRequest validates the chosen object, topic and message, then
 * sends them. Failures from either call are logged and shown as error toasts. A successful
 * creation shows a success toast and sets goBack.
 */
package kz.mirevel.bureau.screens.requests.create.freeform

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.launch
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.network.model.ApiObject
import kz.mirevel.bureau.core.network.service.ObjectsService
import kz.mirevel.bureau.core.network.service.RequestsService

class CreateFreeFormRequestViewModel(
	private val requestsService: RequestsService,
	private val objectsService: ObjectsService,
) : BaseViewModel() {
	/**
	 * The UI watches this flag. It becomes true only after a successful creation and is never
	 * reset here.
	 */
	val goBack: MutableState<Boolean> = mutableStateOf(false)
	val objects: MutableList<ApiObject> = mutableStateListOf()

	init {
		loadObjects()
	}

	private fun loadObjects() {
		viewModelScope.launch {
			runCatching { objectsService.getObjects() }
				.onFailure {
					_toastMessage.emit(AppToast.Error(it.message.orEmpty()))
					logger.error("objects", it)
				}
				.onSuccess {
					// Clearing before adding makes the list hold exactly the latest result.
					objects.clear()
					objects.addAll(it)
					logger.debug("objects loaded")
				}
		}
	}

	fun createRequest(obj: ApiObject?, topic: String?, message: String?) {
		viewModelScope.launch {
			runCatching {
				// A failed check throws inside runCatching, so its message becomes the error
				// toast. For example, topic "" fails at the isNotEmpty check.
				requireNotNull(obj) { "Выберите объект" }
				requireNotNull(topic) { "Введите тему" }
				require(topic.isNotEmpty()) { "Введите тему" }
				requireNotNull(message) { "Введите сообщение" }
				require(message.isNotEmpty()) { "Введите сообщение" }
				requestsService.createFreeFormRequest(obj, topic, message)
			}.onSuccess {
				_toastMessage.emit(AppToast.SuccessRes(R.string.created))
				goBack.value = true
			}.onFailure {
				logger.error("createRequest", it)
				_toastMessage.emit(AppToast.Error(it.message.orEmpty()))
			}
		}
	}
}
