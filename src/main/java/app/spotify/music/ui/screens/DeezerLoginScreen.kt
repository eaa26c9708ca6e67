package app.spotify.music.ui.screens

import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.preferences.setDeezerArl
import app.spotify.music.data.preferences.setDeezerEnabled
import app.spotify.music.signin.SignInPages

/**
 * The Deezer web sign-in: stores the arl cookie that DeezerSource streams with and turns Deezer on,
 * then goes to [next] (popping back to an earlier copy of it), or back when [next] is empty.
 */
@Composable
fun DeezerLoginScreen(navController: NavController, next: String) {
    val context = LocalContext.current
    WebSignIn(SignInPages.deezer, "arl", stringResource(R.string.deezer_sign_in), {
        setDeezerArl(context, it)
        setDeezerEnabled(context, true)
    }, {
        if (next.isEmpty()) navController.popBackStack()
        else navController.navigate(next) { popUpTo(next) { inclusive = true } }
    })
}
