/*
 * Adds a share button to a toolbar's button group, using the shared share id, icon and label, and
 * calls the given callback on each click.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.utils

import com.weldedor.android.xmediator.core.debuggingsuite.main.view.widget.X3MToolbar

internal fun X3MToolbar.Buttons.addShareButton(onClick: () -> Unit) {
    button {
        id = com.drabenex.xmediator.core.R.id.button_share
        icon = com.drabenex.xmediator.core.R.drawable.com_weldedor_drawable_share
        contentDescription = com.drabenex.xmediator.core.R.string.com_weldedor_string_share
        action = { onClick() }
    }
}
