package app.spotify.music.ui.screens

// Maps a list index to the content type of the item at that position.
internal class ArtistListContentTypeLookup(
    private val contentType: (Any?) -> Any?,
    private val items: List<*>) : Function1<Any?, Any?> {

    override fun invoke(index: Any?): Any? {
        // A non-Number argument throws ClassCastException before any lookup.
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any? {
        // The result may be null, and an out-of-range index throws.
        return contentType(items[i])
    }
}
