/*
 * WebView client for a login page that sets the shared loaded flag whenever a page finishes and
 * keeps every link navigation inside the same WebView.
 */
package app.spotify.music.ui.screens

import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import android.webkit.WebViewClient
import java.util.concurrent.atomic.AtomicBoolean
import timber.log.Timber

internal class LoginWebViewClient(
    private val webPageLoaded: AtomicBoolean
) : WebViewClient() {
    override fun onPageFinished(view: WebView?, url: String?) {
        Timber.d("✅ WebView finished: $url")
        webPageLoaded.set(true)
        Handler(Looper.getMainLooper()).postDelayed({
            Timber.d("🎯 Page ready for injection")
        }, 1500)
    }

    override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
        url?.let { Timber.d("🔗 Navigation: $it") }
        url?.let { view?.loadUrl(it) }
        // Returning true stops the WebView from handling the URL itself, since it was already
        // loaded above.
        return true
    }
}
