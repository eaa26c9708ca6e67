package app.spotify.music.ui.navigation

import android.net.Uri

// Routes for the album and artist destinations that MyNavHost declares; each part is URL-encoded.
fun albumRoute(name: String, artist: String): String =
    "${Routes.Album.route}/${Uri.encode(name)}?artist=${Uri.encode(artist)}"

fun artistRoute(name: String, id: String): String =
    "${Routes.Artist.route}/${Uri.encode(name)}?id=${Uri.encode(id)}"
