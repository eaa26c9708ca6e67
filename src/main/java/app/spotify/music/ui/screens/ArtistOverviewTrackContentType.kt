/*
 * Gives each track index a null content type; the item lookup makes an out-of-range index throw.
 */
package app.spotify.music.ui.screens

import app.spotify.music.data.entity.ArtistTrackUi

internal class ArtistOverviewTrackContentType(
    private val items: List<ArtistTrackUi>,
) : Function1<Int, Any?> {
    override fun invoke(index: Int): Any? {
        items[index]
        return null
    }
}
