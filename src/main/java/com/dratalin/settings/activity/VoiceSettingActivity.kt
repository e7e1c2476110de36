/*
 * Lets the user pick the voice prompt for one of five categories, chosen by the "key_type" extra,
 * either from a list or, when the universal-voice setting is on, as free text in a custom field.
 * onCreate reads the type, and setupViews wires the list and the custom field before
 * updateSelectedVoice restores the stored choice. mAdapter.mSelectedPosition is the shared
 * selection state, where -1 means the custom text is chosen. The menu action saves the text,
 * position and resource id for the category and returns the text as the activity result.
 */
package com.dratalin.settings.activity

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.RadioButton
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.dratalin.BaseActivity
import com.dratalin.PreferenceStore
import com.dratalin.R
import com.dratalin.SettingsHolder
import com.dratalin.VoiceAdapter
import com.dratalin.VoiceHelper
import com.dratalin.ViewIds
import com.dratalin.repo.bean.VoiceBean

/**
 * 语音播报设置
 */
class VoiceSettingActivity : BaseActivity() {

    companion object VoiceIntentFactory {
        @JvmStatic
        fun prepareIntent(activity: Activity, type: String): Intent {
            return Intent(activity, VoiceSettingActivity::class.java)
                .apply { putExtra("key_type", type) }
        }
    }

    private var keyType = ""
    /**
     * Each list is lazy, so only the one matching keyType gets built.
     */
    private val mStrangeVoices by lazy { VoiceHelper.createStrangeVoices(this) }
    private val mEnterVoices by lazy { VoiceHelper.createEnterVoices(this) }
    private val mOutVoices by lazy { VoiceHelper.createOutVoices(this) }
    private val mAccessVoices by lazy { VoiceHelper.createAccessVoices(this) }
    private val mNonLivingVoices by lazy { VoiceHelper.createNonLivingVoices(this) }
    /**
     * Starts empty; updateSelectedVoice fills it with refreshData.
     */
    private val mAdapter by lazy {
        VoiceAdapter(arrayListOf())
    }
    /**
     * Text of the chosen list voice; when the position is -1, it holds the stored custom text
     * instead.
     */
    private var mSelectedVoice = ""
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.az)
        // A generic title; updateSelectedVoice replaces it for each known keyType.
        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.kb)
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }
        // Must be read before setupViews, which ends by calling updateSelectedVoice and so depends
        // on keyType.
        keyType = intent.getStringExtra("key_type") ?: ""

        setupViews()
    }


    /**
     * Sets the category title, restores the saved text and position, and loads that category's
     * voices into the adapter.
     */
    private fun updateSelectedVoice() {
        when (keyType) {
            "key_stranger_voice" -> {
                findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.ir)
                mSelectedVoice = SettingsHolder.strangerVoice
                mAdapter.mSelectedPosition = SettingsHolder.strangerVoicePosition
                mAdapter.refreshData(mStrangeVoices)
            }

            "key_enter_voice" -> {
                findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.aw)
                mSelectedVoice = SettingsHolder.enterVoice
                mAdapter.mSelectedPosition = SettingsHolder.enterVoicePosition
                mAdapter.refreshData(mEnterVoices)
            }

            "key_out_voice" -> {
                findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.b2)
                mSelectedVoice = SettingsHolder.outVoice
                mAdapter.mSelectedPosition = SettingsHolder.outVoicePosition
                mAdapter.refreshData(mOutVoices)
            }

            "key_access_voice" -> {
                findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.h_)
                mSelectedVoice = SettingsHolder.accessVoice
                mAdapter.mSelectedPosition = SettingsHolder.accessVoicePosition
                mAdapter.refreshData(mAccessVoices)
            }

            "key_non_living_voice" -> {
                findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.p7)
                mSelectedVoice = SettingsHolder.nonLivingVoice
                mAdapter.mSelectedPosition = SettingsHolder.nonLivingVoicePosition
                mAdapter.refreshData(mNonLivingVoices)
            }
        }
        // A stored position of -1 means the saved voice was custom text, so the radio button is
        // checked and the text is restored into the field.
        if (mAdapter.mSelectedPosition == -1) {
            findViewById<RadioButton>(ViewIds.rbCustom).isChecked = true
            findViewById<AppCompatEditText>(ViewIds.etCustom).setText(mSelectedVoice)
        }

    }

    private fun setupViews() {
        // The custom radio button, text field and divider are shown or hidden together.
        if (SettingsHolder.isOpenUniversalVoice) {
            findViewById<RadioButton>(ViewIds.rbCustom).visibility = View.VISIBLE
            findViewById<AppCompatEditText>(ViewIds.etCustom).visibility = View.VISIBLE
            findViewById<View>(ViewIds.lineCustom).visibility = View.VISIBLE
        } else {
            findViewById<RadioButton>(ViewIds.rbCustom).visibility = View.GONE
            findViewById<AppCompatEditText>(ViewIds.etCustom).visibility = View.GONE
            findViewById<View>(ViewIds.lineCustom).visibility = View.GONE
        }
        // Tapping the text field selects the custom option.
        findViewById<AppCompatEditText>(ViewIds.etCustom).setOnClickListener {
            if (!findViewById<RadioButton>(ViewIds.rbCustom).isChecked) {
                findViewById<RadioButton>(ViewIds.rbCustom).isChecked = true
            }
        }
        // Only checking is handled here; unchecking happens in the item-click listener. The old
        // row is refreshed with payload 0 so it can redraw without its selection.
        findViewById<RadioButton>(ViewIds.rbCustom).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                val oldSelected = mAdapter.mSelectedPosition
                mAdapter.mSelectedPosition = -1
                mAdapter.notifyItemChanged(oldSelected, 0)
            }
        }
        findViewById<RecyclerView>(ViewIds.rvVoice).layoutManager =
            LinearLayoutManager(this)
        findViewById<RecyclerView>(ViewIds.rvVoice).adapter = mAdapter
        // The previous row is refreshed while mSelectedPosition still holds it, before it is
        // overwritten. If custom was selected, the radio is unchecked instead, and its listener
        // ignores the unchecked state.
        mAdapter.mOnItemClickListener = { position: Int, bean: VoiceBean ->
            if (mAdapter.mSelectedPosition != -1) {
                mAdapter.notifyItemChanged(mAdapter.mSelectedPosition, 0)
            } else {
                findViewById<RadioButton>(ViewIds.rbCustom).isChecked = false
            }
            mSelectedVoice = bean.text
            mAdapter.mSelectedPosition = position
            mAdapter.notifyItemChanged(position, 0)
        }
        // Runs last, so the custom radio listener is already attached when the saved state checks
        // it.
        updateSelectedVoice()
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.i, menu)
        return true
    }

    /**
     * Only the menu item R.id.gr saves; any other item goes to the superclass.
     */
    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.gr) {
            // Example: with position -1 the typed text is saved; with position 2 it is the text of
            // row 2 recorded on click.
            val voice =
                if (mAdapter.mSelectedPosition == -1) findViewById<AppCompatEditText>(ViewIds.etCustom).text.toString() else mSelectedVoice
            when (keyType) {
                "key_stranger_voice" -> {
                    // The stranger category writes the position to two SettingsHolder fields.
                    SettingsHolder.normalStrangerVoicePosition =
                        mAdapter.mSelectedPosition
                    SettingsHolder.strangerVoicePosition = mAdapter.mSelectedPosition
                    // Stores 0 whenever getItem returns null for the selected position, which
                    // includes the custom case.
                    SettingsHolder.strangerVoiceResource = mAdapter.getItem(mAdapter.mSelectedPosition)?.resourceId ?: 0
                    SettingsHolder.strangerVoice = voice
                }

                "key_enter_voice" -> {
                    // These three categories write straight to PreferenceStore under the key name
                    // plus "_position" and "_resource", while stranger and non-living go through
                    // SettingsHolder.
                    PreferenceStore.putString("key_enter_voice", voice)
                    PreferenceStore.putInt("key_enter_voice_position",
                        mAdapter.mSelectedPosition)
                    PreferenceStore.putInt("key_enter_voice_resource", mAdapter.getItem(mAdapter.mSelectedPosition)?.resourceId ?: 0)
                }

                "key_out_voice" -> {
                    PreferenceStore.putString("key_out_voice", voice)
                    PreferenceStore.putInt("key_out_voice_position", mAdapter.mSelectedPosition)
                    PreferenceStore.putInt("key_out_voice_resource", mAdapter.getItem(mAdapter.mSelectedPosition)?.resourceId ?: 0)
                }

                "key_access_voice" -> {
                    PreferenceStore.putString("key_access_voice", voice)
                    PreferenceStore.putInt("key_access_voice_position", mAdapter.mSelectedPosition)
                    PreferenceStore.putInt("key_access_voice_resource", mAdapter.getItem(mAdapter.mSelectedPosition)?.resourceId ?: 0)
                }

                "key_non_living_voice" -> {
                    SettingsHolder.nonLivingVoice = voice
                    SettingsHolder.nonLivingVoicePosition = mAdapter.mSelectedPosition
                    SettingsHolder.nonLivingVoiceResource = mAdapter.getItem(mAdapter.mSelectedPosition)?.resourceId ?: 0
                }
            }
            // The chosen text goes back to the caller under "key_selected_voice".
            setResult(RESULT_OK, Intent().apply {
                putExtra("key_selected_voice", voice)
            })
            finish()
            return true
        }
        return super.onOptionsItemSelected(item)
    }
}
