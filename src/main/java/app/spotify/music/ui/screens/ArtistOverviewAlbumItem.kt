/*
 * Draws one album row of an indexed lazy list and remembers that row's click handler. Each call
 * first works out whether the item scope and the index changed. It skips the body when the
 * composer allows. Otherwise it builds a ReleaseRow whose click navigates to the album's route.
 * The remembered callback is rebuilt only when the navigator, the album or the display name
 * differs from the last composition.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import androidx.navigation.NavController
import app.spotify.music.data.entity.AlbumsModel
import app.spotify.music.ui.navigation.albumRoute

internal class ArtistOverviewAlbumItem(
    private val items: List<AlbumsModel>,
    private val navController: NavController,
    private val displayName: String,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        lazyItem: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        // When the caller gave no change bits for lazyItem (0x6 clear), the composer is asked, and
        // dirty records 0x4 for changed or 0x2 for unchanged; the 0x30 bits do the same for index.
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(lazyItem)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // The body runs unless the composer is skipping and the 0x93 bits equal 0x92 exactly; with
        // changed = 0 and both arguments unchanged, dirty is 0x12, which is not 0x92, so the row
        // still recomposes.
        if (dirty and 0x93 != 0x92 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val album = items[index]
            composer.startReplaceGroup(-905582854)
            sourceInformation(composer, "CN(album)*332@15455L133,332@15437L151:ArtistScreen.kt#loxxz0")
            sourceInformationMarkerStart(composer, -860495785, "CC(remember):ArtistScreen.kt#9igjgp")
            // Recreate the remembered click callback when any captured value changes
            val invalid = composer.changedInstance(navController) or composer.changedInstance(album) or
                // Because `or` evaluates both sides, every changed call runs each time, so each
                // value is compared and stored rather than stopping at the first difference.
                composer.changed(displayName)
            var onClick = composer.rememberedValue()
            // On the first composition the slot holds Composer.Empty, so the lambda is built even
            // when nothing is marked changed.
            if (invalid || onClick === Composer.Empty) {
                // The route uses displayName when album.artists is empty or only whitespace; for
                // example, artists "  " navigates with the screen's displayName instead.
                onClick = {
                    navController.navigate(
                        albumRoute(
                            album.name,
                            album.artists.ifBlank { displayName },
                        )
                    )
                }
                composer.updateRememberedValue(onClick)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            ReleaseRow(
                album = album,
                onClick = onClick as () -> Unit,
                composer,
                0
            )
            // This closes the replace group opened above; the start and end calls must pair on
            // every path that enters the body.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
