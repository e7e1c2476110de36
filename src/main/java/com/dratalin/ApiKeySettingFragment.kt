/*
 * Shows the stored application ID, API key, secret key, face group and API version from the
 * ApiKeys singleton, and lets each one be edited in ActivityEdit. Tapping a label starts the
 * editor for a result, always with request code 1, and passes a per-field type number from 5 to 9.
 * When the editor returns, that same number arriving as the result code picks which value view is
 * refreshed from ApiKeys. The toolbar serves as both the action bar and the back control inside
 * SettingActivity.
 */
package com.dratalin

import android.content.Intent
import android.os.Bundle
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatTextView
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.FragmentActivity
import com.dratalin.settings.activity.ActivityEdit
import com.dratalin.settings.activity.SettingActivity
import org.jetbrains.annotations.NotNull

/**
 * Acts as its own click listener for the five label views, so onClick tells them apart by view ID.
 */
class ApiKeySettingFragment : BaseFragment(R.layout.cl), View.OnClickListener {
    @Override
    override fun onViewCreated(@NotNull view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Needed so that onCreateOptionsMenu is called for this fragment.
        setHasOptionsMenu(true)
        view.findViewById<Toolbar>(R.id.toolbarFragment)?.setTitle(getString(R.string.l5))
        val activity: FragmentActivity? = this.activity
        // The toolbar becomes the support action bar only under an AppCompatActivity host; under
        // any other host the title is still set, but no up arrow is enabled.
        if (activity != null && activity is AppCompatActivity) {
            activity.setSupportActionBar(view.findViewById<Toolbar>(R.id.toolbarFragment))
            activity.supportActionBar?.setDisplayHomeAsUpEnabled(true)
        }
        // Back navigation asks the host to remove this fragment; if the host is not a
        // SettingActivity, the tap does nothing.
        view.findViewById<Toolbar>(R.id.toolbarFragment)
            ?.setNavigationOnClickListener(View.OnClickListener { v: View? ->
                val activity: FragmentActivity? = this@ApiKeySettingFragment.activity
                val settingActivity: SettingActivity? =
                    activity as? SettingActivity
                if (null != settingActivity) {
                    settingActivity.removeFragment(this@ApiKeySettingFragment)
                }
            })
        // Only the labels take clicks; the value views beside them just display text.
        view.findViewById<AppCompatTextView>(R.id.tvAppidLabel)?.setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvApiKeyLabel)?.setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvSecretKeyLabel)?.setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvFaceGroupLabel)?.setOnClickListener(this)
        view.findViewById<AppCompatTextView>(R.id.tvApiVerLabel)?.setOnClickListener(this)
        // Values are read from ApiKeys every time the view is created, so they show whatever was
        // last saved there.
        view.findViewById<AppCompatTextView>(R.id.tvAppid)?.setText(ApiKeys.instance.appID)
        view.findViewById<AppCompatTextView>(R.id.tvApiKey)?.setText(ApiKeys.instance.apiKey)
        view.findViewById<AppCompatTextView>(R.id.tvSecretKey)?.setText(ApiKeys.instance.secretKey)
        view.findViewById<AppCompatTextView>(R.id.tvFaceGroup)?.setText(ApiKeys.instance.faceGroup)
        view.findViewById<AppCompatTextView>(R.id.tvApiVer)?.setText(ApiKeys.instance.apiVer)
    }

    @Override
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Clearing first drops items added by the host or by other fragments, so only this
        // fragment's menu resource is shown.
        menu.clear()
        inflater.inflate(R.menu.a1, menu)
    }

    @Override
    override fun onDestroyView() {
        super.onDestroyView()
    }

    @Override
    override fun onClick(v: View?) {
        // Each branch passes the field's type number and the value currently shown to the editor,
        // and all branches use request code 1; the field is told apart later by the result code,
        // not the request code.
        when (v?.getId()) {
            R.id.tvAppidLabel -> {
                // Example: tapping the app ID label sends type 5 and the displayed ID, and an
                // editor result of 5 then refreshes tvAppid.
                val appIdIntent: Intent = ActivityEdit.prepareIntent(
                    requireContext(), 5,
                    requireView().findViewById<AppCompatTextView>(R.id.tvAppid)?.getText().toString(), null,
                    true
                )
                startActivityForResult(appIdIntent, 1)
            }
            R.id.tvApiKeyLabel -> {
                val apiKeyIntent: Intent = ActivityEdit.prepareIntent(
                    requireContext(), 6,
                    requireView().findViewById<AppCompatTextView>(R.id.tvApiKey)?.getText().toString(), null,
                    true
                )
                startActivityForResult(apiKeyIntent, 1)
            }
            R.id.tvSecretKeyLabel -> {
                val secretKeyIntent: Intent = ActivityEdit.prepareIntent(
                    requireContext(), 7,
                    requireView().findViewById<AppCompatTextView>(R.id.tvSecretKey)?.getText().toString(),
                    null, true
                )
                startActivityForResult(secretKeyIntent, 1)
            }
            R.id.tvFaceGroupLabel -> {
                val faceGroupIntent: Intent = ActivityEdit.prepareIntent(
                    requireContext(), 8,
                    requireView().findViewById<AppCompatTextView>(R.id.tvFaceGroup)?.getText().toString(),
                    null, true
                )
                startActivityForResult(faceGroupIntent, 1)
            }
            R.id.tvApiVerLabel -> {
                val apiVerIntent: Intent = ActivityEdit.prepareIntent(
                    requireContext(), 9,
                    requireView().findViewById<AppCompatTextView>(R.id.tvApiVer)?.getText().toString(), null,
                    true
                )
                startActivityForResult(apiVerIntent, 1)
            }
        }
    }

    @Override
    override fun onOptionsItemSelected(item: MenuItem):
            Boolean {
        return super.onOptionsItemSelected(item)
    }

    @Override
    override fun onActivityResult(
        requestCode: Int, resultCode: Int,
        data: Intent?
    ) {
        super.onActivityResult(requestCode, resultCode, data)
        // The returned Intent is ignored and the new value is re-read from ApiKeys, so a change
        // only shows if it was saved there before the editor returned. Result codes outside 5 to 9
        // leave every field as it was.
        when (requestCode) {
            1 -> when (resultCode) {
                5 -> requireView().findViewById<AppCompatTextView>(R.id.tvAppid)
                    ?.setText(ApiKeys.instance.appID)
                6 -> requireView().findViewById<AppCompatTextView>(R.id.tvApiKey)
                    ?.setText(ApiKeys.instance.apiKey)
                7 -> requireView().findViewById<AppCompatTextView>(R.id.tvSecretKey)
                    ?.setText(ApiKeys.instance.secretKey)
                8 -> requireView().findViewById<AppCompatTextView>(R.id.tvFaceGroup)
                    ?.setText(ApiKeys.instance.faceGroup)
                9 -> requireView().findViewById<AppCompatTextView>(R.id.tvApiVer)
                    ?.setText(ApiKeys.instance.apiVer)
            }
        }
    }

    companion object
}
