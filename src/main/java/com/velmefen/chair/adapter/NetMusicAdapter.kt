/*
 * Binds online music entries to grid or list rows, showing each name as text and its icon as an
 * image resource id; the url is not read here.
 */
package com.velmefen.chair.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.velmefen.chair.R
import com.velmefen.chair.bean.NetMusicBean

/**
 * 在线音乐列表
 */
class NetMusicAdapter : BaseQuickAdapter<NetMusicBean, BaseViewHolder>(R.layout.adapter_net_music){
    override fun convert(helper: BaseViewHolder, item: NetMusicBean) {
        helper.setText(R.id.tv,item.name)
        helper.setImageResource(R.id.iv,item.icon)
    }
}
