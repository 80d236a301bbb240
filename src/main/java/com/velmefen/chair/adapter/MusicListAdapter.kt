/*
 * Binds songs to numbered rows that show the name and the singer, falling back to a localized
 * unknown label when the singer is null, and lets each row's delete icon remove its song.
 */
package com.velmefen.chair.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmefen.chair.R
import com.velmefen.chair.music.Song
import com.velmefen.chair.view.MusicListDialogView

class MusicListAdapter(val listener: MusicListDialogView.ClickDialogListener) :
    BaseQuickAdapter<Song, BaseViewHolder>(R.layout.adapter_music_list) {

    override fun convert(helper: BaseViewHolder, item: Song) {

         helper.setText(R.id.tv_music_name,item.name)
        item.singer?.let {
            helper.setText(R.id.tv_music_author, it)
        } ?: run {
            helper.setText(R.id.tv_music_author, mContext.getString(R.string.unknown))
        }
        // Numbered from 1, so the first song shows 1.
        helper.setText(R.id.tv_index, (helper.layoutPosition + 1).toString())
        // The click first removes the row at its current layout position, so later rows shift up,
        // and then passes the removed song to the listener.
        helper.getView<ImageView>(R.id.iv_music_delete).setOnClickListener {
            remove(helper.layoutPosition)
            listener.onDelete(item)
        }
    }

}
