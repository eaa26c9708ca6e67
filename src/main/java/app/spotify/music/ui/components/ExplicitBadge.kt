/*
 * Draws a small fixed-size badge: a rounded light-grey square with a bold black label centred in
 * it, where the label text comes from a string resource.
 */
package app.spotify.music.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.spotify.music.R

/** The small "E" mark in front of explicit titles. */
@Composable
fun ExplicitBadge() {
    // Clip is applied before background so the grey fill takes the 2dp rounded shape; if
    // background came first, it would paint square corners under the clip.
    Box(
        modifier = Modifier
            .size(16.dp)
            .clip(RoundedCornerShape(2.dp))
            .background(Color.LightGray),
        contentAlignment = Alignment.Center
    ) {
        // The label is read from resources, so its wording can change per locale while the box
        // stays a 16dp square with 10sp bold text.
        Text(stringResource(R.string.explicit_badge), color = Color.Black, fontSize = 10.sp, fontWeight = FontWeight.Bold)
    }
}
