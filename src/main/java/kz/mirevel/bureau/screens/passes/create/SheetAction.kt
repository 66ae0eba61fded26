/*
 * Closed set of dialog requests the create-pass sheet raises; each case is a stateless parcelable
 * object, so it fits in a Bundle and a when over it is exhaustive.
 */
package kz.mirevel.bureau.screens.passes.create

import android.os.Parcelable

import java.io.Serializable

import kotlinx.parcelize.Parcelize

// Dialogs that the create-pass bottom sheet can open
internal sealed class SheetAction : Serializable, Parcelable {

    @Parcelize
    object ShowSelectUserDialog : SheetAction()

    @Parcelize
    object ShowVehiclesDialog : SheetAction()

    @Parcelize
    object ShowCabinetDialog : SheetAction()

    @Parcelize
    object ShowAddressDialog : SheetAction()

    @Parcelize
    object ShowObjectDialog : SheetAction()
}
