/*
 * Registration states; each JsonProperty gives the hyphenated wire name Jackson reads and writes
 * instead of the underscored constant name.
 */
package kz.mirevel.bureau.core.network.model

import com.fasterxml.jackson.annotation.JsonProperty

enum class RegistrationStateEnum {
    @JsonProperty("register-with-sms")
    register_with_sms,

    @JsonProperty("register-with-password")
    register_with_password,

    @JsonProperty("is-registered")
    is_registered
}
