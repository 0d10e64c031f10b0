/*
 * Private stateless callback that dismisses the given MaterialDialog; usable only within this
 * file.
 */
package com.evvitro.ui.global

import com.afollestad.materialdialogs.MaterialDialog

private object DismissDialogAction : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
