/*
 * Holds a token, a refresh token and a user id together as one auth result.
 */
package kz.mirevel.bureau.core.network.model

data class AuthModelApi(
    val token: String,
    val refreshToken: String,
    val userId: String,
) : BaseModel()
