/*
 * Click handler that opens a library entry by passing it and the nav controller to
 * openLibraryEntry.
 */
package app.spotify.music.ui.screens

import androidx.navigation.NavController

import app.spotify.music.data.entity.LibraryEntry

internal class LibraryEntryClickAction(
    private val entry: LibraryEntry,
    private val navController: NavController
) : () -> Unit {
    override fun invoke() {
        openLibraryEntry(entry, navController)
    }
}
