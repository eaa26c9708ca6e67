/*
 * Produces the lazy-list key for an album index by passing the index and the looked-up item to the
 * supplied key function; a bad index throws first.
 */
package app.spotify.music.ui.screens

import app.spotify.music.data.entity.AlbumsModel

internal class ArtistOverviewAlbumKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<AlbumsModel>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(index, item)
    }
}
