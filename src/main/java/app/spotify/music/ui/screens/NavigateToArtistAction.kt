/*
 * Click handler that navigates to the route that artistRoute builds from the artist's name and id.
 */
package app.spotify.music.ui.screens

import androidx.navigation.NavController

import app.spotify.music.data.entity.ArtistsModel
import app.spotify.music.ui.navigation.artistRoute

internal class NavigateToArtistAction(
    private val navController: NavController,
    private val artist: ArtistsModel
) : () -> Unit {
    override fun invoke() {
        navController.navigate(artistRoute(artist.name, artist.id))
    }
}
