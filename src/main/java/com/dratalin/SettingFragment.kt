/*
 * Shows device settings and network details in a RecyclerView and lets the user change each
 * setting through a system screen, popup menus or dialogs. Click handlers in the two binders turn
 * each choice into a SettingCommonViewModel call. The view model then sends back whole lists or
 * changed row indexes through LiveData, and the fragment applies them as full rebinds, DiffUtil
 * updates or per-row payload updates. Wi-Fi connect and disconnect broadcasts, and a shared
 * setting-update LiveData, also trigger refreshes. onCreate links the activity-scoped view model
 * and registers the receiver, onViewCreated sets up the list before observing, and onResume
 * reloads the data every time.
 */
package com.dratalin

import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import com.dratalin.MultiTypeAdapter
import com.dratalin.helper.BroadcastHelper
import com.dratalin.settings.activity.SettingActivity
import kotlinx.android.synthetic.main.d4.*

class SettingFragment : BaseFragment(R.layout.d4) {

    // Scoped to this fragment, so its state lives only as long as the fragment does.
    private val mModel by viewModels<SettingCommonViewModel>()

    private val mAdapter by lazy {
        MultiTypeAdapter()
    }

    // Scoped to the host activity, so other fragments of the same activity share this instance.
    private val mSettingViewModel by activityViewModels<SettingViewModel>()

    private val mLabelWithValueBinder by lazy {
        // Dispatches on the clicked item's id; ids with no branch do nothing.
        LabelWithValueBinder { view, item: SettingItem ->
            when (item.id) {
                0 -> {
                    val intent1 = Intent("android.settings.WIFI_SETTINGS")
                    intent1.putExtra("extra_prefs_show_button_bar", true)
                    intent1.putExtra("extra_prefs_set_back_text", getString(R.string.b5))
                    intent1.putExtra("extra_prefs_set_next_text", getString(R.string.c0))
                    // Started with request code 100; the extras ask the system Wi-Fi screen for a
                    // button bar with back and next labels taken from string resources.
                    startActivityForResult(intent1, 100)
                }

                1 -> {
                    DialogUtil.showPopupMenu(activity, view, R.menu.k) {
                        val ipType = when (it.itemId) {
                            R.id.a7 -> 0
                            R.id.bm -> 1
                            else -> return@showPopupMenu true
                        }

                        // Picking the IP type that is already active returns early, so the view
                        // model is not asked to change it.
                        if (ipType == AppConfig.deviceIPType) {
                            return@showPopupMenu true
                        }
                        mModel.changeIPType(ipType, it.title.toString(), item)
                        return@showPopupMenu true
                    }
                }

                3 -> {
                    PopupMenu(activity, view, Gravity.TOP).apply {
                        menuInflater.inflate(R.menu.b, menu)
                        setOnMenuItemClickListener {
                            val cmType: Int
                            when (it.itemId) {
                                R.id.du -> cmType = 0
                                R.id.vr -> cmType = 2
                                R.id.k2 -> cmType = 1
                                R.id.sk -> cmType = 3
                                else -> return@setOnMenuItemClickListener true
                            }

                            // The menu maps four entries to types 0, 2, 1 and 3, which is not
                            // their menu order; picking the current type does nothing.
                            if (cmType == AppConfig.deviceCMType) {
                                return@setOnMenuItemClickListener true
                            }
                            mModel.changeDeviceConnectType(cmType, it.title.toString(), item)
                            return@setOnMenuItemClickListener true
                        }
                    }.show()

                }

                4 -> {
                    ModeSelectDialogFragment.newInstance(1).show(
                        childFragmentManager, ""
                    )
                }

                5 -> {
                    DialogUtil.showPopupMenu(activity, view, R.menu.a5) {
                        // Any entry other than R.id.ue selects type 1, and there is no check
                        // against the current value, unlike the other menus.
                        if (it.itemId == R.id.ue) {
                            mModel.changeWSConnectType(
                                0,
                                it.title.toString(),
                                item
                            )
                        } else {
                            mModel.changeWSConnectType(
                                1,
                                it.title.toString(),
                                item
                            )
                        }
                        return@showPopupMenu true
                    }
                }

                6 -> {
                    ItemSelectDialogFragment().show(childFragmentManager, "")
                }

                7 -> {
                    // Pre-fills the dialog with the item's current value; returning true from
                    // onConfirm is what the dialog helper receives on confirm.
                    DialogUtil.showEditTextDialog(
                        activity,
                        getString(R.string.bz),
                        getString(R.string.gi),
                        item.value,
                        onConfirm = {
                            mModel.changeCompanyName(it, item)
                            return@showEditTextDialog true
                        }
                    )
                }

                // The safe cast means nothing opens when the fragment is hosted by any activity
                // other than SettingActivity.
                8 -> {
                    (activity as? SettingActivity)?.addFragment(ApiKeySettingFragment())
                }

            }
        }
    }

    private val mNetworkInfoBinder by lazy {
        // Dispatches on the id of the clicked child view rather than on the item, so one row can
        // expose several actions.
        NetworkInfoBinder { view, item ->
            when (view.id) {
                R.id.qw -> mModel.changeNetworkInfo(item)
                R.id.ql -> ToastUtils.toast(this, "测试 dns ")
            }
        }
    }

    // Set on a locale change so that the next list delivery does a full rebind instead of a diff,
    // and cleared once that rebind has run.
    private var mConfigChanged = false

    fun registerBroadcastReceiver() {
        val actionList = arrayListOf(
            DeviceSettings.CONNECT_ACTION,
            DeviceSettings.DISCONNECT_ACTION
        )

        // The fragment is passed as the lifecycle owner of the helper, which listens only for the
        // two actions in actionList.
        BroadcastHelper(requireContext(), this, actionList, { receive, intent ->
            when (intent?.action) {
                DeviceSettings.DISCONNECT_ACTION,
                DeviceSettings.CONNECT_ACTION -> {
                    mModel.refreshWifiState()
                    mModel.refreshMacAddress()
                    // Only a connect reapplies the stored IP type; both actions refresh the Wi-Fi
                    // state and the MAC address.
                    if (intent?.action == DeviceSettings.CONNECT_ACTION) {
                        mModel.changeIPType(AppConfig.deviceIPType)
                    }

                }
            }
        })
    }

    fun setupRecyclerView() {
        // Each data class is routed to its own binder, so the list can mix setting rows and
        // network-info rows.
        mAdapter.register(SettingItem::class.java, mLabelWithValueBinder)
        mAdapter.register(NetworkInfoBean::class.java, mNetworkInfoBinder)


        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        // If the drawable is missing, the divider keeps its default drawable.
        ContextCompat.getDrawable(requireContext(), R.drawable.f0)?.let {
            divider.setDrawable(it)
        }
        rvList.itemAnimator = DefaultItemAnimator()
        rvList.addItemDecoration(divider)
        rvList.layoutManager = LinearLayoutManager(context)
        rvList.adapter = mAdapter
    }

    fun observeViewModel() {

        mModel.liveDataItems.observe(viewLifecycleOwner, Observer {

            // The first list, or one delivered after a locale change, is bound wholesale, because
            // a diff would see the same items and skip relabelled rows.
            if (mAdapter.items.isEmpty() || mConfigChanged) {
                mAdapter.items = it
                mAdapter.notifyDataSetChanged()
                mConfigChanged = false
            } else {
                val oldList = mAdapter.items
                // The diff is computed against the old list before items is replaced, with move
                // detection off, and dispatched only after the adapter holds the new list.
                val diff = DiffUtil.calculateDiff(ItemDiffCallback(oldList, it), false)
                mAdapter.items = it
                diff.dispatchUpdatesTo(mAdapter)
            }
        })

        mModel.liveDataUpdateValue.observe(viewLifecycleOwner, Observer {
            // Payload 1 lets the binder refresh a single row partially rather than rebinding it
            // completely.
            mAdapter.notifyItemChanged(it, 1)
        })

        mModel.liveDataUpdateMultipleValue.observe(viewLifecycleOwner, Observer {
            it.forEach { index ->
                mAdapter.notifyItemChanged(index, 1)
            }
        })

        // This LiveData is accessed through the class and may be null, in which case no observer
        // is attached.
        SettingViewModel.liveDataUpdateSetting?.observe(viewLifecycleOwner, Observer {
            it.companyName?.let { companyName ->
                mModel.changeCompanyName(companyName)
            }
            it.deviceCMType?.let { cmType ->
                mModel.changeDeviceConnectType(cmType)
            }

            // Example: a non-empty domain name refreshes both the data server and WebSocket
            // addresses; with no domain name, the WebSocket address is refreshed only when
            // isRefreshWebSocketInfo is true.
            if (!it.dataServerDomainName.isNullOrEmpty()) {
                mModel.refreshDataServerAddress()
                mModel.refreshWebSocketAddress()
            } else if (it.isRefreshWebSocketInfo == true) {
                mModel.refreshWebSocketAddress()
            }

            // Any one of the IP address, gateway or mask being present is enough to reload the
            // network info.
            if (it.ipAddress != null || it.gateWay != null || it.mask != null) {
                mModel.refreshNetworkInfo()
            }
        })
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (Build.VERSION.SDK_INT >= 24 && newConfig.locales.isEmpty()) {
            val locales = newConfig.locales
            if (!locales.isEmpty) {
                mConfigChanged = true
                mModel.onConfigurationChanged(locales[0].country)
            }
        } else {
            mConfigChanged = true
            val locale = newConfig.locale
            // The legacy locale may be null, in which case a null country is passed on.
            mModel.onConfigurationChanged(locale?.country)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Runs before onViewCreated, so the view models are linked before any observer is
        // attached.
        mModel.attachSettingViewModel(mSettingViewModel)
        registerBroadcastReceiver()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The shared LiveData is not owned by this fragment, so observers bound to this view's
        // lifecycle are removed explicitly.
        SettingViewModel.liveDataUpdateSetting?.removeObservers(viewLifecycleOwner)
    }

    override fun onResume() {
        super.onResume()
        // Reloads the data on every resume, for example after returning from the Wi-Fi screen; the
        // list observer then diffs the result against what is shown.
        mModel.getData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The adapter must be registered and attached before observers start pushing lists into
        // it.
        setupRecyclerView()
        observeViewModel()
    }
}
