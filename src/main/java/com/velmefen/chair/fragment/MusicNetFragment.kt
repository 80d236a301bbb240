/*
 * Lists four fixed web music entries in a four-column grid and opens NetMusicWebActivity when one
 * is tapped. The chosen entry's address is passed as the "url" extra. Each NetMusicBean holds a
 * display name, an icon drawable and an address. The adapter is handed the same list object that
 * the click handler reads, so a tapped position maps straight to an index in list.
 */
package com.velmefen.chair.fragment

import android.content.Intent
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View

import com.chad.library.adapter.base.BaseQuickAdapter
import com.velmefen.chair.R
import com.velmefen.chair.activity.NetMusicWebActivity
import com.velmefen.chair.adapter.NetMusicAdapter
import com.velmefen.chair.bean.NetMusicBean

class MusicNetFragment : BaseFragment() {
    override fun setContentViewId(): Int {
        return R.layout.fragment_music_net
    }

    var list: MutableList<NetMusicBean> = ArrayList()
    lateinit var netMusicAdapter: NetMusicAdapter
    override fun initData(view: View) {
        netMusicAdapter = NetMusicAdapter()
        // Four columns, so the four entries fill one row.
        val gridLayoutManager = GridLayoutManager(context, 4)
        view.findViewById<RecyclerView>(R.id.rv).layoutManager = gridLayoutManager
        view.findViewById<RecyclerView>(R.id.rv).adapter = netMusicAdapter

        val netMusicBean1 = NetMusicBean("\u767e\u5ea6\u97f3\u4e50", R.drawable.ic_web_baidu, "http://music.taihe.com/")
        val netMusicBean2 = NetMusicBean("QQ\u97f3\u4e50", R.drawable.ic_web_qq, "https://y.qq.com/m/index.html")
        val netMusicBean3 = NetMusicBean("\u559c\u9a6c\u62c9\u96c5", R.drawable.ic_web_xmly, "https://m.ximalaya.com/")
        val netMusicBean4 = NetMusicBean("\u9177\u72d7\u97f3\u4e50", R.drawable.ic_web_kugou, "http://m.kugou.com/")
        // The order of these adds sets both the grid order and the positions the click listener
        // sees.
        list.add(netMusicBean1)
        list.add(netMusicBean2)
        list.add(netMusicBean3)
        list.add(netMusicBean4)
        // setNewData receives this same list, so the position in onItemClick indexes list
        // directly.
        netMusicAdapter.setNewData(list)
        netMusicAdapter.setOnItemClickListener(object : BaseQuickAdapter.OnItemClickListener {
            override fun onItemClick(adapter: BaseQuickAdapter<*, *>?, view: View?, position: Int) {
                // Only the address travels to the web page; the name and icon stay in this grid.
                val intent = Intent(context, NetMusicWebActivity::class.java)
                intent.putExtra("url", list[position].url)
                startActivity(intent)
            }
        })
    }
}
