/*
 * Defines the fixed set of navigation destinations as singleton objects, each carrying the route
 * string used to navigate to it. Only Home, Search and Library supply an icon and a label; every
 * other destination keeps the zero defaults.
 */
package app.spotify.music.ui.navigation

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import app.spotify.music.R

/**
 * A value of 0 marks a destination with no icon or label resource, since Android never assigns 0
 * as a resource id.
 */
sealed class Routes(
    @DrawableRes val icon: Int = 0,
    @StringRes val labelRes: Int = 0,
    val route: String
) {
    object Home : Routes(R.drawable.ic_home_filled, R.string.nav_home, "home")

    object Search : Routes(R.drawable.ic_search_big, R.string.nav_search, "search")

    object Library : Routes(R.drawable.ic_library_big, R.string.nav_library, "library")

    /**
     * Each route string needs to be distinct for navigation to tell the destinations apart.
     */
    object Login : Routes(route = "login")

    object LoginOld : Routes(route = "login_old")

    object LoginCustom : Routes(route = "login_custom")

    object Playlist : Routes(route = "playlist")

    object Album : Routes(route = "album")

    object Artist : Routes(route = "artist")

    object Show : Routes(route = "show")

    object Category : Routes(route = "category")

    object Liked : Routes(route = "liked")

    object ArtistReleases : Routes(route = "artistreleases")

    object Downloads : Routes(route = "downloads")

    object LocalFiles : Routes(route = "localfiles")

    object Queue : Routes(route = "queue")

    object History : Routes(route = "history")

    object Player : Routes(route = "player")

    object Settings : Routes(route = "settings")

    object DeezerLogin : Routes(route = "deezerlogin")

    object DeezerIntro : Routes(route = "deezerintro")

    object SpotiflacVerify : Routes(route = "spotiflacverify")
}
