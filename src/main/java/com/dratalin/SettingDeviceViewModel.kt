/*
 * Builds and maintains the rows of a device settings screen, and applies each edit to persisted
 * settings, to device helpers and to an optional shared configuration object. getData builds the
 * list once on a background thread through createData. Later edits find a row by its id and either
 * change it in place and post its index through liveDataUpdateValue, or publish a whole new list
 * through liveDataItems when rows are inserted or removed. Several rows appear only when a parent
 * setting allows them, and the insert code places them directly after the parent row, so the order
 * written by createData matters. SettingsHolder is the shared store read and written throughout.
 */
package com.dratalin

import android.app.Application
import android.content.Context
import android.media.AudioManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dratalin.DateFormatUtils.addZero
import java.util.Locale
import kotlin.math.roundToInt
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 管理系统设置页面的UI数据和交互逻辑。
 */
class SettingDeviceViewModel(application: Application) : AppBaseViewModel(application) {

    /**
     * Row ids used to look a row up in the list; they are not positions, since optional rows shift
     * indices. Some ids are derived rather than declared here: the voice row uses
     * ID_FACE_RECOGNITION_VOICE + 1 (2), and the fill-light time rows use ID_BACKLIGHT + 1 and + 2
     * (15 and 16).
     */
    companion object {
        private const val ID_LANGUAGE = 0
        private const val ID_FACE_RECOGNITION_VOICE = 1
        private const val ID_DELAY = 3
        private const val ID_VOLUME = 5
        private const val ID_RESTART_TIME = 4
        private const val ID_AUTO_UPDATE = 7
        private const val ID_CONSOLE_PASSWORD = 8
        private const val ID_UNIVERSAL_VOICE = 9
        private const val ID_PLAY_NAME = 10
        private const val ID_DEVICE_DISABLED = 11
        private const val ID_DISABLED_START = 12
        private const val ID_DISABLED_END = 13

        // 补光灯配置项
        private const val ID_BACKLIGHT = 14
        private const val ID_CUSTOM_LOGO = 20
        private const val ID_HOME_TEXT_LOGO = 21
        private const val ID_ADVERTISING = 17
        private const val ID_EXPIRED_PERSONNEL_CLEAN = 19
    }

    /**
     * Holds the full row list. Structural changes replace it with a new list so observers redraw
     * everything, while in-place value edits only post an index to liveDataUpdateValue.
     */
    val liveDataItems: MutableLiveData<ArrayList<DiscernItem>> by lazy { MutableLiveData<ArrayList<DiscernItem>>() }

    /**
     * Carries the index of a single row whose value changed in place, so the view can refresh only
     * that row; setBeautyStatus can post null when no list exists.
     */
    val liveDataUpdateValue: MutableLiveData<Int?> by lazy { MutableLiveData<Int?>() }

    /**
     * Optional link to a shared SettingViewModel; while it is null, every mirror into its
     * mSettingConfig is skipped, but SettingsHolder is still written.
     */
    private var settingViewModel: SettingViewModel? = null

    /**
     * Country of the locale recorded by getData, compared in onConfigurationChanged to decide
     * whether the rows must be rebuilt.
     */
    private var countryCode: String = ""

    fun attachSettingViewModel(viewModel: SettingViewModel?) {
        this.settingViewModel = viewModel
    }

    /**
     * Releases the Baidu TTS engine only when the locale is not English and both universal voice
     * and name playback are off; any one of these keeps it alive.
     */
    private fun releaseBaiduTtsIfUnused() {
        if (LocaleHolder2.isEnglishLanguage()) return
        if (SettingsHolder.isOpenUniversalVoice) return
        if (SettingsHolder.isPlayName) return
        VoicePlayer.getInstance().releaseBaiduTTS()
    }

    private fun getStringById(id: Int): String = getApplication<App>().getString(id)

    /**
     * Maps fill-light mode 0, 1 or 2 to its display string; any other mode gives an empty label.
     */
    private fun getFillLightModeName(id: Int): String {
        return when (id) {
            0 ->  getStringById(R.string.po)
            1 -> getStringById(R.string.pj)
            2 ->  getStringById(R.string.nr)
            else -> ""
        }
    }

    /**
     * Only the three locales compared here get a name; any other locale, including a regional
     * variant that is not equal to one of them, shows an empty value.
     */
    private fun createLanguageItem(): SettingItem {
        val locale = LocaleHolder2.getLocale()
        val languageName = when (locale) {
            Locale.SIMPLIFIED_CHINESE -> getApplication<App>().getString(R.string.bo)
            Locale.TRADITIONAL_CHINESE -> getApplication<App>().getString(R.string.bp)
            Locale.ENGLISH -> getApplication<App>().getString(R.string.da)
            else -> ""
        }
        return SettingItem(ID_LANGUAGE, getStringById(R.string.cu), languageName)
    }

    /**
     * Type 1 has its own label; every other type, including 0 or unknown values, shares the
     * fallback label.
     */
    private fun getExpiredPersonnelCleanName(id: Int): String {
        return when (id) {
            1 -> getStringById(R.string.m0)
            else -> getStringById(R.string.p_)
        }
    }

    /**
     * Appends every row to the given list in display order and returns it. Conditional children
     * follow their parent directly: the disable start and end rows follow the device-disabled
     * switch, the LED start and end rows follow the fill-light row unless the mode is 1, and the
     * home logo row follows the custom logo row unless its type is 0. The change and set methods
     * insert at parent index + 1 and + 2, so reordering rows here breaks them.
     */
    private fun createData(items: ArrayList<DiscernItem>): ArrayList<DiscernItem> {
        Logger.logInfo(" 加载数据：----------------------------------- ")
        items.add(createLanguageItem())
        // 创建语音相关项
        val identifyVoiceItem = SettingItem(ID_FACE_RECOGNITION_VOICE, getStringById(R.string.d1), "")
        // Label and value start empty; updateVoiceItems fills both from the device type without
        // touching the shared config, since nothing has been changed yet.
        val voiceItem = SettingItem(ID_FACE_RECOGNITION_VOICE + 1, "", "")
        updateVoiceItems(identifyVoiceItem, voiceItem, false) // 更新语音数据

        items.add(identifyVoiceItem)
        items.add(voiceItem)
        // 创建开门延迟项  音量
        items.add(SettingItem(ID_DELAY, getStringById(R.string.fu), getApplication<App>().getString(R.string.hr, SettingsHolder.openDoorDelay)))

        // Volume is read live from the system, not from stored settings.
        items.add(SettingItem(ID_VOLUME, getStringById(R.string.d2), getCurrentVolumePercent()))

        // 创建重启时间项
        val restartTimeValue = SettingsHolder.restartTime
        // A blank stored restart time shows a placeholder string instead of an empty value.
        items.add(
            SettingItem(
                ID_RESTART_TIME,
                getStringById(R.string.cy),
                if (restartTimeValue.isBlank()) getStringById(R.string.or) else restartTimeValue
            )
        )
        // 创建自动更新和控制台密码项
        items.add(LabelWithSwitch(ID_AUTO_UPDATE, getStringById(R.string.b7), SettingsHolder.isAutoUpdate))
        items.add(SettingItem(ID_CONSOLE_PASSWORD, getStringById(R.string.lw), getStringById(R.string.bt)))

        // 创建语音播报相关项
        items.add(LabelWithSwitch(ID_UNIVERSAL_VOICE, getStringById(R.string.jp), SettingsHolder.isOpenUniversalVoice))
        items.add(LabelWithSwitch(ID_PLAY_NAME, getStringById(R.string.ga), SettingsHolder.isPlayName))
        // 创建设备禁用时间项
        val isOpenDisable = SettingsHolder.isOpenDisable
        items.add(
            LabelWithSwitch(ID_DEVICE_DISABLED, getStringById(R.string.jj), isOpenDisable)
        )
        if (isOpenDisable) {
            items.add(SettingItem(ID_DISABLED_START, getStringById(R.string.d0), SettingsHolder.startDisableTime))
            items.add(SettingItem(ID_DISABLED_END, getStringById(R.string.ct), SettingsHolder.endDisableTime))
        }
        // 创建补光灯相关项
        val backlightMode = SettingsHolder.fillLightMode
        val isAutoBacklight = backlightMode == 1
        items.add(SettingItem(ID_BACKLIGHT, getStringById(R.string.oj), getFillLightModeName(backlightMode)))
        // Mode 1 shows no LED time rows; modes 0 and 2, and unknown values, show both.
        if (isAutoBacklight.not()){
            items.add(SettingItem(ID_BACKLIGHT + 1, getStringById(R.string.ez), SettingsHolder.ledStartTime))
            items.add(SettingItem(ID_BACKLIGHT + 2, getStringById(R.string.ey), SettingsHolder.ledEndTime))
        }
        // 创建Logo项
        val customLogoType = SettingsHolder.customLogoType
        items.add(SettingItem(ID_CUSTOM_LOGO, getStringById(R.string.mu), getCustomLogoTypeOrDefault()))
        // Type 0 adds no logo row; any other type adds one, built by createLogoItem.
        if (customLogoType != 0) {
            items.add(createLogoItem(customLogoType))
        }

        // 创建广告语项
        val advertisingValue = SettingsHolder.advertising
        // A blank stored slogan shows a placeholder string instead of an empty value.
        items.add(SettingItem(ID_ADVERTISING, getStringById(R.string.kw), if (advertisingValue.isBlank()) getStringById(
        R.string.m9) else advertisingValue))
        // 创建过期人员清理项
        items.add(SettingItem(ID_EXPIRED_PERSONNEL_CLEAN, getStringById(R.string.nf), getExpiredPersonnelCleanName(SettingsHolder.expiredPersonnelClean)))
        return items
    }

    /**
     * Persists the disable flag, then adjusts the list around the device-disabled switch. When
     * disabled is true, the call returns early if the switch already shows status; otherwise it
     * sets the switch and refreshes that row. When disabled is false, the switch is left as it is.
     * Enabling sends the stored start and end times to the device and inserts their rows at switch
     * index + 1 and + 2. Disabling clears the device schedule and rebuilds the list without rows
     * of either time id.
     */
    fun changeDeviceDisableStatus(status: Boolean, dd: LabelWithSwitch?, disabled: Boolean = false) {
        SettingsHolder.isOpenDisable = status
        findDataWithIndexById(liveDataItems, ID_DEVICE_DISABLED, dd) { ini, ci ->
            if (ci == null || ini == null) return@findDataWithIndexById
            if (ci.isChecked == status && disabled) return@findDataWithIndexById
            if (disabled) {
                ci.isChecked = status
                liveDataUpdateValue.value = ini
            }
            if (status) {
                DeviceUtils.DeviceHelper.updateDisableState(true, SettingsHolder.startDisableTime, SettingsHolder.endDisableTime)
                // A shallow clone is edited and reassigned, so observers receive a new list
                // instance instead of a mutation of the one they hold.
                liveDataItems.value?.clone()?.cast<ArrayList<DiscernItem>>()?.apply {
                    this.add(ini + 1, SettingItem(ID_DISABLED_START, getStringById(R.string.d0), SettingsHolder.startDisableTime))
                    this.add(ini + 2, SettingItem(ID_DISABLED_END, getStringById(R.string.ct), SettingsHolder.endDisableTime))
                    liveDataItems.value = this
                    Logger.logInfo("设备禁用：$status  $ini  $this")
                }
            } else {
                DeviceUtils.DeviceHelper.updateDisableState(false)
                liveDataItems.value?.let {
                    // Filtering by id rather than by index removes both time rows wherever they
                    // sit.
                    val newList = ArrayList<DiscernItem>()
                    it.forEach { dataItem ->
                        if (dataItem.id != ID_DISABLED_START && dataItem.id != ID_DISABLED_END) newList.add(
                            dataItem
                        )
                    }
                    liveDataItems.value = newList
                    Logger.logInfo("设备禁用：$status  $ini  $newList")
                }
            }
        }
    }

    /**
     * Stores the mode and relabels the fill-light row with statusValue, or with the mode's name
     * when statusValue is null or blank, then shows or hides the LED time rows. For any mode other
     * than 1, the rows are inserted only if the next row is not already the LED start row, and
     * only then is the stored LED schedule sent to the device. Mode 1 removes both rows and turns
     * the schedule off with -1 values. Returns true when rows were added or mode 1 was chosen, and
     * false when the rows already existed or the row was not found.
     */
    fun changeFillLightMode(status: Int, statusValue: String? = null, fs: SettingItem? = null): Boolean {
        SettingsHolder.fillLightMode = status
        // 更新当前配置
        settingViewModel?.mSettingConfig?.fillLightMode = status

        var isLastChange = false
        findDataWithIndexById(liveDataItems, ID_BACKLIGHT, fs) { ini, si ->
            if (si == null || ini == null) return@findDataWithIndexById
            si.value = if (statusValue.isNullOrBlank()) getFillLightModeName(status) else statusValue
            liveDataUpdateValue.value = ini
            if (status != 1) {
                liveDataItems.value?.let { items ->
                    isLastChange = items.getOrNull(ini + 1)?.let { tt ->
                        tt.id != ID_BACKLIGHT + 1
                    } ?: true
                    if (isLastChange) {
                        items.clone().cast<ArrayList<DiscernItem>>()?.apply {
                            this.add(ini + 1, SettingItem(ID_BACKLIGHT + 1, getStringById(R.string.ez), SettingsHolder.ledStartTime))
                            this.add(ini + 2, SettingItem(ID_BACKLIGHT + 2, getStringById(R.string.ey), SettingsHolder.ledEndTime))
                            liveDataItems.value = this
                        }
                    }
                }
                if (isLastChange) {
                    // Times are stored as hour:minute, so "07:30" splits into hour 7 and minute 30
                    // for the device call.
                    val startTime = SettingsHolder.ledStartTime.split(":")
                    val endTime = SettingsHolder.ledEndTime.split(":")
                    DeviceUtils.DeviceHelper.updateLedTime(true, startTime[0].toInt(), startTime[1].toInt(), endTime[0].toInt(), endTime[1].toInt())
                }
            } else {
                liveDataItems.value?.let {
                    val newList = ArrayList<DiscernItem>()
                    it.forEach { dataItem ->
                        if (dataItem.id != ID_BACKLIGHT + 1 && dataItem.id != ID_BACKLIGHT + 2) newList.add(
                            dataItem
                        )
                    }
                    liveDataItems.value = newList
                }
                isLastChange = true
                DeviceUtils.DeviceHelper.updateLedTime(false, -1, -1, -1, -1)
            }
        }
        return isLastChange
    }

    /**
     * Only stores the flag and mirrors it into the shared config; no row in this list changes.
     */
    fun changeFullScreenADStatus(status: Boolean) {
        SettingsHolder.isShowFullScreenAD = status
        // 更新当前配置
        settingViewModel?.mSettingConfig?.isShowFullScreenAd = status
    }

    /**
     * Turning name playback on starts the TTS engine; turning it off releases the engine only when
     * releaseBaiduTtsIfUnused finds no other use for it.
     */
    fun changePlayUsername(status: Boolean) {
        settingViewModel?.mSettingConfig?.isPlayName = status
        SettingsHolder.isPlayName = status
        if (status) VoicePlayer.getInstance().initBaiduTTS()
        else releaseBaiduTtsIfUnused()
    }

    /**
     * Turning universal voice off removes the stored name, position and resource keys of each
     * voice kind whose position is -1. If any kind was cleared, it then redraws the voice row and
     * asks the shared view model to reload voices. Turning universal voice on starts the TTS
     * engine.
     */
    fun changeUniversalVoiceStatus(status: Boolean) {
        SettingsHolder.isOpenUniversalVoice = status
        // 关闭时判断要不要重置默认语音
        if (status.not()) {
            var hasResetVoice = false
            if (SettingsHolder.outVoicePosition == -1) {
                PreferenceStore.removeKey("key_out_voice")
                PreferenceStore.removeKey("key_out_voice_position")
                PreferenceStore.removeKey("key_out_voice_resource")
                hasResetVoice = true
            }
            if (SettingsHolder.enterVoicePosition == -1) {
                PreferenceStore.removeKey("key_enter_voice")
                PreferenceStore.removeKey("key_enter_voice_position")
                PreferenceStore.removeKey("key_enter_voice_resource")
                hasResetVoice = true
            }
            if (SettingsHolder.accessVoicePosition == -1) {
                PreferenceStore.removeKey("key_access_voice")
                PreferenceStore.removeKey("key_access_voice_position")
                PreferenceStore.removeKey("key_access_voice_resource")
                hasResetVoice = true
            }
            if (SettingsHolder.strangerVoicePosition == -1) {
                PreferenceStore.removeKey("key_stranger_voice")
                PreferenceStore.removeKey("key_stranger_voice_position")
                PreferenceStore.removeKey("key_stranger_voice_resource")
                hasResetVoice = true
            }
            if (hasResetVoice) {
                // The voice row is found by its derived id and redrawn from the stored voice of
                // the current device type.
                findDataWithIndexById(liveDataItems, ID_FACE_RECOGNITION_VOICE +1, null) { ini, it ->
                    setDeviceVoice(null, it, ini)
                }
                settingViewModel?.liveDataRefreshVoice?.value = true // 关闭时刷新音频数据
            }
            // Runs after the flag is stored, so the release check already sees universal voice
            // off.
            releaseBaiduTtsIfUnused()
        } else {
            VoicePlayer.getInstance().initBaiduTTS()
        }
    }

    /**
     * Records the current country on every call but builds rows only when no list exists yet, so a
     * repeated call keeps the existing list. Rows are built on the IO dispatcher after a 250 ms
     * delay and delivered with postValue, because LiveData setValue may only be called on the main
     * thread.
     */
    fun getData() {
        val locale: Locale? = LocaleHolder2.getLocale()
        countryCode = locale?.country ?: ""
        if (liveDataItems.value != null) return
        viewModelScope.launch(Dispatchers.IO) {
            delay(250)
            liveDataItems.postValue(createData(ArrayList()))

        }
    }

    /**
     * A null code is stored as an empty string, so null and "" count as the same country. Nothing
     * is rebuilt before getData has produced a list.
     */
    fun onConfigurationChanged(newCountryCode: String? = "") {
        if (countryCode == newCountryCode) return
        countryCode = newCountryCode ?: ""
        // Rows are rebuilt into a new list instance so labels use the new locale.
        liveDataItems.value?.let {
            // createData runs on the calling thread here, and the result is set synchronously.
            liveDataItems.value = createData(ArrayList())
        }
    }

    /**
     * The slogan is saved to SettingsHolder and the shared config only if the advertising row is
     * found; otherwise nothing is saved.
     */
    fun setAdvertisingSlogan(advertisingSlogan: String, si: SettingItem? = null) {
        findDataWithIndexById(liveDataItems, ID_ADVERTISING, si) { ini, it ->
            if (it == null) return@findDataWithIndexById
            settingViewModel?.mSettingConfig?.advertisingSlogan = advertisingSlogan
            SettingsHolder.advertising = advertisingSlogan
            it.value = advertisingSlogan
            liveDataUpdateValue.value = ini
        }
    }

    /**
     * Sets the value on the given item and posts its position found with indexOf; an item not in
     * the list posts -1, and a missing list posts null.
     */
    fun setBeautyStatus(status: String?, si: SettingItem?) {
        if (si == null) return
        si.value = status
        liveDataUpdateValue.value = liveDataItems.value?.indexOf(si)
    }

    /**
     * Relabels the logo row with companyName, or with the type's name when companyName is null,
     * then rebuilds the child row. Any home text logo row directly below is removed, and types 1
     * and 2 get a fresh child row at that spot from createLogoItem, so type 0 leaves no child row.
     * The new type is persisted and mirrored before the new list is published.
     */
    fun setCustomHomeLogoType(type: Int, companyName: String? = "", si: SettingItem? = null) {
        findDataWithIndexById(liveDataItems, ID_CUSTOM_LOGO, si) { ini, it ->
            if (ini == null || it == null) return@findDataWithIndexById
            si?.value = companyName ?: getCustomLogoTypeOrDefault(type)
            liveDataUpdateValue.value = ini
            val newList = liveDataItems.value?.clone()?.cast<ArrayList<DiscernItem>>()
            // Reads the row below from the current list, before the clone is changed, to decide
            // whether it must be removed.
            val tt = liveDataItems.value?.get(ini + 1)?.cast<SettingItem>()
            if (tt?.id == ID_HOME_TEXT_LOGO) newList?.removeAt(ini + 1)
            if (type == 2 || type == 1) newList?.add(ini + 1, createLogoItem(type))
            SettingsHolder.customLogoType = type
            settingViewModel?.mSettingConfig?.homeLogoType = type
            liveDataItems.value = newList
        }
    }

    /**
     * Persists the device type and replaces the row at ini + 1 with a fresh voice row, so ini must
     * be the index of the identify voice row passed as si. updateVoiceItems then sets both rows
     * from the new type and copies its success voice resource into the shared config.
     */
    fun setDeviceType(type: Int, si: SettingItem?, ini: Int) {
        SettingsHolder.deviceType = type
        liveDataItems.value?.clone()?.let { newList ->
            newList.cast<ArrayList<DiscernItem>>()?.apply {
                this.removeAt(ini + 1)
                val voiceItem = SettingItem(ID_FACE_RECOGNITION_VOICE + 1, "", "")
                this.add(ini + 1, voiceItem)
                updateVoiceItems(si, voiceItem, true) // 更新语音数据
                liveDataUpdateValue.value = ini
                liveDataItems.value = this
            }
        }
    }

    /**
     * 设置设备语音
     * @param voiceDisplayName 显示在 UI 上的文字
     * @param si 语音选项的设置项
     * @param ini 设置项的索引
     */
    fun setDeviceVoice(voiceDisplayName: String? = null, si: SettingItem?, ini: Int?) {
        Logger.logInfo("设置语音：$voiceDisplayName  $si  $ini")
        if (si == null || ini == null) return
        if (voiceDisplayName != null) si.value = voiceDisplayName
        // For device types 0, 1 and 2, the stored voice for that type overwrites voiceDisplayName,
        // so the argument remains only for other types; the matching resource is also copied into
        // the shared config.
        when (SettingsHolder.deviceType) {
            1 -> {
                si.value = SettingsHolder.outVoice
                settingViewModel?.mSettingConfig?.successVoiceRes = SettingsHolder.outVoiceResource
            }
            2 -> {
                si.value = SettingsHolder.accessVoice
                settingViewModel?.mSettingConfig?.successVoiceRes = SettingsHolder.accessVoiceResource
            }
            0 -> {
                si.value = SettingsHolder.enterVoice
                settingViewModel?.mSettingConfig?.successVoiceRes = SettingsHolder.enterVoiceResource
            }
        }
        liveDataUpdateValue.value = ini
    }


    /**
     * A deviceVolume of exactly -0.1f re-reads the current system volume instead of setting one.
     * Any other value goes to DeviceUtils.DeviceHelper.setVolume, and the string it returns is
     * shown on the volume row.
     */
    fun setDeviceVolume(deviceVolume: Float, it: SettingItem?) {
        if (it == null) return
        updateVolumePercentage(
            if (deviceVolume == -0.1f) getCurrentVolumePercent() else DeviceUtils.DeviceHelper.setVolume(
                deviceVolume
            ), it
        )
    }

    /**
     * Sets one end of the disable window. The other end is read back from SettingsHolder and split
     * on ':' into hour and minute, and the full window is sent to the device before the new end is
     * stored zero-padded, so hour 7 and minute 5 become "07:05". A null hour or minute makes the
     * call do nothing.
     */
    fun setDisableTime(isStart: Boolean, hour: Int?, minute: Int?, si: SettingItem?) {
        if (hour == null || minute == null) return
        val tt = if (isStart) ID_DISABLED_START else ID_DISABLED_END
        findDataWithIndexById(liveDataItems, tt, si) { ini, it ->
            if (it == null) return@findDataWithIndexById
            if (isStart) {
                val endTime = SettingsHolder.endDisableTime.split(":")
                DeviceUtils.DeviceHelper.updateDisableTime(
                    hour,
                    minute,
                    endTime[0].toInt(),
                    endTime[1].toInt()
                )
                val newStartTime = String.format("%02d", hour) + ":" + String.format(
                    "%02d",
                    minute
                )
                SettingsHolder.startDisableTime = newStartTime
                it.value = newStartTime
            } else {
                val startTime = SettingsHolder.startDisableTime.split(":")
                DeviceUtils.DeviceHelper.updateDisableTime(
                    startTime[0].toInt(),
                    startTime[1].toInt(),
                    hour,
                    minute
                )
                val newEndTime = String.format("%02d", hour) + ":" + String.format(
                    "%02d",
                    minute
                )
                SettingsHolder.endDisableTime = newEndTime
                it.value = newEndTime
            }
            liveDataUpdateValue.value = ini
        }
    }

    /**
     * Persists the type and posts the row index even when the row is not found; only the label
     * update needs the row. A null or empty expiredPersonnelCleanValue falls back to the type's
     * name.
     */
    fun setExpiredPersonnelCleanType(type: Int, expiredPersonnelCleanValue: String? = "", si: SettingItem? = null) {
        findDataWithIndexById(liveDataItems, ID_EXPIRED_PERSONNEL_CLEAN, si) { ini, it ->
            it?.let {
                it.value = if (expiredPersonnelCleanValue.isNullOrEmpty()) getExpiredPersonnelCleanName(type) else expiredPersonnelCleanValue
            }
            SettingsHolder.expiredPersonnelClean = type
            liveDataUpdateValue.value = ini
        }
    }

    /**
     * Shows, mirrors and persists companyName, which may be null; nothing happens when the home
     * text logo row is absent.
     */
    fun setHomeTextLogo(companyName: String?, si: SettingItem? = null) {
        findDataWithIndexById(liveDataItems, ID_HOME_TEXT_LOGO, si) { ini, it ->
            if (it == null || ini == null) return@findDataWithIndexById
            it.value = companyName
            liveDataUpdateValue.value = ini
            settingViewModel?.mSettingConfig?.companyName = companyName
            SettingsHolder.companyName = companyName
        }
    }

    /**
     * Follows the pattern of setDisableTime for the fill-light window: the other end is read from
     * SettingsHolder, the full window is sent with the schedule enabled, and the new end is stored
     * zero-padded, so hour 18 and minute 0 become "18:00".
     */
    fun setLedTime(isStart: Boolean, hour: Int?, minute: Int?, dd: SettingItem? = null) {
        if (hour == null || minute == null) return
        val tt = if (isStart) ID_BACKLIGHT + 1 else ID_BACKLIGHT + 2
        findDataWithIndexById(liveDataItems, tt, dd) { ini, it ->
            if (it == null || ini == null) return@findDataWithIndexById
            if (isStart) {
                val endTime = SettingsHolder.ledEndTime.split(":")
                // 更新补光灯时间
                DeviceUtils.DeviceHelper.updateLedTime(
                    true,
                    hour,
                    minute,
                    endTime[0].toInt(),
                    endTime[1].toInt()
                )
                val newStartTime = String.format("%02d", hour) + ":" + String.format("%02d", minute)
                SettingsHolder.ledStartTime = newStartTime
                it.value = newStartTime
            } else {
                val startTime = SettingsHolder.ledStartTime.split(":")
                DeviceUtils.DeviceHelper.updateLedTime(
                    true,
                    startTime[0].toInt(),
                    startTime[1].toInt(),
                    hour,
                    minute
                )

                val newEndTime = String.format("%02d", hour) + ":" + String.format(
                    "%02d",
                    minute
                )
                SettingsHolder.ledEndTime = newEndTime
                it.value = newEndTime
            }
            liveDataUpdateValue.value = ini
        }
    }

    /**
     * Stores and mirrors the delay only when the delay row is found, and builds the row value from
     * progress with a format string resource.
     */
    fun setOpenDoorDelay(progress: Int, it: SettingItem?) {
        findDataWithIndexById(liveDataItems, ID_DELAY, it) { ini, si ->
            if (si == null) return@findDataWithIndexById
            SettingsHolder.openDoorDelay = progress
            settingViewModel?.mSettingConfig?.openDoorDelay = progress
            si.value = getApplication<App>().getString(R.string.hr, progress)
            liveDataUpdateValue.value = ini
        }
    }

    /**
     * If either hour or minute is -1, the stored restart time is cleared to an empty string and
     * the placeholder is shown. Otherwise the time is stored as hour:minute built with addZero.
     * The raw hour and minute, including -1, are passed on to the device helper.
     */
    fun setRestartTime(hour: Int, minute: Int, it: SettingItem?) {
        findDataWithIndexById(liveDataItems, ID_RESTART_TIME, it) { ini, si ->
            if (si == null) return@findDataWithIndexById
            val restartTime =
                if (hour == -1 || minute == -1) "".also { _ -> it?.value = getStringById(R.string.or) }
                else "${addZero(hour)}:${addZero(minute)}".also { time -> it?.value = time }
            SettingsHolder.restartTime = restartTime
            DeviceUtils.DeviceHelper.updateRestartTime(hour, minute)
            liveDataUpdateValue.value = ini
        }
    }

    /**
     * Shows deviceVolume on the volume row without touching the system volume.
     */
    fun updateVolumePercentage(deviceVolume: String?, it: SettingItem? = null) {
        findDataWithIndexById(liveDataItems, ID_VOLUME, it) { ini, it2 ->
            if (it2 == null) return@findDataWithIndexById
            it2.value = deviceVolume
            liveDataUpdateValue.value = ini
        }
    }

    /**
     * Converts the music stream volume to a rounded percentage. Without an AudioManager, the
     * maximum falls back to 15 and the current level to 0, giving "0". Four results are replaced
     * by nearby round values: with a maximum of 15 and a level of 2, 100 / 15 * 2 = 13.33 rounds
     * to 13 and is shown as "15"; likewise 33, 53 and 73 become "30", "50" and "75".
     */
    fun getCurrentVolumePercent(): String {
        val audioManager = getApplication<App>().getSystemService(
            Context.AUDIO_SERVICE) as? AudioManager
        val maxVolume =  audioManager?.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        val currentVolume = audioManager?.getStreamVolume(AudioManager.STREAM_MUSIC)
        val currentVolumePercent = ((100f / (maxVolume?:15)) * (currentVolume ?:0)).roundToInt()
        return when (currentVolumePercent) {
            13 -> "15"
            33 -> "30"
            53 -> "50"
            73 -> "75"
            else -> currentVolumePercent.toString()
        }

    }

    /**
     * 更新语音项目列表
     *
     * 根据设备类型（进门/出门/通道门禁）更新两个设置项的显示内容。
     * 需要时同步更新配置中的语音资源。
     *
     * @param successVoice 第一个设置项，其值按设备类型更新
     * @param refuseVoice 语音设置项，其标题和语音值按设备类型更新
     * @param updateConfig 是否同步更新配置对象中的语音资源，默认为 false
     */
    fun updateVoiceItems(successVoice: SettingItem? = null, refuseVoice: SettingItem? = null, updateConfig: Boolean = false) {
        // Device types other than 0, 1 and 2 leave both items unchanged.
        val deviceType = SettingsHolder.deviceType
        when (deviceType) {
            1 -> {
                // 出门设备
                successVoice?.let { it.value = getStringById(R.string.b0) }
                refuseVoice?.let {
                    it.label = getStringById(R.string.b1)
                    it.value = SettingsHolder.outVoice
                    if (updateConfig) settingViewModel?.mSettingConfig?.successVoiceRes = SettingsHolder.outVoiceResource
                }
            }
            2 -> {
                // 通道门禁
                successVoice?.let { it.value = getStringById(R.string.am) }
                refuseVoice?.let {
                    it.label = getStringById(R.string.an)
                    it.value = SettingsHolder.accessVoice
                    if (updateConfig) settingViewModel?.mSettingConfig?.successVoiceRes = SettingsHolder.accessVoiceResource
                }
            }
            0 -> {
                // 进门设备
                successVoice?.let { it.value = getStringById(R.string.au) }
                refuseVoice?.let {
                    it.label = getStringById(R.string.av)
                    it.value = SettingsHolder.enterVoice
                    if (updateConfig) settingViewModel?.mSettingConfig?.successVoiceRes = SettingsHolder.enterVoiceResource
                }
            }

        }

    }

    /**
     * Unknown types give an empty name; the default argument reads the stored type at each call.
     */
    fun getCustomLogoTypeOrDefault(logoType: Int = SettingsHolder.customLogoType): String {
        return when (logoType) {
            0 -> getStringById(R.string.pj)
            1 -> getStringById(R.string.s5)
            2 -> getStringById(R.string.qc)
            else -> ""
        }
    }

    /**
     * Type 2 shows a fixed string; type 1 and every other type show the stored company name.
     */
    private fun createLogoItem(customLogoType: Int) = when (customLogoType) {
        1 -> SettingItem(ID_HOME_TEXT_LOGO, getStringById(R.string.my), SettingsHolder.companyName)
        2 -> SettingItem(ID_HOME_TEXT_LOGO, getStringById(R.string.ob), getStringById(R.string.m7))
        else -> SettingItem(
            ID_HOME_TEXT_LOGO,
            getStringById(R.string.my),
            SettingsHolder.companyName
        )
    }

}
