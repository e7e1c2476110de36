/*
 * Shows a password card with an on-screen dial keyboard that closes itself after a countdown
 * unless the user acts. When the view is created, the fragment builds an input connection, wires
 * the views, subscribes to the view model and slides the card in. The keyboard data request and
 * the first countdown tick wait for that slide to finish. Key presses insert digits into the
 * field, and the confirm button hands the text to the view model. A successful login opens
 * settings and drops the fragment; a failed one resets the countdown, restyles the field and
 * shakes it.
 */
package com.dratalin

import android.animation.Animator
import android.content.Intent
import android.os.Bundle
import android.util.TypedValue
import android.view.KeyEvent
import android.view.View
import android.view.View.GONE
import android.view.View.VISIBLE
import android.view.ViewGroup
import android.view.ViewStub
import android.view.animation.AccelerateInterpolator
import android.view.animation.CycleInterpolator
import android.view.inputmethod.BaseInputConnection
import android.widget.FrameLayout

import androidx.appcompat.widget.AppCompatButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.AppCompatImageView
import androidx.appcompat.widget.AppCompatTextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import androidx.core.view.isVisible
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.google.android.material.button.MaterialButton
import com.dratalin.ViewIds.btBodyTemperatureCalibration
import com.dratalin.ViewIds.btClose
import com.dratalin.ViewIds.btSure
import com.dratalin.ViewIds.calibrationSwitch
import com.dratalin.ViewIds.clCalibration
import com.dratalin.ViewIds.clPassword
import com.dratalin.ViewIds.etPassword
import com.dratalin.ViewIds.ivDelete
import com.dratalin.ViewIds.loginCard
import com.dratalin.ViewIds.loginFLParent
import com.dratalin.ViewIds.rvKeyboard
import com.dratalin.ViewIds.tvClickToStartCalibration
import com.dratalin.ViewIds.viewStub
import com.dratalin.settings.activity.SettingActivity
import com.dratalin.verification.VerificationActivity
import com.dratalin.verification.temperature.BodyTemperatureCalibrationActivity
import com.dratalin.widget.CalibrationSwitch

/**
 * Uses layout R.layout.cn and acts as the single click listener for the delete icon, close and
 * confirm buttons, the outer frame and the calibration button, dispatching on view id.
 */
class LoginPasswordFragment : BaseFragment(R.layout.cn), View.OnClickListener {

    /**
     * Schedules one tick of timerRunnable one second ahead on the shared handler. The runnable
     * reschedules itself, so the reset paths below remove any pending tick before calling this
     * again; otherwise two chains would count down at once.
     */
    fun startCountdown() {
        AppHandlerHolder.getInstance().handler.postDelayed(timerRunnable, 1000L)
    }

    /**
     * The fragment is removed 200 ms after the settings activity is started, without the slide-out
     * animation, and the removal runs back on the UI thread.
     */
    fun openSettings() {
        startActivity(Intent(context, SettingActivity::class.java))
        AppHandlerHolder.getInstance().handler.postDelayed({
            activity?.runOnUiThread {
                closeFragment(false)
            }
        }, 200L)
    }

    /**
     * Runs once from onViewCreated, before observeViewModel fills the keyboard, so the adapter
     * binder is registered before any items arrive.
     */
    fun setupViews() {
        if (AlgorithmSettings.is5Inch(this)) {
            val layoutParams = requireView().findViewById<RecyclerView>(rvKeyboard).layoutParams
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                layoutParams.setMarginStart(DimenUtils.getDp(15))
                requireView().findViewById<RecyclerView>(rvKeyboard).requestLayout()
            }
        }
        // The close button shows the seconds left, starting from the initial countdown of 15.
        requireView().findViewById<AppCompatButton>(btClose).text =
            getString(R.string.mb, countdown.toString())
        requireView().findViewById<AppCompatEditText>(etPassword).addTextChangedListener(textWatcher)
        // Each key plays a tone from its label parsed with toInt, so labels must be numeric. The
        // label is inserted at the cursor (selectionStart) rather than appended, so moving the
        // cursor changes where digits land.
        keyboardAdapter.register(DialTextButton::class.java, DialTextButtonBinder({
            toneGeneratorHelper.playTone(it.label.toInt())
            requireView().findViewById<AppCompatEditText>(etPassword).text?.insert(
                requireView().findViewById<AppCompatEditText>(etPassword).selectionStart, it.label
            )
        }))
        requireView().findViewById<RecyclerView>(rvKeyboard).adapter = keyboardAdapter
        // Calibration entry is only offered while the body temperature detect mode is 0
        requireView().findViewById<AppCompatButton>(btBodyTemperatureCalibration).visibility =
            if (SettingsHolder.bodyTemperatureDetectMode == 0) VISIBLE
            else GONE
        requireView().findViewById<AppCompatButton>(btBodyTemperatureCalibration)
            .setOnClickListener(this)
        // Tapping the area around the card closes it just like the close button.
        requireView().findViewById<FrameLayout>(loginFLParent).setOnClickListener(this)
        requireView().findViewById<MaterialButton>(btSure).setOnClickListener(this)
        requireView().findViewById<AppCompatButton>(btClose).setOnClickListener(this)
        requireView().findViewById<AppCompatImageView>(ivDelete).setOnClickListener(this)
        // A long press clears the whole field. The text watcher then sees empty text and restores
        // the empty-state hint, colours and size.
        requireView().findViewById<AppCompatImageView>(ivDelete).setOnLongClickListener {
            requireView().findViewById<AppCompatEditText>(etPassword).text?.clear()
            true
        }
    }

    /**
     * Slides the card down by its own height over 150 ms. The host activity is asked to remove
     * this fragment only when the animation ends.
     */
    fun animateCardOut() {
        requireView().findViewById<CardView>(loginCard).animate()
            .translationY(requireView().findViewById<CardView>(loginCard).height.toFloat())
            .setDuration(150L).setListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    activity?.cast<VerificationActivity>()?.removeFragment(this@LoginPasswordFragment)
                }
            })
    }

    /**
     * Slides the card back to its resting position; everything that needs the card fully shown
     * waits for the end listener.
     */
    fun animateCardIn() {
        requireView().findViewById<CardView>(loginCard).animate().translationY(0f)
            .setInterpolator(AccelerateInterpolator()).setDuration(150L)
            .setListener(object : SimpleAnimatorListener() {
                override fun onAnimationEnd(animation: Animator?) {
                    super.onAnimationEnd(animation)
                    // Both tasks are posted through the keyboard view's message queue so they run
                    // after the current frame. The view?. guards skip them if the view is already
                    // gone.
                    view?.findViewById<RecyclerView>(rvKeyboard)?.post {
                        viewModel.getKeyboardData()
                    }
                    view?.findViewById<RecyclerView>(rvKeyboard)?.post {
                        AlgorithmSettings.disableShowSoftInput(requireView().findViewById<AppCompatEditText>(
                            etPassword
                        ))
                        // Focus is requested after the soft-input call so the field holds the
                        // cursor that dial keys insert at.
                        requireView().findViewById<AppCompatEditText>(etPassword).requestFocus()
                    }
                    // The countdown begins only once the card has finished sliding in.
                    startCountdown()
                }
            }).start()
    }

    override fun onClick(view: View?) {
        // The delete icon is handled before the double-click check, so quick repeated taps each
        // remove a character.
        if (view?.id == ivDelete) {
            // Deletes one character through a backspace key event
            inputConnection.sendKeyEvent(KeyEvent(0, 67))
            return
        }
        if (isDoubleClick()) return
        when (view?.id) {
            loginFLParent -> closeFragment()
            btClose -> closeFragment()
            btSure -> viewModel.login(requireView().findViewById<AppCompatEditText>(
                etPassword
            ).text?.toString())
            // Each tap flips between the password panel and the calibration panel. Any toggle also
            // counts as activity and restarts the countdown at 15.
            btBodyTemperatureCalibration -> {
                calibrationShown = !calibrationShown
                requireView().findViewById<ConstraintLayout>(clPassword).isVisible = !calibrationShown
                // The ViewStub is inflated only on the first toggle. The non-null calibrationView
                // afterwards keeps the listeners from being attached again.
                if (calibrationView == null) {
                    calibrationView = requireView().findViewById<ViewStub>(viewStub).inflate()
                    // The switch starts checked only when btCalibrationMode is 1. Toggling it
                    // writes 1 or 0 back to the setting.
                    requireView().findViewById<CalibrationSwitch>(calibrationSwitch)
                        .changeStatus(
                            SettingsHolder.btCalibrationMode == 1,
                            false
                        )
                    requireView().findViewById<CalibrationSwitch>(calibrationSwitch)
                        .setOnCheckedChangeListener { isChecked ->
                            SettingsHolder.btCalibrationMode = if (isChecked) 1 else 0
                        }
                    requireView().findViewById<AppCompatTextView>(tvClickToStartCalibration)
                        .setOnClickListener {
                            // Launches calibration and then removes this fragment 200 ms later
                            // without animation, the same pattern used when opening settings.
                            startActivity(
                                BodyTemperatureCalibrationActivity.prepareIntent(
                                    requireContext(), 1
                                )
                            )
                            AppHandlerHolder.getInstance().handler.postDelayed(
                                {
                                    activity?.runOnUiThread {
                                        closeFragment(false)
                                    }
                                }, 200L
                            )
                        }
                }
                requireView().findViewById<ConstraintLayout>(clCalibration).visibility =
                    if (calibrationShown) VISIBLE else GONE
                if (calibrationShown) {
                    requireView().findViewById<AppCompatButton>(btBodyTemperatureCalibration).text =
                        getString(R.string.b5)
                } else {
                    requireView().findViewById<AppCompatButton>(
                        btBodyTemperatureCalibration
                    ).text = getString(R.string.l_)
                }
                // Cancels the pending tick before resetting so only one countdown chain runs.
                AppHandlerHolder.getInstance().removeCallback(timerRunnable)
                countdown = 15
                requireView().findViewById<AppCompatButton>(btClose).text =
                    getString(R.string.mb, countdown.toString())
                startCountdown()
            }
        }
    }

    /**
     * Detaches the text watcher and releases the tone generator created lazily for key presses.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        requireView().findViewById<AppCompatEditText>(etPassword).removeTextChangedListener(textWatcher)
        toneGeneratorHelper.release()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run before setupViews and any click, because the lateinit inputConnection is used
        // by the delete-icon branch of onClick.
        inputConnection = BaseInputConnection(requireView().findViewById(etPassword), true)
        setupViews()
        observeViewModel()
        animateCardIn()
        Logger.logInfo("温度校准模式: ${SettingsHolder.btCalibrationMode}")
    }

    /**
     * Always cancels the pending tick first, so the timer cannot fire another close after removal
     * has begun. Passing false skips the slide-out; the two paths that leave for another activity
     * use this.
     */
    fun closeFragment(animate: Boolean = true) {
        AppHandlerHolder.getInstance().removeCallback(timerRunnable)
        if (animate) {
            animateCardOut()
        } else {
            activity?.cast<VerificationActivity>()?.removeFragment(this)
        }
    }

    fun observeViewModel() {
        // Observers follow viewLifecycleOwner and stop when the view is destroyed. Each keyboard
        // emission replaces all items and rebinds the whole list.
        viewModel.liveDataKeyboard.observe(viewLifecycleOwner) { keyButtons: List<DialTextButton> ->
            keyboardAdapter.items = keyButtons
            keyboardAdapter.notifyDataSetChanged()
        }
        viewModel.liveDataLoginResult.observe(viewLifecycleOwner) { result: LoginViewModel.LoginResult ->
            if (result.isSuccess) {
                openSettings()
            } else {
                // A failed attempt gives the user a fresh 15 seconds, empties the field and
                // switches it to the error background, size and hint colour.
                AppHandlerHolder.getInstance().removeCallback(timerRunnable)
                countdown = 15
                requireView().findViewById<AppCompatButton>(btClose).text =
                    getString(R.string.mb, countdown.toString())
                startCountdown()
                requireView().findViewById<AppCompatEditText>(etPassword).editableText?.clear()
                requireView().findViewById<AppCompatEditText>(etPassword).background =
                    getDrawable(requireContext(), R.drawable.fb)
                requireView().findViewById<AppCompatEditText>(etPassword).setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.d6)
                )
                requireView().findViewById<AppCompatEditText>(etPassword).setHintTextColor(
                    getColor(requireContext(), R.color.s0)
                )
                // The hint text comes from the login result, so the view model decides the message
                // shown after a failure.
                requireView().findViewById<AppCompatEditText>(etPassword).hint =
                    result.hint
                // Shake the password field to signal a failed login
                requireView().findViewById<AppCompatEditText>(etPassword).animate()
                    .translationX(DimenUtils.getDp(4).toFloat()).setDuration(500L)
                    .setInterpolator(CycleInterpolator(6f)).start()
            }
        }
    }

    val viewModel: LoginViewModel by viewModels()
    val keyboardAdapter = MultiTypeAdapter()
    val toneGeneratorHelper: ToneGeneratorHelper by lazy { ToneGeneratorHelper() }
    /**
     * Switches the field between an empty style and a typed style. The typed branch restyles only
     * while the delete icon is not visible. For example, typing "12" restyles on "1" and skips the
     * work on "2". The empty branch runs on every change that leaves the field empty.
     */
    val textWatcher: SimpleTextWatcher by lazy {
        object : SimpleTextWatcher() {
            override fun onTextChanged(
                sequence: CharSequence?,
                start: Int,
                before: Int,
                count: Int,
            ) {
                super.onTextChanged(sequence, start, before, count)
                if (sequence != null && sequence.isNotEmpty()) {
                    if (requireView().findViewById<AppCompatImageView>(ivDelete).visibility != VISIBLE) {
                        requireView().findViewById<AppCompatImageView>(ivDelete).visibility = VISIBLE
                        requireView().findViewById<AppCompatEditText>(etPassword).setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.db)
                        )
                        requireView().findViewById<AppCompatEditText>(etPassword).background =
                            getDrawable(
                                requireContext(), R.drawable.ex
                            )
                        requireView().findViewById<AppCompatEditText>(etPassword).setTextColor(
                            getColor(requireContext(), R.color.s4)
                        )
                    }
                } else {
                    requireView().findViewById<AppCompatImageView>(ivDelete).visibility = GONE
                    requireView().findViewById<AppCompatEditText>(etPassword).setHint(R.string.gk)
                    requireView().findViewById<AppCompatEditText>(etPassword).setHintTextColor(
                        getColor(requireContext(), R.color.d5)
                    )
                    requireView().findViewById<AppCompatEditText>(etPassword).setTextSize(
                        TypedValue.COMPLEX_UNIT_PX, resources.getDimension(R.dimen.d7)
                    )
                }
            }
        }
    }

    /**
     * Seconds left before the card closes itself; each reset path sets it back to 15.
     */
    var countdown: Int = 15

    /**
     * Decrements before checking, so starting from 15 the close happens on the fifteenth tick,
     * about 15 seconds after startCountdown. UI work goes through runOnUiThread, and view?. skips
     * the label update once the view is gone.
     */
    val timerRunnable: Runnable by lazy {
        object : Runnable {
            override fun run() {
                countdown--
                if (countdown <= 0) {
                    activity?.runOnUiThread {
                        closeFragment()
                    }
                } else {
                    activity?.runOnUiThread {
                        view?.findViewById<AppCompatButton>(btClose)?.text =
                            getString(R.string.mb, countdown.toString())
                    }
                    // A new tick is scheduled only while the count is still positive, so the chain
                    // ends on its own at zero.
                    startCountdown()
                }
            }
        }
    }
    /**
     * Holds the inflated calibration layout; null means the stub has not been inflated yet.
     */
    var calibrationView: View? = null
    /**
     * True while the calibration panel replaces the password panel; it decides which label the
     * calibration button shows.
     */
    var calibrationShown: Boolean = false
    lateinit var inputConnection: BaseInputConnection
}
