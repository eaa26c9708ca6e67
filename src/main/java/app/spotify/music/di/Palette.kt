package app.spotify.music.di

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import androidx.compose.ui.graphics.Color
import com.bumptech.glide.Glide
import com.bumptech.glide.request.target.CustomTarget
import com.bumptech.glide.request.transition.Transition

/** Picks a colour from a cover image for gradient headers. */
class Palette {
    /**
     * Loads the cover with Glide and reports its average colour through onColor, on the main
     * thread. A blank URL or a failed load reports nothing, so the caller keeps its default.
     */
    fun extractSecondColorFromCoverUrl(context: Context, coverUrl: String, onColor: (Color) -> Unit) {
        if (coverUrl.isBlank()) return
        Glide.with(context).asBitmap().load(coverUrl).into(object : CustomTarget<Bitmap>() {
            override fun onResourceReady(resource: Bitmap, transition: Transition<in Bitmap>?) {
                onColor(Color(Bitmap.createScaledBitmap(resource, 1, 1, true).getPixel(0, 0)))
            }

            override fun onLoadCleared(placeholder: Drawable?) {}
        })
    }
}
