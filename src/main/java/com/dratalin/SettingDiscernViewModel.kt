/*
 * Backs a recognition settings screen. It turns the saved values in Setting into a list of typed
 * rows, exposes that list through LiveData, and writes each user change back to Setting and, when
 * a SettingViewModel is attached, to its mSettingConfig. getData builds the list once through
 * createData, whose fixed id order decides where conditional rows sit; for example, card rows 3 to
 * 6 come right after verification mode row 2. Setters that only change a row's text or switch
 * state edit the row object and post its index on liveDataUpdateValue, while setters that add or
 * remove dependent rows build a new ArrayList and assign it to liveDataItems. Several setters read
 * the previous Setting value before overwriting it, because the old and new values together decide
 * whether dependent rows are inserted or removed.
 */
package com.dratalin

import android.app.Application
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.dratalin.repo.AppRepo
import com.tencent.bugly.crashreport.CrashReport
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class SettingDiscernViewModel(application: Application) : AppBaseViewModel(application) {

    /**
     * Ordered rows shown on the screen. Each insert or removal is done on a copy, which then
     * replaces the value, so observers always receive a new list instance for structural changes.
     */
    val liveDataItems: MutableLiveData<ArrayList<DiscernItem>> by lazy {
        MutableLiveData<ArrayList<DiscernItem>>()
    }

    /**
     * Position of a single row whose text or checked state was changed in place, so the observer
     * can refresh just that position. It is null when no list is loaded.
     */
    val liveDataUpdateValue: MutableLiveData<Int> by lazy {
        MutableLiveData<Int>()
    }
    /**
     * Country of the locale used when the labels were last built, or empty when no locale is set.
     * onConfigurationChanged compares against it to skip rebuilding.
     */
    private var countryCode: String = ""

    /**
     * Message shown after a QR address lookup: the response msg for every completed request, or
     * the fixed rx text when the request throws.
     */
    val liveDataGetQRAddressHint: MutableLiveData<String> by lazy {
        MutableLiveData<String>()
    }

    /**
     * Created on first use; only getQRAddress calls it.
     */
    private val mAppRepo: AppRepo by lazy {
        AppRepo()
    }


    /**
     * 是否重新刷新数据
     */
    private var forcedRefreshData = false

    /**
     * 设置界面的ViewModel
     */
    private var mSettingViewModel: SettingViewModel? = null
    /**
     * Optional link to the screen-level SettingViewModel. Every mSettingConfig write below is
     * skipped silently while it is null, but Setting and the rows still change.
     */
    fun attachSettingViewModel(viewModel: SettingViewModel?) {
        mSettingViewModel = viewModel
    }


    //region 获取当前选择的状态对应的文本
    /**
     * 获取验证模式文本
     */
    fun getVerificationModeText(
        verificationMode: Int = Setting.verificationMode
    ): String {
        // Only modes 2, 3, 4 and 6 have labels; any other value yields an empty string. Modes 2
        // and 3 are also the ones that bring in card rows 3 to 6.
        return when (verificationMode) {
            2 -> getString(
                R.string.dj
            )

            3 -> getString(
                R.string.di
            )

            4 -> getString(
                R.string.dm
            )

            6 -> getString(
                R.string.nv
            )

            else -> ""
        }
    }

    /**
     * 获取温度单位文本
     */
    fun getTemperatureUnitText(
        temperatureUnit: Int = Setting.temperatureUnit
    ): String {
        // Only 1 selects the ny label, and 1 is also the value for which getTemperatureRangeText
        // converts bounds to Fahrenheit. Every other value, 0 included, falls back to lv.
        return when (temperatureUnit) {
            1 -> getString(
                R.string.ny
            )

            else -> getString(
                R.string.lv
            )
        }
    }

    /**
     * 获取身份证模式文本
     */
    fun getIdCardModeText(
        idCardModel: Int = Setting.idCardModel
    ): String {
        // Values 0 to 3 have labels, and anything else yields an empty string. createData and
        // setIDCardMode show row 17 only when this mode is not 0.
        return when (idCardModel) {
            0 -> getString(
                R.string.pj
            )

            1 -> getString(
                R.string.o8
            )

            2 -> getString(
                R.string.o9
            )

            3 -> getString(
                R.string.lj
            )

            else -> ""
        }
    }

    /**
     * 获取认证模式文本
     */
    fun getIdentificationModeText(identificationMode: Int = Setting.identificationMode): String {
        // Values 1 to 4 map to labels, and others to an empty string. The ID card identification
        // mode reuses the resources of 1 and 2.
        return when (identificationMode) {
            1 -> getString(
                R.string.by
            )

            2 -> getString(
                R.string.et
            )

            3 -> getString(
                R.string.d6
            )

            4 -> getString(
                R.string.f2
            )

            else -> ""
        }
    }

    /**
     * 获取体温检测模式文本
     */
    private fun getBodyTemperatureDetectModeText(bodyTemperatureDetectMode: Int): String {
        // Values 0 to 2 map to labels. createData and setBodyTemperatureDetectMode treat 0 as the
        // state without range, unit and announcement rows.
        return when (bodyTemperatureDetectMode) {
            0 -> getString(
                R.string.pg
            )

            1 -> getString(
                R.string.r2
            )

            2 -> getString(
                R.string.kx
            )

            else -> ""
        }
    }

    /**
     * 获取身份证识别模式文本
     */
    private fun getIdCardIdentificationModeText(
        idCardIdentificationMode: Int = Setting.idCardIdentificationMode
    ): String {
        // Only 1 and 2 are labelled, with the same two resources as identification modes 1 and 2.
        return when (idCardIdentificationMode) {
            1 -> getString(
                R.string.by
            )

            2 -> getString(
                R.string.et
            )

            else -> ""
        }
    }

    /**
     * 获取当前选择读卡的类型
     */
    private fun getReadCardTypeText(readCardType: Int = Setting.readCardType): String {
        // Read card types 0 to 2 are labelled; any other value shows an empty string.
        return when (readCardType) {
            0 -> getString(
                R.string.p2
            )

            1 -> getString(
                R.string.kh
            )

            2 -> getString(
                R.string.db
            )

            else -> ""
        }
    }

    /**
     * 获取体温范围文本
     */
    fun getTemperatureRangeText(bodyTemperatureRange: String): String {
        // The range is stored as two Celsius numbers joined by "-". Splitting puts the lower bound
        // in t1 and the upper in t2, and either may be missing or empty.
        val split = bodyTemperatureRange.split("-")
        val t1 = split.getOrNull(0)
        val t2 = split.getOrNull(1)
        // Example: "35-37" with unit 0 gives the rz text of "35", a dash, then the rz text of
        // "37". With unit 1, each bound is parsed, converted with getFahrenheitByCelsius and
        // formatted with nz, and an unparsable bound counts as 0.
        return if (!t1.isNullOrEmpty() && !t2.isNullOrEmpty()) {
            if (Setting.temperatureUnit == 1) {
                getString(
                    R.string.nz,
                    TemperatureUtil.getFahrenheitByCelsius(t1.toFloatOrNull() ?: 0F).toString()
                ) +
                        "-" + getString(
                    R.string.nz,
                    TemperatureUtil.getFahrenheitByCelsius(t2.toFloatOrNull() ?: 0F).toString()
                )
            } else {
                getString(R.string.rz, t1) +
                        "-" + getString(R.string.rz, t2)
            }
        } else if (!t1.isNullOrEmpty()) {
            // Only a lower bound is present, as in "35" or "35-", so the single value is wrapped
            // in the pd resource, converted first when the unit is 1.
            if (Setting.temperatureUnit == 1) {
                (getApplication() as App).getString(
                    R.string.pd, getString(
                        R.string.nz, TemperatureUtil.getFahrenheitByCelsius(t1.toFloatOrNull() ?: 0F)
                    )
                )
            } else {
                (getApplication() as App).getString(
                    R.string.pd, getString(
                        R.string.rz, t1
                    )
                )
            }
        } else {
            // Here t1 is missing or empty: "-37" splits into "" and "37", and the upper bound goes
            // into pb. An empty input splits into one empty part, so t2 is null and the bound text
            // is built from "" (or from 0 for unit 1).
            if (Setting.temperatureUnit == 1) {
                (getApplication() as App).getString(
                    R.string.pb, getString(
                        R.string.nz, TemperatureUtil.getFahrenheitByCelsius(t2?.toFloatOrNull() ?: 0F)
                    )
                )
            } else {
                (getApplication() as App).getString(
                    R.string.pb, getString(
                        R.string.rz, t2 ?: ""
                    )
                )
            }
        }
    }

    /**
     * 获取当前选择的卡号类型
     */
    private fun getCardNumberDataTypeText(cardNumberDataType: Int = Setting.cardNumberDataType): String {
        // Only card number types 0 and 1 are labelled; other values show an empty string.
        return when (cardNumberDataType) {
            0 -> getString(
                R.string.n2
            )

            1 -> getString(
                R.string.o1
            )

            else -> {
                ""
            }
        }
    }


    /**
     * 获取当前选择写入的数据类型文本
     */
    private fun getWriteCardTypeText(writeCardType: Int = Setting.writeCardType): String {
        // Values 0 to 3 are labelled. Any non-zero type is what makes switch row 5 appear, both in
        // insertVerificationItems and in setWriteDataType.
        return when (writeCardType) {
            0 -> getString(
                R.string.p4
            )

            1 -> getString(
                R.string.kf
            )

            2 -> getString(
                R.string.kg
            )

            3 -> getString(
                R.string.de
            )

            else -> ""
        }
    }

    /**
     * 获取识别距离文本
     */
    fun getRecognitionDistanceText(minFaceDistance: Float): String {
        // Exact float comparison: only the six half-meter steps from 0.5 to 3 use ow. For example,
        // 1.5f gives ow with "1.5", while 1.2f falls to mt with "1.2". These steps are exactly
        // representable, so == matches them.
        return if (minFaceDistance == 0.5f || minFaceDistance == 1f || minFaceDistance == 1.5f ||
            minFaceDistance == 2f || minFaceDistance == 2.5f || minFaceDistance == 3f
        ) {
            (getApplication() as App).getString(
                R.string.ow, minFaceDistance.toString()
            )
        } else {
            (getApplication() as App).getString(
                R.string.mt, minFaceDistance.toString()
            )
        }
    }

    /**
     * 获取当前设置的识别置信度文本
     */
    private fun getConfidenceLevelText(currentLevel: Float = Setting.confidenceLevel): String {
        // The three DeviceConfig presets and the values -2 and -3 are matched first. Only a value
        // that matches none of them is shown as a numeric level.
        return when (currentLevel) {
            DeviceConfig.LEVEL_NORMAL -> getString(
                R.string.fn
            )

            DeviceConfig.LEVEL_SPEED_PRIORITY -> getString(
                R.string.ih
            )

            DeviceConfig.LEVEL_PRECISION -> getString(
                R.string.dx
            )

            -2F -> getString(
                R.string.ig
            )

            -3F -> getString(
                R.string.rs
            )

            else -> {
                // The numeric level is truncated toward zero for display, so 80.9f shows as "80".
                val level = currentLevel.toInt()
                (getApplication() as App).getString(
                    R.string.cc, level.toString()
                )
            }
        }
    }
    //endregion

    //region [ LiveData数据获取 ]

    fun getData() {
        // The country is captured on every call, so a later onConfigurationChanged can tell
        // whether it really changed.
        countryCode = LocaleManager.locale?.country ?: ""
        // The list is built only once. Later calls keep the existing rows, and rebuilding is left
        // to onConfigurationChanged.
        if (liveDataItems.value == null) {
            // Building runs on the IO dispatcher after a 250 ms pause. The result is therefore
            // handed over with postValue, because setValue requires the main thread.
            viewModelScope.launch(Dispatchers.IO) {
                delay(250L)
                liveDataItems.postValue(createData(ArrayList()))
                forcedRefreshData = false
            }
        }
    }

    /**
     * Appends rows in the screen's fixed order. The ids used by every setter are: 0 style, 1
     * identification mode, 2 verification mode, 3 to 6 card options, 18 and 17 ID card, 7
     * confidence, 16 distance, 8 interval, 23 mask, 19 to 22 body temperature, 9 and 10 liveness,
     * 11 and 12 stranger, and 13 to 15 QR. Each conditional row sits directly after the row that
     * controls it, which the setters rely on when they inspect index + 1.
     */
    private fun createData(list: ArrayList<DiscernItem>): ArrayList<DiscernItem> {

        // Preview drawables for the style picker. The row also carries the style currently saved
        // in Setting.verificationStyle.
        val verificationStylesPath = arrayListOf(
            R.drawable.bo,
            R.drawable.bq,
            R.drawable.bp,
            R.drawable.bn,
            R.drawable.bm,
        )
        list.add(
            IdentifyPageStyles(
                0,
                getString(
                    R.string.ek
                ),
                verificationStylesPath,
                Setting.verificationStyle

            )
        )

        list.add(
            SettingItem(
                1,
                getString(
                    R.string.ha
                ),
                getIdentificationModeText()
            )
        )

        list.add(
            SettingItem(
                2,
                getString(
                    R.string.k3
                ),
                getVerificationModeText()
            )
        )
        val verificationMode: Int = Setting.verificationMode
        // Modes 2 and 3, the same test as isVerificationModeNeedAddSpaceItem, append card rows 3,
        // 4, optional 5 and 6 directly after row 2.
        if (verificationMode == 2 || verificationMode == 3) {

            insertVerificationItems(
                list,
                list.size
            )

        }

        val idCardModel: Int = Setting.idCardModel
        list.add(
            SettingItem(
                18,
                getString(
                    R.string.o4
                ),
                getIdCardModeText()
            )
        )
        // Row 17 follows row 18 only when a saved ID card mode other than 0 is present. This
        // matches what setIDCardMode inserts and removes.
        if (idCardModel != 0) {
            list.add(
                list.size,
                SettingItem(
                    17,
                    getString(
                        R.string.o6
                    ),
                    getIdCardIdentificationModeText()
                )
            )
        }

        list.add(
            SettingItem(
                7,
                getString(
                    R.string.d4
                ),
                getConfidenceLevelText()
            )
        )

        list.add(
            SettingItem(
                16,
                getString(
                    R.string.r9
                ),
                getRecognitionDistanceText(Setting.minFaceDistance)
            )
        )

        list.add(
            SettingItem(
                8,
                getString(
                    R.string.d3
                ),
                (getApplication() as App).getString(
                    R.string.hr,
                    Setting.identificationInterval
                )
            )
        )

        // The mask switch is on only when maskDetection is exactly 1.
        list.add(
            LabelWithSwitch(
                23,
                getString(
                    R.string.os
                ),
                Setting.maskDetection == 1
            )
        )

        list.add(
            SettingItem(
                19,
                getString(
                    R.string.lc
                ),
                getBodyTemperatureDetectModeText(
                    Setting.bodyTemperatureDetectMode
                )
            )
        )
        // Range, unit and announcement rows exist only when detection mode is not 0, and always in
        // that order. This lets setTemperatureUnit find the range row at index - 1 of the unit
        // row.
        if (Setting.bodyTemperatureDetectMode != 0) {
            list.add(
                SettingItem(
                    20,
                    getString(
                        R.string.p8
                    ),
                    getTemperatureRangeText(
                        Setting.bodyTemperatureRange
                    )
                )
            )
            val temperatureUnit: Int = Setting.temperatureUnit
            list.add(
                SettingItem(
                    21,
                    getString(
                        R.string.s1
                    ),
                    getTemperatureUnitText()
                )
            )
            // Announcement switch 22 is offered only for unit 0, the unit that
            // getTemperatureRangeText shows without conversion.
            if (temperatureUnit == 0) {
                list.add(
                    LabelWithSwitch(
                        22, getString(
                            R.string.qe
                        ),
                        Setting.isPlayBodyTemperature
                    )
                )
            }
        }


        val checked: Boolean = Setting.isOpenLiveDetection
        list.add(
            LabelWithSwitch(
                9,
                getString(
                    R.string.jk
                ),
                checked
            )
        )
        // When liveness is on, voice row 10 goes directly after switch 9;
        // changeLiveDetectionStatus looks for it at index + 1.
        if (checked) {
            list.add(
                SettingItem(
                    10,
                    getString(
                        R.string.p7
                    ),
                    Setting.nonLivingVoice
                )
            )
        }

        val openStrange: Boolean = Setting.isIdentifyStranger
        list.add(
            LabelWithSwitch(
                11,
                getString(
                    R.string.io
                ),
                openStrange
            )
        )
        // Stranger voice row 12 goes directly after switch 11. QR switch 13 is always added next,
        // so switch 11 always has a following row.
        if (openStrange) {
            list.add(
                SettingItem(
                    12,
                    getString(
                        R.string.it
                    ),
                    Setting.strangerVoice
                )
            )
        }


        val identifyQR: Boolean = Setting.isIdentifyQR
        list.add(
            LabelWithSwitch(
                13,
                getString(R.string.gx), identifyQR
            )
        )
        // QR rows 14 and 15 go last, right after switch 13.
        if (identifyQR) {
            insertQrItems(list, list.size)
        }
        return list
    }

    /**
     * Inserts card rows starting at position in the order 3, 4, optional 5, 6. Row 5 appears only
     * for a non-zero write card type, and nextPosition tracks whether it took a slot so that row 6
     * lands directly after the previous row.
     */
    private fun insertVerificationItems(
        list: ArrayList<DiscernItem>,
        position: Int,
        checkDuplicate: Boolean = false
    ) {
        // With checkDuplicate set, an existing row 3 at position means the group is already
        // present, so nothing is added twice. setVerificationMode relies on this when restoring.
        if (checkDuplicate && list.getOrNull(position)?.id == 3) {
            return
        }


        list.add(
            position,
            SettingItem(
                3, getString(
                    R.string.bg
                ),
                getReadCardTypeText()
            )
        )
        list.add(
            position + 1,
            SettingItem(
                4, getString(
                    R.string.lt
                ),
                getWriteCardTypeText()
            )
        )
        // Example: position 5 with writeCardType 2 puts row 3 at 5, 4 at 6, 5 at 7 and 6 at 8.
        // With type 0, row 6 goes to 7 instead.
        var nextPosition = position + 2
        if (Setting.writeCardType != 0) {
            list.add(
                nextPosition,
                LabelWithSwitch(
                    5, getString(
                        R.string.pl
                    ),
                    Setting.isOpenDoorCardExport
                )
            )
            nextPosition++
        }
        list.add(
            nextPosition,
            SettingItem(
                6, getString(
                    R.string.lu
                ),
                getCardNumberDataTypeText()
            )
        )

    }


    /**
     * Returns the given list itself when it is null or already holds row 17 at insertPosition.
     * Otherwise it returns a copy with row 17 inserted and leaves the input untouched, so
     * setIDCardMode can compare the two and publish only a real change.
     */
    fun insertIdCardItem(
        list: ArrayList<DiscernItem>?,
        insertPosition: Int,
        checkDuplicate: Boolean
    ): ArrayList<DiscernItem>? {
        if (list == null) return list
        if (checkDuplicate) {
            if (list.getOrNull(insertPosition)?.id == 17) {
                return list
            }
        }
        val copyList = ArrayList(list)
        copyList.add(
            insertPosition,
            SettingItem(
                17,
                getString(
                    R.string.o6
                ),
                getIdCardIdentificationModeText()
            )
        )
        return copyList
    }

    /**
     * Rows 14 and 15 are inserted as a pair, address before platform id, both filled from the
     * saved Setting values.
     */
    private fun insertQrItems(
        list: ArrayList<DiscernItem>,
        insertPosition: Int
    ) {
        list.add(
            insertPosition,
            SettingItem(
                14,
                getString(
                    R.string.gz
                ),
                Setting.qrAddress
            )
        )
        list.add(
            insertPosition + 1,
            SettingItem(
                15,
                getString(
                    R.string.g9
                ),
                Setting.qrPlatformId
            )
        )

    }

    //endregion

    //region ================ 事件 ================

    fun onConfigurationChanged(countryCode: String? = "") {
        // A null country is stored as an empty string. A repeated call with the same country
        // returns without rebuilding.
        if (this.countryCode == countryCode) return
        this.countryCode = countryCode ?: ""
        // The rebuild runs only when rows are already loaded; before getData has delivered a list,
        // nothing is built. Because setValue is used, this must be called on the main thread.
        val originalData = liveDataItems.value
        // Rows are rebuilt into a new list instance so labels use the new locale.
        originalData?.apply {
            liveDataItems.value = createData(ArrayList())
        }

    }

    /**
     * Only persists the chosen style to Setting; no row index is posted.
     */
    fun setIdentificationStyles(faceStyle: Int) {
        Setting.verificationStyle = faceStyle

    }

    fun setRecognitionDistance(
        distance: Float,
        distanceText: String? = null,
        clickedItem: SettingItem? = null
    ) {
        // The callback receives row 16 and its index. A blank distanceText falls back to
        // getRecognitionDistanceText for the new distance.
        liveDataItems.findDataWithIndexById(
            16,
            clickedItem
        ) { index, data ->
            if (index == null || data == null) return@findDataWithIndexById
            data.value =
                if (distanceText.isNullOrBlank()) getRecognitionDistanceText(distance) else distanceText
            Setting.minFaceDistance = distance
            // A new LivenessController receives the distance. Its getMinThresholdByMeter result,
            // not the distance in meters, is what the attached config stores as minFace.
            val livenessController = LivenessController()
            livenessController.setFaceMinDistance(distance)
            mSettingViewModel?.mSettingConfig?.minFace =
                livenessController.getMinThresholdByMeter(distance)
            liveDataUpdateValue.value = index
        }

    }

    fun setNonLivingVoice(name: String?, clickedItem: SettingItem?) {
        // The config receives Setting.nonLivingVoiceResource rather than anything derived from
        // name. That Setting value therefore has to hold the chosen voice before this runs, and
        // name only becomes the row text.
        clickedItem?.value = name
        mSettingViewModel?.mSettingConfig?.nonLivingVoiceRes =
            (Setting.nonLivingVoiceResource)

        clickedItem?.let {
            // The row is located with indexOf in the current list, and that position is posted for
            // refresh.
            liveDataUpdateValue.value = liveDataItems.value?.indexOf(it)
        }

    }

    fun setTemperatureUnit(
        unit: Int,
        text: String? = null,
        clickedItem: SettingItem?
    ) {
        // Row 21 is the unit row. Config and Setting are written inside the callback, so nothing
        // is saved when that row is not found.
        liveDataItems.findDataWithIndexById(21, clickedItem) { index, data ->
            if (index == null || data == null) return@findDataWithIndexById
            mSettingViewModel?.mSettingConfig?.temperatureUnit=(unit)
            Setting.temperatureUnit=(unit)
            data.value = text ?: getTemperatureUnitText(unit)
            liveDataUpdateValue.value = index

            // The range text depends on the unit. When the row just above is range row 20, it is
            // rebuilt and its index is posted too.
            liveDataItems.value?.apply {
                (this.getOrNull(index - 1) as? SettingItem)?.apply {
                    if (id == 20) {
                        value = getTemperatureRangeText(Setting.bodyTemperatureRange)

                        liveDataUpdateValue.value = index - 1
                    }
                }

                val nextItem = this.getOrNull(index + 1)

                // Unit 0 needs announcement row 22 right after the unit row, and other units must
                // not have it. Checking the next row first makes choosing the same unit again
                // change nothing.
                if (unit == 0) {
                    if (nextItem?.id == 22) return@findDataWithIndexById
                    liveDataItems.value =
                        ArrayList(this).also {
                            it.add(
                                index + 1,

                                LabelWithSwitch(
                                    22, getString(
                                        R.string.qe
                                    ),
                                    Setting.isPlayBodyTemperature
                                )
                            )
                        }
                } else {
                    if (nextItem?.id != 22) return@findDataWithIndexById
                    liveDataItems.value = ArrayList(this).also { it.removeAt(index + 1) }
                }
            }
        }
    }

    /**
     * Saves to config and Setting first, then changes the row text and posts the row's position;
     * no rows are added or removed.
     */
    fun setCardNumberType(cardNumberDataType: Int, displayText: String, item: SettingItem) {
        mSettingViewModel?.mSettingConfig?.cardNumberDataType=(cardNumberDataType)
        Setting.cardNumberDataType=(cardNumberDataType)
        item.value = displayText
        liveDataUpdateValue.value = liveDataItems.value?.indexOf(item)
    }

    /**
     * Same sequence as setCardNumberType, applied to the read card type.
     */
    fun setReadCardType(readCardType: Int, typeText: String, clickedItem: SettingItem) {
        mSettingViewModel?.mSettingConfig?.readCardType=(readCardType)
        Setting.readCardType=(readCardType)
        clickedItem.value = typeText
        liveDataUpdateValue.value = liveDataItems.value?.indexOf(clickedItem)
    }

    fun setWriteDataType(writeCardType: Int, typeText: String, item: SettingItem) {
        mSettingViewModel?.mSettingConfig?.writeCardType=(writeCardType)
        item.value = typeText

        // Position of row 4, which decides where switch row 5 is inserted. It falls back to 0 when
        // no list is loaded.
        val itemPosition = liveDataItems.value?.indexOf(item) ?: 0
        liveDataUpdateValue.value = itemPosition

        // Read before the new type is saved, because only a change between zero and non-zero adds
        // or removes row 5.
        val oldWriteCardType = Setting.writeCardType
        Setting.writeCardType=(writeCardType)

        val isDefaultType = writeCardType == 0
        val wasDefaultType = oldWriteCardType == 0

        // Example: changing from 0 to 2 inserts switch 5 directly after row 4, and 2 to 0 drops it
        // by id. Changes such as 1 to 3, or 0 to 0, leave the rows as they are.
        if (!isDefaultType && wasDefaultType) {
            val newList = liveDataItems.value?.let { ArrayList(it) }
            newList?.add(
                itemPosition + 1,
                LabelWithSwitch(
                    5, getString(
                        R.string.pl
                    ),
                    Setting.isOpenDoorCardExport
                )
            )
            liveDataItems.value = newList
        } else if (isDefaultType && !wasDefaultType) {
            liveDataItems.value = liveDataItems.value?.filter { it.id != 5 }?.let { ArrayList(it) }
        }
    }

    fun setBodyTemperatureDetectMode(detectBodyTemperatureMode: Int, text: String? = null, clickedItem: SettingItem? = null) {
        // Row 19 is the detection mode row. Config and Setting are updated before the dependent
        // rows are adjusted.
        liveDataItems.findDataWithIndexById(19, clickedItem) { index, data ->
        if (index == null||data==null) return@findDataWithIndexById
            mSettingViewModel?.mSettingConfig?.bodyTemperatureDetectMode =(detectBodyTemperatureMode)
            Setting.bodyTemperatureDetectMode=(detectBodyTemperatureMode)
            data.value = if (text.isNullOrEmpty()) getBodyTemperatureDetectModeText(detectBodyTemperatureMode) else text
            liveDataUpdateValue.value = index

            val nextItem = liveDataItems.value?.getOrNull(index + 1)

            when{
                // Switching to 0 while range row 20 still follows clears the config range and
                // removes rows 20, 21 and any row 22.
                detectBodyTemperatureMode==0&&nextItem?.id==20->{
                    mSettingViewModel?.mSettingConfig?.bodyTemperatureRange=(null)
                    liveDataItems.value?.apply {
                        val newList = ArrayList(this)
                        // Once row 20 is gone, unit row 21 slides into index + 1 and removeAt
                        // drops it. That leaves announcement row 22, if present, at index + 1 as
                        // well.
                        newList.remove(nextItem)
                        newList.removeAt(index + 1)
                        val playBodyTemperatureItem = newList.getOrNull(index + 1)
                        if (playBodyTemperatureItem != null && playBodyTemperatureItem.id == 22) {
                            newList.remove(playBodyTemperatureItem)
                        }
                        liveDataItems.value = newList
                    }
                }
                // The dependent items already match the mode, so they stay in place.
                detectBodyTemperatureMode==0||nextItem?.id==20->{

                }else->{
                // A non-zero mode with no range row yet copies the saved range back into the
                // config. It then inserts rows 20, 21 and, for unit 0, row 22, in the order
                // createData uses.
                liveDataItems.value?.apply {
                    val copyList = ArrayList(this)
                    val temperatureRange = Setting.bodyTemperatureRange
                    mSettingViewModel?.mSettingConfig?.bodyTemperatureRange=(temperatureRange)
                    copyList.add(
                        index + 1,
                        SettingItem(20, getString(R.string.p8), getTemperatureRangeText(Setting.bodyTemperatureRange))
                    )
                    val temperatureUnit = Setting.temperatureUnit
                    copyList.add(
                        index + 2,
                        SettingItem(21, getString(R.string.s1), getTemperatureUnitText(temperatureUnit))
                    )
                    if (temperatureUnit == 0) {
                        copyList.add(
                            index + 3,
                            LabelWithSwitch(22, getString(R.string.qe), Setting.isPlayBodyTemperature)
                        )
                    }
                    liveDataItems.value = copyList
                }
            }

            }


        }
    }

    /**
     * Mask detection counts as on only for 1. The value is saved, sent to the config and applied
     * through a new LivenessController; no row is updated here.
     */
    fun changeMaskDetectionStatus(maskDetection: Int) {
        Setting.maskDetection = maskDetection
        mSettingViewModel?.mSettingConfig?.isOpenMaskDetection = (maskDetection == 1)
        LivenessController().maskDetectionEnabled(maskDetection == 1)
    }

    /**
     * Only persists the announcement flag to Setting and the config; no row is updated.
     */
    fun changePlayBodyTemperatureStatus(playBodyTemperature: Boolean) {
        Setting.isPlayBodyTemperature = playBodyTemperature
        mSettingViewModel?.mSettingConfig?.isPlayBodyTemperature = (playBodyTemperature)
    }

    /**
     * Setting.idCardModel is overwritten only after the callback. The checks inside therefore
     * compare the new mode with the previously saved one.
     */
    fun setIDCardMode(
        idCardModel: Int,
        idCardModelText: String? = null,
        clickedItem: SettingItem? = null, isRestore: Boolean = false
    ) {
        liveDataItems.findDataWithIndexById(18, clickedItem) { index, data ->
            if (data==null||index == null ) return@findDataWithIndexById
            data.value =
                if (idCardModelText.isNullOrBlank()) getIdCardModeText(
                    idCardModel
                ) else idCardModelText
            liveDataUpdateValue.value = index
            // Row 17 is inserted after row 18 when moving from mode 0 to another mode, or whenever
            // isRestore is set. The duplicate check in insertIdCardItem prevents a second copy.
            if (idCardModel != 0) {
                liveDataItems.value?.let { list ->
                    if (isRestore || Setting.idCardModel == 0) {
                        val newList = insertIdCardItem(list, index + 1, true)
                        if (newList != list) {
                            liveDataItems.value = newList
                        }
                    }
                }
            } else {
                // Moving to 0 from another mode, or restoring to 0, removes row 17 wherever it is
                // in the list.
                if (isRestore || Setting.idCardModel != 0) {
                    liveDataItems.value = liveDataItems.value?.filter { it.id != 17 }?.let { ArrayList(it) }
                }
            }
        }


        mSettingViewModel?.mSettingConfig?.idCardModel=(idCardModel)
        Setting.idCardModel=(idCardModel)
    }

    fun setIdCardIdentificationMode(
        idCardIdentificationMode: Int,
        modeText: String? = null,
        clickedItem: SettingItem? = null
    ) {
        // Looks up row 17, updates its text, saves the mode to Setting and the config, and posts
        // the row's index.
        liveDataItems.findDataWithIndexById(
            17,
            clickedItem
        ) { index, data ->
            if (index == null || data == null) return@findDataWithIndexById
            data.value = if (modeText.isNullOrBlank()) getIdentificationModeText(
                idCardIdentificationMode
            ) else modeText
            Setting.idCardIdentificationMode=(idCardIdentificationMode)
            mSettingViewModel?.mSettingConfig?.idCardIdentificationMode=(idCardIdentificationMode)
            liveDataUpdateValue.value = index
        }
    }


    /**
     * 发送二维码的地址
     * @param qrAddress 二维码的地址
     * @param item 二维码地址的实体对象，用于数据页面通知
     */
    fun getQRAddress(qrAddress: String, item: SettingItem) {
        // viewModelScope runs on the main dispatcher, so the setValue calls below are made on the
        // main thread.
        viewModelScope.launch {
            try {
                val appResponse = mAppRepo.getQRAddressInfo(qrAddress)
                // Only a successful response updates the address. A missing url in the data
                // becomes an empty address.
                if (appResponse.isSuccess()) {
                    val url = appResponse.data?.url ?: ""
                    setQRCodeUrl(url, item)
                }
                // The hint is set to the response msg whether or not the request succeeded.
                liveDataGetQRAddressHint.setValue(appResponse.msg)

            } catch (e: Exception) {
                // Any exception shows the fixed rx text and is reported through CrashReport,
                // instead of propagating out of the coroutine.
                liveDataGetQRAddressHint.setValue(App.instance().getString(R.string.rx))
                CrashReport.postCatchedException(e)
            }
        }
    }

    /**
     * 设置二维码的地址
     */
    fun setQRCodeUrl(qrAddress: String, clickedItem: SettingItem) {

        // Sets changeQrInfo on the attached config and saves the address to Setting.
        // setQRCodePlatformId follows the same steps for the platform id.
        clickedItem.value = qrAddress
        mSettingViewModel?.mSettingConfig?.changeQrInfo=(true)
        Setting.qrAddress=(qrAddress)
        liveDataUpdateValue.value = liveDataItems.value?.indexOf(clickedItem)
    }

    /**
     * 设置二维码的platformId
     */
    fun setQRCodePlatformId(qrPlatformId: String, clickedItem: SettingItem) {
        clickedItem.value = qrPlatformId
        mSettingViewModel?.mSettingConfig?.changeQrInfo=(true)
        Setting.qrPlatformId=(qrPlatformId)
        liveDataUpdateValue.value = liveDataItems.value?.indexOf(clickedItem)
    }


    fun setStrangerVoice(name: String, clickedItem: SettingItem? = null) {
        liveDataItems.findDataWithIndexById(
            12,
            clickedItem
        ) { index, data ->
            if (index == null || data == null) return@findDataWithIndexById
            data.value = name
            // As in setNonLivingVoice, the config takes Setting.strangerVoiceResource, so that
            // value must already be saved. name only becomes the row text.
            mSettingViewModel?.mSettingConfig?.strangerVoiceRes = (Setting.strangerVoiceResource)
            liveDataUpdateValue.value = index
        }

    }

    fun setIdentificationInterval(interval: Int, clickedItem: SettingItem?) {
        liveDataItems.findDataWithIndexById(
            8,
            clickedItem
        ) { index, data ->
            if (data == null) return@findDataWithIndexById
            mSettingViewModel?.mSettingConfig?.identifyInterval=(interval)
            Setting.identificationInterval=(interval)
            data.value =
                (getApplication() as App).getString(
                    R.string.hr, interval
                )
            liveDataUpdateValue.value = index
        }
    }


    fun setRecognitionMode(recognitionMode: Int, modeText: String? = null, clickedItem: SettingItem? = null) {
        liveDataItems.findDataWithIndexById(1, clickedItem) { index, data ->
            if (index == null || data==null) return@findDataWithIndexById
            data.value = if (modeText.isNullOrBlank()) getIdentificationModeText(recognitionMode) else modeText
            // Saves the mode only to Setting.identificationMode. This mode has no dependent rows.
            Setting.identificationMode=(recognitionMode)
            liveDataUpdateValue.value = index
        }


    }

    fun setVerificationMode(
        verificationMode: Int,
        verificationModeText: String? = null,
        clickedItem: SettingItem? = null,
        isRestore: Boolean = false
    ) {

        // Row 2 is the verification mode row. Setting.verificationMode is written after this
        // callback, so oldMode below still holds the previous value.
        liveDataItems.findDataWithIndexById(2, clickedItem) { index, data ->
            if (data == null || index == null) return@findDataWithIndexById
            data.value = if (verificationModeText.isNullOrBlank()) getVerificationModeText(verificationMode) else verificationModeText
            liveDataUpdateValue.value = index
            val oldMode = Setting.verificationMode
            val isOldModeNeedSpaceItem = isVerificationModeNeedAddSpaceItem(oldMode)
            val isNewModeNeedSpaceItem = isVerificationModeNeedAddSpaceItem(verificationMode)

            // m lists the card rows to strip. On restore they are stripped whenever the new mode
            // is neither 2 nor 3; otherwise only when leaving 2 or 3 for another mode. Example: 3
            // to 6 strips ids 3 to 6, and 2 to 3 strips nothing.
            val m = when {
                isRestore && !isNewModeNeedSpaceItem -> arrayListOf(3, 4, 5, 6)
                !isRestore && !isNewModeNeedSpaceItem && isOldModeNeedSpaceItem -> arrayListOf(3, 4, 5, 6)
                else -> null
            }
            var cur = liveDataItems.value?.let { ArrayList(it) }

            if (m != null) {
                cur = cur?.filter { it.id !in m }?.let { ArrayList(it) }
            }

            if (cur==null) return@findDataWithIndexById
            // Restore re-inserts card rows after row 2 for modes 2 and 3, but skips them when row
            // 3 already sits there. A normal change inserts them only when coming from a mode
            // without them, for example 4 to 2.
            if (isRestore) {
                if (isVerificationModeNeedAddSpaceItem(verificationMode)) {
                    insertVerificationItems(
                        cur,
                        index + 1,
                        true
                    )
                }
            } else {
                if (isVerificationModeNeedAddSpaceItem(verificationMode) && !isVerificationModeNeedAddSpaceItem(oldMode)) {
                    insertVerificationItems(
                        cur,
                        index + 1
                    )
                }
            }
            // The copy is published even when nothing was removed or inserted.
            liveDataItems.value = cur


        }
        Setting.verificationMode = verificationMode
     }

    /**
     * True for modes 2 and 3, the modes that show card rows 3 to 6.
     */
    private fun isVerificationModeNeedAddSpaceItem(verificationMode: Int): Boolean {
        return verificationMode==3||
                verificationMode==2
    }

    fun changeQrCodeRecognitionStatus(
        qrCodeRecognitionStatus: Boolean,
        clickedItem: LabelWithSwitch?
    ) {
        mSettingViewModel?.mSettingConfig?.identifyQR=(qrCodeRecognitionStatus)
        // The previous status is read before saving, so the rows change only when the status
        // really changes.
        val qrRecognitionStatus = Setting.isIdentifyQR
        Setting.isIdentifyQR=(qrCodeRecognitionStatus)
        when {
            qrRecognitionStatus != qrCodeRecognitionStatus -> {
                when (qrRecognitionStatus) {
                    true -> {
                        // Turning QR recognition off removes rows 14 and 15 by id.
                        liveDataItems.value = liveDataItems.value?.filter { it.id != 14 && it.id != 15 }?.let { ArrayList(it) }
                    }

                    else -> {
                        liveDataItems.value?.let { list ->
                            (ArrayList(list)).apply {
                                // Turning it on inserts rows 14 and 15 right after the last
                                // occurrence of the clicked switch in the list.
                                insertQrItems(
                                    this,
                                    (clickedItem?.let { list.lastIndexOf(it) } ?: -1) + 1
                                )
                                liveDataItems.value = this
                            }
                        }
                    }
                }
            }
        }
    }


    /**
     * Only saves the open-door flag to the config and Setting; no row is updated.
     */
    fun changeCardOutputIsOpenDoor(openDoor: Boolean, clickedItem: LabelWithSwitch?) {
        mSettingViewModel?.mSettingConfig?.isOpenDoorCardExport=(openDoor)
        Setting.isOpenDoorCardExport=(openDoor)
    }


    fun changeLiveDetectionStatus(
        openLiveness: Boolean,
        needLinkageStrangerDetectionStatus: Boolean = false,
        clickedItem: LabelWithSwitch? = null
    ) {


        // Config and Setting are written before the row lookup, so they change even when row 9 is
        // not found.
        mSettingViewModel?.mSettingConfig?.isOpenLiveDetection=(openLiveness)
        Setting.isOpenLiveDetection=(openLiveness)

        liveDataItems.findDataWithIndexById(
            9, clickedItem
        ) { index, data ->
            if (data == null || index == null) return@findDataWithIndexById
            // Only when linkage is requested is the switch's checked state written here and its
            // index posted.
            if (needLinkageStrangerDetectionStatus) {
                data.isChecked = openLiveness
                liveDataUpdateValue.value = index
            }

            val updatedList = liveDataItems.value?.let { originalList ->
                ArrayList(originalList).apply {

                    val nextPosition = index + 1
                    // Expects a row after switch 9. In createData, stranger switch 11 always
                    // follows it, with row 10 in between when liveness is on.
                    val nextItem = this[nextPosition]
                    val hasVoiceItem = nextItem.id == 10

                    when {

                        openLiveness && !hasVoiceItem -> {
                            this.add(
                                nextPosition,
                                SettingItem(
                                    10,
                                    getString(R.string.p7),
                                    Setting.nonLivingVoice
                                )
                            )
                        }

                        !openLiveness && hasVoiceItem -> {
                            this.remove(nextItem)
                        }
                    }
                }
            }?:return@findDataWithIndexById

            // Equal sizes mean no row was added or removed, so the list value is not replaced.
            if (updatedList.size == liveDataItems.value?.size) return@findDataWithIndexById
            liveDataItems.value = updatedList
        }


    }

    fun changeStrangerRecognitionStatus(
        recognizeStranger: Boolean,
        isLinkage: Boolean = false,
        item: LabelWithSwitch? = null
    ) {
        mSettingViewModel?.mSettingConfig?.identifyStranger=(recognizeStranger)
        Setting.isIdentifyStranger=(recognizeStranger)
        // Same flow as changeLiveDetectionStatus, applied to switch 11 and voice row 12. QR switch
        // 13 always follows, so a row exists at index + 1.
        liveDataItems.findDataWithIndexById(
            11, item
        ) { index, data ->
            if (data == null || index == null) return@findDataWithIndexById
            if (isLinkage) { data.isChecked = recognizeStranger
                liveDataUpdateValue.value = index
            }

      val updatedList = liveDataItems.value?.let { originalList ->
                ArrayList(originalList).apply {

                    val nextPosition = index + 1
                    val nextItem = this[nextPosition]
                    val hasVoiceItem = nextItem.id == 12

                    when {
                        recognizeStranger && !hasVoiceItem -> {
                            this.add(
                                nextPosition,
                                SettingItem(
                                    12,
                                    getString(R.string.it),
                                    Setting.strangerVoice
                                )
                            )
                        }

                        !recognizeStranger && hasVoiceItem -> {
                            this.remove(nextItem)
                        }
                    }
                }
            }

            // The list is replaced only when voice row 12 was actually added or removed.
            if (updatedList?.size == liveDataItems.value?.size) return@findDataWithIndexById
            liveDataItems.value = updatedList
        }


    }

    fun setRecognitionLevel(currentLevel: Float, levelText: String, clickedItem: SettingItem?) {
        liveDataItems.findDataWithIndexById(
           7, clickedItem
        )

        { index, data ->
            if (data == null) return@findDataWithIndexById
            // Only a missing row stops this callback. A blank levelText falls back to
            // getConfidenceLevelText for the new level.
            mSettingViewModel?.mSettingConfig?.identifyLevel=(currentLevel)
            Setting.confidenceLevel=(currentLevel)
            data.value =
                if (levelText.isBlank()) getConfidenceLevelText(
                    currentLevel
                ) else levelText

            liveDataUpdateValue.value = index
        }
    }


    fun setBodyTemperatureRange(
        range: String,
        clickedItem: SettingItem?
    ) {
        liveDataItems.findDataWithIndexById(20, clickedItem) { index, data ->
            if (index == null || data == null) return@findDataWithIndexById

            logInfo("保存的温度: $range")

            // The range string, in min-max Celsius form, is saved unchanged to the config and
            // Setting. It is displayed through getTemperatureRangeText, which applies the current
            // unit.
            mSettingViewModel?.mSettingConfig?.bodyTemperatureRange=(range)
                    Setting.bodyTemperatureRange=(range)
            data.value = getTemperatureRangeText(range)
            liveDataUpdateValue.value = index

        }
    }
//endregion

}
