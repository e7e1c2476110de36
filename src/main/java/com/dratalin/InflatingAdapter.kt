/*
 * Adapts the context-based view holder hook so that subclasses receive a LayoutInflater built from
 * that context.
 */
package com.dratalin

import android.content.Context
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

abstract class InflatingAdapter<T : Any, VH : RecyclerView.ViewHolder> : ItemBinder<T, VH>() {
    /**
     * Final, so subclasses implement only the inflater overload.
     */
    final override fun onCreateViewHolder(context: Context, parent: ViewGroup): VH {
        return onCreateViewHolder(LayoutInflater.from(context), parent)
    }

    abstract fun onCreateViewHolder(inflater: LayoutInflater, parent: ViewGroup): VH
}
