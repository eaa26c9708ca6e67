/*
 * Renders one list row for the artist at a given index: the item is cast to ArtistsModel, its
 * cover is loaded through Glide into a circular thumbnail, and its name sits above a fixed
 * subtitle. Tapping the row navigates to the route that artistRoute builds from the artist's name
 * and id.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import app.spotify.music.R
import app.spotify.music.data.entity.ArtistsModel
import app.spotify.music.ui.navigation.artistRoute

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

// Row for one artist in the library list; tapping it opens the artist page.
internal class ArtistListItemContent(
    private val items: List<*>,
    private val navController: NavController) {

    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    fun invoke(scope: LazyItemScope, i: Int) {
        // The index must be within items, and the element must be an ArtistsModel, or this cast
        // throws.
        val item = items[i] as ArtistsModel
        // Remembered so the same interaction source is kept across recompositions; with indication
        // set to null below, a tap shows no ripple.
        val interactionSource = remember { MutableInteractionSource() }
        // Keyed on navController and item, so a new lambda is created only when one of them
        // changes. Otherwise the same click handler is reused.
        val onClick = remember(navController, item) {
            { navController.navigate(artistRoute(item.name, item.id)) }
        }

        // Padding comes before clickable in the chain, so the 20dp by 6dp margin around the row is
        // not part of the tappable area.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 20.dp, vertical = 6.dp)
                .clickable(interactionSource = interactionSource, indication = null, onClick = onClick)
        ) {
            // Crop fills the 55dp square before the circle clip, so covers that are not square are
            // trimmed rather than letterboxed.
            GlideImage(
                model = item.coverUri,
                contentDescription = "",
                modifier = Modifier.size(55.dp).clip(CircleShape),
                contentScale = ContentScale.Crop
            )

            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
                modifier = Modifier.padding(start = 12.dp)
            ) {
                // Long names are cut to one line ending in an ellipsis, which keeps every row the
                // same height.
                Text(
                    text = item.name,
                    color = Color.White,
                    fontSize = 15.sp,
                    fontWeight = FontWeight.Bold,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
                // Every row shows the same localized type label, whatever the artist.
                Text(
                    text = stringResource(R.string.library_artist_type),
                    color = Color.Gray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium
                )
            }
        }
    }
}
