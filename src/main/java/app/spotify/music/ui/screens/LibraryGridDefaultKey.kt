package app.spotify.music.ui.screens

// Default per-item lambda of the grid's items() call; yields no value for any item.
internal object LibraryGridDefaultKey : (Any?) -> Any? {
    /**
     * Returns null for every item, including a null item.
     */
    override fun invoke(item: Any?): Any? = null
}
