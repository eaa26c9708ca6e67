package app.spotify.music.ui.screens

internal class IndexedItemKey(
    val key: (Int, Any?) -> Any,
    val items: List<Any?>
) : (Int) -> Any {
    /**
     * Passes the index and its item to key; p1 must be within items.
     */
    override fun invoke(p1: Int): Any {
        return key(p1, items[p1])
    }
}
