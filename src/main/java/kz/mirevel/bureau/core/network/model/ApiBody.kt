/*
 * Wraps a single value of any type under a body field.
 */
package kz.mirevel.bureau.core.network.model

data class ApiBody<T>(
    val body: T
) : BaseModel()
