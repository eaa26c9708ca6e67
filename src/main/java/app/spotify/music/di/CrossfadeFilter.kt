package app.spotify.music.di

import androidx.media3.common.C
import androidx.media3.common.audio.AudioProcessor
import androidx.media3.common.audio.BaseAudioProcessor
import androidx.media3.common.util.UnstableApi
import java.nio.ByteBuffer
import kotlin.math.PI
import kotlin.math.cos
import kotlin.math.sin

/** Low- or high-pass biquad in one player's audio path; the DJ crossfade sweeps its cutoff. */
@UnstableApi
class CrossfadeFilter : BaseAudioProcessor() {
    @Volatile var isEnabled = false
    @Volatile var highPass = false
    @Volatile var cutoffHz = 20000f
        private set
    private var state = FloatArray(0)

    fun setCutoffFrequencyHz(hz: Float) {
        cutoffHz = hz
    }

    override fun onConfigure(inputAudioFormat: AudioProcessor.AudioFormat): AudioProcessor.AudioFormat =
        if (inputAudioFormat.encoding == C.ENCODING_PCM_16BIT) inputAudioFormat else AudioProcessor.AudioFormat.NOT_SET

    override fun queueInput(inputBuffer: ByteBuffer) {
        if (!inputBuffer.hasRemaining()) return
        val out = replaceOutputBuffer(inputBuffer.remaining())
        if (!isEnabled) {
            out.put(inputBuffer).flip()
            return
        }
        val channels = inputAudioFormat.channelCount
        if (state.size != channels * 4) state = FloatArray(channels * 4)
        // RBJ biquad, Q = 0.707.
        val w = 2 * PI * cutoffHz.coerceIn(10f, inputAudioFormat.sampleRate / 2f - 1f) / inputAudioFormat.sampleRate
        val alpha = sin(w) / (2 * 0.707)
        val a0 = 1 + alpha
        val b1 = (if (highPass) -(1 + cos(w)) else 1 - cos(w)) / a0
        val b0 = (if (highPass) (1 + cos(w)) / 2 else (1 - cos(w)) / 2) / a0
        val a1 = -2 * cos(w) / a0
        val a2 = (1 - alpha) / a0
        var c = 0
        while (inputBuffer.remaining() >= 2) {
            val x = inputBuffer.short.toFloat()
            val i = c * 4
            val y = (b0 * x + b1 * state[i] + b0 * state[i + 1] - a1 * state[i + 2] - a2 * state[i + 3]).toFloat()
            state[i + 1] = state[i]; state[i] = x; state[i + 3] = state[i + 2]; state[i + 2] = y
            out.putShort(y.coerceIn(-32768f, 32767f).toInt().toShort())
            c = (c + 1) % channels
        }
        out.flip()
    }

    override fun onFlush() {
        state = FloatArray(0)
    }
}
