package app.spotify.music.ui.screens

/**
 * Returning null for every index puts all items in one content type for slot reuse.
 */
class DefaultIndexedItemContentType(
    private val items: List<Any?>,
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Still checks the index; items carry no content type.
        items[index]
        return null
    }
}
