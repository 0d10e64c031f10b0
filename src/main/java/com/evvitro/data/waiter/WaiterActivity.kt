/*
 * Activity that calls the base onCreate first, then sets activity_waiter as its only content view.
 */
package com.evvitro.data.waiter

import android.os.Bundle
import com.evvitro.AbstractBaseActivity
import com.evvitro.R

class WaiterActivity : AbstractBaseActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_waiter)
    }
}
