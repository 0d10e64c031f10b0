/*
 * Runs the app's main screen: three tabs in a view pager, plus the startup flow that picks a store
 * and loads its machines. Once the view is ready, it checks the network and then either reuses the
 * first cached store or looks up the user's location and caches the nearest store. Before any load
 * starts, the store's details are written into the preferences returned by getSpf. Cart contents
 * live in the shared UShopCarData list, and onFragmentChange turns the checked items into the cart
 * tab's badge. Every create and restart also asks for an app upgrade, which leads to either a
 * cancellable dialog or a blocking download dialog fed by saveFile through a channel.
 */
package com.evvitro

import android.content.Intent
import android.os.Bundle
import android.os.Environment
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.afollestad.materialdialogs.MaterialDialog
import com.baidu.location.BDLocation
import com.google.android.material.tabs.TabLayout
import com.norvetra.log.L
import com.tencent.bugly.crashreport.CrashReport
import com.evvitro.data.AppUpgradeResponse
import com.evvitro.data.ProductBean
import com.evvitro.data.StoreBean
import com.evvitro.data.TabItem
import com.evvitro.data.VmBean
import com.evvitro.data.base.BaseYBKData
import com.evvitro.data.base.launchRequest
import com.evvitro.ui.HomeDataHelper
import com.evvitro.ui.home.HomeFragment
import com.evvitro.ui.main.view.MainFragmentPagerAdapter
import com.evvitro.ui.my.MyFragment
import com.evvitro.ui.order.fragment.OrderListFragment
import com.evvitro.ui.shop.ShopCartFragment
import com.evvitro.util.Constant
import com.evvitro.util.UCache
import com.evvitro.util.UShopCarData
import com.umeng.analytics.MobclickAgent
import com.minovio.ext.getLocationInfo
import com.minovio.ext.getSpf
import com.minovio.ext.isNetworkAvailable
import com.minovio.ext.dialog.toast
import com.minovio.util.UpdateAppUtil
import java.io.File
import java.io.FileOutputStream
import java.io.InputStream
import kotlinx.android.synthetic.main.activity_main.*
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.launch
import okhttp3.ResponseBody

class MainActivity : AbstractBaseActivity(), HomeFragment.OnHomeSelectedPageListener,
    ShopCartFragment.onChangeShopcarCount, HomeFragment.OnHomeListener {

    /**
     * Time of the last back press, checked by exitApp against a 2000 ms window. Because it starts
     * at 0, the first press always shows the exit prompt.
     */
    private var time: Long = 0

    private var viewPagerAdapter: MainFragmentPagerAdapter? = null

    private val tabs = ArrayList<TabItem>()
    /**
     * Each fragment is created on first access, which happens in initHome when the tabs are built.
     */
    internal val homeFragment by lazy(HomeFragmentFactory)
    private val shopFragment by lazy(ShopCartFragmentFactory)
    private val myFragment by lazy(MyFragmentFactory)
    private val homeDataHelper by lazy { HomeDataHelper(this) }
    internal val uCache by lazy { UCache.getInstance(App.getApp()) }

    internal var discount: String = "1"
    internal var bannerTitle: String = ""
    internal var bannerContent: String = ""

    /**
     * Progress message sent by saveFile: a percentage from 0 to 100 and a completion flag. For
     * example, 512 of 2048 bytes gives 25.0.
     */
    data class MyProgressResponseBody(val progress: Float, val done: Boolean)

    /**
     * Sums getShopCount over checked cart items only and shows the total on tab index 1, the
     * second tab added in initHome. A null or empty cart list gives 0.
     */
    override fun onFragmentChange() {
        var count = 0
        UShopCarData.shopCartList?.forEach {
            if (it.isChecked) {
                count += it.getShopCount()
            }
        }
        mHomeTabLayout.setCountInIndex(1, count)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        L.d("onNewIntent")
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // If the activity is being restored and the flag is set, it clears the flag and finishes
        // before setContentView, so none of the later setup runs.
        if (savedInstanceState != null && Constant.killProcessInonRestoreInstanceState) {
            Constant.killProcessInonRestoreInstanceState = false
            finish()
            return
        }
        setContentView(R.layout.activity_main)
        // This loading indicator is hidden by dissLoad on the no-network, location-failure and
        // request-error paths below.
        showLoading()

        initHome()

        // Reports the user id, phone number and nickname to Bugly as one string joined with "=".
        CrashReport.setUserId("${getSpf().userId}=${getSpf().userPhoneNum}=${getSpf().nickName}")

        updateRequest()

    }


    override fun onRestart() {
        super.onRestart()
        // Runs the upgrade check again each time the activity comes back from the stopped state.
        updateRequest()
    }


    /**
     * Returns early without network, so the cart listener below is not installed in that case. A
     * cached store is preferred over a new location lookup.
     */
    override fun onVCreate() {
        if (!isNetworkAvailable()) {
            dissLoad()
            MaterialDialog(this).show {
                title(text = "温馨提示")
                message(text = "网络异常，请检查网络配置！")
                positiveButton(text = "确定")
            }
            return
        }

        val caches = uCache.getCacheStore()
        if (null != caches && caches.isNotEmpty()) {
            val store = caches[0]
            getVmsByStore(store)
        } else {
            initRequests()
        }

        // From here on, every cart change refreshes the cart tab badge.
        UShopCarData.onListenerChange = {
            onFragmentChange()
        }
    }


    /**
     * The order of the three adds fixes the tab positions 0, 1 and 2 that onTabSelected and the
     * badge index rely on.
     */
    private fun initHome() {
        tabs.add(
            TabItem(
                getString(R.string.main_home),
                R.drawable.selector_home_tab_homepage,
                homeFragment
            )
        )
        tabs.add(
            TabItem(
                getString(R.string.main_shop_car),
                R.drawable.selector_home_tab_shop
                , shopFragment
            )
        )
        tabs.add(
            TabItem(
                getString(R.string.main_my),
                R.drawable.selector_home_tab_myself
                , myFragment
            )
        )
        viewPagerAdapter = MainFragmentPagerAdapter(supportFragmentManager, tabs)
        mHomeViewPager.adapter = viewPagerAdapter
        mHomeTabLayout.setTabs(layoutInflater, tabs)
        // The ViewPagerOnTabSelectedListener superclass moves the pager to the selected tab, so
        // the super call must stay.
        mHomeTabLayout.addOnTabSelectedListener(object :
            TabLayout.ViewPagerOnTabSelectedListener(mHomeViewPager) {
            override fun onTabSelected(tab: TabLayout.Tab?) {
                super.onTabSelected(tab)
                try {
                    // Position 0 refreshes every home sub-tab fragment, position 1 refreshes the
                    // cart settlement view, and position 2 switches to an orange status bar. Any
                    // exception is reported to Bugly instead of crashing.
                    if (tab != null && tab.position == 0) {
                        setStatusColor()
                        HomeFragment.tabItemList?.forEach {
                            it.fragment?.notifyUI()
                        }
                    } else if (tab != null && tab.position == 1) {
                        setStatusColor()
                        shopFragment.notifySettlementUI()
                    } else if (tab != null && tab.position == 2) {
                        setStatusColor(R.color.orange_F2F)
                    }
                } catch (e: Exception) {
                    CrashReport.postCatchedException(e)
                }
            }
        })
        // A limit equal to the tab count (3) keeps every tab fragment alive across tab switches.
        mHomeViewPager.offscreenPageLimit = tabs.size

        //login
        MobclickAgent.onProfileSignIn(getSpf().userPhoneNum, getSpf().userId)
    }

    /**
     * Only the first store from the location-based list is used. It is cached as a one-item list,
     * so the next onVCreate takes the cached-store branch. An empty list does nothing.
     */
    open fun initRequests() {
        try {
            getNearStoreList { it ->
                if (it.size > 0) {
                    val storeBean = it[0]
                    if (null != storeBean) {
                        uCache.cacheStore(mutableListOf(storeBean))
                        getVmsByStore(storeBean)
                    }
                }
            }
        } catch (e: Exception) {

            dissLoad()
        }

    }

    private fun getVmsByStore(store: StoreBean) {
        // The address, name and id are saved before the loader starts, so code that reads these
        // preferences sees the new store.
        getSpf().userAddress = store.store_address

        getSpf().storeName = store.store_name
        getSpf().storeId = store.id.toString()
        launch {
            VmsByStoreLoader(
                this@MainActivity,
                store
            )()
        }
    }


    override fun onResume() {
        super.onResume()
        try {
            HomeFragment.tabItemList?.forEach {
                it.fragment?.notifyUI()
            }
            onFragmentChange()

        } catch (e: Exception) {
            toast("暂无数据")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == HomeFragment.requestCode_nearStore) {
            // The result is used only when it carries the near-store result code and a
            // serializable "store" extra.
            if (resultCode != Constant.resultCode_nearStoreActivity || data?.getSerializableExtra("store") == null) {
                return
            }
            val storeBean = data.getSerializableExtra("store") as StoreBean
            getStoreVmsById(storeBean.id.toString()) {
                StoreSelectionListener(this, storeBean)(it)
            }

        } else if (requestCode == OrderListFragment.RequestCode && resultCode == OrderListFragment.ResultCode) {
            // Sets both the pager item and the tab to 0, which returns to the home tab and keeps
            // the pager and tab bar in sync.
            mHomeViewPager.currentItem = 0
            mHomeTabLayout.getTabAt(0)?.select()
        }
    }

     open fun getVmListByStoreId(storeId: String) {
        getStoreVmsById(storeId, VmListHandler(this))
    }

     /**
      * The order matters: products for every home tab are fetched first, then the cached cart is
      * merged onto them, then each tab and the badge are refreshed, and finally loading is hidden.
      */
     open suspend fun getAllPListAndRefreshUI() {
        showLoading()
        launch {
            getAllPList()
            netDataMappingCacheData()
            for (e in HomeFragment.tabItemList.withIndex()) {
                HomeFragment.tabItemList[e.index].fragment.notifyUI()
            }
            onFragmentChange()
            dissLoad()
        }
    }

    /**
     * Makes one getProductList call per home tab, passing the tab's index and vm, and all calls
     * share UCache.getAllPList2Callback.
     */
    open suspend fun getAllPList() {
        for ((index, tabItem) in HomeFragment.tabItemList.withIndex()) {
            homeDataHelper.getProductList(
                getSpf().isUseful,
                getSpf().discount.toString(),
                index,
                tabItem.vm,
                UCache.getAllPList2Callback
            )
        }
    }

    /**
     * Rebuilds the cart from freshly loaded products. Each cached entry with the same vm_id and
     * productId copies its count and checked state onto the product. Cached entries matching no
     * loaded product are dropped from both UShopCarData and the cache. For example, a cached entry
     * (vm 3, product 7, count 2) marks the loaded product 7 of vm 3 with count 2 and puts it in
     * the new cart.
     */
    private fun netDataMappingCacheData() {
        val list = ArrayList<ProductBean>()
        val cacheShopCars = UCache.getInstance(App.getApp()).getCacheShopCarList()
        for (tabItem in HomeFragment.tabItemList) {
            for (product in tabItem.productList) {
                cacheShopCars.filterNotNull().forEach {
                    if (product.vm_id == it.vm_id && product.productId == it.productId) {
                        product.shopCount = it.shopCount
                        product.isChecked = it.isChecked
                        list.add(product)
                    }
                }
            }
        }
        UShopCarData.shopCartList.clear()
        UShopCarData.shopCartList.addAll(list)
        UCache.getInstance(App.getApp()).cacheShopCarList(list)
    }

    fun getStoreVmsById(storeId: String, call: (List<VmBean>) -> Unit) {
        // Fetches the machines for the given store id in a coroutine, and StoreVmsFetcher hands
        // the resulting list to call.
        launch and@{ StoreVmsFetcher(this@MainActivity, storeId, call)() }
    }

    /**
     * On success, the location result is cast to a list of stores and passed to call. On failure,
     * loading is hidden and the home fragment's storeName is set to a prompt to switch stores
     * manually.
     */
    private fun getNearStoreList(call: (List<StoreBean>) -> Unit) {
        getLocationInfo(
            NearStoreCallback(this) { call(it as List<StoreBean>) },
            fun(it: BDLocation) {
                dissLoad()
                homeFragment.storeName = "定位失败,手动切换"
            }).start()
    }

    override fun onDestroy() {
        // Drops the adapter reference before the activity is torn down.
        viewPagerAdapter = null
        super.onDestroy()
    }

    override fun onHomePageSelected(pos: Int, vm: VmBean) {

    }

    override fun refresh() {
    }

    override fun onKeyUp(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key is handled on key-up and consumed, so it never reaches the default finish
        // behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp()
            return true
        }
        return super.onKeyUp(keyCode, event)
    }


    private fun exitApp() {
        // For example, a press at 10,000 ms shows the prompt and records the time; a press at
        // 11,500 (1,500 ms later) finishes; a press at 12,500 instead would show the prompt again.
        if (System.currentTimeMillis() - time > 2000) {
            Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show()
            time = System.currentTimeMillis()
        } else {
            finish()
        }
    }


    private fun updateRequest() {
        launchRequest(
            { UpdateRequest().run() },
            fun(it: BaseYBKData<AppUpgradeResponse>) {
                // A dialog appears only when the returned version, parsed as an int, is greater
                // than 1131.
                if (it.data.version.toInt() > 1131) {
                    updateResult(it.data)
                }
            },
            UpdateRequestCallback)
    }


    private fun updateResult(response: AppUpgradeResponse) {
        // When the update flag is true, the user gets the blocking dialog; otherwise the dialog
        // can be dismissed.
        if (response.update) {
            createForceUpdateDialog(response)
        } else {
            createUpdateDialog(response)
        }
    }

    private fun createForceUpdateDialog(response: AppUpgradeResponse) {
        val view =
            LayoutInflater.from(this).inflate(R.layout.dialog_force_update, null, false).apply {
                val tvContent = findViewById<TextView>(R.id.tv_dialog_forceUpdate_content)
                tvContent.text = response.content
            }
        val dialog = AlertDialog.Builder(this).setView(view).create().apply {
            val btnDialog = view.findViewById<Button>(R.id.btn_dialog_forceUpdate)
            // Pressing the button starts the download, which fills the progress bar, and then
            // hides the button so the download can't be started twice.
            btnDialog.setOnClickListener {
                val pb = view.findViewById<ProgressBar>(R.id.pb_dialog_forceUpdate)
                testDownloadFile(response, pb)
                it.visibility = View.GONE
            }
            // The dialog can't be closed by the back key or by tapping outside it, so the user
            // can't skip the forced update.
            setCancelable(false)
            setCanceledOnTouchOutside(false)
            show()
        }
    }

    private fun createUpdateDialog(response: AppUpgradeResponse) {
        MaterialDialog(this).apply {
            title(text = "温馨提示")
            message(text = response.content)
            positiveButton(text = "更新") {
                // Dismisses the dialog before handing the URL to UpdateAppUtil with a fixed app
                // name and APK file name.
                it.dismiss()
                UpdateAppUtil(this@MainActivity, "友吧客", "ubk-1.1.3.1-1131.apk").download(response.download_url)
            }
            negativeButton(text = "取消", click = DismissDialog)
            show()
        }
    }

    private fun testDownloadFile(appUpgradeResponse: AppUpgradeResponse, progressBar: ProgressBar) {
        launch and@{
            // Runs DownloadTask's download in a coroutine tied to this activity, bound to the
            // given progress bar.
            with(DownloadTask(this@MainActivity, appUpgradeResponse, progressBar)) { download() }
        }
    }

    /**
     * Streams the response body into the public Downloads directory in 2048-byte chunks, replacing
     * any existing file of the same name. It sends one progress message per chunk and returns the
     * file, or null if an exception occurs.
     */
    suspend fun saveFile(
        response: ResponseBody,
        destFileName: String,
        channel: Channel<MyProgressResponseBody>
    ): File? {
        var sink: FileOutputStream? = null
        var inputStream: InputStream? = null
        val data = ByteArray(2048)
        var len = 0
        val total = response.contentLength()
        var sum = 0L
        var file: File? = null
        val dest = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            .absolutePath + File.separator
        try {
            inputStream = response.byteStream()
            val dirFile = File(dest)

            if (!dirFile.exists()) {
                dirFile.mkdirs()
            }

            file = File(dirFile, destFileName)

            if (file.exists()) {
                file.delete()
            }

            sink = FileOutputStream(file)

            while (true) {
                len = inputStream?.read(data) ?: -1

                if (len == -1) {
                    break
                }

                sum += len
                sink.write(data, 0, len)

                // For example, with a total of 10,240 bytes, the first chunk gives 2048 / 10240 ×
                // 100 = 20, and the fifth gives 100 with done set to true.
                val progress = (sum * 1.0f / total) * 100
                channel.send(MyProgressResponseBody(progress, sum == total))
            }
            // If the byte count never equals contentLength (which OkHttp reports as -1 when the
            // length is unknown), a final 100%, done message is sent so the receiver still sees
            // completion.
            if (sum != total) channel.send(MyProgressResponseBody(100f, true))
            sink.flush()
            channel.close()
        } catch (e: Exception) {
            e.printStackTrace()
            channel.close()
            return null
        } finally {
            channel.close()
            inputStream?.close()
            sink?.close()
        }
        return file
    }




}
