package app.spotify.music.ui.screens

// Maps a list index to the key of the item at that position.
internal class LibraryListKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<*>) : Function1<Any?, Any> {

    override fun invoke(index: Any?): Any {
        // A non-Number argument throws ClassCastException before any lookup.
        return invoke((index as Number).toInt())
    }

    fun invoke(i: Int): Any {
        // An out-of-range index throws, and the key must be non-null.
        return key(items[i])
    }
}
