/*
 * Defines actions for a sheet that can be passed as either Serializable or Parcelable; its single
 * case is an object whose parcel form is one int.
 */
package kz.mirevel.bureau.screens.requests

import android.os.Parcel
import android.os.Parcelable
import java.io.Serializable

sealed class SheetAction : Serializable, Parcelable {
    object ShowCreateRequestType : SheetAction() {
        override fun describeContents(): Int = 0
        override fun writeToParcel(parcel: android.os.Parcel, flags: Int) {
            parcel.writeInt(1)
        }

        @JvmField
        val CREATOR: Parcelable.Creator<ShowCreateRequestType> = object : Parcelable.Creator<ShowCreateRequestType> {
            override fun createFromParcel(parcel: Parcel): ShowCreateRequestType {
                // The int is read back to match what writeToParcel wrote, and the existing object
                // is returned rather than a new instance.
                parcel.readInt()
                return ShowCreateRequestType
            }

            override fun newArray(size: Int) = arrayOfNulls<ShowCreateRequestType?>(size)
        }
    }
}
