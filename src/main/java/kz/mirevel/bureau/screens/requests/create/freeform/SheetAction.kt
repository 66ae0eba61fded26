/*
 * A sealed, parcelable and serializable sheet action whose only case shows the object dialog.
 */
package kz.mirevel.bureau.screens.requests.create.freeform

import android.os.Parcelable
import java.io.Serializable
import kotlinx.parcelize.Parcelize

internal sealed class SheetAction : Serializable, Parcelable {
	@Parcelize
	object ShowObjectDialog : SheetAction()
}
