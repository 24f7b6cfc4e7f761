/*
 * Backs a list view with its own copy of NetworkUI rows: submitList replaces the contents and
 * notifies the view, and getView binds each row and reports clicks by position.
 */
package com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import com.drabenex.xmediator.core.R
import com.weldedor.android.xmediator.core.debuggingsuite.inapp.presentation.NetworkUI

internal class NetworksListAdapter : BaseAdapter() {

    private val networks: MutableList<NetworkUI> = mutableListOf()

    var onItemClickListener: ((Int) -> Unit)? = null

    override fun getCount(): Int = networks.size

    override fun getItem(position: Int): NetworkUI = networks[position]

    /**
     * Ids come from the name's hash, so two networks with the same name get the same id.
     */
    override fun getItemId(position: Int): Long = networks[position].name.hashCode().toLong()

    override fun getView(position: Int, convertView: View?, parent: ViewGroup)
            : View {
        return (convertView ?: LayoutInflater.from(parent.context)
            .inflate(R.layout.com_weldedor_list_item_in_app_network, parent, false)
            ).apply {
                // The cast requires the inflated layout's root to be a NetworkItemView; a recycled
                // convertView is rebound, not reinflated.
                this as NetworkItemView
                show(getItem(position))
                // Each bind replaces the row's click listener, so a recycled row reports its
                // current position.
                setOnClickListener {
                    onItemClickListener?.invoke(position)
                }
            }
    }

    internal fun submitList(list: List<NetworkUI>) {
        networks.clear()
        networks.addAll(list)
        notifyDataSetChanged()
    }
}
