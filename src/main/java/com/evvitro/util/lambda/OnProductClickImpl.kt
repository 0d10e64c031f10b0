/*
 * Adapts the product-click callback interface to Kotlin lambdas. A caller registers handlers with
 * the builder-style functions, and an adapter or view then fires the interface methods, which pass
 * their arguments on to the matching stored lambda. Each lambda slot starts as null. A callback
 * with no registered handler does nothing.
 */
package com.evvitro.util.lambda

import android.view.View
import com.evvitro.data.ProductBean

class OnProductClickImpl:OnProductClickListener {
    /**
     * Each slot holds at most one handler. Registering again replaces the earlier one, and a slot
     * that stays null makes its callback a no-op.
     */
    private var _item: ((view:View, item: ProductBean, pos: Int) -> Unit)? = null
    private var _addShopCar: ((item: ProductBean, pos: Int) -> Unit)? = null
    private var _onCheck: ((item: ProductBean, pos: Int) -> Unit)? = null
    private var _onAdd: ((item: ProductBean, pos: Int) -> Unit)? = null
    private var _onReduce: ((item: ProductBean, pos: Int) -> Unit)? = null

    /**
     * Only runs the interface default, which does nothing. No lambda can be registered for
     * removal.
     */
    override fun onRemove() {
        super.onRemove()

    }


    fun item(listener: (view:View, item: ProductBean, pos: Int) -> Unit) {
        _item = listener
    }

    override fun onItem(view: View, item: ProductBean, pos: Int) {

        // The safe call skips dispatch when item has never been called.
        _item?.let {
            it(view,item, pos)
        }
    }

    fun addShopCar(listener: (item: ProductBean, pos: Int) -> Unit) {
        _addShopCar = listener
    }

    override fun onAddShopCar(item: ProductBean, pos: Int) {

        _addShopCar?.let {
            it(item, pos)
        }
    }
    fun check(listener: (item: ProductBean, pos: Int) -> Unit) {
        _onCheck = listener
    }

    override fun onCheck(item: ProductBean, pos: Int) {

        _onCheck?.let {
            it(item, pos)
        }
    }
    fun add(listener: (item: ProductBean, pos: Int) -> Unit) {
        _onAdd = listener
    }

    override fun onAdd(item: ProductBean, pos: Int) {

        _onAdd?.let {
            it(item, pos)
        }
    }

    fun reduce(listener: (item: ProductBean, pos: Int) -> Unit) {
        _onReduce = listener
    }

    override fun onReduce(item: ProductBean, pos: Int) {

        _onReduce?.let {
            it(item, pos)
        }
    }


}
