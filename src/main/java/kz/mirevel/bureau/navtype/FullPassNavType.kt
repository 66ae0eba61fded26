/*
 * Lets a FullPass travel as a navigation argument. It is kept as a Java Serializable in a Bundle.
 * In a route it becomes a string through the serializer passed in, with null stored as the
 * library's null marker. The module-level instance uses the default Serializable serializer.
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
import kz.mirevel.bureau.core.network.model.FullPass

val fullPassNavType = FullPassNavType(DefaultSerializableNavTypeSerializer())

/**
 * Passes a FullPass in a route as a Java Serializable.
 */
class FullPassNavType(
    private val stringSerializer: DestinationsNavTypeSerializer<Serializable>
) : DestinationsNavType<FullPass?>() {

    override fun put(bundle: Bundle, key: String, value: FullPass?) {
        bundle.putSerializable(key, value)
    }

    // getSerializable without a class argument is deprecated on newer Android versions, hence the
    // suppression. The nullable cast lets a missing key yield null, but a value of another type
    // throws.
    @Suppress("DEPRECATION")
    override fun get(bundle: Bundle, key: String): FullPass? = bundle.getSerializable(key) as FullPass?

    override fun parseValue(value: String): FullPass? =
        if (value == DECODED_NULL) null else stringSerializer.fromRouteString(value) as FullPass

    // Null maps to ENCODED_NULL so that parseValue can match DECODED_NULL and return null. Any
    // other value is serialized and then route-encoded.
    override fun serializeValue(value: FullPass?): String =
        if (value == null) ENCODED_NULL else encodeForRoute(stringSerializer.toRouteString(value))

    override fun get(savedStateHandle: SavedStateHandle, key: String): FullPass? = savedStateHandle.get<FullPass>(key)
}
