/*
 * One page of coffee entries: the page number and its item list.
 */
package com.evvitro.data.waiter

data class WaiterCoffee(
    val current_page: Int,
    val `data`: List<WaiterCoffeeItem>
)
