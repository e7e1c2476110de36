/*
 * Shows the face-recognition settings screen as a RecyclerView list and turns taps on its rows
 * into calls on SettingDiscernViewModel. Three binders are registered on one MultiTypeAdapter, and
 * each sends a row's numeric id either to a popup menu, an input dialog, another activity or a
 * direct view-model call. The view model publishes a fresh item list, which is diffed into the
 * adapter, and single-row refreshes by index. An activity-scoped SettingViewModel is attached in
 * onCreate, its static update stream is replayed into the view model, and the data is reloaded on
 * every onResume. The configurationChanged flag and the two pending voice items are shared between
 * callbacks and need their set-then-use order.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.InputType
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.MultiTypeAdapter
import com.google.android.material.textfield.TextInputEditText
import com.dratalin.settings.activity.VoiceSettingActivity
import com.dratalin.IdentifyPageStylesBinder
import com.dratalin.settings.adapter.binder.LabelWithSwitchBinder
import com.dratalin.settings.adapter.binder.LabelWithValueBinder
import com.dratalin.SettingDiscernViewModel
import com.dratalin.settings.viewmodel.SettingViewModel

/**
 * The layout R.layout.d4 is passed to BaseFragment, and setupRecyclerView later expects it to
 * contain a RecyclerView with id ViewIds.rvList.
 */
class FaceDiscernSettingFragment : BaseFragment(R.layout.d4) {
    /**
     * mModel is scoped to this fragment, while mSettingViewModel is shared with the host activity;
     * onCreate links the two.
     */
    val mModel: SettingDiscernViewModel by viewModels()
    val mSettingViewModel: SettingViewModel by activityViewModels()
    val mAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }
    /**
     * Set by onConfigurationChanged so that the next list emission rebinds the whole adapter
     * instead of diffing; the observer clears it once it has done so.
     */
    private var configurationChanged = false
    /**
     * Holds the row that launched the voice picker with request code 1, so onActivityResult can
     * pass it back to the view model.
     */
    private var mNonLivingVoiceItem: SettingItem? = null
    /**
     * Same role as mNonLivingVoiceItem, for the picker launched with request code 2.
     */
    private var mStrangerVoiceItem: SettingItem? = null

    val mLabelWithValueBinder: LabelWithValueBinder by lazy {
        // Click handler for value rows, dispatched on SettingItem.id; ids with no branch here do
        // nothing when tapped.
        LabelWithValueBinder { labelWithValueView, settingItem ->
            when (settingItem.id) {
                1 -> showRecognitionModeMenu(
                    labelWithValueView,
                    settingItem
                )

                7 -> showRecognitionLevelMenu(
                    labelWithValueView,
                    settingItem
                )

                8 -> showIdentificationIntervalMenu(
                    labelWithValueView,
                    settingItem
                )

                14 -> {
                    // The QR address lookup only runs when a platform id is set and the device is
                    // online; otherwise a toast is shown and nothing is requested.
                    val platformId = SettingsHolder.settings.qrPlatformId
                    when {
                        platformId.isBlank() -> {
                            Toasts.toast(this@FaceDiscernSettingFragment, R.string.ia)
                        }

                        !NetworkUtils.isConnected(requireContext()) -> {
                            Toasts.toast(this@FaceDiscernSettingFragment, R.string.fc)
                        }

                        else -> mModel.getQRAddress(platformId, settingItem)
                    }
                }

                15 -> {
                    // The dialog is prefilled with the row's current value; returning false for
                    // blank input rejects it, and only non-blank text is saved.
                    DialogUtil.showEditTextDialog(
                        activity, getString(R.string.g9), getString(R.string.ia),
                        settingItem.value, maxLines = 2, onConfirm = { value: String ->
                            if (value.isBlank()) false else {
                                mModel.setQRCodePlatformId(value, settingItem)
                                true
                            }
                        }
                    )
                }

                3 -> {
                    showReadCardTypeMenu(labelWithValueView, settingItem)
                }

                16 -> {
                    // While personnel data is syncing, the distance menu is blocked and a toast
                    // asks the user to wait until sync finishes.
                    if (PersonnelDataHelper.isSynData().get()) {
                        Toasts.toast(this, "请人员同步完成后在设置")
                        // Returns from the binder lambda only, so no menu is opened for this tap.
                        return@LabelWithValueBinder
                    }
                    showRecognitionDistanceMenu(labelWithValueView, settingItem)
                }

                17 -> showIdCardIdentificationModeMenu(labelWithValueView, settingItem)

                18 -> showIdCardModeMenu(labelWithValueView, settingItem)

                2 -> showVerificationModeMenu(
                    labelWithValueView,
                    settingItem
                )

                21 -> showTemperatureUnitMenu(
                    labelWithValueView,
                    settingItem
                )

                6 -> showCardNumberTypeMenu(
                    labelWithValueView,
                    settingItem
                )

                4 -> showWriteDataTypeMenu(
                    labelWithValueView,
                    settingItem
                )

                19 -> showBodyTemperatureDetectModeMenu(
                    labelWithValueView,
                    settingItem
                )

                20 -> showBodyTemperatureRangeDialog(
                    settingItem
                )

                10 -> {
                    // The row is remembered before launching so that the result, which arrives in
                    // onActivityResult, can update it; request code 1 must match the branch there.
                    mNonLivingVoiceItem = settingItem
                    startActivityForResult(
                        VoiceSettingActivity.prepareIntent(
                            activity!!,
                            "key_non_living_voice"
                        ), 1
                    )
                }

                12 -> {
                    // Request code 2 routes the picked voice to setStrangerVoice in
                    // onActivityResult.
                    mStrangerVoiceItem = settingItem
                    startActivityForResult(
                        VoiceSettingActivity.prepareIntent(
                            activity!!,
                            "key_stranger_voice"
                        ), 2
                    )
                }
            }
        }
    }
    val mLabelWithValueSwitchBinder: LabelWithSwitchBinder by lazy {
        // Switch handler, dispatched on LabelWithSwitch.id; isChecked is the new switch state.
        LabelWithSwitchBinder { labelWithSwitch, isChecked ->
            when (labelWithSwitch.id) {
                5 -> {
                    mModel.changeCardOutputIsOpenDoor(isChecked, labelWithSwitch)
                }

                9 -> {
                    // The second argument is false on this user-driven path; the SettingViewModel
                    // replay in observeViewModels passes true instead.
                    mModel.changeLiveDetectionStatus(isChecked, false)
                }

                11 -> {
                    mModel.changeStrangerRecognitionStatus(isChecked, false)
                }

                22 -> {
                    mModel.changePlayBodyTemperatureStatus(isChecked)
                }

                13 -> {
                    // Turning QR recognition off restores the default stranger voice, and turning
                    // it on swaps the stranger voice for the QR variant.
                    mModel.changeQrCodeRecognitionStatus(isChecked, labelWithSwitch)
                    if (!isChecked) {
                        resetStrangerVoiceSetting()
                    } else {
                        // An empty result means no voice change applies, so nothing is saved and
                        // no toast is shown.
                        val voice = VoiceHelper.changeStrangerVoiceToSwipeQRCode(requireContext())
                        if (voice.isNotEmpty()) {
                            mModel.setStrangerVoice(voice)
                            // The user is only told about the voice change when stranger
                            // identification is on.
                            if (SettingsHolder.settings.isIdentifyStranger) {
                                Toasts.longToast(
                                    this@FaceDiscernSettingFragment,
                                    getString(R.string.rv, getString(R.string.k9))
                                )
                            }
                        }
                    }
                }

                23 -> {
                    // The switch state is stored as an int: checked gives 1, unchecked gives 0.
                    mModel.changeMaskDetectionStatus(if (isChecked) 1 else 0)
                }
            }
        }
    }
    val mIdentificationStylesBinder: IdentifyPageStylesBinder by lazy {
        // Only the styles row with id 0 is handled; a null item falls through the when and is
        // ignored.
        IdentifyPageStylesBinder { t, data ->
            when (t?.id) {
                0 -> {
                    mModel.setIdentificationStyles(data)
                }
            }
        }
    }

    companion object

    /**
     * Each menu item maps to a fixed verification-mode code (rv to 4, rw to 3, rx to 2, ry to 6),
     * and its title is passed as the label shown for the row. The listener returns true for any
     * item, which marks every click as handled.
     */
    fun showVerificationModeMenu(view: View, settingItem: SettingItem) {
        DialogUtil.showPopupMenu(
            context, view, R.menu.p,
            PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.rv -> mModel.setVerificationMode(
                        4, item.title.toString(), settingItem
                    )

                    R.id.rw -> mModel.setVerificationMode(
                        3, item.title.toString(), settingItem
                    )

                    R.id.rx -> mModel.setVerificationMode(
                        2, item.title.toString(), settingItem
                    )

                    R.id.ry -> mModel.setVerificationMode(
                        6, item.title.toString(), settingItem
                    )
                }
                true
            }
        )
    }

    fun showTemperatureUnitMenu(view: View, settingItem: SettingItem) {
        // Item ts stores unit 0 and u0 stores unit 1; showBodyTemperatureRangeDialog treats 1 as
        // Fahrenheit.
        DialogUtil.showPopupMenu(
            context, view, R.menu.a0,
            PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                val id = item.itemId
                if (id == R.id.ts) {
                    mModel.setTemperatureUnit(
                        0, item.title.toString(), settingItem
                    )
                } else if (id == R.id.u0) {
                    mModel.setTemperatureUnit(
                        1, item.title.toString(), settingItem
                    )
                }
                true
            }
        )
    }

    fun showRecognitionModeMenu(view: View, settingItem: SettingItem) {
        // Items c7, e1 and h1 map to recognition modes 3, 2 and 1. The same menu resource is
        // reused by showIdCardIdentificationModeMenu with c7 hidden.
        DialogUtil.showPopupMenu(
            context, view, R.menu.f,
            PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                val id = item.itemId
                if (id == R.id.c7) {
                    mModel.setRecognitionMode(
                        3, item.title.toString(), settingItem
                    )
                } else if (id == R.id.e1) {
                    mModel.setRecognitionMode(
                        2, item.title.toString(), settingItem
                    )
                } else if (id == R.id.h1) {
                    mModel.setRecognitionMode(
                        1, item.title.toString(), settingItem
                    )
                }
                true
            }
        )
    }

    fun showRecognitionLevelMenu(view: View, settingItem: SettingItem) {
        // Offers preset confidence levels plus a custom entry (item bl) that opens a numeric input
        // dialog.
        DialogUtil.showPopupMenu(
            context, view, R.menu.e, PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                val id = item.itemId
                if (id == R.id.bl) {
                    // The dialog is prefilled with the current confidence level truncated to an
                    // integer, so for example 82.7 is shown as 82.
                    DialogUtil.showEditTextDialog(
                        requireActivity(),
                        getString(R.string.ca),
                        getString(R.string.gg),
                        SettingsHolder.settings.confidenceLevel.toInt().toString(),
                        InputType.TYPE_CLASS_NUMBER,
                        onConfirm = { value: String ->
                            val f = value.toFloatOrNull()
                            if (f == null) {
                                Toasts.toast(
                                    this@FaceDiscernSettingFragment,
                                    getString(R.string.gg)
                                )
                                return@showEditTextDialog false
                            }
                            if (f < 0 || f > 100) {
                                Toasts.toast(
                                    this@FaceDiscernSettingFragment,
                                    getString(R.string.gg)
                                )
                                return@showEditTextDialog false
                            }
                            mModel.setRecognitionLevel(
                                f,
                                getString(R.string.cc, value),
                                settingItem
                            )
                            true
                        }
                    )
                } else if (id == R.id.h8) {
                    // The preset items pass DeviceConfig constants or the fixed values -2.0 and
                    // -3.0 straight through, with the menu title as the label.
                    mModel.setRecognitionLevel(
                        DeviceConfig.ConfidenceLevels.LEVEL_NORMAL,
                        item.title.toString(),
                        settingItem
                    )
                } else if (id == R.id.hm) {
                    mModel.setRecognitionLevel(
                        DeviceConfig.ConfidenceLevels.LEVEL_PRECISION,
                        item.title.toString(),
                        settingItem
                    )
                } else if (id == R.id.j2) {
                    mModel.setRecognitionLevel(
                        -2.0f, item.title.toString(), settingItem
                    )
                } else if (id == R.id.vh) {
                    mModel.setRecognitionLevel(
                        -3.0f,
                        item.title.toString(),
                        settingItem
                    )
                } else if (id == R.id.j9) {
                    mModel.setRecognitionLevel(
                        DeviceConfig.ConfidenceLevels.LEVEL_SPEED_PRIORITY,
                        item.title.toString(),
                        settingItem
                    )
                }
                true
            })
    }

    fun setupRecyclerView() {
        // Binders are chosen by item class, so every class that can appear in liveDataItems must
        // be registered here before observeViewModels delivers the first list.
        mAdapter.register(IdentifyPageStyles::class.java, this.mIdentificationStylesBinder)
        mAdapter.register(SettingItem::class.java, this.mLabelWithValueBinder)
        mAdapter.register(LabelWithSwitch::class.java, this.mLabelWithValueSwitchBinder)
        val dividerDecoration =
            DividerDecoration(
                context,
                DividerItemDecoration.VERTICAL
            ).apply {
                // The custom divider drawable is applied only when it resolves; otherwise the
                // decoration keeps its default.
                ColorHelper.getDrawable(requireContext(), R.drawable.f0)?.let { drawable ->
                    setDrawable(drawable)
                }
            }
        requireView().findViewById<RecyclerView>(ViewIds.rvList).apply {
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(dividerDecoration)
            layoutManager = LinearLayoutManager(this@FaceDiscernSettingFragment.context)
            adapter = mAdapter
        }
    }

    fun showReadCardTypeMenu(view: View, settingItem: SettingItem) {
        // Items gl, u6 and gt map to read-card types 2, 0 and 1.
        DialogUtil.showPopupMenu(
            context, view, R.menu.n, PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                val id = item.itemId
                if (id == R.id.gl) {
                    mModel.setReadCardType(
                        2, item.title.toString(), settingItem
                    )
                } else if (id == R.id.u6) {
                    mModel.setReadCardType(
                        0, item.title.toString(), settingItem
                    )
                } else if (id == R.id.gt) {
                    mModel.setReadCardType(
                        1, item.title.toString(), settingItem
                    )
                }
                true
            }
        )
    }

    fun showIdentificationIntervalMenu(view: View, settingItem: SettingItem) {
        // Items e2, e3, e4 and e5 map to intervals 5, 10, 30 and 2. Unlike the other menus, no
        // label is passed; only the number and the row go to the view model.
        DialogUtil.showPopupMenu(
            context, view, R.menu.d, PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.e2 -> mModel.setIdentificationInterval(
                        5, settingItem
                    )

                    R.id.e3 -> mModel.setIdentificationInterval(
                        10, settingItem
                    )

                    R.id.e4 -> mModel.setIdentificationInterval(
                        30, settingItem
                    )

                    R.id.e5 -> mModel.setIdentificationInterval(
                        2, settingItem
                    )
                }
                true
            }
        )
    }

    fun showIdCardIdentificationModeMenu(view: View, settingItem: SettingItem) {
        // Built directly rather than through DialogUtil so that item c7 can be hidden before
        // showing, which leaves only modes 2 (e1) and 1 (h1) selectable.
        val popupMenu = PopupMenu(context, view)
        popupMenu.menuInflater.inflate(R.menu.f, popupMenu.menu)
        popupMenu.menu.findItem(R.id.c7).isVisible = false
        popupMenu.setOnMenuItemClickListener { item: MenuItem ->
            val id = item.itemId
            if (id == R.id.e1) {
                mModel.setIdCardIdentificationMode(
                    2,
                    item.title.toString(),
                    settingItem
                )
            } else if (id == R.id.h1) {
                mModel.setIdCardIdentificationMode(
                    1,
                    item.title.toString(),
                    settingItem
                )
            }
            true
        }
        popupMenu.show()
    }

    fun showIdCardModeMenu(view: View, settingItem: SettingItem) {
        // Items sl, sm, sn and qe map to ID-card modes 1, 0, 2 and 3.
        DialogUtil.showPopupMenu(
            context, view, R.menu.v, PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.sl -> mModel.setIDCardMode(
                        1, item.title.toString(), settingItem
                    )

                    R.id.sm -> mModel.setIDCardMode(
                        0, item.title.toString(), settingItem
                    )

                    R.id.sn -> mModel.setIDCardMode(
                        2, item.title.toString(), settingItem
                    )

                    R.id.qe -> mModel.setIDCardMode(
                        3, item.title.toString(), settingItem
                    )
                }
                // This runs after the mode is stored, for any clicked item. Mode 0 (sm) restores
                // the default stranger voice, and every other item swaps in the ID-card variant.
                if (item.itemId == R.id.sm) {
                    resetStrangerVoiceSetting()
                } else {
                    val voice = VoiceHelper.changeStrangerVoiceToSwipeIDCard(requireContext())
                    if (voice.isNotEmpty()) {
                        mModel.setStrangerVoice(voice)
                        if (SettingsHolder.settings.isIdentifyStranger) {
                            Toasts.longToast(
                                this@FaceDiscernSettingFragment,
                                getString(R.string.rv, getString(R.string.iq))
                            )
                        }
                    }
                }
                true
            }
        )
    }

    fun showCardNumberTypeMenu(view: View, settingItem: SettingItem) {
        // Uses the activity instead of the fragment context as the menu's context. Item tx stores
        // type 0 and u2 stores type 1.
        DialogUtil.showPopupMenu(
            activity, view, R.menu.a3, PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                val id = item.itemId
                if (id == R.id.tx) {
                    mModel.setCardNumberType(
                        0, item.title.toString(), settingItem
                    )
                } else if (id == R.id.u2) {
                    mModel.setCardNumberType(
                        1, item.title.toString(), settingItem
                    )
                }
                true
            }
        )
    }

    fun showWriteDataTypeMenu(view: View, settingItem: SettingItem) {
        // Items gm, u7, gu and gv map to write-data types 3, 0, 1 and 2.
        DialogUtil.showPopupMenu(
            context, view, R.menu.s, PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.gm -> mModel.setWriteDataType(
                        3, item.title.toString(), settingItem
                    )

                    R.id.u7 -> mModel.setWriteDataType(
                        0, item.title.toString(), settingItem
                    )

                    R.id.gu -> mModel.setWriteDataType(
                        1, item.title.toString(), settingItem
                    )

                    R.id.gv -> mModel.setWriteDataType(
                        2, item.title.toString(), settingItem
                    )
                }
                true
            }
        )
    }

    fun observeViewModels() {
        // The first list, or the first list after a configuration change, replaces the adapter
        // contents wholesale; later lists are diffed against the current items.
        mModel.liveDataItems.observe(viewLifecycleOwner) { newItems ->
            if (mAdapter.items.isNotEmpty() && !configurationChanged) {
                // The adapter's items are cast to a list of SettingItem; the !! throws if the cast
                // yields null.
                val oldItems = TimeUtils.cast<MutableList<SettingItem>>(mAdapter.items)!!
                // The diff is computed against the old list before the adapter's items are
                // replaced, and only then dispatched, so the notifications describe the change
                // from old to new. Move detection is off.
                val diffResult = DiffUtil.calculateDiff(ListDiffCallback(oldItems, newItems), false)
                mAdapter.items = newItems
                diffResult.dispatchUpdatesTo(mAdapter)
            } else {
                mAdapter.items = newItems
                mAdapter.notifyDataSetChanged()
                // Cleared here so that only the first emission after a configuration change skips
                // diffing.
                configurationChanged = false
            }
        }
        // Refreshes one row by its index with payload 1 instead of rebinding the whole list.
        mModel.liveDataUpdateValue.observe(viewLifecycleOwner) { index ->
            mAdapter.notifyItemChanged(index, 1)
        }
        mModel.liveDataGetQRAddressHint.observe(viewLifecycleOwner) { message ->
            Toasts.toast(this@FaceDiscernSettingFragment, message)
        }
        // Replays settings pushed through SettingViewModel's static stream. Each non-null field is
        // applied with a null row and an empty or absent label, and the flagged calls pass true
        // where the user-driven paths pass false.
        SettingViewModel.liveDataUpdateSetting?.observe(viewLifecycleOwner) { config ->
            config.identifyInterval?.let { mModel.setIdentificationInterval(it, null) }
            config.identifyLevel?.let { mModel.setRecognitionLevel(it, "", null) }
            config.isOpenLiveDetection?.let { mModel.changeLiveDetectionStatus(it, true) }
            config.identifyStranger?.let { mModel.changeStrangerRecognitionStatus(it, true) }
            config.identificationMode?.let { mModel.setRecognitionMode(it) }
            config.verificationMode?.let {
                mModel.setVerificationMode(
                    it, null, null, true
                )
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results other than RESULT_OK are ignored. A missing key_selected_voice extra is passed
        // on as an empty string.
        if (Activity.RESULT_OK == resultCode) {
            when (requestCode) {
                1 -> {
                    val voicePath =
                        data?.getStringExtra("key_selected_voice") ?: ""
                    // Uses the row remembered when request code 1 was launched.
                    mModel.setNonLivingVoice(voicePath, mNonLivingVoiceItem)
                }

                2 -> {
                    val voicePath =
                        data?.getStringExtra("key_selected_voice") ?: ""
                    mModel.setStrangerVoice(voicePath, mStrangerVoiceItem)
                }
            }
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && newConfig.locales.isEmpty) {
            val locales = newConfig.locales
            // The flag is set before the view model is told about the new country, so the list it
            // emits in response is applied without diffing.
            if (!locales.isEmpty) {
                configurationChanged = true
                mModel.onConfigurationChanged(locales[0].country)
            }
        } else {
            configurationChanged = true
            // newConfig.locale may be null, and in that case a null country is passed.
            mModel.onConfigurationChanged(newConfig.locale?.country)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before getData in onResume and before observeViewModels, so that the view model
        // can use the shared activity-scoped model.
        mModel.attachSettingViewModel(mSettingViewModel)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The update stream is static and outlives this view, so its observers for this view's
        // lifecycle owner are removed explicitly.
        SettingViewModel.liveDataUpdateSetting?.removeObservers(viewLifecycleOwner)
    }

    override fun onResume() {
        super.onResume()
        // Reloads on every resume, including the return from VoiceSettingActivity, which refreshes
        // the rows from current settings.
        mModel.getData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModels()
    }

    /**
     * 重置陌生人语音提示的设置
     */
    fun resetStrangerVoiceSetting() {
        // Shared by the QR switch turned off and ID-card mode 0. An empty voice means nothing is
        // saved and no toast appears.
        val voice = VoiceHelper.resetStrangerVoice(this@FaceDiscernSettingFragment.requireContext())
        if (voice.isNotEmpty()) {
            mModel.setStrangerVoice(voice)
            // The restored voice name is only shown when stranger identification is on.
            if (SettingsHolder.settings.isIdentifyStranger) {
                Toasts.longToast(
                    this@FaceDiscernSettingFragment,
                    getString(R.string.rw, voice)
                )
            }
        }
    }

    fun showBodyTemperatureDetectModeMenu(view: View, settingItem: SettingItem) {
        // Items to, u9 and u_ map to detect modes 2, 0 and 1.
        DialogUtil.showPopupMenu(context, view, R.menu.r,
            PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                val itemId = item.itemId
                if (itemId == R.id.to) {
                    mModel.setBodyTemperatureDetectMode(
                        2, item.title.toString(),
                        settingItem
                    )
                } else if (itemId == R.id.u9) {
                    mModel.setBodyTemperatureDetectMode(
                        0, item.title.toString(),
                        settingItem
                    )
                } else if (itemId == R.id.u_) {
                    mModel.setBodyTemperatureDetectMode(
                        1, item.title.toString(),
                        settingItem
                    )
                }
                true
            })
    }


    @SuppressLint("SetTextI18n", "InflateParams")
    fun showBodyTemperatureRangeDialog(settingItem: SettingItem) {
        val view = LayoutInflater.from(requireContext())
            .inflate(R.layout.d6, null)
        val layoutMinTemp = view.findViewById<TextInputEditText>(R.id.cn)
        val layoutMaxTemp = view.findViewById<TextInputEditText>(R.id.cx)
        val bodyTemperatureRange = SettingsHolder.settings.bodyTemperatureRange
        // For example "36.0-37.2" gives 36.0 and 37.2. A missing or unparsable part falls back to
        // 35.5 for the minimum or 37.5 for the maximum.
        val temperatureList = bodyTemperatureRange.split("-")
        var minTemp = temperatureList.getOrNull(0)?.toFloatOrNull() ?: 35.5f
        var maxTemp = temperatureList.getOrNull(1)?.toFloatOrNull() ?: 37.5f
        // Temperature unit 1 is treated as Fahrenheit, and any other value as Celsius.
        val isFahrenheit = SettingsHolder.settings.temperatureUnit == 1

        if (isFahrenheit) {
            minTemp = TemperatureUtil.getFahrenheitByCelsius(minTemp)
            maxTemp = TemperatureUtil.getFahrenheitByCelsius(maxTemp)
            layoutMinTemp.setText(minTemp.toString())
            layoutMaxTemp.setText(maxTemp.toString())
        } else {
            layoutMinTemp.setText(minTemp.toString())
            layoutMaxTemp.setText(maxTemp.toString())
        }

        // Places the cursor at the end of the minimum field's text.
        layoutMinTemp.setSelection(layoutMinTemp.text.toString().length)
        val builder = DeleteDialog.Builder(requireContext())
            .setTitle(R.string.p8)
            .setView(view)
            .setCancelable(false)
            .setNegativeButton(R.string.b9, null)
            .setPositiveButton(R.string.hl, null)
        val dialog = builder.create()

        // The button is looked up inside the show listener, after the dialog has been created and
        // shown.
        dialog.setOnShowListener {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener {
                // Blank or non-numeric input becomes 0, which always fails the minimum range check
                // below.
                val minFloat = layoutMinTemp.text.toString().trim().toFloatOrNull() ?: 0f
                val maxFloat = layoutMaxTemp.text.toString().trim().toFloatOrNull() ?: 0f
                // The minimum must lie in 35 to 36 °C inclusive, with both bounds converted when
                // the unit is Fahrenheit. For example, in Celsius 35.5 passes and 36.5 is rejected
                // with the allowed range in the toast.
                var minMin = 35f
                var minMax = 36f
                if (isFahrenheit) {
                    minMin = TemperatureUtil.getFahrenheitByCelsius(35f)
                    minMax = TemperatureUtil.getFahrenheitByCelsius(36f)
                }
                if (!(minFloat >= minMin && minFloat <= minMax)) {
                    Toasts.toast(
                        this@FaceDiscernSettingFragment, getString(R.string.s7, "$minMin~$minMax")
                    )
                    return@setOnClickListener
                }
                // The maximum must lie in 37 to 37.5 °C inclusive, converted the same way. For
                // example 37.2 passes and 38 is rejected.
                var maxMin = 37f
                var maxMax = 37.5f
                if (isFahrenheit) {
                    maxMin = TemperatureUtil.getFahrenheitByCelsius(37f)
                    maxMax = TemperatureUtil.getFahrenheitByCelsius(37.5f)
                }
                if (!(maxFloat >= maxMin && maxFloat <= maxMax)) {
                    Toasts.toast(
                        this@FaceDiscernSettingFragment, getString(R.string.s6, "$maxMin~$maxMax")
                    )
                    return@setOnClickListener
                }
                // Fahrenheit entries are converted back, so the saved string is always in Celsius,
                // for example "35.8-37.3".
                val value = if (isFahrenheit) {
                    "${TemperatureUtil.getCelsiusByFahrenheit(minFloat)}-${
                        TemperatureUtil.getCelsiusByFahrenheit(
                            maxFloat
                        )
                    }"
                } else {
                    "$minFloat-$maxFloat"
                }
                mModel.setBodyTemperatureRange(value, settingItem)
                dialog.dismiss()
            }
            layoutMinTemp.requestFocus()
            // Showing the keyboard is posted so that it runs after the focus request has taken
            // effect on the laid-out field.
            layoutMinTemp.post {
                DeviceUtils.showSoftKeyboard(activity, layoutMinTemp)
            }
        }
        dialog.show()
    }

    fun showRecognitionDistanceMenu(view: View, settingItem: SettingItem) {
        // Offers preset distances from 0.5 to 3.0 plus a custom entry (item bl).
        DialogUtil.showPopupMenu(
            context, view, R.menu.a4, PopupMenu.OnMenuItemClickListener { item: MenuItem ->
                when (item.itemId) {
                    R.id.bl -> {
                        // the allowed range depends on the build flavor
                        val minDistance: Float
                        val maxDistance: Float
                        // For example, with isFacePassFlavor false, 5 is rejected and 50 is
                        // accepted; when true, anything from 0 to 512 is accepted.
                        if (isFacePassFlavor) {
                            minDistance = 0f
                            maxDistance = 512f
                        } else {
                            minDistance = 10f
                            maxDistance = 100f
                        }
                        // The dialog is prefilled with the current minFaceDistance. The hint shows
                        // the allowed range, and the same range is repeated in each rejection
                        // toast.
                        DialogUtil.showEditTextDialog(
                            requireActivity(),
                            getString(R.string.mx),
                            getString(R.string.qo, minDistance.toString(), maxDistance.toString()),
                            SettingsHolder.settings.minFaceDistance.toString(),
                            InputType.TYPE_NUMBER_FLAG_DECIMAL,
                            onConfirm = { value: String ->
                                val distance = value.toFloatOrNull()
                                if (distance == null) {
                                    Toasts.toast(
                                        this@FaceDiscernSettingFragment,
                                        getString(R.string.qo, minDistance.toString(), maxDistance.toString())
                                    )
                                    return@showEditTextDialog false
                                }
                                if (distance >= minDistance && distance <= maxDistance) {
                                    mModel.setRecognitionDistance(
                                        distance,
                                        getString(R.string.mt, distance.toString()),
                                        settingItem
                                    )
                                    return@showEditTextDialog true
                                }
                                Toasts.toast(
                                    this@FaceDiscernSettingFragment,
                                    getString(R.string.qo, minDistance.toString(), maxDistance.toString())
                                )
                                false
                            }
                        )
                    }

                    // The preset items pass fixed distances straight through, with their menu
                    // titles as labels.
                    R.id.r6 -> mModel.setRecognitionDistance(
                        1.0f, item.title.toString(), settingItem
                    )

                    R.id.r7 -> mModel.setRecognitionDistance(
                        1.5f, item.title.toString(), settingItem
                    )

                    R.id.r8 -> mModel.setRecognitionDistance(
                        2.0f, item.title.toString(), settingItem
                    )

                    R.id.r9 -> mModel.setRecognitionDistance(
                        2.5f, item.title.toString(), settingItem
                    )

                    R.id.r_ -> mModel.setRecognitionDistance(
                        3.0f, item.title.toString(), settingItem
                    )

                    R.id.ra -> mModel.setRecognitionDistance(
                        0.5f, item.title.toString(), settingItem
                    )
                }
                true
            })
    }
}
