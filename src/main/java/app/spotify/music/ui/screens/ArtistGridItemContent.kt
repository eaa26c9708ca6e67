/*
 * Renders one artist cell of a lazy grid as a centered column: a circular cover image, the
 * artist's name, and a fixed localized type label. The cell is clickable with no visual
 * indication, and a click runs NavigateToArtistAction for that artist. The caller passes a grid
 * index, which selects the artist from items; the scope parameter is not read.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.grid.LazyGridItemScope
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
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController

import app.spotify.music.R
import app.spotify.music.data.entity.ArtistsModel

import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage

internal class ArtistGridItemContent(
    private val items: List<ArtistsModel>,
    private val navController: NavController
) {
    @OptIn(ExperimentalGlideComposeApi::class)
    @Composable
    fun invoke(scope: LazyGridItemScope, index: Int) {
        // The index must lie in 0 until items.size, otherwise the list lookup throws.
        val item = items[index]
        // Remembered so the same interaction source is kept across recompositions of this cell.
        val interactionSource = remember { MutableInteractionSource() }

        Column(
            modifier = Modifier.clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = remember(navController, item) { NavigateToArtistAction(navController, item) }
            ),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Full width plus aspect ratio 1 makes the image a square as wide as the cell, which
            // CircleShape clips to a circle; Crop fills the square without distorting the cover.
            GlideImage(
                contentScale = ContentScale.Crop,
                model = item.coverUri,
                contentDescription = "",
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(1f)
                    .clip(CircleShape)
            )

            Spacer(modifier = Modifier.height(6.dp))

            // Long names are cut to a single line that ends in an ellipsis.
            Text(
                text = item.name,
                color = Color.White,
                fontSize = 13.sp,
                fontWeight = FontWeight.Bold,
                textAlign = TextAlign.Center,
                maxLines = 1,
                overflow = TextOverflow.Ellipsis
            )

            Text(
                text = stringResource(R.string.library_artist_type),
                color = Color.Gray,
                fontSize = 11.sp,
                fontWeight = FontWeight.Medium,
                textAlign = TextAlign.Center
            )
        }
    }
}
