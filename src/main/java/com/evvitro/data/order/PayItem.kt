/*
 * Holds one payable item of an order, with its bill, product, price strings and states. It
 * implements Parcelable so it can travel in an Intent or Bundle. The Parcel constructor must read
 * the seventeen constructor properties in the same order that writeToParcel writes them. subId and
 * isShowVmId are not parcelled.
 */
package com.evvitro.data.order

import android.os.Parcel
import android.os.Parcelable

data class PayItem(
    val bill_amount: String?,
    val bill_id: Int,
    val created_at: String?,
    var delivery_type: Int,
    val id: Int,
    val item_pay_state: Int,
    var out_trade_no: String?,
    val product_id: Int,
    val product_name: String,
    val product_price: String,
    val product_pay_price: String,
    var product_state: Int = 0,
    val product_url: String,
    val room_num: String?,
    val updated_at: String?,
    val vm_id: String,
    val vm_type: String
) : Parcelable {


    // Falls back to the id, zero-padded to at least four digits
    var subId: String? = ""
        get() {
            // Elvis binds tighter than >, so a stored value is returned only when it is longer
            // than four characters; null, the default empty string or a four-character value fall
            // through to the padded id.
            if (field?.length ?: 0 > 4) return field
            var paddedId = id.toString()
            // Id 7 becomes "0007", while id 12345 stays "12345".
            while (paddedId.length < 4) {
                paddedId = "0${paddedId}"
            }
            return paddedId
        }


    /**
     * Not written to the Parcel, so a rebuilt copy always starts at false.
     */
    var isShowVmId: Boolean = false

    /**
     * Each !! throws if a non-null property is read back as null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readInt(),
        parcel.readString(),
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readString()!!,
        parcel.readInt(),
        parcel.readString()!!,
        parcel.readString(),
        parcel.readString(),
        parcel.readString()!!,
        parcel.readString()!!
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bill_amount)
        parcel.writeInt(bill_id)
        parcel.writeString(created_at)
        parcel.writeInt(delivery_type)
        parcel.writeInt(id)
        parcel.writeInt(item_pay_state)
        parcel.writeString(out_trade_no)
        parcel.writeInt(product_id)
        parcel.writeString(product_name)
        parcel.writeString(product_price)
        parcel.writeString(product_pay_price)
        parcel.writeInt(product_state)
        parcel.writeString(product_url)
        parcel.writeString(room_num)
        parcel.writeString(updated_at)
        parcel.writeString(vm_id)
        parcel.writeString(vm_type)
    }

    /**
     * No file descriptors are written, so this returns zero.
     */
    override fun describeContents(): Int {
        return 0
    }

    /**
     * Named CREATOR so the Android framework finds it when unparcelling.
     */
    companion object CREATOR : Parcelable.Creator<PayItem> {
        override fun createFromParcel(parcel: Parcel): PayItem {
            return PayItem(parcel)
        }

        override fun newArray(size: Int): Array<PayItem?> {
            return arrayOfNulls(size)
        }
    }
}
