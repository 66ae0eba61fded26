/*
 * Holds a named, dated event that is both a BaseModel and Java-serializable.
 */
package kz.mirevel.bureau.core.network.model

import java.io.Serializable
import java.util.Date

data class AllPassEvent(
    val name: String,
    val date: Date
) : BaseModel(), Serializable
