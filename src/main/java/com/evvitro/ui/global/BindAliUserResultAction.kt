/*
 * Bind-result callback: toasts the server message, marks the user as associated in preferences,
 * then calls setDelivery(2) on the activity.
 */
package com.evvitro.ui.global

import com.evvitro.data.base.BaseYBKData
import com.minovio.ext.dialog.toast
import com.minovio.ext.getSpf

internal class BindAliUserResultAction(private val activity: SubmitOrderActivity) :
    (BaseYBKData<String>) -> Unit {
    override fun invoke(result: BaseYBKData<String>) {
        activity.toast(result.msg)
        activity.getSpf().isAssociatedUser = true
        activity.setDelivery(2)
    }
}
