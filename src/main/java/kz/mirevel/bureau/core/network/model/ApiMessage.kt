/*
 * An API reply with a single message text, which may be null.
 */
package kz.mirevel.bureau.core.network.model

data class ApiMessage(
    val message: String?
) : BaseModel()
