/*
 * Network model that wraps the registration state sent by the API as an enum.
 */
package kz.mirevel.bureau.core.network.model

data class ApiRegistrationState(
    val state: RegistrationStateEnum
) : BaseModel()
