/*
 * Adapts a per-item key function to an index by returning key(items[index]).
 */
package app.spotify.music.ui.screens

internal class LibraryGridKeyLookup(
    private val key: (Any?) -> Any,
    private val items: List<*>
) : (Int) -> Any {
    override fun invoke(index: Int): Any {
        return key(items[index])
    }
}
