/*
 * Shows a full-height bottom sheet where the user toggles whether one song is saved in Liked
 * Songs, in playlists stored on the device and in playlists from the account library, and can
 * create a new device playlist holding the song. When the sheet opens, a one-time effect reads the
 * device playlists from preferences and drops duplicates by cleaned id or name. It then fetches
 * the library off the main thread and hides remote playlists already represented locally. A shared
 * membership map keyed by playlist id holds toggle results so rows redraw at once: device rows
 * fall back to a preference lookup when the map has no entry, while remote rows fill the map
 * asynchronously through loadPlaylistMembership. SavedInRow only draws a row and reports taps;
 * every write happens in the toggle callbacks here.
 */
package app.spotify.music.ui.components

import android.content.Context
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Add
import androidx.compose.material.icons.filled.CheckCircle
import androidx.compose.material.icons.filled.Favorite
import androidx.compose.material.icons.filled.PhoneAndroid
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.ModalBottomSheet
import androidx.compose.material3.Text
import androidx.compose.material3.TextField
import androidx.compose.material3.TextFieldDefaults
import androidx.compose.material3.rememberModalBottomSheetState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateMapOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import app.spotify.music.R
import app.spotify.music.data.api.Api
import app.spotify.music.data.api.SpotifySync
import app.spotify.music.data.entity.SongsModel
import app.spotify.music.data.preferences.LocalPlaylist
import app.spotify.music.data.preferences.LocalPlaylistPref
import app.spotify.music.data.preferences.addLikedSongId
import app.spotify.music.data.preferences.isSongLiked
import app.spotify.music.data.preferences.removeLikedSongId
import com.bumptech.glide.integration.compose.ExperimentalGlideComposeApi
import com.bumptech.glide.integration.compose.GlideImage
import com.bumptech.glide.integration.compose.placeholder
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.metrolist.spotify.models.SpotifyPlaylist
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Accent colour shared by the action texts, the text cursor, the trailing check icon and the
 * device icon.
 */
private val SpotifyGreen = Color(0xFF1ED760)

/**
 * The context is used for every preference read and sync call, onDismiss is wired to the sheet's
 * dismiss request, and onLikedChanged receives the new liked state after each tap on the Liked
 * Songs row.
 */
@OptIn(ExperimentalMaterial3Api::class, ExperimentalGlideComposeApi::class)
@Composable
fun SavedInSheet(
    song: SongsModel,
    context: Context,
    onDismiss: () -> Unit,
    onLikedChanged: (Boolean) -> Unit = {}
) {
    // Strings are resolved here because stringResource is composable, and createNow and the click
    // lambdas are not, so they cannot look up resources themselves; the templates are filled later
    // with plain replace, not format.
    val title = stringResource(R.string.saved_in_sheet_title)
    val newPlaylistAction = stringResource(R.string.new_playlist_action)
    val namePlaceholder = stringResource(R.string.playlist_name_placeholder)
    val createAction = stringResource(R.string.create_action)
    val creatingStatus = stringResource(R.string.creating_status)
    val cancelAction = stringResource(R.string.cancel_action)
    val likedSongsTitle = stringResource(R.string.liked_songs_title)
    val likedTracksDescription = stringResource(R.string.liked_tracks_description)
    val localStorageDescription = stringResource(R.string.local_storage_description)
    val savedDescription = stringResource(R.string.saved_description)
    val addDescription = stringResource(R.string.add_description)
    val playlistCreatedTemplate = stringResource(R.string.playlist_created_template)
    val defaultPlaylistName = stringResource(R.string.default_playlist_name)
    val songSingular = stringResource(R.string.song_singular)
    val songsPlural = stringResource(R.string.songs_plural)

    // skipPartiallyExpanded = true opens the sheet fully expanded, with no half-height stop.
    val sheetState = rememberModalBottomSheetState(skipPartiallyExpanded = true)
    // remember has no key, so the preference is read only on first composition; after that the
    // value changes only through the Liked Songs toggle.
    var isLiked by remember { mutableStateOf(isSongLiked(context, song.id.toString())) }
    var localPlaylists by remember { mutableStateOf<List<LocalPlaylist>>(emptyList()) }
    // Null means not loaded yet or the fetch threw; an empty list means loaded with nothing left
    // after filtering. Both cases draw no remote rows.
    var remotePlaylists by remember { mutableStateOf<List<SpotifyPlaylist>?>(null) }
    // Track the per-playlist inclusion flag for instant UI toggling.
    val membership = remember { mutableStateMapOf<String, Boolean>() }
    // The inline name editor is hidden until the header action is tapped; nameText holds its
    // contents.
    var showNameField by remember { mutableStateOf(false) }
    var nameText by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Every new-playlist control reads this through enabled = !isCreating.
    var isCreating by remember { mutableStateOf(false) }

    // Load playlists once when the sheet opens
    LaunchedEffect(Unit) {
        // This preference read runs on the effect's own coroutine; only the library request below
        // is moved to Dispatchers.IO.
        val localPlaylistsFromPrefs = LocalPlaylistPref.getLocalPlaylists(context)
        
        // Filled in preference order, so the first playlist seen for a key is kept and later ones
        // with the same key are dropped.
        val distinctLocal = mutableListOf<LocalPlaylist>()
        val seenIds = mutableSetOf<String>()
        // Strips "spotify:playlist:", then "playlist:", then surrounding spaces, so
        // "spotify:playlist:abc " and "playlist:abc" both become "abc" and compare equal.
        fun cleanId(id: String): String {
            return id.removePrefix("spotify:playlist:").removePrefix("playlist:").trim()
        }

        for (localPl in localPlaylistsFromPrefs) {
            val cleanedId = cleanId(localPl.id)
            // A playlist whose id cleans to blank is keyed by its trimmed, lowercased name
            // instead. For example, id "playlist:" with name " Road Trip " keys as "road trip", so
            // a second blank-id playlist named "road trip" is dropped.
            val idToUse = if (cleanedId.isBlank()) localPl.name.trim().lowercase() else cleanedId
            if (idToUse !in seenIds) {
                seenIds.add(idToUse)
                distinctLocal.add(localPl)
            }
        }
        localPlaylists = distinctLocal

        // Blank ids are left out so a remote playlist with a blank cleaned id can never match by
        // id; names are collected for every local playlist.
        val localIds = distinctLocal.map { cleanId(it.id) }.filter { it.isNotBlank() }.toSet()
        val localNames = distinctLocal.map { it.name.trim().lowercase() }.toSet()

        // Any exception thrown while requesting or parsing the library turns into null, which
        // leaves the remote section empty.
        remotePlaylists = withContext(Dispatchers.IO) {
            try {
                // The response is read as a JSON object whose "data" array Gson turns into
                // playlists; a missing "data" array gives an empty list rather than null.
                val remote: List<SpotifyPlaylist> = JSONObject(Api.library(ignoreCache = false, setCache = false))
                    .optJSONArray("data")?.let { arr ->
                        Gson().fromJson<List<SpotifyPlaylist>>(arr.toString(),
                            object : TypeToken<List<SpotifyPlaylist>>() {}.type)
                    } ?: emptyList()
                // A remote playlist is hidden when its cleaned id matches a local id, or when its
                // name matches a local name and its cleaned id is blank or does not start with
                // "local:". For example, "spotify:playlist:xyz" named "Gym" is hidden if a local
                // playlist has id "xyz" or name "gym", while "local:5" named "Gym" stays unless
                // its id matches.
                remote.filter { pl ->
                    val cleanedRemoteId = cleanId(pl.id)
                    val remoteName = pl.name.trim().lowercase()
                    val idExists = cleanedRemoteId.isNotBlank() && cleanedRemoteId in localIds
                    // The comparison uses the same trim and lowercase as localNames, so " GYM" and
                    // "gym" count as the same name.
                    val nameExists = remoteName.isNotBlank() && remoteName in localNames && 
                        (cleanedRemoteId.isBlank() || !cleanedRemoteId.startsWith("local:"))
                    
                    !idExists && !nameExists
                }
            } catch (e: Exception) { null }
        }
    }

    // Called from both the Done key and the Create text with an already trimmed, non-blank name.
    // It stores the playlist with the song passed in, appends the returned row and marks its id as
    // containing the song, so the row shows a check without another preference read.
    fun createNow(name: String) {
        isCreating = true
        // The name has already been passed as the argument, so the field can be cleared first.
        nameText = ""

        val local = LocalPlaylistPref.createPlaylist(context, name, song)
        // Appended, as in prefs, to the rows deduplicated at load.
        localPlaylists = localPlaylists + local
        membership[local.id] = true
        // Every local change in this sheet passes null to the cached library, as the local toggle
        // below also does.
        Api.HomeCache.setLibrary(null)

        // Only the "%s" placeholder is replaced, e.g. name "Mix" fills the template's "%s" with
        // "Mix".
        Toast.makeText(context, playlistCreatedTemplate.replace("%s", name), Toast.LENGTH_SHORT).show()

        // Closing the editor here means it has to be opened again from the header before another
        // playlist can be created.
        showNameField = false
        isCreating = false
    }

    // Dismissal (swipe down or tapping outside) is handed straight to the caller, which decides
    // whether to stop showing the sheet.
    ModalBottomSheet(
        onDismissRequest = onDismiss,
        sheetState = sheetState,
        containerColor = Color(0xFF1A1A1A)
    ) {
        // navigationBarsPadding keeps the last row and the bottom spacer above the system
        // navigation bar.
        Column(modifier = Modifier.navigationBarsPadding()) {
            // Header
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(start = 20.dp, top = 4.dp, end = 20.dp, bottom = 12.dp),
                horizontalArrangement = Arrangement.SpaceBetween,
                verticalAlignment = Alignment.CenterVertically
            ) {
                Text(title, color = Color.White, fontSize = 20.sp, fontWeight = FontWeight.Bold)
                // Tapping this only opens the name editor, with no ripple because indication is
                // null; it does nothing while isCreating is true.
                Text(
                    text = newPlaylistAction,
                    color = SpotifyGreen,
                    fontSize = 14.sp,
                    fontWeight = FontWeight.SemiBold,
                    modifier = Modifier.clickable(
                        interactionSource = remember { MutableInteractionSource() },
                        indication = null,
                        enabled = !isCreating
                    ) { showNameField = true }
                )
            }

            // The editor and its Create and Cancel actions exist only while showNameField is true.
            if (showNameField) {
                TextField(
                    value = nameText,
                    onValueChange = { nameText = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 20.dp, end = 20.dp, bottom = 8.dp)
                        .clip(RoundedCornerShape(8.dp)),
                    placeholder = { Text(namePlaceholder, color = Color.Gray) },
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { createNow(nameText.trim().ifBlank { defaultPlaylistName }) }),
                    singleLine = true,
                    colors = TextFieldDefaults.colors(
                        focusedTextColor = Color.White,
                        unfocusedTextColor = Color.White,
                        focusedContainerColor = Color(0xFF2A2A2A),
                        unfocusedContainerColor = Color(0xFF2A2A2A),
                        cursorColor = SpotifyGreen,
                        focusedIndicatorColor = Color.Transparent,
                        unfocusedIndicatorColor = Color.Transparent
                    ),
                    enabled = !isCreating
                )
                
                // Create and Cancel sit side by side, left-aligned under the text field.
                Row(
                    modifier = Modifier
                        .padding(start = 20.dp, end = 20.dp, bottom = 12.dp, top = 4.dp),
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top
                ) {
                    // While isCreating is true, the label switches to the status text in grey and
                    // taps are disabled.
                    Text(
                        text = if (isCreating) creatingStatus else createAction,
                        color = if (isCreating) Color.Gray else SpotifyGreen,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = !isCreating
                        ) { createNow(nameText.trim().ifBlank { defaultPlaylistName }) }
                    )
                    Spacer(modifier = Modifier.width(24.dp))
                    Text(
                        text = cancelAction,
                        color = Color.Gray,
                        fontSize = 14.sp,
                        modifier = Modifier.clickable(
                            interactionSource = remember { MutableInteractionSource() },
                            indication = null,
                            enabled = !isCreating
                        ) { 
                            // Cancel discards the typed name and creates nothing.
                            showNameField = false
                            nameText = ""
                        }
                    )
                }
            }

            // heightIn(max) lets a short list shrink to fit, while a list taller than 420dp
            // scrolls inside the sheet.
            val listHeight = 420.dp
            LazyColumn(modifier = Modifier.heightIn(max = listHeight)) {
                // Liked songs row
                item {
                    // The Liked Songs row is always first and is never marked as a device
                    // playlist.
                    SavedInRow(
                        name = likedSongsTitle,
                        subtitle = likedTracksDescription,
                        saved = isLiked,
                        isLocal = false,
                        cover = {
                            Box(
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(RoundedCornerShape(4.dp))
                                    .background(Brush.linearGradient(listOf(Color(0xFF4A39EA), Color(0xFF868AE1)))),
                                contentAlignment = Alignment.Center
                            ) {
                                Icon(
                                    imageVector = Icons.Filled.Favorite,
                                    contentDescription = savedDescription,
                                    tint = Color.White,
                                    modifier = Modifier.size(20.dp)
                                )
                            }
                        },
                        onToggle = {
                            isLiked = !isLiked
                            if (isLiked) {
                                // isLiked already holds the flipped value here, so the preference
                                // write, SpotifySync.setTrackSaved and onLikedChanged all receive
                                // the state after the tap.
                                addLikedSongId(context, song.id.toString())
                            } else {
                                removeLikedSongId(context, song.id.toString())
                            }
                            SpotifySync.setTrackSaved(context, song.spotifyTrackId, isLiked)
                            onLikedChanged(isLiked)
                        }
                    )
                }

                // The "local_" and "remote_" prefixes keep the two sections' keys apart when a
                // local and a remote playlist share an id.
                items(localPlaylists.size, key = { "local_${localPlaylists[it].id}" }) { index ->
                    val p = localPlaylists[index]
                    // A map entry exists only after a toggle or creation in this sheet; until then
                    // the answer comes from preferences, given both the song id and its Spotify
                    // track id.
                    val inPlaylist = membership[p.id] ?: 
                        LocalPlaylistPref.isSongInPlaylist(context, p.id, song.id, song.spotifyTrackId)
                    // The count comes from the stored song list: 1 uses the singular string, and
                    // any other count, 0 included, fills "%d" in the plural template.
                    val songCount = p.songs.size
                    SavedInRow(
                        name = p.name,
                        subtitle = if (songCount == 1) songSingular else songsPlural.replace("%d", songCount.toString()),
                        saved = inPlaylist,
                        isLocal = true,
                        cover = {
                            GlideImage(
                                model = p.coverUri,
                                contentDescription = "",
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(RoundedCornerShape(4.dp)),
                                contentScale = ContentScale.Crop,
                                loading = placeholder(R.drawable.placeholder),
                                failure = placeholder(R.drawable.placeholder)
                            )
                        },
                        onToggle = {
                            val currentlyIn = membership[p.id] ?: 
                                LocalPlaylistPref.isSongInPlaylist(context, p.id, song.id, song.spotifyTrackId)
                            if (currentlyIn) {
                                // Removal is looked up by both ids, while adding below passes the
                                // whole song object.
                                LocalPlaylistPref.removeSongFromPlaylist(context, p.id, song.id, song.spotifyTrackId)
                                membership[p.id] = false
                            } else {
                                LocalPlaylistPref.addSongToPlaylist(context, p.id, song)
                                membership[p.id] = true
                            }
                            // The rows stay as deduplicated at load; only this playlist's songs are re-read.
                            localPlaylists = localPlaylists.map { if (it.id == p.id) LocalPlaylistPref.getLocalPlaylist(context, p.id) ?: it else it }
                            Api.HomeCache.setLibrary(null)
                        }
                    )
                }

                // Null (not loaded or failed) and empty both give zero remote rows.
                val remoteList: List<SpotifyPlaylist> = remotePlaylists ?: emptyList()
                items(remoteList.size, key = { "remote_${remoteList[it].id}" }) { index ->
                    val p: SpotifyPlaylist = remoteList[index]
                    // Load membership once per (playlist, track).
                    LaunchedEffect(p.id, song.spotifyTrackId) {
                        // The effect is cancelled if the row leaves composition, and restarts if
                        // the playlist id or track id changes.
                        loadPlaylistMembership(membership, p, song, context)
                    }
                    // Only an explicit true counts, so a remote row shows as not saved until its
                    // membership answer arrives.
                    val checked = membership[p.id] == true

                    // Without track info the subtitle is blank, and SavedInRow then shows the name
                    // alone.
                    val tracks = p.tracks
                    val finalSub = if (tracks != null) {
                        if (tracks.total == 1) songSingular else songsPlural.replace("%d", tracks.total.toString())
                    } else {
                        ""
                    }

                    SavedInRow(
                        name = p.name,
                        subtitle = finalSub,
                        saved = checked,
                        isLocal = false,
                        cover = {
                            GlideImage(
                                model = p.images.firstOrNull()?.url,
                                contentDescription = "",
                                modifier = Modifier
                                    .size(48.dp)
                                    .clip(RoundedCornerShape(4.dp)),
                                contentScale = ContentScale.Crop,
                                loading = placeholder(R.drawable.placeholder),
                                failure = placeholder(R.drawable.placeholder)
                            )
                        },
                        onToggle = {
                            if (song.spotifyTrackId.isNotBlank()) {
                                // Taps are ignored entirely when the song has no Spotify track id.
                                // Otherwise the map is flipped before the sync call so the icon
                                // changes at once, and checked is the value read when this row was
                                // composed.
                                membership[p.id] = !checked
                                if (checked) {
                                    SpotifySync.removeTrackFromPlaylist(context, p.id, song.spotifyTrackId)
                                } else {
                                    SpotifySync.addTrackToPlaylist(context, p.id, song.spotifyTrackId)
                                }
                            }
                        }
                    )
                }
            }
            // Padding of 10dp on every side gives roughly 20dp of empty space below the list.
            Spacer(modifier = Modifier.padding(10.dp))
        }
    }
}

/**
 * Holds no state of its own: the whole row is one tap target without ripple, and it reports taps
 * through onToggle while the caller decides what saved means.
 */
@Composable
private fun SavedInRow(
    name: String,
    subtitle: String,
    saved: Boolean,
    isLocal: Boolean = false,
    cover: @Composable () -> Unit,
    onToggle: () -> Unit
) {
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(
                interactionSource = remember { MutableInteractionSource() },
                indication = null
            ) { onToggle() }
            .padding(horizontal = 20.dp, vertical = 8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically
    ) {
        cover()
        // weight(1f) gives the texts all width left after the cover, so the trailing icon stays at
        // the right edge and long names are cut off with an ellipsis.
        Column(Modifier.weight(1f).padding(start = 14.dp, end = 8.dp)) {
            Text(name, color = Color.White, fontWeight = FontWeight.Medium, fontSize = 15.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
            Row(verticalAlignment = Alignment.CenterVertically) {
                // The phone icon marks a playlist stored on the device; it shows even when the
                // subtitle is blank.
                if (isLocal) {
                    Icon(
                        Icons.Default.PhoneAndroid,
                        contentDescription = null,
                        tint = SpotifyGreen,
                        modifier = Modifier.size(14.dp).padding(end = 3.dp)
                    )
                }
                // A blank subtitle is skipped rather than drawn as an empty line.
                if (subtitle.isNotBlank()) {
                    Text(subtitle, color = Color.Gray, fontSize = 13.sp, maxLines = 1, overflow = TextOverflow.Ellipsis)
                }
            }
        }
        // The trailing icon is the only saved indicator: a green check when saved, a grey plus
        // otherwise.
        if (saved) {
            Icon(Icons.Default.CheckCircle, contentDescription = null, tint = SpotifyGreen, modifier = Modifier.size(26.dp))
        } else {
            Icon(Icons.Default.Add, contentDescription = null, tint = Color(0xFFB3B3B3), modifier = Modifier.size(26.dp))
        }
    }
}

/** Asks the account whether the remote playlist holds the song and records the answer. */
private suspend fun loadPlaylistMembership(membership: MutableMap<String, Boolean>, playlist: SpotifyPlaylist, song: SongsModel, context: Context) {
    // Only the lookup runs on Dispatchers.IO; the map write happens after withContext returns,
    // back on the calling effect's context, and it triggers a redraw of the rows that read this
    // playlist's entry.
    membership[playlist.id] = withContext(Dispatchers.IO) { SpotifySync.isTrackInPlaylist(context, playlist.id, song.spotifyTrackId) }
}
