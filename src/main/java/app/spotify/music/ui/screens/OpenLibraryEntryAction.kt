/*
 * Wraps one library entry and a NavController as a no-argument click callback that passes both to
 * openLibraryEntry.
 */
package app.spotify.music.ui.screens

import androidx.navigation.NavController

import app.spotify.music.data.entity.LibraryEntry

// Click action that opens a library entry.
internal class OpenLibraryEntryAction(
    private val entry: LibraryEntry,
    private val navController: NavController
) : Function0<Unit> {

    override fun invoke() {
        openLibraryEntry(entry, navController)
    }
}
