/*
 * Holds whether notifications are allowed for the current device.
 */
package kz.mirevel.bureau.core.network.model

data class CurrentDevice(
    val allowNotifications: Boolean
) : BaseModel()
