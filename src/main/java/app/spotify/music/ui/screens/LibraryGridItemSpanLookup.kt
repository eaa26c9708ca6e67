package app.spotify.music.ui.screens

import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridItemSpanScope

// Maps a grid index to the span of the item at that position.
internal class LibraryGridItemSpanLookup(
    private val span: (LazyGridItemSpanScope, Any?) -> GridItemSpan,
    private val items: List<*>
) : Function2<LazyGridItemSpanScope, Any, GridItemSpan> {

    override fun invoke(scope: LazyGridItemSpanScope, index: Any): GridItemSpan {
        // index is a non-null Any that must be a Number, and its Int value selects the item.
        return invoke(scope, (index as Number).toInt())
    }

    fun invoke(scope: LazyGridItemSpanScope, i: Int): GridItemSpan {
        // The span depends only on the item at i. An index outside items throws
        // IndexOutOfBoundsException.
        return span.invoke(scope, items[i])
    }
}
