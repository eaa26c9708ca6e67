package app.spotify.music.ui.screens

/**
 * Turns a per-item content type function into an index-based one; null results are returned as
 * they are. Maps a grid index to the content type of the item at that position.
 */
internal class LibraryGridContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // The content type may be null, and an index outside items throws.
        return contentType(items[index])
    }
}
