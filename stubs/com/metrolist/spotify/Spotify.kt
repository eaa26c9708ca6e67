// Stands in for the outside web-API client library (com.metrolist.spotify.Spotify), which no registry
// serves and which would talk to a music service over the network. This replacement serves the small
// catalogue in catalogue.json (next to this file, on the class path): word search, limit/offset paging
// with totals, look-ups by id, and the signed-in user's saves and playlist edits (kept in the app's
// SharedPreferences). Track and episode audio are short WAV tones written to the app's cache dir.
package com.metrolist.spotify

import android.content.Context
import com.google.gson.Gson
import com.metrolist.spotify.models.*
import java.io.File
import kotlin.math.PI
import kotlin.math.sin

/**
 * Every call here answers at once from memory or SharedPreferences in this stub and never uses the
 * network, though the methods are declared suspend. The catalogue is parsed from catalogue.json on
 * first use and kept for the process. The user's saves and playlist edits live only in
 * SharedPreferences: each read decodes the saved JSON state, falling back to the catalogue's
 * starting library, and each edit writes the whole state back. An unknown id gives Result.failure
 * with NoSuchElementException rather than a service error, and search only matches literal words,
 * so a query with no letters or digits finds nothing.
 */
object Spotify {
    private class RawArtist(val id: String = "", val name: String = "")
    private class RawAlbum(val id: String = "", val name: String = "", val artists: List<String> = emptyList(), val releaseDate: String = "")
    private class RawTrack(val id: String = "", val name: String = "", val artists: List<String> = emptyList(), val album: String = "",
                           val isrc: String = "", val explicit: Boolean = false, val popularity: Int = 0)
    private class RawPlaylist(val id: String = "", val name: String = "", val owner: String = "", val description: String = "",
                              val tracks: List<String> = emptyList(), val size: Int = 0)
    private class RawShow(val id: String = "", val name: String = "", val publisher: String = "", val description: String = "")
    private class RawEpisode(val id: String = "", val show: String = "", val name: String = "", val releaseDate: String = "", val description: String = "")
    private class RawCategory(val id: String = "", val name: String = "", val playlists: List<String> = emptyList())
    private class State(
        var albums: List<String> = emptyList(), var playlists: List<String> = emptyList(),
        var artists: List<String> = emptyList(), var tracks: List<String> = emptyList(),
        var playlistTracks: MutableMap<String, List<String>> = mutableMapOf(),
    )
    private class Raw(
        val artists: List<RawArtist> = emptyList(), val albums: List<RawAlbum> = emptyList(), val tracks: List<RawTrack> = emptyList(),
        val playlists: List<RawPlaylist> = emptyList(), val longPlaylist: RawPlaylist = RawPlaylist(),
        val shows: List<RawShow> = emptyList(), val episodes: List<RawEpisode> = emptyList(),
        val categories: List<RawCategory> = emptyList(), val me: State = State(),
    )

    private class Catalogue(
        val artists: Map<String, SpotifyArtist>, val albums: Map<String, SpotifyAlbum>, val tracks: Map<String, SpotifyTrack>,
        val playlists: Map<String, RawPlaylist>, val shows: Map<String, SpotifyShow>, val episodes: List<SpotifyEpisode>,
        val categories: List<RawCategory>, val state: State,
    )

    private val gson = Gson()
    private val cat: Catalogue by lazy { load() }

    /** The running app (also under Robolectric), found the way framework code finds it. */
    private fun app() = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null) as Context

    private fun load(): Catalogue {
        val raw = gson.fromJson(javaClass.getResourceAsStream("catalogue.json")!!.reader(), Raw::class.java)
        val tones = (0 until 8).map { tone(it) }
        val artists = (raw.artists + RawArtist("ar_tone", "Tone Generator")).associate { it.id to SpotifyArtist(it.id, it.name) }
        // The long playlist's tracks are generated: 50 albums of 5 tones each.
        val rawAlbums = raw.albums + (1..50).map { RawAlbum("al_endless_%02d".format(it), "Endless Vol. $it", listOf("ar_tone"), "2024-01-01") }
        val rawTracks = raw.tracks + (1..raw.longPlaylist.size).map {
            RawTrack("gen_%03d".format(it), "Endless Tone $it", listOf("ar_tone"), "al_endless_%02d".format((it - 1) / 5 + 1), "QZGEN24%05d".format(it))
        }
        val albums = rawAlbums.associate { a ->
            a.id to SpotifyAlbum(a.id, a.name, a.artists.mapNotNull { artists[it] }, releaseDate = a.releaseDate)
        }
        val tracks = rawTracks.withIndex().associate { (i, t) ->
            t.id to SpotifyTrack(t.id, t.name, t.artists.mapNotNull { artists[it] }, albums[t.album], TONE_MS, t.explicit, t.isrc, t.popularity, tones[i % 8])
        }
        val long = raw.longPlaylist.let { RawPlaylist(it.id, it.name, it.owner, it.description, rawTracks.filter { t -> t.id.startsWith("gen_") }.map { t -> t.id }) }
        val shows = raw.shows.associate { s -> s.id to SpotifyShow(s.id, s.name, s.publisher, s.description) }
        val episodes = raw.episodes.withIndex().map { (i, e) ->
            SpotifyEpisode(e.id, e.name, e.description, e.releaseDate, show = shows[e.show], audioUri = tones[(i + 3) % 8])
        }
        val me = raw.me.let { State(it.albums + rawAlbums.filter { a -> a.id.startsWith("al_endless") }.map { a -> a.id }, it.playlists, it.artists, it.tracks) }
        return Catalogue(artists, albums, tracks, (raw.playlists + long).associateBy { it.id }, shows, episodes, raw.categories, me)
    }

    private fun store() = app().getSharedPreferences("catalogue_stand_in", Context.MODE_PRIVATE)

    /** The user's library as last saved, else the catalogue's starting one. */
    private fun state(): State = store().getString("state", null)
        .let { gson.fromJson(it ?: gson.toJson(cat.state), State::class.java) }

    private fun edit(change: State.() -> Unit): Result<Unit> = runCatching {
        synchronized(this) { store().edit().putString("state", gson.toJson(state().apply(change))).commit() }
        Unit
    }

    /**
     * In this stub every track reports a fixed 4000 ms duration, the length of its generated tone,
     * and its audioUri is one of eight local WAV tones reused in turn, not real audio.
     */
    private const val TONE_MS = 4000
    private const val RATE = 8000

    /** Writes (once) a 4-second 16-bit mono WAV tone into the app's cache dir (java.io.tmpdir) and returns its file:// URI. */
    private fun tone(n: Int): String {
        val file = File(System.getProperty("java.io.tmpdir"), "catalogue-audio/tone_$n.wav")
        if (!file.exists()) {
            file.parentFile!!.mkdirs()
            val samples = RATE * TONE_MS / 1000
            val b = java.nio.ByteBuffer.allocate(44 + samples * 2).order(java.nio.ByteOrder.LITTLE_ENDIAN)
            b.put("RIFF".toByteArray()).putInt(36 + samples * 2).put("WAVEfmt ".toByteArray()).putInt(16)
                .putShort(1).putShort(1).putInt(RATE).putInt(RATE * 2).putShort(2).putShort(16)
                .put("data".toByteArray()).putInt(samples * 2)
            val freq = 220.0 * (1 + n * 0.25)
            for (i in 0 until samples) b.putShort((sin(2 * PI * freq * i / RATE) * 8000).toInt().toShort())
            val tmp = File(file.parentFile, "${file.name}.tmp")
            tmp.writeBytes(b.array())
            tmp.renameTo(file)
        }
        return android.net.Uri.fromFile(file).toString()
    }

    private fun <T> List<T>.page(limit: Int, offset: Int) = SpotifyPaging(drop(offset).take(limit), size)

    private fun <T> found(id: String, v: T?): Result<T> =
        v?.let { Result.success(it) } ?: Result.failure(NoSuchElementException("Not found: $id"))

    private fun playlistTrackIds(id: String) = state().playlistTracks[id] ?: cat.playlists[id]?.tracks

    private fun toPlaylist(p: RawPlaylist) = SpotifyPlaylist(p.id, p.name, p.description, owner = SpotifyUser(p.owner, p.owner),
        tracks = SpotifyTracksRef(playlistTrackIds(p.id)!!.size))

    /** True when every word of [query] occurs in [text] (case-insensitive). */
    private fun matches(query: String, vararg text: String): Boolean {
        val hay = text.joinToString(" ").lowercase()
        val words = query.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotBlank() }
        return words.isNotEmpty() && words.all { it in hay }
    }

    private fun SpotifyTrack.text() = arrayOf(name, artists.joinToString(" ") { it.name }, album?.name.orEmpty())

    private fun <T> List<T>.ranked(query: String, name: (T) -> String) = sortedByDescending { name(it).equals(query.trim(), true) }

    /** Search by words; types are "track", "album", "artist". A query "isrc:CODE" finds tracks by ISRC. */
    suspend fun search(query: String, types: List<String>, limit: Int = 20, offset: Int = 0): Result<SpotifySearchResult> {
        val isrc = query.trim().takeIf { it.startsWith("isrc:", true) }?.substring(5)
        fun on(type: String) = type in types
        return Result.success(SpotifySearchResult(
            tracks = if (!on("track")) null else cat.tracks.values.filter {
                if (isrc != null) it.isrc.equals(isrc, true) else matches(query, *it.text())
            }.ranked(query) { it.name }.page(limit, offset),
            albums = if (!on("album")) null else cat.albums.values.filter { matches(query, it.name, it.artists.joinToString(" ") { a -> a.name }) }
                .ranked(query) { it.name }.page(limit, offset),
            artists = if (!on("artist")) null else cat.artists.values.filter { matches(query, it.name) }.ranked(query) { it.name }.page(limit, offset),
        ))
    }

    suspend fun searchPodcasts(query: String, limit: Int = 20): Result<SpotifyPodcastSearchResult> = Result.success(SpotifyPodcastSearchResult(
        cat.shows.values.filter { matches(query, it.name, it.publisher, it.description.orEmpty()) }.page(limit, 0),
        cat.episodes.filter { matches(query, it.name, it.description.orEmpty(), it.show?.name.orEmpty()) }.page(limit, 0),
    ))

    suspend fun track(id: String): Result<SpotifyTrack> = found(id, cat.tracks[id])

    suspend fun albumTracks(id: String, limit: Int = 50, offset: Int = 0): Result<SpotifyPaging<SpotifyTrack>> =
        found(id, cat.albums[id]).map { cat.tracks.values.filter { t -> t.album?.id == id }.page(limit, offset) }

    suspend fun artist(id: String): Result<SpotifyArtist> = found(id, cat.artists[id])

    /** The artist's ten most popular tracks. */
    suspend fun artistTopTracks(id: String): Result<List<SpotifyTrack>> = found(id, cat.artists[id]).map {
        cat.tracks.values.filter { t -> t.artists.any { a -> a.id == id } }.sortedByDescending { t -> t.popularity }.take(10)
    }

    suspend fun artistAlbums(id: String, limit: Int = 20, offset: Int = 0): Result<SpotifyPaging<SpotifyAlbum>> = found(id, cat.artists[id]).map {
        cat.albums.values.filter { a -> a.artists.any { it.id == id } }.sortedByDescending { it.releaseDate }.page(limit, offset)
    }

    suspend fun playlist(id: String): Result<SpotifyPlaylist> = found(id, cat.playlists[id]).map { toPlaylist(it) }

    suspend fun playlistTracks(id: String, limit: Int = 100, offset: Int = 0): Result<SpotifyPaging<SpotifyPlaylistTrack>> =
        found(id, playlistTrackIds(id)).map { ids -> ids.map { SpotifyPlaylistTrack(cat.tracks[it]) }.page(limit, offset) }

    suspend fun playlistContains(id: String, trackId: String): Result<Boolean> = found(id, playlistTrackIds(id)).map { trackId in it }

    suspend fun addToPlaylist(id: String, trackIds: List<String>): Result<Unit> = editPlaylist(id) { it + trackIds.filter { t -> t in cat.tracks } }

    suspend fun removeFromPlaylist(id: String, trackIds: List<String>): Result<Unit> = editPlaylist(id) { it - trackIds.toSet() }

    private fun editPlaylist(id: String, change: (List<String>) -> List<String>): Result<Unit> =
        found(id, playlistTrackIds(id)).mapCatching { ids -> edit { playlistTracks[id] = change(ids) }.getOrThrow() }

    suspend fun show(id: String): Result<SpotifyShow> = found(id, cat.shows[id])

    suspend fun showEpisodes(id: String, limit: Int = 50, offset: Int = 0): Result<SpotifyPaging<SpotifyEpisode>> =
        found(id, cat.shows[id]).map { cat.episodes.filter { e -> e.show?.id == id }.sortedByDescending { it.releaseDate }.page(limit, offset) }

    suspend fun categories(limit: Int = 50, offset: Int = 0): Result<SpotifyPaging<SpotifyCategory>> =
        Result.success(cat.categories.map { SpotifyCategory(it.id, it.name) }.page(limit, offset))

    suspend fun categoryPlaylists(id: String, limit: Int = 50, offset: Int = 0): Result<SpotifyPaging<SpotifyPlaylist>> =
        found(id, cat.categories.find { it.id == id }).map { c -> c.playlists.mapNotNull { cat.playlists[it] }.map { toPlaylist(it) }.page(limit, offset) }

    // The signed-in user's library.
    suspend fun myAlbums(limit: Int = 50, offset: Int = 0): Result<SpotifyPaging<SpotifyAlbum>> =
        Result.success(state().albums.mapNotNull { cat.albums[it] }.page(limit, offset))

    suspend fun myPlaylists(limit: Int = 50, offset: Int = 0): Result<SpotifyPaging<SpotifyPlaylist>> =
        Result.success(state().playlists.mapNotNull { cat.playlists[it] }.map { toPlaylist(it) }.page(limit, offset))

    suspend fun myArtists(limit: Int = 50, offset: Int = 0): Result<SpotifyPaging<SpotifyArtist>> =
        Result.success(state().artists.mapNotNull { cat.artists[it] }.page(limit, offset))

    /** Saved tracks, newest first. */
    suspend fun myTracks(limit: Int = 50, offset: Int = 0): Result<SpotifyPaging<SpotifyPlaylistTrack>> =
        Result.success(state().tracks.mapNotNull { cat.tracks[it] }.map { SpotifyPlaylistTrack(it) }.page(limit, offset))

    /**
     * Newly saved ids go to the front and are dropped from their old place, which keeps myTracks
     * newest first. Ids not in the catalogue are ignored silently in this stub rather than
     * refused.
     */
    suspend fun saveTracks(ids: List<String>): Result<Unit> = edit { tracks = ids.filter { it in cat.tracks } + (tracks - ids.toSet()) }
    suspend fun removeTracks(ids: List<String>): Result<Unit> = edit { tracks = tracks - ids.toSet() }
}
