/*
 * Shows a non-cancelable dialog for choosing how either the data (sync) server address or the
 * update server address is set, picked by the "TYPE" argument. Mode 0 lets the user type a host
 * and port, while modes 1 and 2 lock the fields and use fixed relay hosts. Text changes run
 * updatePreview, which shows the prefixed URL and records the last typed host and port in
 * mHistoryAddress and mHistoryPort, so switching back to mode 0 restores them. The positive button
 * runs saveServerAddress, which stores the mode and address in SettingsHolder.settings and, only
 * when the address changed, publishes a SettingConfig.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioGroup
import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Barrier
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dratalin.repo.bean.SettingConfig
import com.dratalin.Toasts.toast

class ModeSelectDialogFragment : BaseDialogFragment() {
    /**
     * 1 selects the data server and 2 the update server; any other value gives an empty title and
     * follows the update-server path, since isDataServer stays false.
     */
    private var dialogType: Int = 0
    private var isDataServer = false
    private lateinit var rgServerType: RadioGroup
    private lateinit var etAddress: TextInputEditText
    private lateinit var etPort: TextInputEditText
    private lateinit var previewText: AppCompatTextView
    /**
     * Last host and port typed in mode 0, kept while a relay mode is selected so that re-selecting
     * mode 0 can refill the fields.
     */
    private var mHistoryAddress = ""
    private var mHistoryPort = ""
    private var httpPrefix = ""

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // A missing argument falls back to 1, the data server.
        dialogType = arguments?.getInt("TYPE") ?: 1
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        // 1：同步服务器，2：更新服务器
        val title = when (dialogType) {
            1 -> {
                isDataServer = true
                getString(R.string.j2)
            }

            2 -> getString(R.string.jx)
            else -> ""
        }
        val view = LayoutInflater.from(context).inflate(R.layout.cf, null)
        // Must run after isDataServer is set above, because checkServerType uses it to pick which
        // saved mode and address to load.
        initViews(view)
        return DeleteDialog.AppDialogBuilder(requireContext())
            .setTitle(title)
            .setView(view)
            .setNegativeButton(R.string.b9, DismissListener)
            .setPositiveButton(R.string.ba, object : DialogInterface.OnClickListener {
                override fun onClick(dialog: DialogInterface?, which: Int) {
                    // Saving happens only on the positive button; the negative button's
                    // DismissListener closes without saving.
                    saveServerAddress()
                    dialog?.dismiss()
                }
            })
            .setCancelable(false)
            .create()
    }

    fun initViews(view: View) {
        etAddress = view.findViewById(R.id.rr)
        etPort = view.findViewById(R.id.rt)
        rgServerType = view.findViewById(R.id.v0)
        previewText = view.findViewById(R.id.w8)
        var barrier = view.findViewById<Barrier>(R.id.a8)
        barrier.referencedIds = intArrayOf(R.id.q9, R.id.uj)
        var layParams = view.findViewById<TextInputLayout>(R.id.q9)
        (layParams.getLayoutParams() as? ViewGroup.MarginLayoutParams)?.let { marge ->
            marge.topMargin = DimenUtils.getDp(40)
            layParams.requestLayout()
        }
        if (isDataServer) {
            // The radio listener and text watchers are registered only after this call, so the
            // initial check() and setText() here neither fire onCheckedChanged nor updatePreview;
            // the preview is set explicitly in checkServerType instead.
            checkServerType(SettingsHolder.settings.dataServerMode)
        } else {
            checkServerType(SettingsHolder.settings.updateServerMode)
        }
        rgServerType.setOnCheckedChangeListener(object : RadioGroup.OnCheckedChangeListener {
            override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
                when (checkedId) {
                    R.id.hv -> {
                        // 平台默认地址
                        val historyPort = mHistoryPort
                        etAddress.setText(mHistoryAddress)
                        etPort.setText(historyPort)
                        setInputEnabled(true)
                    }

                    R.id.un -> {
                        // 转接地址
                        val historyAddress = mHistoryAddress
                        val historyPort = mHistoryPort
                        etAddress.setText("")
                        etPort.setText("")
                        // Clearing the fields fires updatePreview, which can overwrite the history
                        // with a half-empty pair (e.g. address "" and the old port), so the saved
                        // values are put back here.
                        mHistoryAddress = historyAddress
                        mHistoryPort = historyPort
                        setInputEnabled(false)
                    }

                    R.id.ur -> {
                        // 测试转接地址
                        val historyAddress = mHistoryAddress
                        val historyPort = mHistoryPort
                        etAddress.setText("")
                        etPort.setText("")
                        mHistoryAddress = historyAddress
                        mHistoryPort = historyPort
                        setInputEnabled(false)
                    }
                }
            }
        })
        etAddress.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                updatePreview()
            }
        })
        etAddress.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val serverTypeId = rgServerType.checkedRadioButtonId
                if (serverTypeId != R.id.hv) {
                    toast(this@ModeSelectDialogFragment, R.string.pe)
                }
            }
        })
        etPort.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(editable: Editable?) {
                updatePreview()
            }
        })
        etPort.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val serverTypeId = rgServerType.checkedRadioButtonId
                if (serverTypeId != R.id.hv) {
                    toast(this@ModeSelectDialogFragment, R.string.pf)
                }
            }
        })
    }

    fun setInputEnabled(enabled: Boolean) {
        // disableState takes the opposite flag, so enabling input passes false.
        disableState(etPort, !enabled)
        disableState(etAddress, !enabled)
        if (enabled) {
            etAddress.requestFocus()
            // Puts the cursor at the end of the text, or at 0 if there is none.
            etAddress.setSelection(etAddress.getText()?.toString()?.length ?: 0)
            DeviceUtils.instance.showSoftKeyboard(activity, etAddress)
        } else {
            DeviceUtils.instance.hideSoftKeyboard(activity, etAddress)
        }
    }

    fun checkServerType(mode: Int) {
        when (mode) {
            0 -> {
                rgServerType.check(R.id.hv)
                val server = if (isDataServer
                ) SettingsHolder.settings.serverSynAddress else SettingsHolder.settings.serverUpdateAddress
                val address = splitAddress(server)
                address?.let {
                    mHistoryAddress = it.getOrElse(0) { "" }
                    mHistoryPort = it.getOrElse(1) { "" }
                    etAddress.setText(mHistoryAddress)
                    etAddress.setSelection(mHistoryAddress.length)
                    etPort.setText(mHistoryPort)
                }
                // The data server preview comes from ApiUrls directly; the update server preview
                // is the HTTP prefix plus the fields just filled in.
                previewText.text = if (isDataServer) ApiUrls.getCompleteDataServerAddress() else ApiUrls.getHttpPrefix() + buildAddress()
                previewText.visibility = View.VISIBLE
            }

            1 -> {
                rgServerType.check(R.id.un)
                setInputEnabled(false)
            }

            2 -> {
                rgServerType.check(R.id.ur)
                setInputEnabled(false)
            }
        }
    }

    fun buildAddress(): String {
        val ip = etAddress.getText()?.toString()
        val port = etPort.getText()?.toString()
        // Host "h" with port "80" gives "h:80", host "h" with no port gives "h", and a port
        // without a host gives "".
        return if (ip.isNullOrEmpty()) {
            ""
        } else if (port.isNullOrEmpty()) {
            ip
        } else {
            "${ip}:${port}"
        }
    }

    fun splitAddress(server: String): List<String>? {
        if (!server.isBlank()) {
            return server.split(":")
        }
        return null
    }

    @SuppressLint("SetTextI18n")
    fun updatePreview() {
        // The prefix is fetched once on the first call and reused afterwards.
        if (httpPrefix.isEmpty()) {
            httpPrefix = ApiUrls.getHttpPrefix()
        }
        val ipAddr = etAddress.getText()?.toString()
        val portAddr = etPort.getText()?.toString()
        // With both fields empty the preview is hidden; in mode 0 the history is wiped too, so a
        // deliberately cleared address is not restored later.
        if (ipAddr.isNullOrEmpty() && portAddr.isNullOrEmpty()) {
            previewText.visibility = View.GONE
            val serverTypeId = rgServerType.checkedRadioButtonId
            if (serverTypeId == R.id.hv) {
                mHistoryAddress = ""
                mHistoryPort = ""
            }
        } else {
            previewText.visibility = View.VISIBLE
            previewText.text = httpPrefix + buildAddress()
            // Any non-empty field overwrites the history, even during the clearing done when
            // switching to a relay mode.
            mHistoryAddress = ipAddr ?: ""
            mHistoryPort = portAddr ?: ""
        }
    }

    fun saveServerAddress() {
        val serverTypeId = rgServerType.checkedRadioButtonId
        val modeType: Int
        val address: String
        if (serverTypeId == R.id.hv) {
            // 平台默认地址
            modeType = 0
            address = buildAddress()
        } else if (serverTypeId == R.id.un) {
            // 转接地址
            modeType = 1
            address = "relay.server.example"
        } else if (serverTypeId == R.id.ur) {
            // 测试转接地址
            modeType = 2
            address = "relay-test.server.example"
        } else {
            return
        }
        val inputAddress =
            if (address.endsWith("/")) address.substring(0, address.length - 1) else address
        if (isDataServer) {
            // The mode is always stored, but the address and its side effects apply only when the
            // address actually changed.
            SettingsHolder.settings.dataServerMode = modeType
            if (SettingsHolder.settings.serverSynAddress != inputAddress) {
                SettingsHolder.settings.serverSynAddress = inputAddress
                // When deviceCMType is not 1, pending history records are uploaded, and if TCP is
                // not in use the WebSocket is redirected to the new address.
                if (SettingsHolder.settings.deviceCMType != 1) {
                    RecordCleaner.uploadHistoryRecord(true)
                    if (!AlgorithmSettings.useTcpConnect()) {
                        val webSocket: WebSocketManager? = WebSocketManager.default()
                        webSocket?.changeUrl(ApiUrls.getCompleteWebSocketAddress(skipDataServer = true))
                    }
                }
                var liveData = SettingViewModel.instance.liveDataUpdateSetting
                // The SettingConfig carries only the changed domain name; it is posted only if
                // liveDataUpdateSetting is non-null.
                liveData?.value = SettingConfig(dataServerDomainName = inputAddress)
            }
        } else {
            SettingsHolder.settings.updateServerMode = modeType
            if (SettingsHolder.settings.serverUpdateAddress != inputAddress) {
                SettingsHolder.settings.serverUpdateAddress = inputAddress
                var liveData = SettingViewModel.instance.liveDataUpdateSetting
                liveData?.value = SettingConfig(updateServerDomainName = inputAddress)
            }
        }
    }

    /**
     * A stateless listener that only dismisses, shared by every dialog instance.
     */
    object DismissListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {
            dialog?.dismiss()
        }
    }

    companion object Factory {
        /**
         * Stores the type under "TYPE", which onCreate reads back into dialogType.
         */
        fun newInstance(type: Int): ModeSelectDialogFragment {
            var fragment = ModeSelectDialogFragment()
            val args = Bundle()
            args.putInt("TYPE", type)
            fragment.arguments = args
            return fragment
        }

    }
}
