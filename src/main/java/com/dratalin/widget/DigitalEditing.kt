/*
 * A numeric stepper widget that keeps a float between a minimum and a maximum, with add and reduce
 * buttons and a tappable value label. Clicks and long clicks step the value by adjustedValue
 * through FloatMath, and tapping the label opens a text dialog for typing a value. Any change made
 * either way goes through notifyValueChanged, which redraws the label and informs the listener.
 * The buttons' selected state acts as their enabled flag: changeEditState sets it from the current
 * value, and the steppers clear or restore it at the bounds. setDefaultValue supplies the range
 * and then leaves both buttons deselected, and release drops any pending delayed notification.
 */
package com.dratalin.widget

import android.content.Context
import android.text.InputType
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import androidx.appcompat.widget.AppCompatTextView
import com.dratalin.AppHandlerHolder
import com.dratalin.DialogUtil
import com.dratalin.FloatMath
import com.dratalin.R
import com.dratalin.Toasts
import com.dratalin.ViewIds
import java.math.BigDecimal
import java.math.RoundingMode
import kotlin.math.roundToInt

class DigitalEditing(context: Context, attrs: AttributeSet) :
    LinearLayout(context, attrs) {
    init {
        // Inflation must come before initListeners, which looks up the inflated buttons and label.
        LayoutInflater.from(context).inflate(R.layout.d0, this)
        initListeners()
    }

    var digital = 0f
    /**
     * Step size used by both buttons.
     */
    var adjustedValue = 0.1f

    private var maxValue = 0f
    private var minValue = 0f
    var showSymbol = true
    var editDialogTitle = ""
    var isIntCalculation = false
    var showEditDialog = true
    var contentChangeListener: ((value: Float) -> Unit)? = null
    /**
     * Any value above zero switches to a delayed notification, but the delay posted is always 500
     * ms whatever this holds.
     */
    var contentChangeInterval = 0
    /**
     * Called when a step or label tap is attempted while the relevant button is not selected.
     */
    var disableClicks: (() -> Unit)? = null
    private fun showEditDialog() {
        var minValueStr = minValue.toString()
        var maxValueStr = maxValue.toString()
        var defValueStr = digital.toString()
        // In integer mode the shown bounds and default are rounded, so a maximum of 2.6 appears as
        // 3.
        if (isIntCalculation) {
            minValueStr = minValue.roundToInt().toString()
            maxValueStr = maxValue.roundToInt().toString()
            defValueStr = digital.roundToInt().toString()
        }
        val errorMag = context.getString(R.string.nc, minValueStr, maxValueStr)
        DialogUtil.showEditTextDialog(
            context,
            editDialogTitle,
            errorMag,
            defValueStr,
            InputType.TYPE_NUMBER_FLAG_DECIMAL
        ) { text ->
            val newVal = text.toFloatOrNull()
            // Unparsable or out-of-range text shows the toast and returns false instead of storing
            // anything.
            val iv = if (newVal != null && newVal >= minValue && newVal <= maxValue) {
                if (isIntCalculation) {
                    // toInt truncates toward zero, so 3.7 becomes 3.
                    newVal.toInt().toFloat()
                } else {
                    // Built from the float's string so the decimal text is kept; RoundingMode.DOWN
                    // cuts to one decimal, so 2.79 becomes 2.7.
                    BigDecimal(newVal.toString()).setScale(
                        1,
                        RoundingMode.DOWN
                    ).toFloat()
                }
            } else {
                Toasts.toast(context, errorMag)
                return@showEditTextDialog false
            }
            // The listener is only told about an actual change.
            if (digital != iv) {
                digital = iv
                notifyValueChanged(iv)
            }
            true
        }
    }


    private fun reduceValue() {

        // Exact float equality is used at the bounds, so the bounds must be reachable exactly by
        // FloatMath steps.
        if (digital == minValue) {
            return
        }

        // An unselected button means stepping is disabled.
        if (!findViewById<View>(ViewIds.btReduce).isSelected) {

            disableClicks?.let {
                it.invoke()
                return
            }
            return
        }

        digital = FloatMath.subtract(digital, adjustedValue)
        notifyValueChanged(digital)
        // With min 0 and step 0.1, stepping from 0.1 to 0.0 deselects reduce; leaving max by one
        // step, e.g. 1.0 to 0.9 with max 1.0, re-selects add.
        if (digital == minValue) {
            findViewById<View>(ViewIds.btReduce).isSelected = false
        } else if (digital == FloatMath.subtract(maxValue, adjustedValue)) {
            findViewById<View>(ViewIds.btAdd).isSelected = true
        }
    }

    private fun increaseValue() {
        if (digital == maxValue) {
            return
        }

        if (!findViewById<View>(ViewIds.btAdd).isSelected) {
            disableClicks?.let {
                it.invoke()
                return
            }
            return
        }

        digital = FloatMath.add(digital, adjustedValue)
        notifyValueChanged(digital)
        if (digital == maxValue) {
            findViewById<View>(ViewIds.btAdd).isSelected = false
        } else if (digital == FloatMath.add(minValue, adjustedValue)) {
            findViewById<View>(ViewIds.btReduce).isSelected = true
        }
    }

    private fun initListeners() {
        findViewById<View>(ViewIds.btAdd).setOnClickListener {
            increaseValue()
        }

        // A long click steps once and returns true to consume the event.
        findViewById<View>(ViewIds.btAdd).setOnLongClickListener {
            increaseValue()
            true
        }

        findViewById<View>(ViewIds.btReduce).setOnClickListener {
            reduceValue()
        }

        findViewById<View>(ViewIds.btReduce).setOnLongClickListener {
            reduceValue()
            true
        }

        findViewById<View>(ViewIds.tvValue).setOnClickListener {
            // The dialog opens only while at least one button is enabled.
            if (findViewById<View>(ViewIds.btAdd).isSelected || findViewById<View>(ViewIds.btReduce).isSelected) {
                if (showEditDialog) {
                    showEditDialog()
                }
            } else {
                disableClicks?.invoke()
            }
        }
    }

    fun changeEditState(setValue: Boolean) {
        // false enables each direction that still has room; true disables both.
        if (!setValue) {
            if (digital > minValue) {
                findViewById<View>(ViewIds.btReduce).isSelected = true
            }

            if (digital < maxValue) {
                findViewById<View>(ViewIds.btAdd).isSelected = true
            }
        } else {
            findViewById<View>(ViewIds.btAdd).isSelected = false
            findViewById<View>(ViewIds.btReduce).isSelected = false
        }
    }

    fun release() {
        AppHandlerHolder.instance.removeCallback(mDigitalChangeRunnable)
    }

    /**
     * Parameters come in the order value, max, min; both buttons end up deselected.
     */
    fun setDefaultValue(digital: Float, max: Float, min: Float) {
        this.digital = digital
        maxValue = max
        minValue = min
        notifyValueChanged(digital)
        changeEditState(true)
    }

    /**
     * Updates the label and stored value without notifying; non-negative values get a "+" prefix
     * when showSymbol is set, so 2.6 in integer mode shows "+3".
     */
    fun setValue(value: Float) {
        var str = value.toString()
        if (isIntCalculation) {
            val v = value.roundToInt()
            str = v.toString()
        }
        digital = value
        if (value < 0 || !showSymbol) {
            findViewById<AppCompatTextView>(ViewIds.tvValue).text = str
        } else {
            findViewById<AppCompatTextView>(ViewIds.tvValue).text = "+$str"
        }
    }

    // Notifies the listener at once, or posts a delayed notification when an interval is set
    private fun notifyValueChanged(value: Float) {
        setValue(value)
        contentChangeListener?.let {
            if (contentChangeInterval <= 0) {
                it.invoke(value)
            } else {
                val instance = AppHandlerHolder.instance
                // Removing before posting debounces: rapid steps produce one call 500 ms after the
                // last, carrying the latest digital.
                instance.removeCallback(mDigitalChangeRunnable)
                instance.postDelayed(500L, mDigitalChangeRunnable)
            }
        }
    }

    /**
     * One lazy instance, so removeCallback matches what was posted; it reads digital when it runs,
     * not when posted.
     */
    private val mDigitalChangeRunnable: Runnable by lazy {
        Runnable {
            contentChangeListener?.let {
                it.invoke(digital)
            }
        }
    }

}
