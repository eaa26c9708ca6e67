package app.spotify.music.ui.screens

import android.webkit.CookieManager
import android.webkit.WebView
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.api.SpotifySession
import app.spotify.music.signin.SignInPage
import app.spotify.music.signin.SignInPages
import app.spotify.music.ui.navigation.Routes
import java.util.concurrent.atomic.AtomicBoolean
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/** Goes Home with every login route popped, so Back leaves the app instead of returning here. */
private fun NavController.goHome() = navigate(Routes.Home.route) {
    popUpTo(Routes.Login.route) { inclusive = true }
}

@Composable
fun SpotifyLoginScreen(navController: NavController) {
    val context = LocalContext.current
    WebSignIn(SignInPages.spotify, "sp_dc", stringResource(R.string.login_title), { SpotifySession.setSpDc(context, it) }, navController::goHome) {
        TextButton(onClick = { navController.navigate(Routes.LoginOld.route) }) { Text(stringResource(R.string.login_old)) }
        TextButton(onClick = { navController.navigate(Routes.LoginCustom.route) }) { Text(stringResource(R.string.login_custom)) }
    }
}

/** The older sign-in: the same page without the other ways in. */
@Composable
fun SpotifyLoginScreenOld(navController: NavController) {
    val context = LocalContext.current
    WebSignIn(SignInPages.spotify, "sp_dc", stringResource(R.string.login_old), { SpotifySession.setSpDc(context, it) }, navController::goHome)
}

/** Takes a pasted session cookie value; a blank one is refused. */
@Composable
fun SpotifyLoginScreenCustom(navController: NavController) {
    val context = LocalContext.current
    val scope = rememberCoroutineScope()
    var cookie by remember { mutableStateOf("") }
    var status by remember { mutableStateOf("") }
    val success = stringResource(R.string.login_success)
    val blank = stringResource(R.string.login_custom_blank)
    Column(Modifier.fillMaxSize().padding(24.dp)) {
        Text(stringResource(R.string.login_custom), style = MaterialTheme.typography.headlineSmall)
        OutlinedTextField(cookie, { cookie = it }, Modifier.fillMaxWidth(), label = { Text("sp_dc") }, singleLine = true)
        Button(onClick = {
            if (cookie.isBlank()) status = blank
            else scope.launch {
                SpotifySession.setSpDc(context, cookie)
                finishLoginSuccess({ status = it }, success, navController::goHome)
            }
        }) { Text(stringResource(R.string.login_custom_save)) }
        Text(status)
    }
}

/**
 * A web sign-in: shows [page] in a WebView driven by [LoginWebViewClient]. Its first finished page is
 * the form; after each later one the [cookieName] cookie is read (a few tries, as it may be written a
 * little later). Found, it is handed to [store] and the sign-in finishes; else the failure is shown
 * and the user may try again on the page.
 */
@Composable
internal fun WebSignIn(
    page: SignInPage,
    cookieName: String,
    title: String,
    store: (String) -> Unit,
    onSuccess: () -> Unit,
    extra: @Composable () -> Unit = {},
) {
    val webPageLoaded = remember { AtomicBoolean(false) }
    var status by remember { mutableStateOf("") }
    var isError by remember { mutableStateOf(false) }
    val success = stringResource(R.string.login_success)
    val failed = stringResource(R.string.login_failed)
    LaunchedEffect(Unit) {
        var pages = 0
        while (true) {
            delay(250)
            if (!webPageLoaded.getAndSet(false) || pages++ == 0) continue
            var lastError: Throwable? = null
            var cookie: String? = null
            for (attempt in 1..3) {
                cookie = try {
                    CookieManager.getInstance().getCookie(page.baseUrl).orEmpty().split(";")
                        .map { it.trim() }.firstOrNull { it.startsWith("$cookieName=") }
                        ?.substringAfter("=")?.takeIf { it.isNotBlank() }
                        ?: throw IllegalStateException("no $cookieName cookie")
                } catch (e: Exception) {
                    lastError = e
                    null
                }
                if (cookie != null) break
                delay(500)
            }
            if (cookie == null) {
                reportLoginFailure({ isError = it }, failed, lastError) { status = it }
                continue
            }
            isError = false
            store(cookie)
            finishLoginSuccess({ status = it }, success, onSuccess)
            break
        }
    }
    Column(Modifier.fillMaxSize()) {
        Text(title, Modifier.padding(16.dp), style = MaterialTheme.typography.headlineSmall)
        if (status.isNotEmpty()) {
            Text(status, Modifier.padding(horizontal = 16.dp),
                color = if (isError) MaterialTheme.colorScheme.error else MaterialTheme.colorScheme.primary)
        }
        Row { extra() }
        AndroidView(factory = {
            WebView(it).apply {
                settings.javaScriptEnabled = true
                CookieManager.getInstance().setAcceptCookie(true)
                webViewClient = LoginWebViewClient(webPageLoaded)
                loadDataWithBaseURL(page.baseUrl, page.html, "text/html", "utf-8", null)
            }
        }, Modifier.fillMaxWidth().weight(1f))
    }
}
