/*
 * Lets the user edit the WebSocket subpath and port while a preview of the resulting address
 * updates as they type. bindViews sets the lateinit view fields, so it must run before
 * updatePreview or saveInput; onCreateDialog calls it right after inflating. On confirm, saveInput
 * writes any changed values to settings, points WebSocketManager at the rebuilt address and posts
 * a refresh through the settings LiveData.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.Dialog
import android.os.Bundle
import android.text.Editable
import android.view.LayoutInflater
import android.view.View

import androidx.appcompat.widget.AppCompatTextView
import androidx.constraintlayout.widget.Barrier

import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dratalin.repo.bean.SettingConfig

class WebSocketAddressDialog : BaseDialogFragment() {

    lateinit var etSubpath: TextInputEditText

    lateinit var etPort: TextInputEditText

    lateinit var tvPrefix: AppCompatTextView

    // ws 前缀: 示例 ws://  wss://
    private var webSocketPrefix: String = ""
    /**
     * Filled once from dataServerMode on the first preview and then reused, like webSocketPrefix.
     */
    private var serverName: String = ""


    @SuppressLint("SetTextI18n")
    private fun updatePreview() {
        if (webSocketPrefix.isEmpty()) {
            webSocketPrefix = ApiUrls.getWebSocketPrefix()
        }

        if (serverName.isEmpty()) {
            serverName = when (SettingsHolder.settings.dataServerMode) {
                0 -> {
                    SettingsHolder.settings.serverSynAddress.split(":").let {
                        if (it.lastIndex < 0) {
                            SettingsHolder.settings.serverSynAddress
                        } else {
                            it[0]
                        }
                    }
                }
                1 -> {
                    getString(R.string.nx)
                }
                2 -> {
                    getString(R.string.s4)
                }
                else -> {
                    ""
                }
            }
        }

        val subPath = etSubpath.text?.toString()
        val port = etPort.text?.toString()

        // With both fields empty the preview is hidden, even though ApiUrls would still build a
        // host-only address from these settings.
        if (subPath.isNullOrEmpty() && port.isNullOrEmpty()) {
            tvPrefix.text = ""
            tvPrefix.visibility = View.GONE
            return
        }

        val newSubPath =
            if (subPath.isNullOrEmpty()) {
                ""
            } else {
                if (subPath.startsWith("/")) {
                    subPath
                } else {
                    "/$subPath"
                }
            }

        val content =
            if (port.isNullOrEmpty()) {
                "$serverName$newSubPath"
            } else {
                "$serverName:$port$newSubPath"
            }
        tvPrefix.visibility = View.VISIBLE
        tvPrefix.text = "$webSocketPrefix$content"
    }

    fun bindViews(rootView: View) {
        etSubpath = rootView.findViewById(R.id.rr)
        val inputLayout: TextInputLayout = rootView.findViewById(R.id.q9)
        etPort = rootView.findViewById(R.id.rt)
        tvPrefix = rootView.findViewById(R.id.w8)

        // Places the barrier at the outer edge of both referenced views, so anything constrained
        // to it clears whichever extends further.
        rootView.findViewById<Barrier>(R.id.a8).setReferencedIds(
            intArrayOf(
                R.id.q9,
                R.id.uj,
            )
        )

        inputLayout.hint = getString(R.string.kd)

        val subPathText: String = SettingsHolder.settings.webSocketSubpath.apply {
            etSubpath.setText(this)
            etSubpath.setSelection(length)
        }

        etPort.setText(SettingsHolder.settings.webSocketPort)

        // Runs once before the listeners are attached so the stored values show at once; after
        // that, each edit in either field refreshes the preview.
        updatePreview()

        etSubpath.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                updatePreview()
            }
        })

        etPort.addTextChangedListener(object : TextWatcherAdapter() {
            override fun afterTextChanged(s: Editable) {
                updatePreview()
            }
        })
    }

    fun saveInput() {
        var isChanged = false
        val subPathText = etSubpath.text?.toString()
        val portText = etPort.text?.toString()

        // Only fields that differ from settings are written, and a null text is stored as an empty
        // string.
        if (subPathText != SettingsHolder.settings.webSocketSubpath) {
            SettingsHolder.settings.webSocketSubpath = subPathText ?: ""
            isChanged = true
        }

        if (portText != SettingsHolder.settings.webSocketPort) {
            SettingsHolder.settings.webSocketPort = portText ?: ""
            isChanged = true
        }

        if (isChanged) {
            // skipDataServer is true, so this URL takes its host from serverSynAddress, which can
            // differ from the resource host the preview shows for modes 1 and 2; if no manager
            // exists, only settings and LiveData change.
            WebSocketManager.default_()?.changeUrl(
                ApiUrls.getCompleteWebSocketAddress(skipDataServer = true)
            )
            SettingViewModel.instance.liveDataUpdateSetting?.value = SettingConfig(
                isRefreshWebSocketInfo = true
            )
        }
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val view = LayoutInflater.from(context).inflate(R.layout.cc, null)
        bindViews(view)

        // Not cancelable, so only the buttons close it, and the negative button closes it without
        // saving.
        return DeleteDialog.AppDialogBuilder(requireContext())
            .setTitle(R.string.ke)
            .setView(view)
            .setNegativeButton(R.string.b9) { dialog, _ -> dialog.dismiss() }
            .setPositiveButton(R.string.ba) { dialog, _ ->
                saveInput()
                dialog.dismiss()
            }
            .setCancelable(false)
            .create()
    }
}
