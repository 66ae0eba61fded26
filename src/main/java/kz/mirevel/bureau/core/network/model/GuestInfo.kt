/*
 * Carries guest details as one of two variants matching GuestType: Auto holds an optional vehicle
 * and Human an optional selected user, each kept in a var property.
 */
package kz.mirevel.bureau.core.network.model

import java.io.Serializable
import kz.mirevel.bureau.ui.UISelectedUser

sealed class GuestInfo : Serializable {
    data class Auto(var apiVehicle: ApiVehicle?) : GuestInfo()
    data class Human(var selectedUser: UISelectedUser?) : GuestInfo()

    companion object {
        /**
         * Builds the variant for a guest type with no details set, so AUTO gives Auto(null); the
         * exhaustive when has to grow along with GuestType.
         */
        fun emptyFromType(guestType: GuestType): GuestInfo {
            return when (guestType) {
                GuestType.AUTO -> Auto(null)
                GuestType.HUMAN -> Human(null)
            }
        }
    }
}
