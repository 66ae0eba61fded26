/*
 * Request payloads that Jackson handles polymorphically: the "type" property in the JSON object
 * selects which subclass is built or written. The sealed class limits the choices to the three
 * nested cases. BaseModel is the shared base.
 */
package kz.mirevel.bureau.core.network.model

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Date

@JsonTypeInfo(
        use = JsonTypeInfo.Id.NAME,
        include = JsonTypeInfo.As.PROPERTY,
        property = "type")
/**
 * Each name here equals a RequestType constant name. An unknown "type" value matches no subtype
 * here.
 */
@JsonSubTypes(
        JsonSubTypes.Type(value = RequestData.FreeForm::class, name = "freeform"),
        JsonSubTypes.Type(value = RequestData.CreatePass::class, name = "create_pass"),
        JsonSubTypes.Type(value = RequestData.OneGuestByIdCard::class, name = "create_once_guest_pass_by_idcard")
)
sealed class RequestData : BaseModel() {
    data class CreatePass(
        val name: String,
        val tags: List<String>,
        val comment: String,
        val endTime: Date?,
        val beginTime: Date,
        val lifeType: PassLifeType,
        val plateNumber: String?
    ) : RequestData()

    data class FreeForm(
            val topic: String,
            val message: String
    ) : RequestData()

    data class OneGuestByIdCard(
        val phone: String?,
        val comment: String?,
        val organization: String?,
        val plateNumber: String?
    ) : RequestData()
}
