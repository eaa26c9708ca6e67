/*
 * Sort choices for a playlist, each with its display label.
 */
package app.spotify.music.ui.screens

enum class PlaylistSortOption(val label: String) {
    DATE("Date added"),
    TITLE("Title"),
    ARTIST("Artist"),
    ALBUM("Album")
}
