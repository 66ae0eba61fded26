package com.galdafen.androidnotificationdsl

/**
 * Something that items of type [T] can be added to, so that `container += item` reads like a list.
 * Each implementation decides what adding means for the builder it wraps.
 */
public interface Container<T> {

    /**
     * Adds [item] to this container.
     */
    public operator fun plusAssign(item: T)
}
