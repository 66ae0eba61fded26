/*
 * Wraps a single status string as a BaseModel subtype.
 */
package kz.mirevel.bureau.core.network.model

class ApiStatus(
    val status: String
): BaseModel()
