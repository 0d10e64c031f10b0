/*
 * A composite view for edit mode: it inflates edit_layout, adds it as its only child, and forwards
 * taps on the delete text view to onDeleteListener.
 */
package com.evvitro.util.widget

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.evvitro.R

/**
 * 编辑状态view
 */
class EditView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0)
    : RelativeLayout(context, attrs, defStyleAttr) {
    lateinit var tvDelete: TextView
    lateinit var tvTotalPrice: TextView
    /**
     * Read at click time rather than captured, so a listener assigned after construction still
     * receives taps; the default does nothing.
     */
    var onDeleteListener: () -> Unit = {}

    init {
        initView()
    }

    private fun initView() {
        val view = LayoutInflater.from(context).inflate(R.layout.edit_layout, null, false)
        tvDelete = view.findViewById(R.id.delete)

        tvDelete.setOnClickListener {
            onDeleteListener()
        }

        addView(view)
    }

}
