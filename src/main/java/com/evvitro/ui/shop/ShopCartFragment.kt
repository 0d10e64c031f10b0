/*
 * Shows the shopping cart held in the shared UShopCarData.shopCartList and lets the user check
 * items, change counts, delete and go to checkout. Adapter callbacks change a product's isChecked
 * or shopCount. removeProductIfNoShopCount then drops zero-count products from the shared list,
 * and notifySettlementUI refreshes the settlement bar, caches the list through UCache and tells
 * the host activity. The host must implement onChangeShopcarCount, or attaching throws. Each time
 * the screen resumes or becomes visible, every product is checked again. An edit mode toggled from
 * the top bar shows a delete bar.
 */
package com.evvitro.ui.shop

import android.content.Context
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.LinearLayout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.evvitro.App
import com.evvitro.R
import com.evvitro.data.ProductBean
import com.evvitro.ui.global.SubmitOrderActivity
import com.evvitro.ui.main.fragment.LazyLoadFragment
import com.evvitro.util.UCache
import com.evvitro.util.UShopCarData
import com.evvitro.util.ext.goLogin
import com.evvitro.util.widget.EditView
import com.evvitro.util.widget.SettlementView
import com.evvitro.util.widget.UBarView
import com.minovio.ext.getSpf
import com.minovio.ext.dialog.toast
import com.minovio.ext.jumpActivity

private const val ARG_PARAM1 = "param1"

/**
 * 购物车
 */
class ShopCartFragment : LazyLoadFragment() {
    /**
     * The host activity, set in onAttach and cleared in onDetach. It is told whenever the cart may
     * have changed.
     */
    private var listener: onChangeShopcarCount? = null
    var editView: EditView? = null
    var settlementView: SettlementView? = null

    /**
     * Fails at attach time if the host does not implement onChangeShopcarCount, so later calls can
     * rely on it.
     */
    override fun onAttach(context: Context) {
        super.onAttach(context)
        if (context is onChangeShopcarCount) {
            listener = context
        } else {
            throw RuntimeException(context.toString() + " must implement OnSelectedPageListener")
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_shop, container, false)
    }

    val TAG = "ShopCartFragment"
    /**
     * Obtained at the end of onVCreated and used only for the short buzz when entering edit mode.
     */
    var vibrator: Vibrator? = null
    val adapter by lazy { ShopCartAdapter() }
    /**
     * True while the delete bar is shown. Only checkoutStatus changes it.
     */
    var mEditStatus = false
    /**
     * Runs once the view exists. It points pList at the shared list, builds the settlement and
     * edit bars, and wires every callback.
     */
    override fun onVCreated() {
        pList = UShopCarData.shopCartList
        // A fragment tag of "1" hides the bar's return control; a null or other tag leaves it as
        // is.
        tag?.let {
            if (it == "1") {
                requireView().findViewById<UBarView>(R.id.shopcar_ubar).setReturnVisible(false)
            }
        }
        requireView().findViewById<UBarView>(R.id.shopcar_ubar)?.visibility = View.VISIBLE

        // onUbarRigthClick is a property set when the fragment is constructed, so it is ready here
        // even though it is declared further down.
        requireView().findViewById<UBarView>(R.id.shopcar_ubar).setRightContent("编辑", onUbarRigthClick)
        settlementView = SettlementView(requireActivity())
        requireView().findViewById<LinearLayout>(R.id.shop_car_settlement_layout_root).addView(settlementView)
        requireView().findViewById<RecyclerView>(R.id.rv_shop_car).layoutManager =
            LinearLayoutManager(activity)
        requireView().findViewById<RecyclerView>(R.id.rv_shop_car).adapter = adapter
        adapter.setEmptyView(
            LayoutInflater.from(
                activity
            ).inflate(R.layout.shop_car_empty_layout, null, false)
        )
        adapter.isFirstOnly(true)
        adapter.openLoadAnimation()

        // Every handler mutates the ProductBean in place and then calls notifySettlementUI, which
        // also writes the cart to the cache.
        adapter.setClickCallBack {
            check { item, position ->
                item.isChecked = !item.isChecked
                adapter.notifyDataSetChanged()
                notifySettlementUI()
            }
            // Stock caps the count: with num 3 and shopCount 3 the user gets a toast and nothing
            // changes, while shopCount 2 goes to 3.
            add { item, position ->
                if (item.shopCount!! >= item.num) {
                    toast("没有更多商品了~")
                    return@add
                }
                item.shopCount = item.shopCount!! + 1
                item.shopCount = item.shopCount!!
                adapter.notifyDataSetChanged()
                notifySettlementUI()
            }
            // At a count of 1, reducing means deleting, so a confirmation is asked first. Above 1
            // the count just drops by one.
            reduce { item, position ->
                if (item.shopCount!! <= 1) {

                    createDialog(null, "确定删除这个商品吗？")
                        .positiveButton(null, null) {
                            item.isChecked = false
                            item.shopCount = item.shopCount!! - 1
                            item.shopCount = item.shopCount!!
                            // The adapter was given the shared list through setNewData, so the
                            // product must leave that list before notifyItemRemoved describes the
                            // removal.
                            removeProductIfNoShopCount()
                            adapter.notifyItemRemoved(position)
                            notifySettlementUI()
                            setVisivilityBottomView()
                        }.negativeButton(null, null) {
                            it.dismiss()
                        }.show()
                } else {
                    item.shopCount = item.shopCount!! - 1
                    item.shopCount = item.shopCount!!
                    adapter.notifyDataSetChanged()
                    removeProductIfNoShopCount()
                    notifySettlementUI()
                    setVisivilityBottomView()
                }
            }
        }
        // Clears zero-count products left over before the first bind.
        removeProductIfNoShopCount()
        settlementView?.onCheckAllListener = { checked ->
            pList.forEach { product ->
                product.isChecked = checked
            }
            adapter.notifyDataSetChanged()
            notifySettlementUI()
        }

        // Checkout needs a login first. After that it needs at least one checked product in the
        // shared list, or it only shows a toast.
        settlementView?.onGoSettlementListener = setOnGoSettlementListener@{
            if (!getSpf().isLogin) {
                requireActivity().goLogin(TAG)
                return@setOnGoSettlementListener
            }
            if (UShopCarData.shopCartList.any { it.isChecked }) {
                jumpActivity(SubmitOrderActivity::class.java)
            } else {
                toast("您还没有选择商品哦~")
            }
        }
        settlementView?.notifyUI()

        setVisivilityBottomView()


        editView = EditView(requireActivity())
        // The container is emptied first, so re-running onVCreated leaves a single EditView in it.
        requireView().findViewById<LinearLayout>(R.id.shop_car_delete_layout_root).removeAllViews()
        requireView().findViewById<LinearLayout>(R.id.shop_car_delete_layout_root).addView(editView)
        // An empty cart ignores the tap. Otherwise the checked products are collected and, after
        // confirmation, set to count 0 and unchecked, so removeProductIfNoShopCount drops them.
        // For example, two checked products give a prompt with the count 2.
        editView?.onDeleteListener = {
            if (hasProduct()) {
                val deleteList = arrayListOf<ProductBean>()
                UShopCarData.shopCartList.forEach {
                    if (it.isChecked) {
                        deleteList.add(it)
                    }
                }
                if (deleteList.size > 0) {
                    createDialog(null, "确定将这${deleteList.size}个商品删除吗？")
                        .positiveButton(null, null) {
                            deleteList.forEach { product ->
                                product.isChecked = false
                                product.shopCount = 0
                            }
                            adapter.notifyDataSetChanged()
                            removeProductIfNoShopCount()
                            notifySettlementUI()
                            setVisivilityBottomView()
                        }.negativeButton(null, null) {
                            it.dismiss()
                        }.show()
                } else {
                    toast("至少选择一件商品！")
                }
            }
        }

        vibrator = activity?.getSystemService(Context.VIBRATOR_SERVICE) as Vibrator
    }

    /**
     * With an empty cart a toast is shown and edit mode is not toggled.
     */
    var onUbarRigthClick = View.OnClickListener {
        if (!hasProduct()) {
            toast("没有商品~")
            return@OnClickListener
        }
        checkoutStatus(!mEditStatus)
    }

    /**
     * Entering edit mode buzzes for 25 ms and relabels the right button. It then shows the delete
     * bar and slides it in from 100 pixels to the right over 100 ms. Leaving restores the label
     * and slides the bar back out.
     */
    fun checkoutStatus(editStatus: Boolean) {
        mEditStatus = editStatus
        if (mEditStatus) {
            vibrator?.let {
                if (it.hasVibrator()) {
                    // API 26 and up use a one-shot VibrationEffect. Older versions use the pattern
                    // of 0 ms delay and 25 ms on, where -1 means no repeat.
                    if (Build.VERSION.SDK_INT >= 26) {
                        it.vibrate(
                            VibrationEffect.createOneShot(
                                25,
                                VibrationEffect.DEFAULT_AMPLITUDE
                            )
                        )
                    } else {
                        it.vibrate(longArrayOf(0, 25), -1)
                    }
                }
            }

            requireView().findViewById<UBarView>(R.id.shopcar_ubar).setRightContent("完成")
            requireView().findViewById<LinearLayout>(R.id.shop_car_delete_layout_root).visibility =
                View.VISIBLE
            val translateAnimation = TranslateAnimation(100f, 0f, 0f, 0f)
            translateAnimation.duration = 100
            requireView().findViewById<LinearLayout>(R.id.shop_car_delete_layout_root)
                .startAnimation(translateAnimation)
        } else {

            requireView().findViewById<UBarView>(R.id.shopcar_ubar).setRightContent("编辑")


            val translateAnimation = TranslateAnimation(0f, 100f, 0f, 0f)
            translateAnimation.duration = 100
            translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                override fun onAnimationRepeat(animation: Animation?) {
                }

                // The delete bar is hidden only after the slide-out ends so the animation stays
                // visible while it runs; a screen gone by then has nothing to hide.
                override fun onAnimationEnd(animation: Animation?) {
                    view?.findViewById<LinearLayout>(R.id.shop_car_delete_layout_root)?.visibility = View.GONE
                }

                override fun onAnimationStart(animation: Animation?) {
                }

            })
            requireView().findViewById<LinearLayout>(R.id.shop_car_delete_layout_root)
                .startAnimation(translateAnimation)
        }
    }

    /**
     * True only when the shared list exists and has at least one product.
     */
    fun hasProduct(): Boolean {
        return UShopCarData.shopCartList != null && UShopCarData.shopCartList.size > 0
    }

    /**
     * Starts as its own empty list, but onVCreated and onResume point it at the shared cart list.
     */
    var pList: MutableList<ProductBean> = arrayListOf()

    private var param1: String? = null

    /**
     * An empty cart hides both bottom bars and leaves edit mode, so the delete bar cannot stay
     * open with nothing to delete.
     */
    internal fun setVisivilityBottomView() {
        if (hasProduct()) {
            requireView().findViewById<LinearLayout>(R.id.shop_car_settlement_layout_root).visibility = View.VISIBLE
        } else {
            requireView().findViewById<LinearLayout>(R.id.shop_car_settlement_layout_root).visibility = View.GONE
            requireView().findViewById<LinearLayout>(R.id.shop_car_delete_layout_root).visibility = View.GONE
            checkoutStatus(false)
        }
    }


    /**
     * On becoming visible the products are checked, the host is told, zero counts are dropped, and
     * the adapter is reloaded from the shared list. Hiding does nothing.
     */
    override fun onFragmentVisibleChange(isVisible: Boolean) {

        if (isVisible) {
            pList.forEach {
                it.isChecked = true
            }

            listener?.onFragmentChange()
            removeProductIfNoShopCount()

            UShopCarData.shopCartList?.let {
                adapter.setNewData(it)
            }
            setVisivilityBottomView()
        }
    }

    override fun onFragmentFirstVisible() {

    }

    /**
     * Every resume re-points pList at the shared list and re-checks all products, so earlier
     * unchecks are lost.
     */
    override fun onResume() {
        super.onResume()
        pList = UShopCarData.shopCartList
        pList.forEach {
            it.isChecked = true
        }
        removeProductIfNoShopCount()
        adapter.setNewData(UShopCarData.shopCartList)
        setVisivilityBottomView()
    }


    override fun onDetach() {
        super.onDetach()
        listener = null
    }

    /**
     * Removes only products whose count is exactly 0. Any other value, including null, stays in
     * the list.
     */
    internal fun removeProductIfNoShopCount() {
        UShopCarData.shopCartList?.removeAll { bean -> bean.shopCount == 0 }


    }

    val uCache by lazy { UCache(App.getApp()) }
    /**
     * The settlement bar is refreshed before the list is cached and the host is told, so all three
     * see the same state.
     */
    fun notifySettlementUI() {
        if (UShopCarData.shopCartList != null) {
            settlementView?.notifyUI()
            uCache.cacheShopCarList(UShopCarData.shopCartList!!)
            listener?.onFragmentChange()
        }


    }

    /**
     * Implemented by the host activity. onFragmentChange is called after cart changes and when the
     * fragment becomes visible.
     */
    interface onChangeShopcarCount {
        fun onFragmentChange()
    }
}
