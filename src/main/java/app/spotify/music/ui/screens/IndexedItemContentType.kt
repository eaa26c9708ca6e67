package app.spotify.music.ui.screens

internal class IndexedItemContentType(
    val items: List<Any?>
) : (Int) -> Any? {
    /**
     * Always returns null, so all items share one content type.
     */
    override fun invoke(p1: Int): Any? {
        items[p1]
        return null
    }
}
