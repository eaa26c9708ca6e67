/*
 * One search result row, holding exactly one song, album or artist.
 */
package app.spotify.music.ui.screens

import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.data.entity.ArtistsModel
import app.spotify.music.data.entity.SongsModel

/**
 * Sealed, so a when over it covers all three cases.
 */
sealed class SearchRow {
    data class Song(val song: SongsModel) : SearchRow()
    data class Album(val album: AlbumsModel) : SearchRow()
    data class Artist(val artist: ArtistsModel) : SearchRow()
}
