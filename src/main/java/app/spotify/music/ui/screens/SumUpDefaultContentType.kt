package app.spotify.music.ui.screens

// Default per-item lambda for the second summary list: yields null for every item.
internal object SumUpDefaultContentType : Function1<Any?, Nothing?> {
    /**
     * Ignores its argument; the Nothing? return type allows only null.
     */
    override fun invoke(p1: Any?): Nothing? = null
}
