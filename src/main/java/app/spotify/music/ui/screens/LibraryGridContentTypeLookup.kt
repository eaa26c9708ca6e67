package app.spotify.music.ui.screens

/**
 * Turns a per-item content type function into an index-based one; null results are returned as
 * they are.
 */
internal class LibraryGridContentTypeLookup(
    private val contentType: (item: Any) -> Any?,
    private val items: List<Any>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        return contentType(items[index])
    }
}
