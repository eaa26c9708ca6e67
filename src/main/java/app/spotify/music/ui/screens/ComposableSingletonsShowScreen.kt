/*
 * Holds composable lambdas as single static instances: a gray bold hint, a loader usable as a
 * lazy-list item, and a 130 dp trailing spacer.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp

import app.spotify.music.ui.components.Loader

object ComposableSingletonsShowScreen {
  /**
   * This hint is a fixed literal, not a string resource, so it stays in English whatever the
   * device language.
   */
  @JvmField
  val episodeFilterHint: @Composable (() -> Unit) = {
        Text("Search in episodes", color = Color.Gray, fontWeight = FontWeight.Bold)
      }

  @JvmField
  val loadingItem: @Composable (LazyItemScope.() -> Unit) = {
    Loader()
  }

  @JvmField
  val bottomSpacerItem: @Composable (LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(130.dp))
  }
}
