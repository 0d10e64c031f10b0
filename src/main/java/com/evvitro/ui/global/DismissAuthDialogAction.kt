/*
 * Stateless callback that dismisses whatever MaterialDialog it is handed.
 */
package com.evvitro.ui.global

import com.afollestad.materialdialogs.MaterialDialog

internal object DismissAuthDialogAction : (MaterialDialog) -> Unit {
    override fun invoke(dialog: MaterialDialog) {
        dialog.dismiss()
    }
}
