package app.spotify.music.ui.screens

// Maps a grid index to the key of the item at that position.
internal class LibraryGridKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<*>) : Function1<Any?, Any> {

    override fun invoke(p1: Any?): Any {
        // The index arrives boxed, so any argument that is not a Number throws ClassCastException.
        return invoke((p1 as Number).toInt())
    }

    fun invoke(i: Int): Any {
        // An index outside items throws, and the key lambda must not return null.
        return key(items[i])
    }
}
