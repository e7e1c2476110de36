/*
 * Builds and maintains the rows of a settings list (network, connection mode, server addresses,
 * company name, identifiers) and publishes them through LiveData. getData builds the list once,
 * off the main thread. The change and refresh methods then find a row by its id through
 * SettingListUtil.findDataWithIndexById and either edit the row in place and emit its position on
 * liveDataUpdateValue, or swap in an edited clone of the list when rows must be added or removed.
 * Positions emitted while nobody observes are queued and then emitted as one batch by the next
 * getData call. Each change is also written to SettingsHolder.settings and, where it applies, to
 * the network interfaces, the websocket manager or the background service.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.telephony.TelephonyManager
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dratalin.service.BackgroundService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * The view model passes itself to ResourceUtil.getString for every label, so labels resolve
 * through it rather than through a stored Context.
 */
internal class SettingCommonViewModel(application: Application) :
    AppBaseViewModel(application) {
    /**
     * Backs liveDataItems. When rows are inserted or removed, a new list instance is assigned, so
     * observers of this value see a whole-list change.
     */
    private val liveDataItemsLazy = lazy { MutableLiveData<ArrayList<DiscernItem>>() }
    /**
     * Backs the single-position signal. It carries a list position, not a row id.
     */
    private val liveDataUpdateValueLazy =
        lazy { MutableLiveData<Int>() }
    /**
     * Backs the batch signal that getData fills from the queued positions.
     */
    private val liveDataUpdateMultipleValueLazy =
        lazy { MutableLiveData<List<Int>>() }

    /**
     * Holds the last locale country seen, so onConfigurationChanged can skip rebuilding when the
     * country has not changed.
     */
    private var country: String = ""

    /**
     * Stays null until attachSettingViewModel is called. changeCompanyName uses a safe call, so
     * before attachment only the row and the stored settings are updated.
     */
    private var mSettingViewModel: SettingViewModel? = null

    fun attachSettingViewModel(settingViewModel: SettingViewModel) {
        mSettingViewModel = settingViewModel
    }

    //wifi Ssid
    private fun getWifiSsidText(): String =
        if (NetworkUtils2.getNetworkConnectedType() == 1) {
            // The SSID is shown with its first and last characters cut off, so a quoted value such
            // as "Office" in quotes is displayed as Office. This text is shown only when the
            // connected type is 1; otherwise a fixed string is returned.
            val ssid = DhcpInfoProvider.instance.wifiInfo.ssid
            getApplication<Application>().getString(
                R.string.c8,
                ssid.substring(1, ssid.length - 1)
            )
        } else ResourceUtil.getString(this, R.string.fo)

    // IP Type
    private fun getIpTypeText(ipType: Int): String =
        if (ipType == 0) ResourceUtil.getString(this, R.string.b4) else ResourceUtil.getString(
            this,
            R.string.cb
        )

    // ws Type
    private fun getWsConnectTypeText(i: Int = SettingsHolder.settings.wsConnectType): String =
        when (i) {
            // The default argument reads the stored mode at each call. Any value other than 0 or 1
            // gives an empty string.
            0 -> ResourceUtil.getString(this, R.string.sv)
            1 -> ResourceUtil.getString(this, R.string.sy)
            else -> ""
        }

    // deviceCm Type
    private fun getDeviceCmTypeText(i: Int = SettingsHolder.settings.deviceCMType): String =
        when (i) {
            // There are four known connection modes, 0 to 3; an unknown mode shows an empty
            // string.
            0 -> ResourceUtil.getString(this, R.string.dy)
            1 -> ResourceUtil.getString(this, R.string.j3)
            2 -> ResourceUtil.getString(this, R.string.ry)
            3 -> ResourceUtil.getString(this, R.string.o3)
            else -> ""
        }

    // dataServer fields
    private fun getDataServerAddressText(): String {
        // Only mode 0 shows the composed server address from ApiUrls; modes 1 and 2 show fixed
        // labels.
        return when (SettingsHolder.settings.dataServerMode) {
            0 -> ApiUrls.getCompleteDataServerAddress()
            1 -> ResourceUtil.getString(this, R.string.nx)
            2 -> ResourceUtil.getString(this, R.string.s4)
            else -> ""
        }
    }

    // get MacAddress Or SimSerialNumber
    @SuppressLint("HardwareIds")
    private fun getSimSerialOrMacAddress(): String {
        // The SIM serial is used only when connected with type 0. If the telephony service or the
        // serial is null, the result is empty. Other cases use a MAC address with the colons
        // removed, so AA:BB:CC:DD:EE:FF becomes AABBCCDDEEFF.
        return if (NetworkUtils.isConnected(App.instance())) {
            if (NetworkUtils2.getNetworkConnectedType() == 0) {
                (getApplication<Application>().getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager)?.simSerialNumber
                    ?: ""
            } else {
                SettingsHolder.settings.macAddress.replace(":", "")
            }
        } else {
            NetworkUtils.getMacAddress().replace(":", "")
        }
    }

    // notify item
    private fun notifyItemChanged(index: Int) {
        // Assigning LiveData.value must happen on the main thread, so callers of this method must
        // run there. When nothing observes, the position is queued instead of emitted.
        if (liveDataUpdateValue.hasActiveObservers()) {
            liveDataUpdateValue.value = index
        } else {
            pendingIndexes.add(index)
        }
    }

    // Items
    private fun createData(list: ArrayList<DiscernItem>): ArrayList<DiscernItem> {
        // Rows are appended in a fixed order, and later code depends on that order. Rows 4, 5 and
        // 6 are found at positions index+1, +2 and +3 after row 3. Row 2 sits right after row 1.
        // The SSID row, id 0, exists only when a Wi-Fi module is present.
        if (DhcpInfoProvider.instance.isExistWifiModule()) {
            list.add(
                SettingItem(
                    0,
                    ResourceUtil.getString(this, R.string.ko),
                    getWifiSsidText()
                )
            )
        }

        // The static-address row, id 2, is added only for IP type 1. refreshNetworkInfo adds or
        // removes it later when the type changes.
        val deviceIPType = SettingsHolder.settings.deviceIPType
        list.add(
            SettingItem(
                1,
                ResourceUtil.getString(this, R.string.cv),
                getIpTypeText(deviceIPType)
            )
        )//IP分配方式
        if (deviceIPType == 1) {
            list.add(
                NetworkInfoBean(
                    id = 2, label = "",
                    ipAddress = SettingsHolder.settings.ipAddress,
                    subnetMask = SettingsHolder.settings.smAddress,
                    defaultGateway = SettingsHolder.settings.dgAddress,
                    dnsService = "",
                    resolverService = "",
                )
            )//静态IP
        }

        // Here index is the row id of the connection-mode row, not a list position.
        val index = 3
        val deviceCMType = SettingsHolder.settings.deviceCMType
        list.add(
            SettingItem(
                index,
                ResourceUtil.getString(this, R.string.cs),
                getDeviceCmTypeText()
            )
        )//设备联结方式
        // The mode decides which rows follow. Mode 1 gets no server or websocket rows. Mode 2 gets
        // only the server row, id 4. Modes 0 and 3 get the server row plus websocket type (5) and
        // websocket address (6).
        if (deviceCMType != 1) {
            list.add(
                SettingItem(
                    4,
                    ResourceUtil.getString(this, R.string.j2),
                    getDataServerAddressText()
                )
            )//数据服务器地址
            if (deviceCMType == 0 || deviceCMType == 3) {
                list.add(
                    SettingItem(
                        5,
                        ResourceUtil.getString(this, R.string.sx),
                        getWsConnectTypeText()
                    )
                )
                list.add(
                    SettingItem(
                        6,
                        ResourceUtil.getString(this, R.string.sw),
                        ApiUrls.getCompleteWebSocketAddress()
                    )
                )//ws地址
            }
        }

        //如果是百度在线识别
        if (AlgorithmSettings.isBaiduOnline()) {
            // This row has id 8 but comes before id 7, so row ids do not follow list order.
            list.add(
                SettingItem(
                    id = 8,
                    label = ResourceUtil.getString(this, R.string.l5),
                    value = ResourceUtil.getString(this, R.string.m4)
                )
            )
        }
        list.add(
            SettingItem(
                7,
                ResourceUtil.getString(this, R.string.bz),
                SettingsHolder.settings.companyName
            )
        )//企业名称
        // The identifier comes from getSimSerialOrMacAddress, so it depends on the connection
        // state at build time.
        list.add(SettingItem(9, ResourceUtil.getString(this, R.string.rl), getSimSerialOrMacAddress()))//物理标识
        //主板id
        list.add(
            SettingItem(
                10,
                ResourceUtil.getString(this, R.string.n8),
                DeviceUtils.instance.serialNumber
            )
        )
        // The same list instance the caller passed in is returned, now filled.
        return list
    }

    //region SetValueRegion
    /**
     * 改变企业名称
     */
    fun changeCompanyName(companyName: String, item: SettingItem? = null) {
        // Nothing happens when row 7 is not found. In that case the parent config and the stored
        // settings keep their old name too.
        SettingListUtil.findDataWithIndexById(liveDataItems, 7, item) { index, result ->
            if (result != null && index != null) {
                result.value = companyName
                notifyItemChanged(index)
                mSettingViewModel?.mSettingConfig?.companyName = companyName
                SettingsHolder.settings.companyName = companyName
            }
        }
    }

    /**
     * 改变设备联结方式
     */
    fun changeDeviceConnectType(
        deviceCMType0: Int, value: String? = null, item: SettingItem? = null
    ) {
        // The edit happens only if row 3 is found and its displayed text really changes. The old
        // mode is then compared with the new one to decide which rows to add or remove, and
        // whether the background service is told or history is uploaded.
        SettingListUtil.findDataWithIndexById(liveDataItems, 3, item) { index, result ->
            if (result != null && index != null) {
                val text = value ?: getDeviceCmTypeText(deviceCMType0)
                // The check compares displayed text. A caller-supplied value equal to the current
                // text stops here, before the settings are written.
                if (text == result.value) return@findDataWithIndexById
                result.value = text
                notifyItemChanged(index)

                // The old mode is captured before it is overwritten, because every later branch
                // decides by comparing the old mode with the new one.
                val deviceCMType = SettingsHolder.settings.deviceCMType
                SettingsHolder.settings.deviceCMType = deviceCMType0
                DeviceCommandHandler.deviceCMType = deviceCMType0

                // 为 true 时通知后台服务切换联结方式
                val nowIsFirstStart: Boolean
                when (deviceCMType0) {
                    0, 3 -> {
                        // The flag is true when moving from group {1,2} into group {0,3}. In that
                        // case the background service is notified further down.
                        nowIsFirstStart = deviceCMType == 1 || deviceCMType == 2
                        // A move between 0 and 3 keeps all rows; only the server address text
                        // changes.
                        if (!nowIsFirstStart && deviceCMType != deviceCMType0) {
                            refreshDataServerAddress()
                        } else {
                            // ArrayList.clone is shallow, so the rows are shared while the list
                            // instance is new. For example, coming from mode 1, [3 at i, 7, ...]
                            // becomes [3 at i, 4, 5, 6, 7, ...]. Coming from mode 2, the existing
                            // row 4 is replaced and rows 5 and 6 are inserted.
                            val list = liveDataItems.value?.clone() as ArrayList<DiscernItem>?
                            val orNull1 = list?.getOrNull(index + 1)
                            val dataServerItem = orNull1 as? SettingItem
                            if (dataServerItem != null && dataServerItem.id == 4) {
                                list?.remove(dataServerItem)
                                list?.add(
                                    index + 1,
                                    SettingItem(
                                        4,
                                        ResourceUtil.getString(this, R.string.j2),
                                        getDataServerAddressText()
                                    )
                                )
                            } else {
                                list?.add(
                                    index + 1,
                                    SettingItem(
                                        4,
                                        ResourceUtil.getString(this, R.string.j2),
                                        getDataServerAddressText()
                                    )
                                )
                            }

                            val orNull = list?.getOrNull(index + 2)
                            // The websocket rows are inserted only when position index+2 does not
                            // already hold id 5, so re-selecting modes 0 or 3 does not add them
                            // twice.
                            if (list == null || orNull == null || orNull.id != 5) {
                                list?.add(
                                    index + 2,
                                    SettingItem(
                                        5,
                                        ResourceUtil.getString(this, R.string.sx),
                                        getWsConnectTypeText()
                                    )
                                )
                                list?.add(
                                    index + 3,
                                    SettingItem(
                                        6,
                                        ResourceUtil.getString(this, R.string.sw),
                                        ApiUrls.getCompleteWebSocketAddress()
                                    )
                                )
                            }
                            // The list is assigned only if a clone was made, that is, only if the
                            // list was already loaded.
                            if (list != null) {
                                liveDataItems.value = list
                            }
                        }
                    }

                    1, 2 -> {
                        // The flag is true when moving from group {0,3} into group {1,2}.
                        nowIsFirstStart = deviceCMType == 0 || deviceCMType == 3

                        val list = liveDataItems.value?.clone() as ArrayList<DiscernItem>?
                        val dataServerAddressItemIndex = index + 1
                        var webSocketTypeItemIndex = dataServerAddressItemIndex + 1
                        val orNull = list?.getOrNull(dataServerAddressItemIndex)
                        val dataServerItem = orNull as? SettingItem
                        // Mode 1 removes the server row, so the websocket rows move up by one. For
                        // example, coming from mode 0, [3 at i, 4, 5, 6] becomes [3 at i, 5, 6],
                        // with the websocket type now at i+1.
                        if (deviceCMType0 == 1 && dataServerItem != null && dataServerItem.id == 4) {
                            list?.remove(dataServerItem)
                            webSocketTypeItemIndex--
                        } else if (dataServerItem != null && dataServerItem.id == 4) {
                            list?.remove(dataServerItem)
                            list?.add(
                                dataServerAddressItemIndex,
                                SettingItem(
                                    4,
                                    ResourceUtil.getString(this, R.string.j2),
                                    getDataServerAddressText()
                                )
                            )
                        } else {
                            // When no server row was there, it is inserted, which pushes the
                            // expected websocket type position to index+3.
                            list?.add(
                                dataServerAddressItemIndex,
                                SettingItem(
                                    4,
                                    ResourceUtil.getString(this, R.string.j2),
                                    getDataServerAddressText()
                                )
                            )
                            webSocketTypeItemIndex++
                        }

                        // The websocket rows are removed only when coming from modes 0 or 3, or
                        // when re-selecting the same mode. Both lookups use the same position
                        // because removing the type row shifts the address row into its slot. Each
                        // removal checks the id, so a missing row is skipped.
                        if (nowIsFirstStart || deviceCMType == deviceCMType0) {
                            val webSocketTypeItem = list?.getOrNull(webSocketTypeItemIndex)
                            if (webSocketTypeItem != null && webSocketTypeItem.id == 5) {
                                list.remove(webSocketTypeItem)
                            }
                            val webSocketAddressItem = list?.getOrNull(webSocketTypeItemIndex)
                            if (webSocketAddressItem != null && webSocketAddressItem.id == 6) {
                                list.remove(webSocketAddressItem)
                            }
                        }
                        if (list != null) {
                            liveDataItems.value = list
                        }
                    }

                    else -> return@findDataWithIndexById
                }

                // When the group changed, the background service is told to switch and the method
                // returns here, so no history upload happens.
                if (nowIsFirstStart) {
                    BackgroundService.changeDeviceConnectType(getApplication())
                    return@findDataWithIndexById
                }
                // History is uploaded only when the mode changed within a group and the new mode
                // is not 1. For example, 0 to 3 and 1 to 2 upload, while 2 to 1 does not.
                if (deviceCMType != deviceCMType0 && deviceCMType0 != 1) {
                    RecordCleaner.uploadHistoryRecord(true)
                }
            }
        }
    }

    /**
     * 改变ip分配方式
     */
    fun changeIPType(ipType: Int, value: String? = null, item: SettingItem? = null) {
        // When the displayed text is unchanged, only refreshNetworkInfo runs and the network
        // interfaces are left alone.
        SettingListUtil.findDataWithIndexById(liveDataItems, id = 1, item) { index, result ->
            if (result != null && index != null) {
                val text = value ?: getIpTypeText(ipType)
                if (text == result.value) {
                    refreshNetworkInfo()
                    return@findDataWithIndexById
                }
                result.value = text
                notifyItemChanged(index)
                val deviceIPType = SettingsHolder.settings.deviceIPType
                // b is true only when the stored IP type really changes. The interfaces are
                // reconfigured only in that case.
                val b = deviceIPType != ipType
                SettingsHolder.settings.deviceIPType = ipType
                // The row refresh runs before reconfiguring, so row 2 is added or removed to match
                // the new type right away.
                refreshNetworkInfo()
                when (ipType) {
                    0 -> {
                        if (b) {
                            //DHCP分配IP
                            if (NetworkUtils2.getNetworkConnectedType() == 1) {
                                // On connected type 1 the Wi-Fi path is used and DhcpInfoProvider
                                // is restarted afterwards. The Ethernet path does not restart it.
                                WifiIpUtils.setDHCPIP(App.instance())
                                DhcpInfoProvider.instance.restart()
                            } else {
                                EthernetUtils.setDHCPIP(App.instance())
                            }
                        }
                    }
                    1 -> {
                        // The static setup applies the addresses already stored in settings, which
                        // changeNetworkInfo maintains.
                        if (b) {
                            //静态ip
                            if (NetworkUtils2.getNetworkConnectedType() == 1) {
                                WifiIpUtils.setStaticIP(
                                    App.instance(),
                                    SettingsHolder.settings.ipAddress,
                                    SettingsHolder.settings.smAddress,
                                    SettingsHolder.settings.dgAddress
                                )
                                DhcpInfoProvider.instance.restart()
                            } else {
                                EthernetUtils.setStaticIP(
                                    App.instance(),
                                    SettingsHolder.settings.ipAddress,
                                    SettingsHolder.settings.smAddress,
                                    SettingsHolder.settings.dgAddress
                                )
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * 改变静态网络信息
     */
    fun changeNetworkInfo(networkInfo: NetworkInfoBean) {
        // Each field is saved only if it is non-blank and differs from the stored value. A blank
        // field keeps the stored value, so entering only a new gateway changes just dgAddress.
        val ipAddress = networkInfo.ipAddress.orEmpty()
        var isChanged = false
        if (ipAddress.isNotBlank() && ipAddress != SettingsHolder.settings.ipAddress) {
            SettingsHolder.settings.ipAddress = ipAddress
            isChanged = true
        }
        val subnetMask = networkInfo.subnetMask.orEmpty()
        if (subnetMask.isNotBlank() && subnetMask != SettingsHolder.settings.smAddress) {
            SettingsHolder.settings.smAddress = subnetMask
            isChanged = true
        }
        val defaultGateway = networkInfo.defaultGateway.orEmpty()
        if (defaultGateway.isNotBlank() && defaultGateway != SettingsHolder.settings.dgAddress) {
            SettingsHolder.settings.dgAddress = defaultGateway
            isChanged = true
        }
        // When anything changed, all three stored values are applied through the Wi-Fi or Ethernet
        // helper, and a different toast is shown depending on isChanged. Row 2 itself is not
        // edited here; refreshNetworkInfo copies the stored values into it.
        if (isChanged) {
            if (NetworkUtils2.getNetworkConnectedType() == 1) {
                WifiIpUtils.setStaticIP(
                    App.instance(),
                    SettingsHolder.settings.ipAddress,
                    SettingsHolder.settings.smAddress,
                    SettingsHolder.settings.dgAddress
                )
                DhcpInfoProvider.instance.restart()
            } else {
                EthernetUtils.setStaticIP(
                    App.instance(),
                    SettingsHolder.settings.ipAddress,
                    SettingsHolder.settings.smAddress,
                    SettingsHolder.settings.dgAddress
                )
            }
            ToastUtil.toast(getApplication<Application>(), ResourceUtil.getString(this, R.string.fd))
        } else {
            ToastUtil.toast(getApplication<Application>(), ResourceUtil.getString(this, R.string.hm))
        }
    }

    /**
     * 改变ws联结方式
     */
    fun changeWSConnectType(wsType: Int, value: String? = null, item: SettingItem) {
        // Unlike the other change methods, this one has no unchanged-text check. The mode is
        // stored and the row is updated on every call where row 5 is found.
        SettingListUtil.findDataWithIndexById(liveDataItems, id = 5, item) { index, result ->
            if (index != null && result != null) {
                SettingsHolder.settings.wsConnectType = wsType
                result.value = value ?: getWsConnectTypeText(wsType)
                notifyItemChanged(index)

                // The websocket address row is expected right after the type row, as both
                // createData and changeDeviceConnectType lay it out. The id check guards against
                // any other row being there.
                val webSockTypeIndex = index + 1
                val webSockItem = liveDataItems.value?.get(webSockTypeIndex)
                val webSockSettingItem = webSockItem as? SettingItem
                if (webSockSettingItem != null && webSockSettingItem.id == 6) {
                    webSockSettingItem.value = ApiUrls.getCompleteWebSocketAddress(wsType)
                    notifyItemChanged(webSockTypeIndex)
                    // The websocket connection switches URL only if a default manager instance
                    // exists. The displayed address and the connection URL come from the same
                    // wsType.
                    WebSocketManager.default_()
                        ?.changeUrl(ApiUrls.getCompleteWebSocketAddress(wsType, true))
                }
            }
        }
    }

    /**
     * 改变mac地址
     */
    fun refreshMacAddress() {
        // The identifier row is refreshed only when a Wi-Fi module is present, and only emits a
        // change when the text differs.
        if (DhcpInfoProvider.instance.isExistWifiModule()) {
            SettingListUtil.findDataWithIndexById(liveDataItems, id = 9, null) { index, result ->
                if (index != null && result != null) {
                    getSimSerialOrMacAddress().also {
                        if (it != result.value) {
                            result.value = it
                            notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    /**
     * 改变数据服务器地址
     */
    fun refreshDataServerAddress() {
        // The row is re-rendered and signalled on every call, even if its text is unchanged.
        SettingListUtil.findDataWithIndexById(liveDataItems, id = 4) { index, result ->
            if (result != null && index != null) {
                result.value = getDataServerAddressText()
                notifyItemChanged(index)
            }
        }
    }

    /**
     * 改变WifiSsid 和 状态
     */
    fun refreshWifiState() {
        // Skipped without a Wi-Fi module, which matches createData adding row 0 only in that case.
        if (DhcpInfoProvider.instance.isExistWifiModule()) {
            SettingListUtil.findDataWithIndexById(liveDataItems, id = 0, null) { index, result ->
                if (index != null && result != null) {
                    getWifiSsidText().also {
                        if (it != result.value) {
                            result.value = it
                            notifyItemChanged(index)
                        }
                    }
                }
            }
        }
    }

    /**
     * 改变ws地址
     */
    fun refreshWebSocketAddress() {
        // The address is recomputed from the current stored settings; the row is signalled on
        // every call.
        SettingListUtil.findDataWithIndexById(liveDataItems, id = 6) { index, result ->
            if (result != null && index != null) {
                result.value = ApiUrls.getCompleteWebSocketAddress()
                notifyItemChanged(index)
            }
        }
    }

    /**
     * 更新网络信息
     */
    fun refreshNetworkInfo() {
        // There are three cases. If row 2 is missing and the type is static, it is inserted after
        // row 1. If row 2 is present and the type is dynamic, it is removed. If row 2 is present
        // and the type is static, the stored addresses are copied into it.
        SettingListUtil.findDataWithIndexById<NetworkInfoBean>(liveDataItems, id = 2, null) { index, result ->
            if (result == null) {
                if (SettingsHolder.settings.deviceIPType == 1) {
                    SettingListUtil.findDataWithIndexById(liveDataItems, id = 1, null) { ipTypeIndex, ipTypeData ->
                        if (ipTypeIndex != null) {
                            // The insert position ipTypeIndex+1 matches where createData places
                            // row 2.
                            val list = liveDataItems.value?.clone() as ArrayList<DiscernItem>?
                            list?.add(
                                ipTypeIndex + 1,
                                NetworkInfoBean(
                                    id = 2, label = "",
                                    ipAddress = SettingsHolder.settings.ipAddress,
                                    subnetMask = SettingsHolder.settings.smAddress,
                                    defaultGateway = SettingsHolder.settings.dgAddress,
                                    dnsService = "",
                                    resolverService = "",
                                )
                            )
                            liveDataItems.value = list
                        }
                    }
                }
            } else {
                if (SettingsHolder.settings.deviceIPType == 0) {
                    //动态分配ip 移除NetworkInfo
                    liveDataItems.value?.clone()?.apply {
                        val list = this as ArrayList<DiscernItem>
                        list.remove(result)
                        liveDataItems.value = list
                    }
                    return@findDataWithIndexById
                }

                // The row is signalled only if at least one of the three addresses differed from
                // the stored settings.
                var isChanged = false
                val ipAddress = SettingsHolder.settings.ipAddress
                if (result.ipAddress != ipAddress) {
                    result.ipAddress = ipAddress
                    isChanged = true
                }
                val smAddress = SettingsHolder.settings.smAddress
                if (result.subnetMask != smAddress) {
                    result.subnetMask = smAddress
                    isChanged = true
                }
                val dgAddress = SettingsHolder.settings.dgAddress
                if (result.defaultGateway != dgAddress) {
                    result.defaultGateway = dgAddress
                    isChanged = true
                }
                if (isChanged) {
                    notifyItemChanged(index!!)
                }
            }
        }
    }
    //endregion

    //region LocaleChangeRegion
    fun getData() {
        // The country is refreshed on every call, so a later onConfigurationChanged compares
        // against the current locale.
        country = LocaleHelper.getLocale()?.country ?: ""

        if (liveDataItems.value == null) {
            // The first build runs on the IO dispatcher after a 250 ms delay. postValue is
            // required there because the code is off the main thread.
            viewModelScope.launch(Dispatchers.IO) {
                delay(250)
                liveDataItems.postValue(createData(ArrayList()))
            }
        } else {
            // Positions queued while nothing observed are sent as one list and then cleared. This
            // happens only once the list already exists.
            if (pendingIndexes.isNotEmpty()) {
                liveDataUpdateMultipleValue.value = pendingIndexes.toList()
                pendingIndexes.clear()
            }
        }
    }

    /**
     * A null country counts as empty, so a null after an empty country causes no rebuild.
     */
    fun onConfigurationChanged(country0: String? = "") {
        if (country == country0) return

        country = country0 ?: ""

        // Rows are rebuilt into a new list instance so labels use the new locale.
        liveDataItems.value?.run {
            // The rebuild runs only if the list was already loaded. createData also re-reads the
            // settings, so rows reflect the current values as well as the new labels.
            liveDataItems.value = createData(ArrayList())
        }
    }
    //endregion

    val liveDataUpdateValue: MutableLiveData<Int> by liveDataUpdateValueLazy

    /**
     * Carries the batch of queued positions emitted by getData.
     */
    val liveDataUpdateMultipleValue: MutableLiveData<List<Int>> by liveDataUpdateMultipleValueLazy

    /**
     * Holds the current rows. Other code swaps the list instance when rows are added or removed,
     * and edits rows in place for value changes.
     */
    val liveDataItems: MutableLiveData<ArrayList<DiscernItem>> by liveDataItemsLazy

    /**
     * The queue holds list positions, not row ids. notifyItemChanged fills it and getData empties
     * it.
     */
    private val pendingIndexes = mutableListOf<Int>()

    companion object
}
