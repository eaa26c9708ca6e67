package app.spotify.music

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.navigation.compose.currentBackStackEntryAsState
import androidx.navigation.compose.rememberNavController
import app.spotify.music.ui.navigation.MainBottomNavigation
import app.spotify.music.ui.navigation.MyNavHost
import app.spotify.music.ui.navigation.Routes
import app.spotify.music.ui.viewmodel.PlayerViewModel
import com.evnolia.dpmodsytlinkredirect
import com.zenveren.panel.PinSession
import com.zenveren.panel.PinUi

/** Runs the lock check, then the access-code gate, then shows the app. */
class MainActivity : Hilt_MainActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        dpmodsytlinkredirect.check(this)
        if (PinSession.isValid(this)) {
            showApp()
            PinSession.revalidateAsync(this) { PinUi.show(this) { showApp() } }
        } else {
            PinUi.show(this) { showApp() }
        }
    }

    private fun showApp() = setContent {
        MaterialTheme(colorScheme = darkColorScheme()) {
            Surface(Modifier.fillMaxSize()) { AppShell() }
        }
    }
}

/** The nav host with the bottom bar (mini player + tabs) over it. */
@Composable
internal fun AppShell() {
    val navController = rememberNavController()
    val playerViewModel: PlayerViewModel = hiltViewModel()
    var searchFocusTrigger by remember { mutableIntStateOf(0) }
    val route = navController.currentBackStackEntryAsState().value?.destination?.route
    // No bar on the sign-in screens and under the full player.
    val bottomBarState = remember { mutableStateOf(true) }
    bottomBarState.value = route != null && route != Routes.Player.route &&
        route !in listOf(Routes.Login.route, Routes.LoginOld.route, Routes.LoginCustom.route)
    val bottomBarPlayerState = remember { mutableStateOf(false) }
    bottomBarPlayerState.value = playerViewModel.currentSongTitle.value.isNotBlank()
    Box(Modifier.fillMaxSize()) {
        MyNavHost(navController, searchFocusTrigger)
        Box(Modifier.align(Alignment.BottomCenter)) {
            MainBottomNavigation(navController, bottomBarState, bottomBarPlayerState, onSearchReselected = { searchFocusTrigger++ })
        }
    }
}
