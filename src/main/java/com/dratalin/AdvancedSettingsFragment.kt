/*
 * Presents an advanced settings screen as a RecyclerView list whose rows come from
 * SettingAdvancedVM, and routes each row tap to a dialog, another screen or a destructive action.
 * SettingItem rows go to a click binder and SwitchItem rows go to a switch binder, and both pick
 * their action by the row's id. onCreate ties the fragment's view model to the activity-scoped
 * SettingViewModel. onViewCreated then sets up the toolbar and list, starts observing and only
 * then asks for data. Reset and clear-all do their file and database work on Dispatchers.IO in the
 * view lifecycle scope, then switch to Main to dismiss the progress dialog and report the result.
 */
package com.dratalin

import android.content.DialogInterface
import android.content.Intent
import android.os.Bundle
import android.provider.Settings
import android.text.InputType
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.RadioGroup
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.textfield.TextInputEditText
import com.google.android.material.textfield.TextInputLayout
import com.dratalin.repo.db.AppDatabase
import com.dratalin.settings.activity.ChangePasswordActivity
import com.dratalin.settings.activity.SettingActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class AdvancedSettingsFragment : BaseFragment(R.layout.d5) {

    private val mModel: SettingAdvancedVM by viewModels()
    private val mSettingViewModel: SettingViewModel by activityViewModels()

    /**
     * Handles taps on SettingItem rows by id. Ids 0, 1, 2, 3, 4, 6, 8 and 9 have actions. Any
     * other id, such as 5 or 7, is ignored here; id 5 is handled by the switch binder.
     */
    private val mLabelWithValueBinder by lazy {
        LabelWithValueBinder { _, model ->
            when (model.id) {
                0 -> {
                    val dialog = ModeSelectDialogFragment.newInstance(2)
                    dialog.show(childFragmentManager, "")
                }
                1 -> {
                    val builder = DeleteDialog.Builder(requireContext())
                    builder.setTitle(R.string.hj)
                    builder.setMessage(R.string.hk)
                    builder.setNegativeButton(R.string.b9) { dialog, _ -> dialog.dismiss() }
                    // Confirming runs reset(), which ends in a device reboot on success.
                    builder.setPositiveButton(R.string.ba) { _, _ -> reset() }
                    val dialog = builder.create()
                    // The positive button is colored in the show listener because it is looked up
                    // once the dialog is showing; the ?. skips coloring if no such button is
                    // returned.
                    dialog.setOnShowListener {
                        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        button?.setTextColor(ColorHelper.getColor(requireContext(), R.color.d6))
                    }
                    dialog.show()
                }
                2 -> {
                    LogcatHelper.getInstance().exportLogcatToUsb(activity)
                }
                3 -> startActivity(
                    Intent(
                        context, ChangePasswordActivity::class.java
                    )
                )
                4 -> showBodyTemperatureSerialPortDialog(model)
                6 -> {
                    val builder = DeleteDialog.Builder(requireContext())
                    builder.setTitle(R.string.m2)
                    builder.setMessage(R.string.m3)
                    builder.setNegativeButton(R.string.b9) { dialog, _ -> dialog.dismiss() }
                    builder.setPositiveButton(R.string.ba) { _, _ -> clearAllData() }
                    val dialog = builder.create()
                    dialog.setOnShowListener {
                        val button = dialog.getButton(DialogInterface.BUTTON_POSITIVE)
                        button?.setTextColor(ColorHelper.getColor(requireContext(), R.color.d6))
                    }
                    dialog.show()
                }
                8 -> showAutoClearTimeDialog(model)
                9 -> {
                    val intent = Intent(Settings.ACTION_DATE_SETTINGS)
                    intent.putExtra("extra_prefs_show_button_bar", true)
                    intent.putExtra("extra_prefs_set_back_text", getString(R.string.b5))
                    intent.putExtra("extra_prefs_set_next_text", getString(R.string.c0))
                    // Opens the system date settings with extras for a button bar and its back and
                    // next labels, using request code 100.
                    startActivityForResult(intent, 100)
                }
            }
        }
    }


    private val mLabelWithValueSwitchBinder by lazy {
        LabelWithSwitchBinder { model, isChecked ->
            when (model.id) {
                // Only id 5 reacts to a toggle. The new checked state and the row are passed so
                // the view model can store the value and update that row.
                5 -> mModel.changeLowTemperaturePassStatus(isChecked, model)
            }
        }
    }

    private val mAdapter by lazy {
        MultiTypeAdapter()
    }

    private val mAutoClearUpDataUtils by lazy {
        SelectDateUtils()
    }


    /**
     * Deletes the external storage directory and all shared preferences, keeping two values, then
     * sets Ethernet and Wi-Fi to DHCP and reboots. If any step throws, the progress dialog is
     * dismissed, a toast is shown and there is no reboot.
     */
    private fun reset() {
        val dialog = DialogUtil.showProgressDialog(requireActivity(), getString(R.string.bq))
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch(Dispatchers.IO) {
            try {
                FileUtils.deleteFile(File(DatabaseConfig.getExternalStorageDirectory()))

                // Both values are read before the preferences are deleted so they can be written
                // back afterwards.
                val facePassAuthorize =
                    SettingsHolder.isFacePassAuthorize
                val customSerialNumber =
                    SettingsHolder.customSerialNumber

                PreferenceStore.deleteSharedPreferences()
                // The authorize flag is restored only when it was true, and the serial number only
                // when it was non-empty. Otherwise both keep whatever the cleared preferences
                // yield.
                if (facePassAuthorize) {
                    SettingsHolder.isFacePassAuthorize = true
                }
                if (customSerialNumber.isNotEmpty()) {
                    SettingsHolder.customSerialNumber = customSerialNumber
                }

                // The network changes, dismissal and reboot run on the main thread. The one-second
                // delay comes after both interfaces are switched to DHCP and before the reboot.
                withContext(Dispatchers.Main) {
                    EthernetUtils.setDHCPIP(App.instance())
                    WifiUtils.setDHCPIP(App.instance())
                    delay(1000)
                    dialog?.dismiss()
                    DeviceUtils.reboot()
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    dialog?.dismiss()
                    toast(R.string.gu)
                }
            }
        }
    }


    /**
     * Builds a dialog to edit the body temperature serial port and its type. The local type starts
     * as the stored type, the radio listener changes it, and the save button reads it. For
     * example, with stored type 0, tapping uq sets type to 1 and the text to "3", so saving sends
     * (1, "3", item).
     */
    private fun showBodyTemperatureSerialPortDialog(item: SettingItem) {
        val view =
            LayoutInflater.from(requireContext()).inflate(R.layout.ca, null)
        val editTextTv = view.findViewById<TextInputLayout>(R.id.ve)
        val editText = view.findViewById<TextInputEditText>(R.id.rt)
        editText.setRawInputType(InputType.TYPE_CLASS_NUMBER)
        val serialPort = SettingsHolder.bodyTemperatureSerialPort
        editText.setText(serialPort)
        // Places the cursor after the prefilled port text.
        editText.setSelection(serialPort.length)
        val typeGroup = view.findViewById<RadioGroup>(R.id.uy)
        run {
            var type: Int = SettingsHolder.bodyTemperatureSerialPortType
            // Types 0 and 1 share one hint and type 2 has another. A stored type outside 0 to 2
            // leaves no radio checked, and type keeps that stored value until the user picks one.
            when (SettingsHolder.bodyTemperatureSerialPortType) {
                0 -> {
                    typeGroup.check(R.id.us)
                    editTextTv.hint = getString(R.string.qq)
                }
                1 -> {
                    typeGroup.check(R.id.uq)
                    editTextTv.hint = getString(R.string.qq)
                }
                2 -> {
                    typeGroup.check(R.id.hv)
                    editTextTv.hint = getString(R.string.qr)
                }
            }
            typeGroup.setOnCheckedChangeListener { _, checkedId ->
                when (checkedId) {
                    R.id.hv -> {
                        type = 2
                        editTextTv.hint = getString(R.string.qr)
                        // Choosing hv empties the field. The other two choices preset a single
                        // digit and put the cursor after it.
                        editText.setText("")
                    }
                    R.id.uq -> {
                        type = 1
                        editTextTv.hint = getString(R.string.qq)
                        editText.setText("3")
                        editText.setSelection(1)
                    }
                    R.id.us -> {
                        type = 0
                        editTextTv.hint = getString(R.string.qq)
                        editText.setText("0")
                        editText.setSelection(1)
                    }
                }
            }

            // The dialog cannot be cancelled, so only its buttons close it. The negative button
            // has no listener and just dismisses.
            DeleteDialog.Builder(requireContext()).setTitle(R.string.lh)
                .setView(view)
                .setCancelable(false)
                .setNegativeButton(R.string.b9, null)
                .setPositiveButton(R.string.ba) { _, _ ->
                    var data = editText.text?.toString()?.trim()
                    // Text that is null becomes an empty string, so the view model always gets a
                    // non-null, trimmed value.
                    if (data == null) {
                        data = ""
                    }
                    mModel.setBodyTemperatureSerialPort(type, data, item)
                }
                .show()
        }
    }

    private fun showAutoClearTimeDialog(item: SettingItem) {
        // The picker callback gives five values; only the hour and minute are stored.
        mAutoClearUpDataUtils.showSelectTimeDialog(context) { _, _, _, hour, minute ->
            mModel.setAutoClearUpDataTime(hour, minute, item)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Attached here, before onViewCreated calls getData, so the view model has the activity
        // model when it first loads.
        mModel.attachSettingViewModel(mSettingViewModel)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clears every item, including any added by the host, so this screen shows no options
        // menu.
        menu.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Removes this view's observers from the shared settings LiveData so they do not outlive
        // the view.
        SettingViewModel.getLiveDataUpdateSetting()?.removeObservers(viewLifecycleOwner)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        val toolbar = requireView().findViewById<Toolbar>(ViewIds.toolbarFragment)
        toolbar.title = getString(R.string.kv)
        val activity = activity
        if (activity != null && activity is ToolbarActivity) {
            activity.setSupportActionBar(toolbar)
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // The back arrow removes this fragment only when the host is a SettingActivity; in any
        // other host the tap does nothing.
        toolbar.setNavigationOnClickListener {
            val activity2 = this@AdvancedSettingsFragment.activity
            if (activity2 != null) {
                (activity2 as? SettingActivity)?.removeFragment(this)
            }
        }
        // Makes the root consume clicks on its empty areas so they are not passed to views behind
        // it.
        requireView().findViewById<LinearLayout>(ViewIds.llParent).isClickable = true
        initRecyclerView()
        observeViewModel()
        // Called after observeViewModel so the first list emission reaches the observers.
        mModel.getData()
    }

    private fun initRecyclerView() {
        // Each row class gets its own binder, so the item's runtime class decides which click
        // handler applies.
        mAdapter.register(SettingItem::class.java, mLabelWithValueBinder)
        mAdapter.register(SwitchItem::class.java, mLabelWithValueSwitchBinder)
        val dividerDecoration = DividerDecoration(context, LinearLayout.VERTICAL)
        val drawable = ColorHelper.getDrawable(requireContext(), R.drawable.f0)
        // If the drawable cannot be loaded, the decoration keeps its default divider.
        if (drawable != null) {
            dividerDecoration.setDrawable(drawable)
        }
        val recyclerView = requireView().findViewById<RecyclerView>(ViewIds.rvList)
        recyclerView.addItemDecoration(dividerDecoration)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.adapter = mAdapter
    }

    private fun observeViewModel() {
        val model = mModel
        model.liveDataItems.observe(viewLifecycleOwner) { items ->
            if (mAdapter.items.isEmpty()) {
                mAdapter.items = items
                mAdapter.notifyDataSetChanged()
            } else {
                val diffCallback = ListDiffCallback(mAdapter.items as List<DiscernItem>, items)
                val diffResult = DiffUtil.calculateDiff(diffCallback, false)
                mAdapter.items = items
                diffResult.dispatchUpdatesTo(mAdapter)
            }
        }
        // Rebinds one row with payload 1, so the binder can do a partial update instead of a full
        // rebind.
        model.liveDataUpdateValue.observe(viewLifecycleOwner) { position ->
            mAdapter.notifyItemChanged(position, 1)
        }
        // If the shared LiveData is null, nothing is observed. Only updates with a non-null
        // updateServerDomainName refresh the server address row.
        SettingViewModel.getLiveDataUpdateSetting()?.observe(viewLifecycleOwner) { settingConfig ->
            if (settingConfig.updateServerDomainName != null) {
                mModel.refreshUpdateServerAddress()
            }
        }
    }


    /**
     * Empties six DAO tables and the personnel data, then deletes the verification picture and
     * visitor directories, the update file paths for 1 to 4, and one named APK. Unlike reset,
     * preferences are kept and the device does not reboot.
     */
    private fun clearAllData() {
        val dialog = DialogUtil.showProgressDialog(requireActivity(), getString(R.string.bq))
        val scope = viewLifecycleOwner.lifecycleScope
        scope.launch(Dispatchers.IO) {
            try {
                val db = AppDatabase.getInstance(requireActivity())
                db.qrInfoDao().clearTable()
                db.qrVisitRecordDao().clearTable()
                db.getVerificationRecordDao().clearTable()
                db.getVisitorInfoDao().clearTable()
                db.getVisitorRecordDao().clearTable()
                db.getFaceTokenDao().clearTable()
                PersonnelDataHelper.deleteAllPersonnelData()

                FileUtils.deleteFile(File(DatabaseConfig.getVerificationPictureDirectory()))
                FileUtils.deleteFile(File(DatabaseConfig.getVisitorDirector()))
                FileUtils.deleteFile(File(DatabaseConfig.getUDiskUpdateFilePath(4)))
                FileUtils.deleteFile(File(DatabaseConfig.getUDiskUpdateFilePath(2)))
                FileUtils.deleteFile(File(DatabaseConfig.getUDiskUpdateFilePath(3)))
                FileUtils.deleteFile(File(DatabaseConfig.getUDiskUpdateFilePath(1)))
                FileUtils.deleteFile(File(DatabaseConfig.getExternalStorageDirectory() + "RLRJQR.apk"))

                // The success dialog is shown only when the host is a BaseActivity; any exception
                // above instead dismisses the progress dialog and shows the error toast.
                withContext(Dispatchers.Main) {
                    dialog?.dismiss()
                    val currentActivity = activity
                    if (currentActivity != null) {
                        (currentActivity as? BaseActivity)?.showSuccessHintDialog(
                            getString(R.string.mz),
                            cancelable = true
                        )
                    }
                }
            } catch (e: Exception) {
                withContext(Dispatchers.Main) {
                    dialog?.dismiss()
                    toast(R.string.gu)
                }
            }
        }
    }
}
