/*
 * Supplies a dismiss listener whose onDismiss does nothing when a dialog closes.
 */
package com.calvidor.goe.ui.my

import android.content.DialogInterface

internal object EmptyDismissListener : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
    }
}
