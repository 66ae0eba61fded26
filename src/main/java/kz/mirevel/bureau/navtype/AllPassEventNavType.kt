package kz.mirevel.bureau.navtype

import com.ramcosta.composedestinations.navargs.serializable.DefaultSerializableNavTypeSerializer

/**
 * One shared instance, passing the argument as a Java Serializable.
 */
val allPassEventNavType = AllPassEventNavType(DefaultSerializableNavTypeSerializer())
