/*
 * Draws one track row of an indexed lazy list and remembers a play callback for it. The change
 * bits for the item scope and the index are computed the same way as in the album row. The body is
 * skipped when allowed. Otherwise the row takes its track from items, while the remembered
 * callback calls playTrackAt with the tracks list, view model, context and index. The callback is
 * rebuilt when any of those captured values changes.
 */
package app.spotify.music.ui.screens

import android.content.Context
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composer
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.sourceInformationMarkerEnd
import androidx.compose.runtime.sourceInformationMarkerStart
import app.spotify.music.data.entity.ArtistTrackUi
import app.spotify.music.ui.viewmodel.ArtistViewModel

internal class ArtistOverviewTrackItem(
    private val items: List<ArtistTrackUi>,
    private val artistViewModel: ArtistViewModel,
    private val tracks: List<ArtistTrackUi>,
    private val context: Context,
) : Function4<LazyItemScope, Int, Composer, Int, Unit> {
    override fun invoke(
        lazyItem: LazyItemScope,
        index: Int,
        composer: Composer,
        changed: Int,
    ) {
        sourceInformation(composer, "CN(it)214@10668L26:LazyDsl.kt#428nma")
        var dirty = changed
        // With 0x6 clear, the composer decides whether lazyItem changed, giving 0x4 or 0x2; 0x30
        // clear does the same for index with 0x20 or 0x10.
        if (changed and 0x6 == 0) {
            dirty = dirty or if (composer.changed(lazyItem)) 0x4 else 0x2
        }
        if (changed and 0x30 == 0) {
            dirty = dirty or if (composer.changed(index)) 0x20 else 0x10
        }
        // The body runs unless skipping is on and the 0x93 bits equal 0x92; for example, dirty
        // 0x12 still recomposes.
        if (dirty and 0x93 != 0x92 || !composer.skipping) {
            if (isTraceInProgress()) {
                traceEventStart(
                    2039820996,
                    dirty,
                    -1,
                    "androidx.compose.foundation.lazy.itemsIndexed.<anonymous> (LazyDsl.kt:214)"
                )
            }
            val item = items[index]
            composer.startReplaceGroup(-2065816585)
            sourceInformation(composer, "CN(index,item)*324@15038L22,324@14992L68:ArtistScreen.kt#loxxz0")
            sourceInformationMarkerStart(composer, 764646174, "CC(remember):ArtistScreen.kt#9igjgp")
            // Recreate the remembered play callback when any captured value or the index changes
            val invalid = composer.changedInstance(tracks) or composer.changedInstance(artistViewModel) or
                composer.changedInstance(context) or
                ((dirty and 0x70) xor 0x30 > 32 && composer.changed(index) || dirty and 0x30 == 32)
            var onPlay = composer.rememberedValue()
            // A first composition finds Composer.Empty, so the lambda is always created at least
            // once.
            if (invalid || onPlay === Composer.Empty) {
                onPlay = { playTrackAt(tracks, artistViewModel, context, index) }
                composer.updateRememberedValue(onPlay)
            }
            sourceInformationMarkerEnd(composer)
            @Suppress("UNCHECKED_CAST")
            PopularTrackRow(
                track = item,
                index = index,
                artistViewModel = artistViewModel,
                onPlay = onPlay as () -> Unit,
                composer,
                dirty and 0x70
            )
            // This must match the startReplaceGroup above.
            composer.endReplaceGroup()
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    }
}
