package app.spotify.music.ui.theme

import androidx.compose.ui.graphics.Color

// The JVM names keep the property getters apart from each other and from the get functions.

/** The dark background behind every screen. */
@get:JvmName("appBackgroundValue")
val AppBackground = Color(0xFF121212)
@get:JvmName("appBackgroundColor")
val appBackground = AppBackground

/** The accent colour (playing song, selected options). */
@get:JvmName("appPaletteColor")
val appPalette = Color(0xFF1ED760)

fun getAppBackground() = appBackground

fun getAppPalette() = appPalette
