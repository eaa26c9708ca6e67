/*
 * Produces the lazy-list key for a track index by passing the index and the looked-up item to the
 * supplied key function; an out-of-range index throws first.
 */
package app.spotify.music.ui.screens

import app.spotify.music.data.entity.ArtistTrackUi

internal class ArtistOverviewTrackKey(
    private val key: (index: Int, item: Any) -> Any,
    private val items: List<ArtistTrackUi>,
) : Function1<Int, Any> {
    override fun invoke(index: Int): Any {
        val item = items[index]
        return key.invoke(index, item)
    }
}
