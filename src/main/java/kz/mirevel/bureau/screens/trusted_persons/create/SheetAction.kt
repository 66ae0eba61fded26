/*
 * Sealed parcelable actions telling a sheet which selection dialog to show: address or tenant.
 */
package kz.mirevel.bureau.screens.trusted_persons.create

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

internal sealed class SheetAction : Serializable, Parcelable {

    @Parcelize
    object ShowAddressDialog : SheetAction()

    @Parcelize
    object ShowTenantDialog : SheetAction()
}
