/*
 * Generic wrapper that holds one page of results in its data list.
 */
package kz.mirevel.bureau.core.network.model

data class ApiPage<out T>(
    val data: List<T>,
) : BaseModel()
