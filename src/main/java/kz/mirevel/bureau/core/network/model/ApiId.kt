/*
 * Wraps a single string id as a BaseModel data class.
 */
package kz.mirevel.bureau.core.network.model

data class ApiId(
    val id: String
) : BaseModel()
