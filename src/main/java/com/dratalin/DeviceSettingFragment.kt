/*
 * Shows the device settings as a list of SettingItem value rows and LabelWithSwitch rows, both
 * built by SettingDeviceViewModel. A tap on a value row is dispatched on the row's id, usually to
 * a popup menu, edit dialog or time picker. Its result goes to the matching model setter together
 * with the row, and switch rows work the same way through the switch binder. The model publishes
 * the whole list through liveDataItems and single-row updates as an index through
 * liveDataUpdateValue. onResume reloads the data every time the page is shown.
 */
package com.dratalin

import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.text.InputType
import android.view.View
import android.widget.PopupMenu
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.DefaultItemAnimator
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.settings.activity.ChangePasswordActivity
import com.dratalin.settings.activity.VoiceSettingActivity
import com.dratalin.settings.adapter.binder.LabelWithSwitchBinder
import com.dratalin.settings.adapter.binder.LabelWithValueBinder
import java.util.Locale

/**
 * 设置-设备（第 3 页）：行由 [SettingDeviceViewModel] 创建，点击按行 id 交给它对应的方法。
 */
class DeviceSettingFragment : BaseFragment(R.layout.d4) {
    /**
     * Owned by this fragment, while mSettingViewModel is shared with the activity and handed to
     * this model in onCreate.
     */
    val mModel: SettingDeviceViewModel by viewModels()
    val mSettingViewModel: SettingViewModel by activityViewModels()
    val mAdapter: MultiTypeAdapter by lazy { MultiTypeAdapter() }
    /**
     * Set by onConfigurationChanged so that the next list replaces the adapter's items outright
     * instead of being diffed against rows built before the change.
     */
    private var configurationChanged = false
    /**
     * Remembers the tapped voice row, so onActivityResult can pass the chosen voice back with the
     * same row and its index.
     */
    private var mVoiceItem: SettingItem? = null

    /**
     * Each picker is built on first use by its own supplier and then reused, one per time row.
     */
    val mRestartTime: SelectDateUtils by lazy(RestartTimeSupplier)
    val mStartDisableTime: SelectDateUtils by lazy(StartDisableTimeSupplier)
    val mEndDisableTime: SelectDateUtils by lazy(EndDisableTimeSupplier)
    val mLedStartTime: SelectDateUtils by lazy(LedStartTimeSupplier)
    val mLedEndTime: SelectDateUtils by lazy(LedEndTimeSupplier)

    val mLabelWithValueBinder: LabelWithValueBinder by lazy {
        LabelWithValueBinder { view, settingItem ->
            when (settingItem.id) {
                0 -> showChoices(
                    view, listOf(R.string.bo, R.string.bp, R.string.da)
                ) { which, _ ->
                    val locale = when (which) {
                        0 -> Locale.SIMPLIFIED_CHINESE
                        1 -> Locale.TRADITIONAL_CHINESE
                        else -> Locale.ENGLISH
                    }
                    if (locale != LocaleHolder2.getLocale()) LocaleHolder2.updateSystemLanguage(locale)
                }

                // 设备类型：0 进门，1 出门，2 通道
                1 -> showChoices(view, listOf(R.string.au, R.string.b0, R.string.am)) { which, _ ->
                    if (which != SettingsHolder.deviceType) {
                        // The row's index lets the model refresh that row; indexOf gives -1 when
                        // the row is no longer in the list.
                        mModel.setDeviceType(which, settingItem, indexOf(settingItem))
                    }
                }

                2 -> {
                    mVoiceItem = settingItem
                    // The voice key follows the current device type: types 1 and 2 have their own
                    // keys, and type 0 or any other value uses the enter key.
                    val type = when (SettingsHolder.deviceType) {
                        1 -> "key_out_voice"
                        2 -> "key_access_voice"
                        else -> "key_enter_voice"
                    }
                    // Request code 1 is the one onActivityResult checks.
                    startActivityForResult(VoiceSettingActivity.prepareIntent(requireActivity(), type), 1)
                }

                3 -> DialogUtil.showEditTextDialog(
                    activity, settingItem.label, settingItem.label,
                    SettingsHolder.openDoorDelay.toString(), InputType.TYPE_CLASS_NUMBER
                ) { value ->
                    val delay = value.toIntOrNull() ?: return@showEditTextDialog false
                    // This line is reached only when the text parses as an Int; otherwise the
                    // lambda has already returned false without saving.
                    mModel.setOpenDoorDelay(delay, settingItem)
                    true
                }

                // 音量按音乐流最大音量的百分比设置
                5 -> showChoices(view, listOf("0%", "15%", "30%", "50%", "75%", "100%")) { _, title ->
                    mModel.setDeviceVolume(title.trimEnd('%').toInt() / 100f, settingItem)
                }

                4 -> mRestartTime.showSelectTimeDialog(context) { _, _, _, hour, minute ->
                    mModel.setRestartTime(hour, minute, settingItem)
                }

                8 -> startActivity(Intent(requireContext(), ChangePasswordActivity::class.java))

                // Start and end disable times share setDisableTime and are told apart by the flag,
                // true for start and false for end; the LED rows use setLedTime the same way.
                // Year, month and day from the picker are ignored.
                12 -> mStartDisableTime.showSelectTimeDialog(context) { _, _, _, hour, minute ->
                    mModel.setDisableTime(true, hour, minute, settingItem)
                }

                13 -> mEndDisableTime.showSelectTimeDialog(context) { _, _, _, hour, minute ->
                    mModel.setDisableTime(false, hour, minute, settingItem)
                }

                // 补光灯模式：0 常开，1 默认（自动），2 常关
                14 -> showChoices(view, listOf(R.string.po, R.string.pj, R.string.nr)) { which, title ->
                    mModel.changeFillLightMode(which, title, settingItem)
                }

                15 -> mLedStartTime.showSelectTimeDialog(context) { _, _, _, hour, minute ->
                    mModel.setLedTime(true, hour, minute, settingItem)
                }

                16 -> mLedEndTime.showSelectTimeDialog(context) { _, _, _, hour, minute ->
                    mModel.setLedTime(false, hour, minute, settingItem)
                }

                // The dialog opens with the current slogan, and whatever text comes back is passed
                // on unchecked.
                17 -> DialogUtil.showEditTextDialog(
                    activity, settingItem.label, settingItem.label, SettingsHolder.advertising
                ) { value ->
                    mModel.setAdvertisingSlogan(value, settingItem)
                    true
                }

                19 -> showChoices(view, listOf(R.string.p_, R.string.m0)) { which, title ->
                    mModel.setExpiredPersonnelCleanType(which, title, settingItem)
                }

                // 首页 logo：0 默认，1 文字，2 图片
                20 -> showChoices(view, listOf(R.string.pj, R.string.s5, R.string.qc)) { which, title ->
                    mModel.setCustomHomeLogoType(which, title, settingItem)
                }

                // The action depends on the logo type chosen in row 20: type 1 edits the company
                // name text, type 2 imports an image, and type 0 or any other value does nothing.
                21 -> if (SettingsHolder.customLogoType == 1) {
                    DialogUtil.showEditTextDialog(
                        activity, settingItem.label, settingItem.label, SettingsHolder.companyName
                    ) { value ->
                        mModel.setHomeTextLogo(value, settingItem)
                        true
                    }
                } else if (SettingsHolder.customLogoType == 2) {
                    // 图片 logo：U 盘根目录的 logo.png 存为首页读取的自定义 logo
                    ImportFileHelper(requireActivity()) {}.importFileFromUsb(
                        settingItem.label.orEmpty(), "logo.png", DatabaseConfig.getHomeCustomLogoFileName()
                    )
                }
            }
        }
    }

    val mLabelWithSwitchBinder: LabelWithSwitchBinder by lazy {
        LabelWithSwitchBinder { labelWithSwitch, isChecked ->
            when (labelWithSwitch.id) {
                // Auto update is written straight to SettingsHolder. The other switches go through
                // the model, and only the disable switch passes its row.
                7 -> SettingsHolder.isAutoUpdate = isChecked
                9 -> mModel.changeUniversalVoiceStatus(isChecked)
                10 -> mModel.changePlayUsername(isChecked)
                11 -> mModel.changeDeviceDisableStatus(isChecked, labelWithSwitch)
            }
        }
    }

    /**
     * Position of the row in the model's current list, or -1 when the list is not loaded or the
     * row is absent.
     */
    private fun indexOf(item: DiscernItem) = mModel.liveDataItems.value?.indexOf(item) ?: -1

    /**
     * 弹出选项菜单，[onChosen] 收到选中项的序号和文字
     */
    private fun showChoices(view: View, titles: List<Any>, onChosen: (Int, String) -> Unit) {
        // Each item's id and order are its position in titles, so itemId is the index the callers
        // match on. Int titles are added as string resource ids, and anything else is shown by
        // toString().
        PopupMenu(requireContext(), view).apply {
            titles.forEachIndexed { index, title ->
                if (title is Int) menu.add(0, index, index, title) else menu.add(0, index, index, title.toString())
            }
            setOnMenuItemClickListener {
                onChosen(it.itemId, it.title.toString())
                true
            }
        }.show()
    }

    fun setupRecyclerView() {
        mAdapter.register(SettingItem::class.java, mLabelWithValueBinder)
        mAdapter.register(LabelWithSwitch::class.java, mLabelWithSwitchBinder)
        val divider = DividerItemDecoration(context, DividerItemDecoration.VERTICAL)
        ColorHelper.getDrawable(requireContext(), R.drawable.f0)?.let { divider.setDrawable(it) }
        requireView().findViewById<RecyclerView>(ViewIds.rvList).apply {
            itemAnimator = DefaultItemAnimator()
            addItemDecoration(divider)
            layoutManager = LinearLayoutManager(context)
            adapter = mAdapter
        }
    }

    fun observeViewModels() {
        // An empty adapter, or a list that arrives after a configuration change, gets a full
        // refresh and clears the flag. Otherwise DiffUtil, without move detection, updates only
        // the rows that changed.
        mModel.liveDataItems.observe(viewLifecycleOwner) { newItems ->
            if (mAdapter.items.isNotEmpty() && !configurationChanged) {
                val diffResult = DiffUtil.calculateDiff(ItemDiffCallback(mAdapter.items, newItems), false)
                // The diff was computed against the old items, so the list is swapped before the
                // updates are dispatched to match it.
                mAdapter.items = newItems
                diffResult.dispatchUpdatesTo(mAdapter)
            } else {
                mAdapter.items = newItems
                mAdapter.notifyDataSetChanged()
                configurationChanged = false
            }
        }
        // Refreshes one row with payload 1 instead of as a full change; null or negative indexes
        // are ignored.
        mModel.liveDataUpdateValue.observe(viewLifecycleOwner) { index ->
            if (index != null && index >= 0) mAdapter.notifyItemChanged(index, 1)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful result of the voice request is used. The voice comes from the
        // key_selected_voice extra and may be null, as may the remembered row.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            val item = mVoiceItem
            mModel.setDeviceVoice(data?.getStringExtra("key_selected_voice"), item, item?.let { indexOf(it) })
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        configurationChanged = true
        // The model gets the country of the first new locale, which may be null.
        mModel.onConfigurationChanged(newConfig.locales[0]?.country)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached in onCreate, before onResume, so the model already has the shared settings
        // model at its first getData.
        mModel.attachSettingViewModel(mSettingViewModel)
    }

    override fun onResume() {
        super.onResume()
        mModel.getData()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupRecyclerView()
        observeViewModels()
    }
}
