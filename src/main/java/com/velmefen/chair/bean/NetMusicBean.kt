/*
 * Online track record; NetMusicAdapter shows icon as a resource id.
 */
package com.velmefen.chair.bean

data class NetMusicBean(var name: String, var icon: Int, var url: String)
