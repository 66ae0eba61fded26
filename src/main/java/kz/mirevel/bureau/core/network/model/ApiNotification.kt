/*
 * Maps incoming JSON notifications onto a closed set of event types. Jackson reads the eventName
 * property, matches it against the names registered below and builds that nested class, so callers
 * can branch exhaustively with a when over the sealed hierarchy. Most events carry only an id
 * string. The eventName value only selects the type and is not stored on the resulting object.
 */
package kz.mirevel.bureau.core.network.model

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(
    use = JsonTypeInfo.Id.NAME,
    include = JsonTypeInfo.As.PROPERTY,
    property = "eventName"
)
/**
 * Each name must equal the eventName string in the JSON. A nested class added to the hierarchy
 * without an entry here cannot be chosen during deserialization.
 */
@JsonSubTypes(
    value = [
        JsonSubTypes.Type(value = ApiNotification.PassStatusChangedEvent::class, name = "PassStatusChangedEvent"),
        JsonSubTypes.Type(value = ApiNotification.PassCreatedEvent::class, name = "PassCreatedEvent"),
        JsonSubTypes.Type(value = ApiNotification.RequestCreatedEvent::class, name = "RequestCreatedEvent"),
        JsonSubTypes.Type(value = ApiNotification.RequestStatusChangedEvent::class, name = "RequestStatusChangedEvent"),
        JsonSubTypes.Type(value = ApiNotification.NewRequestMessageToUserEvent::class, name = "NewRequestMessageToUserEvent"),
        JsonSubTypes.Type(value = ApiNotification.NewRequestMessageToObjectEvent::class, name = "NewRequestMessageToObjectEvent"),
        JsonSubTypes.Type(value = ApiNotification.RequestMessagesIsReadedEvent::class, name = "RequestMessagesIsReadedEvent"),
        JsonSubTypes.Type(value = ApiNotification.UserUnattachedFromObjectEvent::class, name = "UserUnattachedFromObjectEvent"),
        JsonSubTypes.Type(value = ApiNotification.GuestPassCreatedAttendantEvent::class, name = "GuestPassCreatedAttendantEvent"),
        JsonSubTypes.Type(value = ApiNotification.GuestPassUpdatedAttendantEvent::class, name = "GuestPassUpdatedAttendantEvent")
    ]
)
sealed class ApiNotification : BaseModel() {
    data class PassStatusChangedEvent(val id: String) : ApiNotification()
    data class PassCreatedEvent(val id: String) : ApiNotification()
    data class GuestPassCreatedAttendantEvent(val id: String) : ApiNotification()
    data class GuestPassUpdatedAttendantEvent(val id: String) : ApiNotification()
    data class RequestCreatedEvent(val id: String) : ApiNotification()
    data class RequestStatusChangedEvent(val id: String) : ApiNotification()
    data class NewRequestMessageToUserEvent(val id: String) : ApiNotification()
    data class NewRequestMessageToObjectEvent(val id: String) : ApiNotification()

    /**
     * Unlike the id-only events, this one also expects a data object, read into ReadMessageData.
     */
    data class RequestMessagesIsReadedEvent(val id: String, val data: ReadMessageData) : ApiNotification()

    /**
     * Declared as an object, so this event carries no fields beyond its type name.
     */
    object UserUnattachedFromObjectEvent : ApiNotification()
}
