/*
 * Shows nearby stores in a list, lets the user filter it by typing, and returns the tapped store
 * to the caller. On create, getLocationInfo starts with two callbacks. Either one shows a loading
 * indicator and requests up to 1000 stores within distance 10000 through
 * Req.apiRobot.nearStoreList. On success it keeps the result in storeList and appends it to the
 * adapter. The text watcher rebuilds the adapter's contents from storeList, so filtering only has
 * data once a request has succeeded.
 */
package com.evvitro.ui.near

import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.WindowManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.evvitro.AbstractBaseActivity
import com.evvitro.R
import com.evvitro.data.StoreBean
import com.evvitro.data.base.launchReq
import com.evvitro.net.Req
import com.evvitro.util.Constant
import com.minovio.ext.dialog.toast
import com.minovio.ext.getLocationInfo
import kotlinx.android.synthetic.main.activity_near_store.*

class NearStoreActivity : AbstractBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_near_store)

        // Keeps the keyboard hidden when the screen opens, even though it has a search field.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN)

        rv_stores.layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

        val adapter = NearStoreAdapter().apply {
            openLoadAnimation(BaseQuickAdapter.SLIDEIN_BOTTOM)
        }

        rv_stores.adapter = adapter

        // Both callbacks run the same request with fixed coordinates
        getLocationInfo({
            showLoading()

            val params = mapOf(
                "lat" to "22.5660200000",
                "distance" to "10000",
                "lng" to "113.9886920000",
                "page_size" to "1000",
                "curren_page" to "1"
            )
            launchReq({
                Req.apiRobot.nearStoreList(params)
            }, {
                dissLoad()
                // A null or empty result ends with a toast and leaves storeList empty, so any
                // later search shows nothing.
                if (it.data == null || it.data.size == 0) {
                    toast("附近没有便利店~")
                } else {
                    // storeList becomes the unfiltered source for the search filter, and each
                    // distance is set to a single space so that field shows blank.
                    storeList = it.data
                    for (s in storeList) {
                        s.distance = " "
                    }
                    adapter.addData(storeList)
                }

            }, {
                // On failure only the loading indicator is dismissed and the list keeps what it
                // had.
                dissLoad()
            })
        }, {
            showLoading()

            val params = mapOf(
                "lat" to "22.5660200000",
                "distance" to "10000",
                "lng" to "113.9886920000",
                "page_size" to "1000",
                "curren_page" to "1"
            )
            launchReq({
                Req.apiRobot.nearStoreList(params)
            }, {
                dissLoad()
                if (it.data == null || it.data.size == 0) {
                    toast("附近没有便利店~")
                } else {
                    storeList = it.data
                    for (s in storeList) {
                        s.distance = " "
                    }
                    adapter.addData(storeList)
                }

            }, {
                dissLoad()
            })
        }).start()

        adapter.setOnItemClickListener { adapter, _, position ->
            val intent = Intent()
            if (adapter.data != null) {
                // position indexes the adapter's current, possibly filtered, data, so the returned
                // store is the one the user saw and tapped.
                val store = adapter.data[position] as StoreBean
                intent.putExtra("store", store)
                setResult(Constant.resultCode_nearStoreActivity, intent)
                finish()
            }
        }

        edit_search_store.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(key: Editable?) {
                // Whitespace-only text is not empty but trims to "", which every name contains, so
                // typing "  " shows all stores.
                key.toString().also { keys -> if (keys.isEmpty()) adapter.setNewData(storeList) else adapter.setNewData(getSearchStoreList(keys.trim())) }
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })

    }

    // Holds the full list from the last successful request and starts empty.
    var storeList: List<StoreBean> = ArrayList()


    fun getSearchStoreList(key: String): List<StoreBean> {
        val searchList = ArrayList<StoreBean>()
        storeList.forEach {
            // Name matching ignores case and id matching is a plain substring test, so key "12"
            // matches id 312 or any name containing "12".
            if (it.store_name.toUpperCase().contains(key.toUpperCase()) || it.id.toString().contains(key)) {
                searchList.add(it)
            }
        }
        return searchList
    }

}
