/*
 * Wraps a single file name as a BaseModel data class.
 */
package kz.mirevel.bureau.core.network.model

data class ApiFile(
    val fileName: String
) : BaseModel()
