package app.spotify.music.ui.screens

internal class IndexedItemContentType(
    val items: List<Any?>
) : (Int) -> Any? {
    override fun invoke(index: Int): Any? {
        // Indexing throws for an out-of-range index; otherwise every call returns null.
        items[index]
        return null
    }
}
