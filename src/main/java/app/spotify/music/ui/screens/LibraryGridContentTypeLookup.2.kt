package app.spotify.music.ui.screens

// Maps a grid index to the content type of the item at that position.
internal class LibraryGridContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>) : Function1<Any?, Any?> {

    override fun invoke(p1: Any?): Any? {
        // A boxed index is unwrapped here, and a non-Number argument throws.
        return invoke((p1 as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        // The content type may be null, and an index outside items throws.
        return contentType(items[i])
    }
}
