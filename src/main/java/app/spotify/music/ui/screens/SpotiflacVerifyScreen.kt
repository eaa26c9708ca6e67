package app.spotify.music.ui.screens

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.navigation.NavController
import app.spotify.music.R
import com.metrolist.spotify.SpotiFlac
import kotlinx.coroutines.launch

/** Lists the SpotiFLAC provider statuses with a refresh, then goes on to [next] (or back when empty). */
@Composable
fun SpotiflacVerifyScreen(navController: NavController, next: String) {
    val scope = rememberCoroutineScope()
    val isRefreshingStatuses = remember { mutableStateOf(false) }
    val providerStatuses = remember { mutableStateOf(SpotiFlac.getProviderStatuses()) }
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        Text(stringResource(R.string.spotiflac_title), style = MaterialTheme.typography.headlineSmall)
        providerStatuses.value.forEach { s ->
            Text("${s.name}: ${stringResource(if (s.isUp) R.string.spotiflac_up else R.string.spotiflac_down)} (${s.message})",
                Modifier.padding(vertical = 4.dp))
        }
        Row {
            OutlinedButton(onClick = { scope.launch { refreshProviderStatuses(isRefreshingStatuses, providerStatuses) } },
                enabled = !isRefreshingStatuses.value) {
                Text(stringResource(if (isRefreshingStatuses.value) R.string.spotiflac_refreshing else R.string.spotiflac_refresh))
            }
            Button(onClick = { if (next.isEmpty()) navController.popBackStack() else navController.navigate(next) },
                Modifier.padding(start = 8.dp)) { Text(stringResource(R.string.spotiflac_continue)) }
        }
    }
}
