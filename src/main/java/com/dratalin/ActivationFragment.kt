/*
 * Runs the device activation screen. On creation it sets the temperature serial settings, listens
 * for network connect and disconnect broadcasts, asks WifiHelper to connect, and schedules two
 * automatic activation attempts. Activation can also start from the activate button, from a
 * connect broadcast, or from returning out of the system Wi‑Fi settings. Every path goes through
 * startActivation, where the isActivating flag allows only one run at a time. On success the
 * fragment marks the device authorised, starts the personnel service and removes itself from the
 * host VerificationActivity; on failure it clears the flag and shows the error.
 */
package com.dratalin

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.ContentLoadingProgressBar
import androidx.fragment.app.activityViewModels
import androidx.lifecycle.lifecycleScope
import com.google.android.material.button.MaterialButton
import com.dratalin.helper.BroadcastHelper
import com.dratalin.verification.VerificationActivity
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

class ActivationFragment : BaseFragment(R.layout.ch) {

    /**
     * Created on first use, which is the first startActivation call that gets past the Wi‑Fi
     * check.
     */
    private val mActivationFlavor by lazy { ActivationFlavor() }

    /**
     * Scoped to the host activity, so the same instance receives exitActivation from both the skip
     * link and a successful activation.
     */
    private val mActViewModel by activityViewModels<VerificationActViewModel>()

    /**
     * -1 means never clicked, so the `> 0` check lets the first click through without a debounce
     * check.
     */
    private var lastWifiClickTime = -1L
    /**
     * Set to true only in startActivation and set back only in onInitFailure. After a success it
     * stays true, so every button and every later automatic attempt is ignored while the fragment
     * is removed.
     */
    private var isActivating = false
    /**
     * Set when the Wi‑Fi settings screen is opened, so only the resume that follows the return
     * from that screen triggers a refresh.
     */
    private var isRefreshNetworkState = false

    /**
     * 从 wifi 设置界面返回后刷新网络状态.
     */
    override fun onResume() {
        super.onResume()

        if (isRefreshNetworkState) {
            // Cleared before refreshing, so ordinary later resumes do not refresh again or start
            // activation.
            isRefreshNetworkState = false

            updateNetworkStatus()
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // 体温串口配置
        Settings.bodyTemperatureSerialPortType = 1
        // Written every time the view is created, before any network work starts.
        Settings.bodyTemperatureSerialPort = "3"

        // 监听网络连接状态变化
        registerNetworkReceiver()
        // 搜索启动时自动连接可用 wifi
        WifiHelper.searchAndConnectWifi()

        // 未连接网络直接给出提示
        if (!NetworkUtils.isConnected(requireContext())) {
            // The hint is checked only once, at creation. After that, updateNetworkStatus keeps it
            // current.
            requireView().findViewById<AppCompatTextView>(R.id.tvHint).text =
                getString(R.string.qt)
        }

        // 激活
        requireView().findViewById<MaterialButton>(R.id.btActivation).setOnClickListener {
            // 激活过程中按钮直接拦截
            if (isActivating) return@setOnClickListener

            // 未连接网络直接给出提示
            if (!NetworkUtils.isConnected(requireContext())) {
                (activity?.cast<BaseActivity>())?.showErrorHintDialog(getString(R.string.fc), cancelable = true)

                return@setOnClickListener
            }

            // 普通版本激活前判断 wifi 是否应该打开
            if (!AlgorithmSettings.isFacePassSoftFlavor && (!WifiHelper.isOpenWifi &&
                        WifiHelper.isExistWifiModule)
            ) {
                // startActivation repeats the same Wi‑Fi condition. Choosing to continue while
                // Wi‑Fi is still off therefore only sets the hint and does not activate.
                AlertDialog.Builder(requireContext()).apply {
                    setTitle("激活设备")
                    setMessage("如果设备有 wifi 模块，需要打开 wifi 后激活")
                    setNegativeButton(R.string.b9) { _, _ -> }
                    setPositiveButton("继续激活") { _, _ -> startActivation() }
                    show()
                }

                return@setOnClickListener
            }

            startActivation()
        }

        // 其他 wifi 跳转到 wifi 列表界面
        requireView().findViewById<MaterialButton>(R.id.btWifi).setOnClickListener {
            // 激活过程中按钮直接拦截
            if (isActivating) return@setOnClickListener
            // 1s 内连续点击只有第一次生效
            if (lastWifiClickTime > 0 && isIntervalTimePeriod(lastWifiClickTime, 1000L)) {
                return@setOnClickListener
            }
            // The time is recorded only when a click passes, so ignored clicks do not extend the
            // one-second window.
            lastWifiClickTime = System.currentTimeMillis()

            val intent = Intent(android.provider.Settings.ACTION_WIFI_SETTINGS)
            intent.run {
                // 显示返回按钮栏
                putExtra("extra_prefs_show_button_bar", true)
                // 显示返回按钮
                putExtra("extra_prefs_set_back_text", getString(R.string.b5))
                // 显示下一页按钮
                putExtra("extra_prefs_set_next_text", getString(R.string.c0))
            }
            // No result is read here. The refresh comes from onResume through
            // isRefreshNetworkState.
            startActivityForResult(intent, 100)

            // Set after launching, so the onResume that runs on return picks it up.
            isRefreshNetworkState = true
        }

        // 跳过激活
        requireView().findViewById<AppCompatTextView>(R.id.tvJumpOver).setOnClickListener {
            // 激活过程中按钮直接拦截
            if (isActivating) return@setOnClickListener

            (activity?.cast<VerificationActivity>())?.run {
                removeFragment(this@ActivationFragment)

                mActViewModel.exitActivation()
            }
        }

        // Auto attempts run at 4.5 s and again 8 s later. The second runs only if the first did
        // not start, since an attempt in progress returns early. This coroutine is tied to the
        // view lifecycle, so it is cancelled when the view is destroyed.
        viewLifecycleOwner.lifecycleScope.launch {
            delay(4500L)

            // 刷新 wifi 开关状态
            if (WifiHelper.isOpenWifi) {
                requireView().findViewById<AppCompatTextView>(R.id.tvWifi).text =
                    getString(R.string.st)
            } else {
                requireView().findViewById<AppCompatTextView>(R.id.tvWifi).text =
                    getString(R.string.ss)
            }

            // 已连接网络则开始激活
            if (NetworkUtils.isConnected(requireContext())) {
                startActivation()
            }

            // 正在激活，直接拦截
            if (isActivating) return@launch

            // Together with the first delay, the second attempt runs about 12.5 s after the view
            // is created (4500 + 8000 ms).
            delay(8000L)

            // 网络已连接则再次尝试自动激活
            if (NetworkUtils.isConnected(requireContext())) {
                startActivation()
            }
        }
    }

    /**
     * 注册网络连接状态变化广播
     */
    fun registerNetworkReceiver() {
        // Both actions lead to the same full refresh, which can itself start activation when
        // connected.
        BroadcastHelper(requireContext(), this@ActivationFragment, arrayListOf(
                DeviceConfig.accessor.CONNECT_ACTION,
                DeviceConfig.accessor.DISCONNECT_ACTION), { _, intent ->
            if (intent?.action == DeviceConfig.accessor.DISCONNECT_ACTION) {
                updateNetworkStatus()
            } else if (intent?.action == DeviceConfig.accessor.CONNECT_ACTION) {
                updateNetworkStatus()
            }
        })
    }

    /**
     * 强制刷新视图状态
     */
    fun updateNetworkStatus() {
        // Each call that finds the network connected also calls startActivation, so connect
        // broadcasts and returns from Wi‑Fi settings can start activation. The isActivating guard
        // prevents a second run.
        when {
            NetworkUtils.isConnected(requireContext()) -> {
                // 当前网络状态
                when (NetworkTypeUtils.getNetworkConnectedType()) {
                    1 -> {
                        val wifiInfo = WifiHelper.wifiInfo
                        val wifiSsid = wifiInfo.ssid
                        // Android reports the SSID in double quotes, so the first and last
                        // characters are stripped; for example "\"Office\"" is shown as Office.
                        requireView().findViewById<AppCompatTextView>(R.id.tvNetwork).text =
                            getString(R.string.c8, wifiSsid.substring(1, wifiSsid.length - 1))
                    }
                    3 -> requireView().findViewById<AppCompatTextView>(R.id.tvNetwork).text =
                        getString(R.string.p0)
                    // Types other than 1, 3 and 0 leave the network text unchanged but still
                    // attempt activation.
                    0 -> requireView().findViewById<AppCompatTextView>(R.id.tvNetwork).text =
                        getString(R.string.mo)
                }

                // 已连接网络，尝试激活
                startActivation()
            }
            else -> {
                requireView().findViewById<AppCompatTextView>(R.id.tvNetwork).text = getString(R.string.fc)
                // This hint can be overwritten by the Wi‑Fi block below, which runs afterwards and
                // decides the final hint.
                requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = getString(R.string.qj)
            }
        }

        // 是否打开wifi
        if (WifiHelper.isOpenWifi) {
            requireView().findViewById<AppCompatTextView>(R.id.tvWifi).text = getString(R.string.st)
            requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = getString(R.string.qj)
        } else {
            // When Wi‑Fi is off, the soft-flavor build keeps the hint set above instead of asking
            // for Wi‑Fi.
            if (!AlgorithmSettings.isFacePassSoftFlavor) {
                requireView().findViewById<AppCompatTextView>(R.id.tvHint).text =
                    getString(R.string.qy)
            }

            requireView().findViewById<AppCompatTextView>(R.id.tvWifi).text = getString(R.string.ss)
        }
    }

    /**
     * Starts one activation attempt. It returns early if an attempt is already running, or if a
     * non-soft build has a Wi‑Fi module with Wi‑Fi turned off. Otherwise it shows the progress bar
     * and hands the callback to ActivationFlavor.
     */
    fun startActivation() {
        // 正在激活过程中
        if (isActivating) return

        // 普通版本激活前判断 wifi 是否应该打开
        if (!AlgorithmSettings.isFacePassSoftFlavor && (!WifiHelper.isOpenWifi &&
                    WifiHelper.isExistWifiModule)
        ) {
            // No activation is started here and isActivating stays false, so the next connect
            // broadcast or timer call can try again.
            requireView().findViewById<AppCompatTextView>(R.id.tvHint).text =
                getString(R.string.qy)

            return
        }

        // Set before the asynchronous call, so broadcasts, timers and buttons that arrive
        // meanwhile return at the guard.
        isActivating = true
        requireView().findViewById<AppCompatTextView>(R.id.tvHint).visibility = View.INVISIBLE
        requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility =
            View.VISIBLE

        (activity?.cast<VerificationActivity>())?.let {
            mActivationFlavor.activation(it, object : PersonnelService.ActivationCallback {

                override fun onInitSuccess() {
                    // The authorisation is stored before the personnel service is initialised and
                    // the success dialog is shown.
                    Settings.isFacePassAuthorize = true
                    it.initPersonnelService()
                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility = View.GONE

                    // 激活成功提示
                    it.showSuccessHintDialog(getString(R.string.iv))

                    // 移除激活界面
                    it.removeFragment(this@ActivationFragment)

                    // isActivating is left true here. The fragment is being removed, and leaving
                    // the flag set blocks any pending automatic attempt.
                    mActViewModel.exitActivation()
                }

                override fun onInitFailure(e: Throwable?) {
                    // Cleared so the button, broadcasts or a later timer can retry.
                    isActivating = false

                    requireView().findViewById<ContentLoadingProgressBar>(R.id.progressBar).visibility =
                        View.GONE
                    requireView().findViewById<AppCompatTextView>(R.id.tvHint).visibility =
                        View.VISIBLE

                    // 激活失败
                    val errorMsg = e?.message ?: getString(R.string.ap)

                    requireView().findViewById<AppCompatTextView>(R.id.tvHint).text = errorMsg
                    // 显示错误提示
                    it.showErrorHintDialog(errorMsg, cancelable = true)
                }
            })
        }
    }
}
