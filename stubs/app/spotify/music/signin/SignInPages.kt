// Stands in for the web sign-in pages of the music service and of Deezer, which can't be had here.
// Each is a plain local page shown under a domain of its own (WebView.loadDataWithBaseURL), so the cookie
// its form sets is stored by CookieManager for that domain; the form then reloads the page. A blank
// password gives no cookie, as a refused sign-in would.
package app.spotify.music.signin

class SignInPage(val baseUrl: String, val html: String)

object SignInPages {
    val spotify = page("https://music-signin.invalid/", "Music service", "sp_dc")
    val deezer = page("https://deezer-signin.invalid/", "Deezer", "arl")

    private fun page(baseUrl: String, title: String, cookie: String) = SignInPage(
        baseUrl,
        """<html><body><h3>$title sign-in (stand-in)</h3>
<input id="u" placeholder="Email"><br><input id="p" type="password" placeholder="Password"><br>
<button onclick="if(p.value)document.cookie='$cookie='+btoa(u.value+':'+Date.now())+'; path=/';location.reload()">Log in</button>
</body></html>"""
    )
}
