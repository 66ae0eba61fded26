/*
 * Four dialog requests as argument-free singletons, so a `when` over them is exhaustive, and they
 * can be parcelled or serialized.
 */
package kz.mirevel.bureau.screens.requests.create.pass

import android.os.Parcelable

import java.io.Serializable

import kotlinx.parcelize.Parcelize

internal sealed class SheetAction : Serializable, Parcelable {
    @Parcelize
    object ShowObjectDialog : SheetAction()

    @Parcelize
    object ShowCabinetDialog : SheetAction()

    @Parcelize
    object ShowVehiclesDialog : SheetAction()

    @Parcelize
    object ShowSelectUserDialog : SheetAction()
}
