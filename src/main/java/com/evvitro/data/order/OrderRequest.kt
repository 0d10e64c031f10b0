/*
 * Describes a paged order query for one user with an optional pay-state filter. hashCode mirrors
 * equals by hashing that array's contents, so equal requests hash alike.
 */
package com.evvitro.data.order

data class OrderRequest(
    val user_id: String,
    val pageOffset: Int,
    val pageSize: Int,
    var pay_state:  Array<Int>? = null,
) {
    // pay_state is compared by content, not by array reference
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (javaClass != other?.javaClass) return false

        other as OrderRequest

        if (user_id != other.user_id) return false
        if (pageOffset != other.pageOffset) return false
        if (pageSize != other.pageSize) return false
        // Two null filters are equal, while a null and a non-null filter never are.
        if (pay_state != null) {
            if (other.pay_state == null) return false
            if (!pay_state!!.contentEquals(other.pay_state!!)) return false
        } else if (other.pay_state != null) return false

        return true
    }

    override fun hashCode(): Int {
        var result = user_id.hashCode()
        result = 31 * result + pageOffset
        result = 31 * result + pageSize
        // A null filter adds 0.
        result = 31 * result + (pay_state?.contentHashCode() ?: 0)
        return result
    }
}
