package app.spotify.music.ui.screens

/**
 * Looks up the item at index to build the key; an out-of-range index throws.
 */
class IndexedItemKey(
    private val key: (Int, Any?) -> Any,
    private val items: List<Any?>,
) : (Int) -> Any {
    /**
     * Passes the index and its item to key; index must be within items.
     */
    override fun invoke(index: Int): Any = key(
        index,
        items[index],
    )
}
