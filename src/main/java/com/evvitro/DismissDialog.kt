/*
 * Function object that dismisses whatever MaterialDialog it receives.
 */
package com.evvitro

import com.afollestad.materialdialogs.MaterialDialog

object DismissDialog : (MaterialDialog) -> Unit {

    override fun invoke(it: MaterialDialog) {
        it.dismiss()
    }

}
