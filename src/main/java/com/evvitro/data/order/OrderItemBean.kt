/*
 * Carries one order record and lets Android pass it between components through a Parcel.
 * writeToParcel flattens the eleven properties in declaration order, and CREATOR rebuilds an
 * instance through the secondary constructor. That constructor must read the properties back in
 * the same order, because a Parcel stores no field names. Equality and hashing both cover all
 * eleven properties.
 */
package com.evvitro.data.order

import android.os.Parcel
import android.os.Parcelable

data class OrderItemBean(
    val bill_amount: String,
    val bill_pay_amount: String,

    val created_at: String,
    val updated_at: String,
    val id: Int,
    val delivery_type: Int,
    val room_num: String,
    val out_trade_no: String,
    val pay_items: ArrayList<PayItem>,
    val pay_state: Int,
    val pay_channel: String,
): Parcelable {
    /**
     * A property added to the class needs its read here at the same position as its write in
     * writeToParcel. Each !! would throw on a null string slot, which writeToParcel does not
     * produce since every string property is non-null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString()!!,  //     bill_amount: String
        parcel.readString()!!,  //     bill_pay_amount: String
        parcel.readString()!!,  //     created_at: String
        parcel.readString()!!,  //     updated_at: String
        parcel.readInt(),  //     id: Int
        parcel.readInt(),  //     delivery_type: Int
        parcel.readString()!!,  //     room_num: String
        parcel.readString()!!,  //     out_trade_no: String
        parcel.readArrayList(PayItem::class.java.classLoader) as ArrayList<PayItem>, //     pay_items: ArrayList<PayItem>
        parcel.readInt(),  //     pay_state: Int
        parcel.readString()!!, //     pay_channel: String
    ) {
    }

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(bill_amount)
        parcel.writeString(bill_pay_amount)
        parcel.writeString(created_at)
        parcel.writeString(updated_at)
        parcel.writeInt(id)
        parcel.writeInt(delivery_type)
        parcel.writeString(room_num)
        parcel.writeString(out_trade_no)
        // writeList tags each element with its type, and the read side uses the PayItem class
        // loader to resolve those types.
        parcel.writeList(pay_items as List<Any?>)
        parcel.writeInt(pay_state)
        parcel.writeString(pay_channel)
    }

    override fun describeContents(): Int {
        return 0
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other is OrderItemBean) {
            // pay_items matches when both lists hold equal elements in the same order.
            return bill_amount == other.bill_amount &&
                bill_pay_amount == other.bill_pay_amount &&
                created_at == other.created_at &&
                updated_at == other.updated_at &&
                id == other.id &&
                delivery_type == other.delivery_type &&
                room_num == other.room_num &&
                out_trade_no == other.out_trade_no &&
                        pay_items == other.pay_items &&
                pay_state == other.pay_state &&
                        pay_channel == other.pay_channel
        }
        return false
    }

    override fun hashCode(): Int {
        // Uses the same properties as equals, so equal orders hash alike.
        var result = bill_amount.hashCode()
        result = 31 * result + bill_pay_amount.hashCode()
        result = 31 * result + created_at.hashCode()
        result = 31 * result + updated_at.hashCode()
        result = 31 * result + id
        result = 31 * result + delivery_type
        result = 31 * result + room_num.hashCode()
        result = 31 * result + out_trade_no.hashCode()
        result = 31 * result + pay_items.hashCode()
        result = 31 * result + pay_state
        result = 31 * result + pay_channel.hashCode()
        return result
    }

    /**
     * Android looks up this CREATOR field to rebuild instances from a Parcel.
     */
    companion object CREATOR : Parcelable.Creator<OrderItemBean> {
        override fun createFromParcel(parcel: Parcel): OrderItemBean {
            return OrderItemBean(parcel)
        }

        override fun newArray(size: Int): Array<OrderItemBean?> {
            return arrayOfNulls(size)
        }
    }

}
