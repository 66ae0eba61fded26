/*
 * Network model of one event on a pass, with its initiator and free-form event data.
 */
package kz.mirevel.bureau.core.network.model

import com.fasterxml.jackson.annotation.JsonFormat
import java.util.Date

/**
 * happenedAt travels as a "yyyy-MM-dd HH:mm:ss" string read in Moscow time, not as an epoch
 * number.
 */
data class ApiPassEvent(
    val passId: Long,
    @JsonFormat(shape = JsonFormat.Shape.STRING, pattern = "yyyy-MM-dd HH:mm:ss", timezone = "Europe/Moscow")
    val happenedAt: Date,
    val type: Int,
    val initiatedBy: Initiator,
    val eventData: Map<String, Any>
) : BaseModel() {
    data class Initiator(
        val name: String
    ) : BaseModel()
}
