/*
 * Backs a screen that creates a trusted-person pass: on construction it fetches addresses and
 * tenants from PassesService into plain lists, and create() validates the chosen values before
 * submitting them. Each network call runs in viewModelScope inside runCatching, so failures become
 * error toasts rather than crashes. After a successful create it emits a saved toast, then sets
 * goBack for the UI to observe.
 */
package kz.mirevel.bureau.screens.trusted_persons.create

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.lifecycle.viewModelScope
import java.util.Date
import kotlinx.coroutines.launch
import kz.mirevel.bureau.R
import kz.mirevel.bureau.base.AppToast
import kz.mirevel.bureau.base.BaseViewModel
import kz.mirevel.bureau.core.network.model.ApiAddressFull
import kz.mirevel.bureau.core.network.model.ApiTenant
import kz.mirevel.bureau.core.network.model.ApiTenantFull
import kz.mirevel.bureau.core.network.model.ShortAddress
import kz.mirevel.bureau.core.network.service.PassesService

class CreateTrustedPersonViewModel constructor(
    private val passesService: PassesService,
) : BaseViewModel() {

    val addresses = mutableListOf<ApiAddressFull>()
    val tenants = mutableListOf<ApiTenantFull>()

    val goBack: MutableState<Boolean> = mutableStateOf(false)

    /**
     * Both loads are launched separately, so they run concurrently and either may finish first.
     */
    init {
        loadAddresses()
        loadTenants()
    }

    private fun loadTenants() {
        viewModelScope.launch {
            val result = runCatching {
                passesService.getTenants()
            }

            // On failure the exception message, or an empty string if it has none, is shown as an
            // error toast and logged, and the list keeps its previous contents.
            result.exceptionOrNull()?.run {
                _toastMessage.emit(AppToast.Error(message.orEmpty()))
                logger.error("tenants", this)
            }

            result.onSuccess { resTenants ->
                tenants.run {
                    // Clearing first replaces any earlier result instead of appending to it.
                    clear()
                    addAll(resTenants)
                }
            }
        }
    }

    private fun loadAddresses() {
        viewModelScope.launch {
            val result = runCatching {
                passesService.getAddresses()
            }

            result.exceptionOrNull()?.run {
                _toastMessage.emit(AppToast.Error(message.orEmpty()))
                logger.error("address", this)
            }

            result.onSuccess { resAddresses ->
                addresses.run {
                    clear()
                    addAll(resAddresses)
                }
            }
        }
    }

    fun create(
        address: ShortAddress?,
        start: Date?,
        end: Date?,
        tenant: ApiTenant?,
        lastName: String?,
        firstName: String?,
        middleName: String?,
        phone: String?,
    ) {
        viewModelScope.launch {
            val result = runCatching {
                // Validation throws inside runCatching, so a missing selection becomes an error
                // toast with its message; checks run address, start, tenant, end, and only the
                // first missing one is reported. Name and phone are not checked, and null ones are
                // sent as empty strings.
                if (address == null) throw IllegalArgumentException("Выберите адрес")
                if (start == null) throw IllegalArgumentException("Выберите время начала")
                if (tenant == null) throw IllegalArgumentException("Выберите пользователя")
                if (end == null) throw IllegalArgumentException("Выберите время окончания")
                passesService.createTrustedPerson(
                    address.id,
                    lastName.orEmpty(),
                    firstName.orEmpty(),
                    middleName.orEmpty(),
                    phone.orEmpty(),
                    start,
                    end,
                    tenant.id,
                )
            }

            if (result.isSuccess) {
                _toastMessage.emit(AppToast.SuccessRes(R.string.saved))
                goBack.value = true
            }

            result.exceptionOrNull()?.run {
                _toastMessage.emit(AppToast.Error(message.orEmpty()))
            }
        }
    }
}
