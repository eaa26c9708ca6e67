package app.spotify.music.ui.screens

// Default per-item content type of the library list's artists: null for every item.
internal object ArtistListDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument; the Nothing? return type allows only null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
