/*
 * Holds composable lambdas as single static instances, so callers pass the same object on each
 * composition instead of building a new one. The four LazyItemScope lambdas suit lazy-list items:
 * the top bar, two section headers and a trailing spacer. The hint lambda takes no receiver.
 */
package app.spotify.music.ui.screens

import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import app.spotify.music.R

object ComposableSingletonsSearchScreen {
  @JvmField
  val topBarItem: @Composable (LazyItemScope.() -> Unit) = {
    SearchTopBar()
  }

  /**
   * The text comes from string resources, so it follows the device language, shown bold and
   * centered.
   */
  @JvmField
  val searchHint: @Composable (() -> Unit) = {
        Text(
          stringResource(R.string.search_hint),
          fontWeight = FontWeight.Bold,
          textAlign = TextAlign.Center,
        )
      }

  @JvmField
  val episodesHeaderItem: @Composable (LazyItemScope.() -> Unit) = {
    SearchSectionHeader(
            stringResource(R.string.search_episodes)
    )
  }

  @JvmField
  val podcastsHeaderItem: @Composable (LazyItemScope.() -> Unit) = {
    SearchSectionHeader(
            stringResource(R.string.search_podcasts)
    )
  }

  /**
   * Adds 160 dp of empty space after the last list item.
   */
  @JvmField
  val bottomSpacerItem: @Composable (LazyItemScope.() -> Unit) = {
    Spacer(Modifier.height(160.dp))
  }
}
