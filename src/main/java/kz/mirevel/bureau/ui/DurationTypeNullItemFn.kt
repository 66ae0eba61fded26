package kz.mirevel.bureau.ui

// Default content type: no item has one.
internal object DurationTypeNullItemFn : (Any?) -> Nothing? {
    /**
     * Null is the same content type that items declared without one get.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
