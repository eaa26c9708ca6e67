/*
 * Shows an intro page for the Deezer sign-in, with a title, an explanation, a sign-in button and a
 * back button; the back button pops this screen off the stack.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.ui.navigation.Routes

/** Explains the Deezer sign-in, then opens it; once signed in the user lands back in Settings. */
@Composable
fun DeezerIntroScreen(navController: NavController) {
    Column(Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        Text(stringResource(R.string.deezer_title), style = MaterialTheme.typography.headlineSmall)
        Text(stringResource(R.string.deezer_intro_text))
        // The route is the login route plus "?next=" and the Settings route, so the login screen
        // receives Settings as the place to go after the arl cookie is stored.
        Button(onClick = { navController.navigate(Routes.DeezerLogin.route + "?next=" + Routes.Settings.route) }) {
            Text(stringResource(R.string.deezer_sign_in))
        }
        TextButton(onClick = { navController.popBackStack() }) { Text(stringResource(R.string.action_back)) }
    }
}
