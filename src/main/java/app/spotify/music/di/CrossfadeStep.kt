package app.spotify.music.di

import kotlin.math.cos
import kotlin.math.sin

/**
 * Runs ONE crossfade tick: applies cos(angle)/sin(angle) to primary/secondary
* + optional DJ filter sweep.
 */
internal class CrossfadeStep(private val angle: Float, private val djMode: Boolean, private val progress: Float) {
    suspend fun execute() {
        // Equal-power fade, since cos² + sin² = 1. Angle 0 plays only the primary, π/2 only the
        // secondary, and π/4 gives both about 0.707.
        val outVol = cos(angle.toDouble()).toFloat()
        val inVol  = sin(angle.toDouble()).toFloat()

        SongPlayer.player?.volume = outVol
        SongPlayer.secondaryPlayer?.volume = inVol

        if (djMode) {
            val eased = SongPlayer.sigmoid(progress)
            // Sweep the outgoing and incoming filter cutoffs along the eased progress.
            val lpFreq = SongPlayer.expInterpolate(20000f, 200f, eased)
            val hpFreq = SongPlayer.expInterpolate(2000f, 20f, eased)
            SongPlayer.currentPlayerFilter?.setCutoffFrequencyHz(lpFreq)
            SongPlayer.secondaryPlayerFilter?.setCutoffFrequencyHz(hpFreq)
        }
    }
}
