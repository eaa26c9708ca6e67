package app.spotify.music.ui.screens

// Default per-item lambda of the grid's items() call; yields no value for any item.
internal object LibraryGridDefaultContentType : (Any?) -> Nothing? {
    /**
     * Returns null for every item, including a null item; the Nothing? return type allows only null.
     */
    override fun invoke(item: Any?): Nothing? = null
}
