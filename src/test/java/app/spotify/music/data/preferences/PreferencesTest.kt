/*
 * Exercises the preference helpers for likes, local playlists, last playback and last queue, then
 * mimics a restart by copying every entry of the "app_prefs" file, clearing the file and writing
 * the entries back, so the reads after that can only pass from what was persisted. The copy
 * handles only Long and String values, so any other type stored there would make the cast fail.
 */
package app.spotify.music.data.preferences

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import app.spotify.music.data.entity.SongsModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class PreferencesTest {
    private val context: Context = ApplicationProvider.getApplicationContext()
    private val a = SongsModel(1, "A", "X", "Al", "", "A - X", "tr_a")
    private val b = SongsModel(2, "B", "Y", "Al", "", "B - Y", "tr_b")

    @Test
    fun likesPlaylistsAndPlaybackSurviveRestart() {
        assertNull(loadLastPlayback(context))
        // Adding "1" twice keeps a single entry, and removing "2" leaves only "1".
        addLikedSongId(context, "1"); addLikedSongId(context, "2"); addLikedSongId(context, "1"); removeLikedSongId(context, "2")
        val p = LocalPlaylistPref.createPlaylist(context, "Mix", a)
        LocalPlaylistPref.addSongToPlaylist(context, p.id, b)
        // b is added twice, yet the stored playlist later holds b once.
        LocalPlaylistPref.addSongToPlaylist(context, p.id, b)
        // Removes by index 0 together with the track id of a, the playlist's first song.
        LocalPlaylistPref.removeSongFromPlaylist(context, p.id, 0, "tr_a")
        saveLastPlayback(context, b, 42)
        saveLastQueue(context, listOf(a, b))

        // A restart: the in-memory state is gone and everything is read back from the stored preferences.
        val stored = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).all.toMap()
        // commit writes synchronously, so the cleared file is empty before the entries are put
        // back.
        context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit().clear().commit()
        val e = context.getSharedPreferences("app_prefs", Context.MODE_PRIVATE).edit()
        stored.forEach { (k, v) -> if (v is Long) e.putLong(k, v) else e.putString(k, v as String) }
        e.commit()

        assertEquals(listOf("1"), getLikedSongIds(context))
        assertTrue(isSongLiked(context, "1") && !isSongLiked(context, "2"))
        // Returns the songs from the given list whose ids are liked, so b is left out.
        assertEquals(listOf(a), getSongsByIds(getLikedSongIds(context), listOf(b, a)))
        val stored2 = LocalPlaylistPref.getLocalPlaylist(context, p.id)!!
        assertEquals(listOf(b), stored2.songs)
        assertTrue(p.id.startsWith("local_pl_"))
        assertFalse(LocalPlaylistPref.isSongInPlaylist(context, p.id, 1, "tr_a"))
        // Membership matches on the track id: id 99 never existed, but "tr_b" is in the playlist,
        // so this holds.
        assertTrue(LocalPlaylistPref.isSongInPlaylist(context, p.id, 99, "tr_b"))
        // The position is read back as a Long, so 42 compares as 42L.
        assertEquals(b to 42L, loadLastPlayback(context))
        assertEquals(listOf(a, b), loadLastQueue(context))
    }
}
