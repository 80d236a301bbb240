/*
 * Reads music from the Android media store. getMusic queries the external audio rows whose
 * IS_MUSIC value is not 0 and turns each row into a Song. getAlbumArt decodes one album's cover
 * through a content URI. Neither method keeps state between calls.
 */
package com.velmefen.chair.music

import android.content.ContentUris
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.provider.MediaStore

object LocalMusicUtils {

    /**
     * The music in the media store, in a list the caller may change.
     */
    fun getMusic(context: Context?): MutableList<Song> {
        val songs = ArrayList<Song>()
        // A null context throws here, while a null cursor gives the empty list.
        val cursor = context!!.contentResolver.query(
            MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
            arrayOf(
                MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATA,
                MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM_ID
            ),
            MediaStore.Audio.Media.IS_MUSIC + " != ?", arrayOf("0"), null
        ) ?: return songs
        cursor.use {
            while (it.moveToNext()) {
                // The indexes follow the projection order: title, artist, path, duration and album
                // id.
                songs.add(Song(it.getString(0), it.getString(1), it.getString(2), it.getInt(3), it.getLong(4)))
            }
        }
        return songs
    }

    /**
     * The album's art, or null where it has none.
     */
    fun getAlbumArt(context: Context?, albumId: Long): Bitmap? {
        val uri = ContentUris.withAppendedId(Uri.parse("content://media/external/audio/albumart"), albumId)
        return try {
            // The !! sits inside the try, so a null context here also ends in null.
            context!!.contentResolver.openInputStream(uri)?.use { BitmapFactory.decodeStream(it) }
        } catch (e: Exception) {
            null
        }
    }
}
