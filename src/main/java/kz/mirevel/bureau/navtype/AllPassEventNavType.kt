/*
 * Lets an AllPassEvent travel as a navigation argument. In a Bundle it is stored as a Java
 * Serializable. In a route it is turned into a string by the serializer given to the constructor,
 * with null written as the library's encoded null marker. The module-level instance uses the
 * library's default Serializable serializer.
 */
package kz.mirevel.bureau.navtype

import android.os.Bundle
import androidx.lifecycle.SavedStateHandle
import com.ramcosta.composedestinations.navargs.DestinationsNavType
import com.ramcosta.composedestinations.navargs.DestinationsNavTypeSerializer
import com.ramcosta.composedestinations.navargs.primitives.DECODED_NULL
import com.ramcosta.composedestinations.navargs.primitives.ENCODED_NULL
import com.ramcosta.composedestinations.navargs.serializable.DefaultSerializableNavTypeSerializer
import com.ramcosta.composedestinations.navargs.utils.encodeForRoute
import java.io.Serializable
import kz.mirevel.bureau.core.network.model.AllPassEvent

val allPassEventNavType = AllPassEventNavType(DefaultSerializableNavTypeSerializer())

/**
 * Passes a AllPassEvent in a route as a Java Serializable.
 */
class AllPassEventNavType(
    private val stringSerializer: DestinationsNavTypeSerializer<Serializable>
) : DestinationsNavType<AllPassEvent?>() {

    override fun put(bundle: Bundle, key: String, value: AllPassEvent?) {
        bundle.putSerializable(key, value)
    }

    // The untyped getSerializable overload is deprecated on newer Android versions, which the
    // suppression covers. A missing key gives null, and a stored value of another type makes the
    // cast throw.
    @Suppress("DEPRECATION")
    override fun get(bundle: Bundle, key: String): AllPassEvent? = bundle.getSerializable(key) as AllPassEvent?

    override fun parseValue(value: String): AllPassEvent? =
        if (value == DECODED_NULL) null else stringSerializer.fromRouteString(value) as AllPassEvent

    // Null becomes the encoded null marker, which parseValue turns back into null when it sees the
    // decoded form. Other values are serialized and then escaped, so characters that are special
    // in routes survive.
    override fun serializeValue(value: AllPassEvent?): String =
        if (value == null) ENCODED_NULL else encodeForRoute(stringSerializer.toRouteString(value))

    override fun get(savedStateHandle: SavedStateHandle, key: String): AllPassEvent? = savedStateHandle.get<AllPassEvent>(key)
}
