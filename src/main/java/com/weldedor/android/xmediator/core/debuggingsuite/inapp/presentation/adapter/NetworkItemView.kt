/*
 * Renders one network row: the horizontal, vertically centred layout inflates its children once
 * and caches their lookups in a holder kept in the view's tag. show binds a NetworkUI's name,
 * active label and name-based image, and onViewRecycled passes recycling on to the image view.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.RemoteImageView
import com.weldedor.android.xmediator.core.debuggingsuite.shared.view.setNetworkImageUrlByName

internal class NetworkItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
    defStyleRes: Int = 0
) : LinearLayout(context, attrs, defStyleAttr, defStyleRes) {

    init {
        gravity = Gravity.CENTER_VERTICAL
        orientation = HORIZONTAL
        inflate(context, R.layout.com_weldedor_in_app_network_testing_list_item, this)
        // The holder must be created after inflate, because its findViewById calls need the
        // inflated children; getViewHolder casts the tag back and relies on nothing else replacing
        // it.
        tag = NetworkViewHolder(this)
    }

    private fun getViewHolder() = (tag as NetworkViewHolder)

    fun show(network: NetworkUI) {
        getViewHolder().name.text = network.name
        // Unselected networks hide the active label as GONE, so it takes no space in the row.
        getViewHolder().isActive.isVisible = network.isSelected
        getViewHolder().image.setNetworkImageUrlByName(network.name)
    }

    fun onViewRecycled() {
        getViewHolder().image.onViewRecycled()
    }

    class NetworkViewHolder(val root: NetworkItemView) {
        val image: RemoteImageView = root.findViewById(R.id.image)
        val name: TextView = root.findViewById(R.id.name)
        val isActive: View = root.findViewById(R.id.labelActive)
    }

}
