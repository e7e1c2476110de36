/*
 * Ties a broadcast receiver's registration to a lifecycle owner. The constructor adds this object
 * as an observer, then onCreate registers the receiver for every listed action and onDestroy
 * unregisters it. The local flag makes both steps go through either LocalBroadcastManager or the
 * context, so they always use the same path. Each received intent is passed unchanged to the
 * callback.
 */
package com.dratalin.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.localbroadcastmanager.content.LocalBroadcastManager

class BroadcastHelper(
    private val context: Context,
    owner: LifecycleOwner,
    private val actions: ArrayList<String>,
    private val callback: (Context, Intent) -> Unit,
    private val local: Boolean = true
) : DefaultLifecycleObserver {

    /**
     * Built once on first use, so register and unregister act on the same receiver instance.
     */
    private val receiver by lazy {
        object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                callback(context, intent)
            }
        }
    }

    init {
        // Registered after the receiver delegate exists, since the observer may be called right away
        owner.lifecycle.addObserver(this)
    }

    private fun unregister() {
        if (local) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver)
        } else {
            context.unregisterReceiver(receiver)
        }
    }

    private fun register() {
        val filter = IntentFilter()
        actions.forEach {
            filter.addAction(it)
        }
        if (local) {
            LocalBroadcastManager.getInstance(context).registerReceiver(receiver, filter)
        } else {
            context.registerReceiver(receiver, filter)
        }
    }

    override fun onCreate(owner: LifecycleOwner) {
        register()
    }

    /**
     * Only removes the receiver registered through the same path chosen by local.
     */
    override fun onDestroy(owner: LifecycleOwner) {
        unregister()
    }
}
