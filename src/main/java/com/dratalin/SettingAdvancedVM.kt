/*
 * Builds and maintains the advanced settings list for the view: getData fills liveDataItems once,
 * off the main thread. Each setter finds a row by numeric id, writes the new value to
 * SettingsHolder, changes that row in place and sets the row's index on liveDataUpdateValue so the
 * view can redraw just that position. The ids used by the setters (0, 4, 5 and 8) must match those
 * assigned in createData. The setters act only when the lookup yields a row. A SettingViewModel
 * given to attachSettingViewModel also receives the low-temperature flag; without one, only
 * SettingsHolder is updated.
 */
package com.dratalin

import android.app.Application
import android.os.Build
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * 设置-高级 ViewModel
 */
class SettingAdvancedVM(application: Application) : AppBaseViewModel(application) {
    /**
     * 设置项列表
     */
    val liveDataItems by lazy { MutableLiveData<ArrayList<DiscernItem>>() }

    /**
     * 更新UI
     */
    val liveDataUpdateValue by lazy { MutableLiveData<Int>() }

    /**
     * 设置页面的[SettingViewModel]
     */
    private var mSettingViewModel: SettingViewModel? = null

    /**
     * 获取更新服务器地址
     */
    fun getUpdateServerAddress() = when (SettingsHolder.updateServerMode) {
        // Mode 0 takes the address from ApiUrls, modes 1 and 2 use fixed string resources, and any
        // other mode yields an empty string.
        0 -> ApiUrls.getCompleteUploadServerAddress()
        1 -> ResourceUtil.getString(this, R.string.nx)
        2 -> ResourceUtil.getString(this, R.string.s4)
        else -> ""
    }

    /**
     * 创建数据
     */
    private fun createData(list: ArrayList<DiscernItem>): ArrayList<DiscernItem> {
        // Rows are appended in display order, which differs from id order: id 2 comes before id 1,
        // and id 7 is last. Positions and ids must not be treated as the same.
        list.add(
            SettingItem(
                id = 0,
                label = ResourceUtil.getString(this, R.string.jx),
                value = getUpdateServerAddress()
            )
        )
        list.add(
            SettingItem(
                id = 2,
                label = ResourceUtil.getString(this, R.string.nj),
                value = ResourceUtil.getString(this, R.string.m6)
            )
        )
        // The id 1 row exists only for non-zero user types, so every later row's index shifts by
        // one with userType; the setters therefore look rows up by id rather than by position.
        if (SettingsHolder.userType != 0) {
            list.add(
                SettingItem(
                    id = 1,
                    label = ResourceUtil.getString(this, R.string.hi),
                    value = ResourceUtil.getString(this, R.string.m8)
                )
            )
        }
        list.add(
            SettingItem(
                id = 3,
                label = ResourceUtil.getString(this, R.string.pn),
                value = ResourceUtil.getString(this, R.string.bk)
            )
        )
        list.add(
            SettingItem(
                id = 4,
                label = ResourceUtil.getString(this, R.string.lh),
                value = formatBodyTemperatureSerialPort(
                    type = SettingsHolder.bodyTemperatureSerialPortType,
                    serialPort = SettingsHolder.bodyTemperatureSerialPort
                )
            )
        )
        list.add(
            LabelWithSwitch(
                id = 5,
                label = ResourceUtil.getString(this, R.string.oo),
                isChecked = SettingsHolder.isLowBTCanPass
            )
        )
        // longVersionCode is read from API 28 (P) on, and older releases widen the int
        // versionCode. Missing package info leaves null, which the version row's string template
        // prints as "null".
        val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            DeviceUtils.getPackageInfo(App.instance())?.longVersionCode
        } else {
            DeviceUtils.getPackageInfo(App.instance())?.versionCode?.toLong()
        }
        list.add(
            SettingItem(
                id = 6,
                label = ResourceUtil.getString(this, R.string.m1),
                value = ResourceUtil.getString(this, R.string.m5)
            )
        )
        list.add(
            SettingItem(
                id = 8,
                label = ResourceUtil.getString(this, R.string.l4),
                value = SettingsHolder.autoClearUpDataTime
            )
        )
        list.add(
            SettingItem(
                id = 9,
                label = ResourceUtil.getString(this, R.string.sc),
                value = ResourceUtil.getString(this, R.string.m_)
            )
        )
        // Shows the version code and algorithm type joined by a hyphen, e.g. version 120 with type
        // 2 gives "120-2".
        list.add(
            SettingItem(
                id = 7,
                label = ResourceUtil.getString(this, R.string.sq),
                value = "$versionCode-${AlgorithmSettings.algorithmType}"
            )
        )
        return list
    }

    /**
     * 将[mSettingViewModel]传递到VM中
     */
    fun attachSettingViewModel(viewModel: SettingViewModel?) {
        mSettingViewModel = viewModel
    }

    /**
     * 格式化体温串口为文本
     */
    fun formatBodyTemperatureSerialPort(type: Int, serialPort: String): String {
        // Types 0 and 1 insert the port name into a format resource; any other type shows the bare
        // port name.
        return when (type) {
            0 -> ResourceUtil.getString(this,R.string.si,serialPort)
            1 -> ResourceUtil.getString(this,R.string.rn,serialPort)
            else -> serialPort
        }
    }

    /**
     * 设置低温人员过流状态
     */
    fun changeLowTemperaturePassStatus(canPass:Boolean,item:LabelWithSwitch){
        // The flag is saved to SettingsHolder and the attached config only when row id 5 is found.
        // The row is redrawn only if its switch state actually differs.
        SettingListUtil.findDataWithIndexById(liveDataItems, 5, item) { index, value ->
            if (value != null && index != null) {
                SettingsHolder.isLowBTCanPass = canPass
                mSettingViewModel?.mSettingConfig?.isLowBTCanPass = canPass
                if (value.isChecked != canPass) {
                    value.isChecked = canPass
                    liveDataUpdateValue.value = index
                }
            }
        }
    }

    /**
     * 获取数据
     */
    fun getData() {
        // A list that is already set is not rebuilt. The list is built on the IO dispatcher and
        // delivered with postValue, because setting a LiveData value directly is only allowed on
        // the main thread.
        if (liveDataItems.value == null) {
            viewModelScope.launch(Dispatchers.IO) {
                delay(250)
                liveDataItems.postValue(createData(ArrayList()))
            }
        }
    }

    /**
     * 刷新更新服务器地址
     */
    fun refreshUpdateServerAddress() {
        // Recomputes the mode-dependent address into row 0 in place, then sets its index so only
        // that row redraws.
        SettingListUtil.findDataWithIndexById(liveDataItems, 0) { index, value ->
            if (value != null && index != null) {
                value.value = getUpdateServerAddress()
                liveDataUpdateValue.value = index
            }
        }
    }

    /**
     * 设置自动清除数据的时间
     */
    fun setAutoClearUpDataTime(hour: Int, minute: Int, item: SettingItem?) {
        SettingListUtil.findDataWithIndexById(liveDataItems, 8, item) { index, value ->
            if (value == null) {
                return@findDataWithIndexById
            }
            // Joins the addZero forms of hour and minute with a colon. The same text is saved in
            // SettingsHolder and shown in the row, while DeviceUtils receives the raw numbers.
            val time = DateFormatUtils.addZero(hour) + ":" + DateFormatUtils.addZero(
                minute
            )
            item?.value = time
            SettingsHolder.autoClearUpDataTime = time
            DeviceUtils.updateAutoClearUpDataTime(hour, minute)
            liveDataUpdateValue.value = index
        }
    }

    /**
     * 设置体温串口
     *
     * @param [type] 串口类型
     * @param [serialPort] 串口号
     */
    fun setBodyTemperatureSerialPort(type: Int, serialPort: String, item: SettingItem? = null) {
        // An empty port name returns before any lookup, so the stored port and type stay
        // unchanged.
        if(serialPort.isEmpty()){
            return
        }
        SettingListUtil.findDataWithIndexById(liveDataItems, 4, item) { index, value ->
            if (value == null || index == null) {
                return@findDataWithIndexById
            }
            // Port and type are stored first, then the row text is rebuilt from the same
            // arguments, so the display matches SettingsHolder.
            SettingsHolder.bodyTemperatureSerialPort = serialPort
            SettingsHolder.bodyTemperatureSerialPortType = type
            value.value = formatBodyTemperatureSerialPort(type, serialPort)
            liveDataUpdateValue.value = index
        }
    }
}
