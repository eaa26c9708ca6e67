/*
 * Fetches provider statuses again and raises the refreshing flag only for the duration of the
 * fetch.
 */
package app.spotify.music.ui.screens

import androidx.compose.runtime.MutableState
import com.metrolist.spotify.SpotiFlac

internal suspend fun refreshProviderStatuses(
    isRefreshingStatuses: MutableState<Boolean>,
    providerStatuses: MutableState<List<SpotiFlac.ProviderStatus>>
) {
    isRefreshingStatuses.value = true
    // Cleared before the fetch so earlier cached statuses are not returned.
    SpotiFlac.clearStatusCache()
    providerStatuses.value = SpotiFlac.getProviderStatuses()
    isRefreshingStatuses.value = false
}
