/*
 * Binds each StoreBean to an item_store row, filling name, address, a labelled id and the distance
 * text.
 */
package com.evvitro.ui.near

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.evvitro.R
import com.evvitro.data.StoreBean

class NearStoreAdapter : BaseQuickAdapter<StoreBean, BaseViewHolder>(R.layout.item_store) {

    override fun convert(helper: BaseViewHolder?, item: StoreBean?) {
        // Skips binding when either the holder or the item is null.
        if (helper != null && item != null) {
            helper.setText(R.id.store_name,item.store_name)
            helper.setText(R.id.store_address,item.store_address)
            helper.setText(R.id.store_number,"编号: ${item.id}")
            helper.setText(R.id.store_distance,item.distance)
        }
    }
}
