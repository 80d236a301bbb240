/*
 * Runs the main screen, which has two side drawers, a bottom bar that switches between three
 * fragments, and a Bluetooth LE device list in the left drawer. Once the location permission group
 * is granted, initBlue configures BleManager. It then either asks the system to turn Bluetooth on,
 * with onActivityResult starting the scan, or scans at once. scanBle keeps only devices whose
 * names start with "AD-" and fills scanBleList, which is the same list object the adapter shows.
 * On a scan that is not a refresh, it connects to the device name saved under "bluetooth_name", or
 * else to the first entry. The callbacks in connect keep scanBleList, the adapter's isConnectName
 * and the saved name in step. A disconnect the app did not request stores the device in
 * disConnectDevice and posts reconnectTask on handler.
 */
package com.velmefen.chair.activity

import android.Manifest
import android.app.Activity
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothGatt
import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.support.design.widget.BottomNavigationView
import android.support.design.widget.NavigationView
import android.support.v4.view.GravityCompat
import android.support.v4.widget.DrawerLayout
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.view.animation.AnimationUtils
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.LogUtils
import com.blankj.utilcode.util.PermissionUtils
import com.blankj.utilcode.util.ToastUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.clj.fastble.BleManager
import com.clj.fastble.callback.BleGattCallback
import com.clj.fastble.callback.BleScanCallback
import com.clj.fastble.data.BleDevice
import com.clj.fastble.exception.BleException
import com.clj.fastble.scan.BleScanRuleConfig
import com.velmefen.chair.Configs
import com.velmefen.chair.R
import com.velmefen.chair.adapter.BluetoothListAdapter
import com.velmefen.chair.fragment.BaseFragment
import com.velmefen.chair.fragment.ModeFragment
import com.velmefen.chair.fragment.MusicFragment
import com.velmefen.chair.fragment.TimeFragment
import com.velmefen.chair.manager.BluetoothManager
import com.velmefen.chair.view.DialogHelper
import com.tencent.mmkv.MMKV

import java.util.UUID

class MainActivity : AppCompatActivity(), NavigationView.OnNavigationItemSelectedListener {
    /**
     * Time of the last back press that showed the exit toast. A second press less than WAIT_TIME
     * (1200 ms) after it exits the app.
     */
    private var TOUCH_TIME: Long = 0
    lateinit var bluetoothListAdapter: BluetoothListAdapter
    private lateinit var refreshList: LinearLayout //刷新按钮
    private lateinit var refreshImage: ImageView //刷新图片
    private lateinit var recyclerView: RecyclerView
    private lateinit var arrowButton: ImageButton //箭头控件
    /**
     * Set only when a link drops without an active disconnect, and cleared on any successful
     * connect. reconnectTask and onConnectFail keep retrying only while it is non-null.
     */
    var disConnectDevice: BleDevice? = null
    /**
     * True from the start of scanBle until onScanFinished runs.
     */
    private var isScanning: Boolean = false
    /**
     * Toggled by the arrow button. True means the device list is visible and the arrow points
     * down.
     */
    private var isShowList: Boolean = true //是否显示列表
    /**
     * The adapter holds this same object through setNewData, so it is cleared and refilled in
     * place rather than reassigned. Entries are only "AD-" named devices, and the connected one is
     * kept at index 0.
     */
    private var scanBleList: MutableList<BleDevice> = mutableListOf() //创建一个搜索列表
    /**
     * Indexes 0, 1 and 2 match the bottom bar items home, dashboard and notifications, and
     * setDefaultFragment indexes straight into this array.
     */
    lateinit var fragments: Array<BaseFragment>
    /**
     * Stays null until the first unrequested disconnect creates it. Until then the postDelayed in
     * onConnectFail is skipped.
     */
    var handler: Handler? = null
    /**
     * Index into fragments of the fragment shown now. It starts at 0 because initFragment shows
     * the mode fragment first.
     */
    private var lastSelect: Int = 0 //上次选择的
    private var alertDialog: AlertDialog.Builder? = null
    val REQUEST_ENABLE_BT = 100
    /**
     * Delay between reconnect attempts after a failed connect. The first attempt after a drop
     * waits 2000 ms instead.
     */
    private val delayTime = 5000L
    /**
     * Checked again when it runs, so a stale post does nothing once a successful connect has
     * cleared disConnectDevice or the device is already connected.
     */
    private val reconnectTask = Runnable { //重连的代码
        if (disConnectDevice != null && !BleManager.getInstance().isConnected(disConnectDevice)) {
            LogUtils.e("重连设备")
            connect(disConnectDevice!!)
        }
    }
    private val WAIT_TIME = 1200L

    /**
     * initView must run before initListener and initAdapter, because they use the lateinit views
     * it assigns. Bluetooth setup starts only once location permission is held.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        initView()
        initFragment()
        initListener()
        initAdapter()
        //先判断有无权限
        if (PermissionUtils.isGranted(Manifest.permission_group.LOCATION)) { //定位权限组
            havePermission() //有权限，初始化蓝牙
        } else {
            PermissionUtils.permission(Manifest.permission_group.LOCATION)
                    .rationale { shouldRequest -> DialogHelper.showRationaleDialog(shouldRequest) }
                    .callback(object : PermissionUtils.FullCallback {
                        override fun onGranted(permissionsGranted: List<String>) {
                            LogUtils.e(permissionsGranted)
                            havePermission() //有权限，初始化蓝牙
                        }

                        override fun onDenied(permissionsDeniedForever: List<String>, permissionsDenied: List<String>) {
                            // A permanent denial sends the user to the app settings dialog. A
                            // plain denial shows a dialog whose OK button quits the app, so the
                            // screen never runs without permission.
                            if (permissionsDeniedForever.isNotEmpty()) {
                                DialogHelper.showOpenAppSettingDialog()
                            } else {
                                AlertDialog.Builder(this@MainActivity)
                                        .setMessage(getString(R.string.message_exit))
                                        .setTitle(getString(R.string.tips))
                                        .setPositiveButton(getString(R.string.ok)) { di: DialogInterface?, _: Int ->
                                            di!!.dismiss()
                                            AppUtils.exitApp() //退出app
                                        }.show()
                            }
                            LogUtils.e(permissionsDeniedForever, permissionsDenied)
                        }
                    })
                    .request()
        }
    }

    /**
     * 初始化视图
     */
    private fun initView() {
        // The layout must be set before any findViewById below, or the lookups return null.
        setContentView(R.layout.activity_main)
        BarUtils.setStatusBarColor(this, resources.getColor(R.color.colorTopBar)) //设置状态栏颜色

        //右边navigationView
        val headerLayout: View = findViewById<NavigationView>(R.id.nav_view_right).getHeaderView(0)
        // The three rows live in header view 0 of the right NavigationView, not in its menu, so
        // each gets its own click listener.
        val instructionsItem = headerLayout.findViewById<RelativeLayout>(R.id.rl_instructions)
        val aboutItem = headerLayout.findViewById<RelativeLayout>(R.id.rl_about)
        val versionItem = headerLayout.findViewById<RelativeLayout>(R.id.rl_version)
        instructionsItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                startActivity(Intent(this@MainActivity, AboutUsActivity::class.java))
            }
        })
        //网页链接
        aboutItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                // Passes the page address to the web screen under the "url" extra.
                val intent = Intent(this@MainActivity, NetMusicWebActivity::class.java)
                intent.putExtra("url", "https://www.vendor.example/")
                startActivity(intent)
            }
        })
        versionItem.setOnClickListener(object : View.OnClickListener {
            override fun onClick(p0: View?) {
                ToastUtils.showLong(getString(R.string.app_version) + AppUtils.getAppVersionName())
            }
        })

        //左边navigationView
        val leftHeaderLayout: View = findViewById<NavigationView>(R.id.nav_view).getHeaderView(0)
        // Header view 0 of the left NavigationView holds the device list, arrow and refresh
        // controls used by initListener and initAdapter.
        recyclerView = leftHeaderLayout.findViewById<RecyclerView>(R.id.rv_drawer)
        arrowButton = leftHeaderLayout.findViewById<ImageButton>(R.id.ib_arrow)
        refreshList = leftHeaderLayout.findViewById<LinearLayout>(R.id.ll_refresh)
        refreshImage = leftHeaderLayout.findViewById<ImageView>(R.id.iv_refresh)
    }

    /**
     * 有权限
     */
    private fun havePermission() {
        LogUtils.e("havePermission")
        initBlue() //初始化蓝牙
    }

    /**
     * 初始化蓝牙模块
     */
    private fun initBlue() {
        // init must come before the settings: 2 reconnect attempts 5000 ms apart and a 5000 ms
        // operation timeout. A missing BLE feature only shows a toast, and the code still goes on
        // to the enable check.
        BleManager.getInstance().init(application)
        BleManager.getInstance()
                .enableLog(true)
                .setReConnectCount(2, 5000)
                .operateTimeout = 5000
        if (!BleManager.getInstance().isSupportBle) {
            ToastUtils.showLong(getString(R.string.no_support_ble)) //不支持蓝牙
        }
        if (!BleManager.getInstance().isBlueEnable) {
            val enableBtIntent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            // Scanning continues in onActivityResult only if the user accepts.
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT)
        } else {
            LogUtils.e("蓝牙个数" + BleManager.getInstance().allConnectedDevice.size)
            scanBle(false)
        }
    }

    /**
     * 扫描结果的适配器
     */
    private fun initAdapter() {
        // Sharing scanBleList with the adapter lets scan and connect callbacks refresh the list by
        // calling setNewData with the same object.
        bluetoothListAdapter = BluetoothListAdapter()
        recyclerView.adapter = bluetoothListAdapter
        recyclerView.addItemDecoration(DividerItemDecoration(this, DividerItemDecoration.VERTICAL))
        LogUtils.e(scanBleList.size)
        bluetoothListAdapter.setNewData(scanBleList)
        //蓝牙列表的点击事件
        bluetoothListAdapter.onItemClickListener = BaseQuickAdapter.OnItemClickListener { _, _, i ->
            //判断此时点击的蓝牙是连接的蓝牙还是没有连接的蓝牙
            if (bluetoothListAdapter.isConnectName == bluetoothListAdapter.data[i].name) {
                // A tapped row whose name equals the adapter's isConnectName offers a disconnect.
                // Removing the saved name means the next startup scan no longer picks this device
                // by name.
                AlertDialog.Builder(this@MainActivity).setMessage(R.string.is_disconnect).setTitle(R.string.tips)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok) { di, _ ->
                            di.dismiss()
                            BleManager.getInstance().disconnect(bluetoothListAdapter.data[i])
                            MMKV.defaultMMKV().remove("bluetooth_name")
                        }.show()
            } else {
                // Any other row first disconnects every connected device and then connects the
                // tapped index, so at most one link is kept.
                AlertDialog.Builder(this@MainActivity).setMessage(R.string.is_connect).setTitle(R.string.tips)
                        .setNegativeButton(R.string.cancel, null)
                        .setPositiveButton(R.string.ok) { di, _ ->
                            di.dismiss()
                            //断开之前的蓝牙连接
                            if (BleManager.getInstance().allConnectedDevice != null) {
                                for (device in BleManager.getInstance().allConnectedDevice) {
                                    LogUtils.e("断开" + device.name)
                                    BleManager.getInstance().disconnect(device)
                                }
                            }
                            connectBleDevice(i)
                        }.show()
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // RESULT_CANCELED does nothing, so no scan runs until the refresh button is tapped.
        if (requestCode == REQUEST_ENABLE_BT) {
            when (resultCode) {
                Activity.RESULT_OK -> {
                    scanBle(false)
                }
                Activity.RESULT_CANCELED -> {
                }
            }
        }
    }

    /**
     * 扫描蓝牙
     * @param isRefresh 是否刷新
     */
    private fun scanBle(isRefresh: Boolean) {
        // Only devices advertising the service UUID from Configs are reported. isRefresh is true
        // from the refresh button, which turns off both the early stop on the saved name and the
        // auto-connect.
        val serviceUuids = arrayOf(UUID.fromString(Configs.serviceUUID))
        val scanRuleConfig: BleScanRuleConfig = BleScanRuleConfig.Builder()
                .setServiceUuids(serviceUuids) // 只扫描指定的服务的设备
                .build()
        isScanning = true
        // A new builder and dialog are made for each scan, and the callbacks below close over this
        // dialog.
        alertDialog = AlertDialog.Builder(this)
        val dialog: AlertDialog = alertDialog!!.setMessage(R.string.start_scan_ble).setTitle(R.string.tips)
                .setNegativeButton(R.string.stop_scan) { di, _ ->
                    di.dismiss()
                    // isScanning is cleared in onScanFinished, so this cancels only a scan that is
                    // still running.
                    if (isScanning)
                        BleManager.getInstance().cancelScan()
                }.show()
        BleManager.getInstance().initScanRule(scanRuleConfig)
        // This is null until a first successful connect saves a name, and it is null again after
        // the user disconnects from the list.
        val blueName = MMKV.defaultMMKV().decodeString("bluetooth_name") //保存的蓝牙名字
        LogUtils.e("保存的蓝牙名字" + blueName)
        BleManager.getInstance().scan(object : BleScanCallback() {
            override fun onScanStarted(success: Boolean) {
                // A scan that cannot start (Bluetooth off, a scan already running) never finishes.
                if (!success) {
                    dialog.dismiss()
                    refreshImage.clearAnimation()
                }
            }

            // Each "AD-" device updates the dialog text. On a startup scan, seeing the saved name
            // stops the scan at once instead of waiting for it to end.
            override fun onScanning(bleDevice: BleDevice) {
                LogUtils.e(bleDevice.name + blueName)
                if (bleDevice.name != null) {
                    if (bleDevice.name.startsWith("AD-")) {
                        //Dialog提示正在搜索哪个蓝牙
                        dialog.setMessage(getString(R.string.scanning) + bleDevice.name)
                        if (!isRefresh && blueName != null && blueName == bleDevice.name) {
                            BleManager.getInstance().cancelScan()
                            if (dialog.isShowing) {
                                dialog.dismiss()
                            }
                        }
                    }
                }
            }

            // For example, results [AD-1, X, a device with no name] with AD-0 already connected
            // give scanBleList [AD-0, AD-1]. The connected device is put at index 0 before
            // filtering so it stays first.
            override fun onScanFinished(scanResultList: MutableList<BleDevice>) {
                if (dialog.isShowing) {
                    dialog.dismiss()
                }
                ToastUtils.showLong(getString(R.string.scan_ble) + scanResultList.size + getString(R.string.device_count))
                refreshImage.clearAnimation() //清除动画
                LogUtils.e(scanResultList.size.toString() + ";" + BleManager.getInstance().allConnectedDevice.size)
                isScanning = false
                // Cleared in place because the adapter holds this list.
                scanBleList.clear()
                if (BleManager.getInstance().allConnectedDevice.size > 0) {
                    scanResultList.add(0, BleManager.getInstance().allConnectedDevice[0])
                }
                for (i in scanResultList) {
                    if (i.name != null) {
                        if (i.name.startsWith("AD-")) {
                            scanBleList.add(i)
                        }
                    }
                }
                //判断之前有没有连接过蓝牙
                if (!isRefresh && !isDestroyed) {
                    // Auto-connect runs only when nothing is connected and the screen is still
                    // open. The saved name is preferred, and otherwise the first listed device is
                    // used. With an empty list, connectBleDevice does nothing.
                    if (BleManager.getInstance().allConnectedDevice.size == 0) { //连接默认的蓝牙
                        // The saved name wins over list order. A match connects it and returns,
                        // which skips the setNewData below, and onConnectSuccess then pushes the
                        // list.
                        for (index in scanBleList.indices) {
                            if (!isRefresh && blueName != null && blueName == scanBleList[index].name) {
                                connect(scanBleList[index])
                                return
                            }
                        }
                        // No name match means the first listed device is connected.
                        connectBleDevice(0) //没有匹配的找第一个
                    }
                }
                // The adapter gets the rebuilt list after any auto-connect attempt.
                bluetoothListAdapter.setNewData(scanBleList)
            }
        })
    }

    /**
     * 连接蓝牙列表里的设备
     */
    fun connectBleDevice(index: Int) {
        // index must be inside scanBleList. Only emptiness is checked here, and then nothing
        // happens.
        if (scanBleList.size > 0) {
            ToastUtils.showLong(getString(R.string.find_ble_tips))
            connect(scanBleList[index])
        }
    }

    /**
     * 连接某个设备
     */
    private fun connect(device: BleDevice) { //device为要连接的设备
        // Each call registers a new callback for that device. All list and state changes after a
        // connect happen in these callbacks.
        BleManager.getInstance().connect(device, object : BleGattCallback() {
            override fun onStartConnect() {
            }

            // A failed attempt reschedules reconnectTask only while a reconnect chain is running.
            // This repeats every delayTime until a success clears disConnectDevice.
            override fun onConnectFail(bleDevice: BleDevice?, exception: BleException) {
                LogUtils.e("连接异常" + exception.description)
                if (disConnectDevice != null) {
                    handler?.postDelayed(reconnectTask, delayTime)
                }
            }

            // Every disconnect clears the connected mark in the list. Only an unrequested one
            // records the device and queues a reconnect after 2000 ms, creating handler on first
            // use.
            override fun onDisConnected(isActiveDisConnected: Boolean, device: BleDevice, gatt: BluetoothGatt?, status: Int) {
                bluetoothListAdapter.isConnectName = ""
                bluetoothListAdapter.notifyDataSetChanged()
                LogUtils.e("断开连接")
                ToastUtils.showLong(device.name + getString(R.string.disconnect))
                //异常断开
                if (!isActiveDisConnected) {
                    disConnectDevice = device
                    if (handler == null) {
                        handler = Handler()
                    }
                    handler?.postDelayed(reconnectTask, 2000)
                }
            }

            // Saves the name for the next startup scan, marks the row, and clears disConnectDevice
            // to end any retries. The device then moves to the front, so [A, B, C] connecting to C
            // gives [C, A, B]. Rows are matched by name, so with duplicate names only the last
            // match is removed.
            override fun onConnectSuccess(bleDevice: BleDevice, gatt: BluetoothGatt?, status: Int) { //连接成功后设置会发送设置
                ToastUtils.showLong(getString(R.string.connected_device) + bleDevice.name)
                MMKV.defaultMMKV().encode("bluetooth_name", bleDevice.name) //保存蓝牙名字
                bluetoothListAdapter.isConnectName = bleDevice.name
                disConnectDevice = null
                var position = -1
                for (i in scanBleList.indices) {
                    LogUtils.e("连接:" + bleDevice.name + "=列表设备" + scanBleList[i].name + i)
                    if (scanBleList[i].name == bleDevice.name) {
                        position = i
                    }
                }
                if (position != -1) { //移除重复的
                    scanBleList.removeAt(position)
                }
                scanBleList.add(0, bleDevice)
                bluetoothListAdapter.setNewData(scanBleList)
                //初始化BluetoothManager
                BluetoothManager.getInstance().init(bleDevice)
            }
        })
    }

    /**
     * 初始化Fragment
     */
    private fun initFragment() {
        // Only the mode fragment is added here. The other two are added the first time
        // setDefaultFragment selects them.
        val modeFragment = ModeFragment()
        val musicFragment = MusicFragment()
        val timeFragment = TimeFragment()
        fragments = arrayOf(modeFragment, musicFragment, timeFragment) //初始化Fragments数组
        val transaction = supportFragmentManager.beginTransaction()
        transaction.add(R.id.content, modeFragment).show(modeFragment).commit()
    }

    /**
     * 事件监听器
     */
    private fun initListener() {
        //左侧边栏点击事件
        findViewById<ImageView>(R.id.iv_left_menu).setOnClickListener {
            // The right drawer is closed first so that only one drawer is open at a time.
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.END)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.END)
            }
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.START)
        }
        //右侧边栏点击事件
        findViewById<ImageView>(R.id.iv_right_menu).setOnClickListener {
            if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
            }
            findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
        }
        findViewById<NavigationView>(R.id.nav_view).setNavigationItemSelectedListener(this)
        //底栏导航器
        findViewById<BottomNavigationView>(R.id.bu_nav_view).setOnNavigationItemSelectedListener { item ->
            when (item.itemId) {
                // Each branch swaps fragments only when the tapped index differs from lastSelect,
                // so tapping the current tab adds no transaction.
                R.id.navigation_home -> {
                    if (lastSelect != 0) {
                        setDefaultFragment(lastSelect, 0)
                        lastSelect = 0
                    }
                }
                R.id.navigation_dashboard -> {
                    if (lastSelect != 1) {
                        setDefaultFragment(lastSelect, 1)
                        lastSelect = 1
                    }
                }
                R.id.navigation_notifications -> {
                    if (lastSelect != 2) {
                        setDefaultFragment(lastSelect, 2)
                        lastSelect = 2
                    }
                }
            }
            // Returning true lets the bottom bar show the tapped item as selected.
            true
        }
        //箭头按钮的点击事件
        arrowButton.setOnClickListener {
            // Hiding the list with GONE also frees its space in the drawer header.
            isShowList = !isShowList
            if (isShowList) { //点击之后要显示列表
                arrowButton.setBackgroundResource(R.drawable.arrow_down) //箭头向下
                recyclerView.visibility = View.VISIBLE
            } else { //点击之后不显示列表
                arrowButton.setBackgroundResource(R.drawable.arrow_up) //箭头向上
                recyclerView.visibility = View.GONE
            }
        }
        //刷新按钮的点击事件
        refreshList.setOnClickListener {
            // The spinning icon is stopped in onScanFinished, or in onScanStarted when the scan
            // cannot start.
            val animation = AnimationUtils.loadAnimation(this, R.anim.refresh_rotate)
            refreshImage.startAnimation(animation) //开始动画
            scanBle(true) //扫描蓝牙
        }
    }

    /**
     * Only the left drawer is closed by back. For example, a press at t=0 shows the toast and
     * saves brightness and speed, and a press at t=1000 ms (within 1200) exits. A press at t=1500
     * would just restart the window.
     */
    override fun onBackPressed() {
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawer.isDrawerOpen(GravityCompat.START)) {
            drawer.closeDrawer(GravityCompat.START)
            return
        }
        if (System.currentTimeMillis() - TOUCH_TIME < WAIT_TIME) { //用户再次点击的时间差小于WAIT_TIME则确认退出
            AppUtils.exitApp()
        } else {
            TOUCH_TIME = System.currentTimeMillis()
            ToastUtils.showLong(getString(R.string.click_exit_app_tips))
            MMKV.defaultMMKV().encode("mode_brightness_data", BluetoothManager.getInstance().brightness) //保存亮度数据
            MMKV.defaultMMKV().encode("mode_speed_data", BluetoothManager.getInstance().speed) //保存速度数据
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        // Inflate the menu; this adds items to the action bar if it is present.
        menuInflater.inflate(R.menu.main, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            // Opens the right drawer, closing the left one first, the same way the right menu icon
            // does.
            R.id.action_settings -> {
                if (findViewById<DrawerLayout>(R.id.drawer_layout).isDrawerOpen(GravityCompat.START)) {
                    findViewById<DrawerLayout>(R.id.drawer_layout).closeDrawer(GravityCompat.START)
                }
                findViewById<DrawerLayout>(R.id.drawer_layout).openDrawer(GravityCompat.END)
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    /**
     * Every item just closes the left drawer and reports itself handled.
     */
    override fun onNavigationItemSelected(item: MenuItem): Boolean {
        // Handle navigation view item clicks here.
        val drawer = findViewById<DrawerLayout>(R.id.drawer_layout)
        drawer.closeDrawer(GravityCompat.START)
        return true
    }

    /**
     * 设置Fragment
     * @param lastIndex 上次fragment的下标
     * @param index Fragment的下标
     */
    private fun setDefaultFragment(lastIndex: Int, index: Int) {
        // The old fragment is hidden rather than removed, so each fragment keeps its state. For
        // example, lastIndex 0 and index 2 hide the mode fragment, add the time fragment on first
        // use, and show it.
        val transaction = supportFragmentManager.beginTransaction()
        //隐藏上次的fragment
        transaction.hide(fragments[lastIndex])
        if (!fragments[index].isAdded) {
            transaction.add(R.id.content, fragments[index])
        }
        transaction.show(fragments[index]).commit()
    }

    override fun onSaveInstanceState(outState: Bundle) { //重写这个方法完成不保存Fragment的操作
        super.onSaveInstanceState(outState)
        // Dropping the saved fragment state stops the system from restoring old fragments on
        // recreation, since initFragment adds fresh ones in every onCreate.
        outState.putParcelable("android:support:fragments", null)
    }

    override fun onDestroy() {
        // Remove pending reconnect tasks so reconnectTask never runs after the activity is gone, and
        // end the links whose callbacks hold this activity; an active disconnect is not retried.
        handler?.removeCallbacksAndMessages(null)
        for (device in BleManager.getInstance().allConnectedDevice) BleManager.getInstance().disconnect(device)
        if (handler != null) {
            handler = null
        }
        super.onDestroy()
    }
}
