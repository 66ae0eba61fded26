/*
 * Pairs a confidant's identity and contact details with an expiry time, and the nested
 * ApiConfidant keeps both the full name and its parts.
 */
package kz.mirevel.bureau.core.network.model

import com.fasterxml.jackson.annotation.JsonFormat
import java.util.Date

data class ApiTrustedPerson(
    val id: Long,
    val confidant: ApiConfidant,
    @JsonFormat(pattern = "yyyy-MM-dd HH:mm:ss", shape = JsonFormat.Shape.STRING) val expiresAt: Date,
) : BaseModel() {
    data class ApiConfidant(
        val id: Long,
        val name: String,
        val lastName: String,
        val firstName: String,
        val middleName: String,
        val phone: String,
    ) : BaseModel()
}
