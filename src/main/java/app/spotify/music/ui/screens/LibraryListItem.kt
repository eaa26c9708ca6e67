/*
 * Renders a single row of the library list for one LibraryEntry, with a 55dp square tile on the
 * left and a column of name and subtitle text to its right. The tile is chosen by checking the
 * entry's spotifyId and coverUri in a fixed order: a gradient download tile, then a gradient heart
 * tile, otherwise a Glide-loaded cover image. Tapping anywhere on the row runs an
 * OpenLibraryEntryAction built from the entry and the NavController. The entry's isLocal flag adds
 * a small phone icon before the subtitle, and isPlaylist changes the corner radius of the loaded
 * cover.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import app.spotify.music.R
import app.spotify.music.data.entity.LibraryEntry
import app.spotify.music.ui.theme.appPalette
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder

// Một dòng trong danh sách thư viện: ảnh bìa 55dp, tên và phụ đề
@OptIn(ExperimentalGlideComposeApi::class)
@Composable
fun LibraryListItem(
    item: LibraryEntry,
    navController: NavController
) {
    // Held across recompositions and passed to clickable with a null indication, so a tap on the
    // row shows no ripple or other press feedback.
    val interactionSource = remember { MutableInteractionSource() }
    // Keyed on both item and navController, so the click action is rebuilt only when one of them
    // changes, and the same handler object is reused on every other recomposition.
    val onClick = remember(item, navController) {
        // openLibraryEntry maps each entry, including the special "downloaded-offline" and
        // "liked-songs" entries, to the route of its destination in the nav graph.
        OpenLibraryEntryAction(item, navController)
    }

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 20.dp, vertical = 6.dp)
            .clickable(interactionSource = interactionSource, indication = null, onClick = onClick),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        // The order of checks matters: "downloaded-offline" always gets the download tile whatever
        // its coverUri, while "liked-songs" gets the heart tile only when coverUri is blank; a
        // liked-songs entry with a non-blank coverUri falls through to the GlideImage branch and
        // shows that image instead.
        if (item.spotifyId == "downloaded-offline") {
            // Thẻ "Đã tải xuống": nền gradient kèm biểu tượng tải về
            Box(
                modifier = Modifier
                    .size(55.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF006450),
                                Color(0xFF00382B)
                            )
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                // Drawn from a drawable resource rather than a vector icon, with a localized
                // content description so screen readers announce the tile.
                Icon(
                    painter = painterResource(R.drawable.ic_download),
                    contentDescription = stringResource(R.string.library_downloaded),
                    modifier = Modifier.size(24.dp),
                    tint = appPalette
                )
            }
        } else if (item.spotifyId == "liked-songs" && item.coverUri.isBlank()) {
            // Thẻ "Bài hát đã thích" khi chưa có ảnh bìa
            Box(
                modifier = Modifier
                    .size(55.dp)
                    .clip(RoundedCornerShape(6.dp))
                    .background(
                        Brush.linearGradient(
                            listOf(
                                Color(0xFF450AF5),
                                Color(0xFF8E8E93)
                            )
                        )
                    ),
                contentAlignment = Alignment.Center
            ) {
                Icon(
                    imageVector = Icons.Default.Favorite,
                    contentDescription = stringResource(R.string.library_liked_songs),
                    modifier = Modifier.size(24.dp),
                    tint = Color.White
                )
            }
        } else {
            // Every entry that is not handled by the two special tiles lands here, including any
            // entry with a blank coverUri; the placeholder drawable is shown while the image loads
            // and again if the load fails. Playlists are clipped with 6dp corners, matching the
            // special tiles, and all other entries with 4dp corners.
            GlideImage(
                model = item.coverUri,
                contentDescription = "",
                modifier = Modifier
                    .size(55.dp)
                    .clip(RoundedCornerShape(if (item.isPlaylist) 6.dp else 4.dp)),
                contentScale = ContentScale.Crop,
                loading = placeholder(R.drawable.placeholder),
                failure = placeholder(R.drawable.placeholder)
            )
        }

        // The 12dp start padding is the only gap between the 55dp tile and the text, because the
        // row itself uses Arrangement.Start with no spacing.
        Column(
            modifier = Modifier.padding(start = 12.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            // Limited to one line with an ellipsis, so a long name is cut off instead of wrapping
            // and making the row taller.
            Text(
                text = item.name,
                color = Color.White,
                fontSize = 15.sp,
                fontWeight = FontWeight.Bold,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1
            )
            
            Row(verticalAlignment = Alignment.CenterVertically) {
                // Because padding is applied after size, the 3dp end padding sits inside the 14dp
                // box, leaving the icon 11dp wide with a 3dp gap before the subtitle.
                if (item.isLocal) {
                    // Đánh dấu mục là tệp cục bộ
                    Icon(
                        imageVector = Icons.Default.PhoneAndroid,
                        contentDescription = stringResource(R.string.library_local_files),
                        modifier = Modifier
                            .size(14.dp)
                            .padding(end = 3.dp),
                        tint = appPalette
                    )
                }
                // Also limited to one line with an ellipsis; when isLocal is false it starts flush
                // with the name above it.
                Text(
                    text = item.subtitle,
                    color = Color.Gray,
                    fontSize = 12.sp,
                    fontWeight = FontWeight.Medium,
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 1
                )
            }
        }
    }
}
