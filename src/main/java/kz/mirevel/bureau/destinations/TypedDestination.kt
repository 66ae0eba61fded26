package kz.mirevel.bureau.destinations

import com.ramcosta.composedestinations.spec.DestinationSpec

/**
 * A [DestinationSpec] which stores/handles its arguments in a typesafe way.
 */
public interface TypedDestination<T : Any> : DestinationSpec<T>
