/*
 * Converts values to and from WebSocket frames with a Jackson ObjectMapper. Serializing writes the
 * value as a JSON string and wraps its encoded bytes in a text frame. Deserializing accepts text
 * or binary frames, decodes their bytes with the given charset and reads them into the requested
 * type on the IO dispatcher. JSON parse and mapping failures surface as JsonConvertException, and
 * other exceptions propagate unchanged.
 */
package io.ktor.serialization.jackson

import com.fasterxml.jackson.core.JsonParseException
import com.fasterxml.jackson.databind.JsonMappingException
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper
import io.ktor.serialization.JsonConvertException
import io.ktor.serialization.WebsocketContentConverter
import io.ktor.serialization.WebsocketConverterNotFoundException
import io.ktor.util.reflect.TypeInfo
import io.ktor.utils.io.charsets.encodeToByteArray
import io.ktor.websocket.Frame
import java.nio.charset.Charset
import kotlin.text.Charsets
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class JacksonWebsocketContentConverter(
    private val objectmapper: ObjectMapper = jacksonObjectMapper()
) : WebsocketContentConverter {

    override suspend fun serializeNullable(charset: Charset, typeInfo: TypeInfo, value: Any?): Frame {
        val payload = objectmapper.writeValueAsString(value)
        // UTF-8 uses direct string encoding; any other charset goes through a fresh encoder over
        // the whole payload.
        val bytes = when (charset) {
            Charsets.UTF_8 -> payload.encodeToByteArray()
            else -> charset.newEncoder().encodeToByteArray(payload, 0, payload.length)
        }
        // The true flag marks the frame as final, so the whole payload travels in one frame.
        return Frame.Text(true, bytes)
    }

    override suspend fun deserialize(charset: Charset, typeInfo: TypeInfo, content: Frame): Any? {
        // Frames other than Text or Binary are rejected before any decoding.
        if (!isApplicable(content)) {
            throw WebsocketConverterNotFoundException("Unsupported frame ${content.frameType.name}")
        }

        try {
            return withContext(Dispatchers.IO) {
                val data = String(content.data, charset)
                // constructType keeps generic arguments of the reified type, so a List<Foo> target
                // is read as Foo elements rather than maps.
                objectmapper.readValue<Any?>(data, objectmapper.constructType(typeInfo.reifiedType))
            }
        } catch (cause: Exception) {
            // The wrapper is built for every failure, but it is thrown only for parse and mapping
            // errors.
            val rethrow = JsonConvertException("Illegal json parameter found", cause)
            when (cause) {
                is JsonParseException -> throw rethrow
                is JsonMappingException -> throw rethrow
                else -> throw cause
            }
        }
    }

    override fun isApplicable(frame: Frame): Boolean {
        return frame is Frame.Text || frame is Frame.Binary
    }
}
