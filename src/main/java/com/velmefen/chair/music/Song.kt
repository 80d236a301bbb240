package com.velmefen.chair.music

/**
 * One song of the media store; duration is in ms.
 */
class Song(var name: String, var singer: String?, var path: String, var duration: Int, var albumId: Long)
