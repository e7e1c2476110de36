/*
 * Hosts the settings screen: a toolbar whose back arrow finishes the activity, a tab-linked pager
 * of settings pages, and an options menu of device actions. Menu items push a fragment into the
 * R.id.dg container, run device activation, ask the SettingViewModel to test public network
 * access, or confirm and reboot the device. The test result comes back through LiveData that
 * onCreate observes for this activity's lifecycle. On stop, the view model's current setting
 * config is pushed into SettingConfigHolder's shared LiveData.
 */
package com.dratalin.settings.activity

import android.content.ComponentName
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.activity.viewModels
import androidx.appcompat.widget.Toolbar
import androidx.viewpager.widget.ViewPager
import com.google.android.material.tabs.TabLayout
import com.dratalin.AdvancedSettingsFragment
import com.dratalin.BaseActivity
import com.dratalin.BaseFragment
import com.dratalin.CameraFragment
import com.dratalin.ColorHelper
import com.dratalin.DeleteDialog
import com.dratalin.DeviceUtils
import com.dratalin.DialogUtil
import com.dratalin.FacePassActivator
import com.dratalin.IpMaskUtils
import androidx.lifecycle.Observer
import com.dratalin.PersonnelService
import com.dratalin.R
import com.dratalin.SettingConfigHolder
import com.dratalin.SettingPagerAdapter
import com.dratalin.SettingViewModel
import com.dratalin.SettingsHolder
import com.dratalin.ViewIds
import com.dratalin.isFacePassFlavor
import com.dratalin.repo.bean.AppResponse
import com.dratalin.toast

class SettingActivity : BaseActivity() {

    /**
     * Created lazily on first access and scoped to this activity, so the same instance outlives
     * configuration changes.
     */
    val mViewModel: SettingViewModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a7)
        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.cx)
        setSupportActionBar(findViewById<Toolbar>(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }
        setupViewPager()
        observeTestPublicNet()
    }

    fun setupViewPager() {
        val pagerAdapter = SettingPagerAdapter(supportFragmentManager)
        // Keeping as many offscreen pages as the adapter has means every page stays attached once
        // created; with 4 pages, a limit of 4 covers the neighbours of any selected page, so no
        // page's view is torn down while swiping.
        findViewById<ViewPager>(ViewIds.viewPager).offscreenPageLimit = pagerAdapter.count
        findViewById<ViewPager>(ViewIds.viewPager).adapter = pagerAdapter
        findViewById<TabLayout>(ViewIds.tabLayout).setupWithViewPager(findViewById<ViewPager>(ViewIds.viewPager))
        findViewById<ViewPager>(ViewIds.viewPager).addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            override fun onPageSelected(position: Int) {
            }

            // Hides the keyboard whenever a swipe starts, settles or ends, so a field focused on
            // one page doesn't keep the keyboard open over another.
            override fun onPageScrollStateChanged(state: Int) {
                DeviceUtils.hideSoftKeyboard(this@SettingActivity)
            }
        })
    }

    //测试外网访问权限
    fun observeTestPublicNet() {
        mViewModel.liveDataTestPublicNet.observe(this, object : Observer<AppResponse<Any?>> {
            override fun onChanged(t: AppResponse<Any?>) {
                // Success shows a cancelable hint dialog and failure shows a toast; a null msg
                // becomes an empty string in both cases.
                if (t.isSuccess()) {
                    showSuccessHintDialog(t.msg.orEmpty(), cancelable = true)
                } else {
                    toast(t.msg.orEmpty())
                }
            }
        })
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        menuInflater.inflate(R.menu.o, menu)
        return true
    }

    /**
     * Shows a progress dialog, then runs FacePassActivator; both callbacks dismiss it before
     * showing their result, and a null item only skips the menu-hiding step.
     */
    fun activateDevice(item: MenuItem?) {
        val selfConfigDeviceProgress = DialogUtil.showProgressDialog(this, getString(R.string.ks))
        FacePassActivator().activation(this, object : PersonnelService.ActivationCallback {
            override fun onInitSuccess() {
                // The flag is set first so onPrepareOptionsMenu stops forcing the activation item
                // visible; PersonnelService is then initialised with this activity's launch
                // intent.
                SettingsHolder.isFacePassAuthorize = true
                PersonnelService.instance.init(this@SettingActivity, intent, null)
                selfConfigDeviceProgress?.dismiss()
                item?.isVisible = false
                showSuccessHintDialog(
                    getString(R.string.iv),
                    cancelable = true
                )

            }

            // A failure without a message falls back to a fixed string resource.
            override fun onInitFailure(e: Throwable?) {
                selfConfigDeviceProgress?.dismiss()
                showErrorHintDialog(
                    e?.message ?: getString(R.string.ap),
                    R.drawable.fx,
                    true
                )
            }
        })
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.gn -> {  //打开桌面
                // Launches a fixed component explicitly, so startActivity throws
                // ActivityNotFoundException if that activity isn't installed.
                val intent = Intent()
                val cName = ComponentName("com.example.android.home", "com.example.android.home.Home")
                intent.component = cName
                startActivity(intent)
            }
            R.id.tn -> {//高级设置
                // This entry and the camera entry add a new fragment instance on top of the pager
                // on each tap.
                addFragment(AdvancedSettingsFragment())
            }
            R.id.tr -> {
                addFragment(CameraFragment())
            }
            R.id.tm -> {//激活
                // Activation runs directly only on Wi-Fi; on any other connection type a dialog
                // lets the user cancel or continue anyway.
                if (IpMaskUtils.getNetworkConnectedType() == ConnectivityManager.TYPE_WIFI) {
                    activateDevice(item)
                } else {
                    DeleteDialog.Builder(this).apply {
                        setTitle("激活设备")
                        setMessage("如果设备有 wifi 模块，需要连接 wifi 后激活")
                        setNegativeButton(
                            R.string.b9,
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {

                                }
                            })
                        setPositiveButton(
                            "继续激活",
                            object : DialogInterface.OnClickListener {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    activateDevice(item)
                                }
                            })
                        show()
                    }
                }
            }
            R.id.ub -> {//测试外网权限
                // The result arrives through liveDataTestPublicNet and is handled in
                // observeTestPublicNet.
                mViewModel.testPublicNet()
            }
            R.id.gq -> { //重启设备
                val builder = DeleteDialog.Builder(this).apply {
                    setTitle(R.string.gv)
                    setMessage(R.string.hh)
                    setNegativeButton(R.string.b9,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {

                            }
                        })
                    setPositiveButton(
                        R.string.bb,
                        object : DialogInterface.OnClickListener {
                            override fun onClick(dialog: DialogInterface?, which: Int) {
                                // Rebooting happens only from the confirm dialog's positive
                                // button; the negative button just closes it.
                                DeviceUtils.reboot()
                            }
                        })
                }
                builder.create().run {
                    setOnShowListener { dialog ->
                        getButton(DialogInterface.BUTTON_POSITIVE)?.setTextColor(
                            ColorHelper.getColor(this@SettingActivity, R.color.d6)
                        )
                    }

                }
                builder.show()

            }
        }

        // Every branch falls through here, so the return value is whatever the superclass reports,
        // even for handled items.
        return super.onOptionsItemSelected(item)
    }

    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        // The desktop item stays visible only for user type 11.
        if (SettingsHolder.userType != 11) menu?.findItem(R.id.gn)?.isVisible = false
        // This only turns the activation item on; a successful activation hides it through the
        // item itself.
        if (isFacePassFlavor && !SettingsHolder.isFacePassAuthorize) menu?.findItem(R.id.tm)?.isVisible = true
        return super.onPrepareOptionsMenu(menu)
    }



    override fun onStop() {
        // Runs before super.onStop so SettingConfigHolder observers get the config as the screen
        // leaves view.
        SettingConfigHolder.mSettingConfigLiveData.value = mViewModel.mSettingConfig
        super.onStop()
    }

    /**
     * Adds into R.id.dg without a back stack entry; commitAllowingStateLoss avoids an exception
     * when called after state is saved, though the transaction may then be lost on restore.
     */
    fun addFragment(fragment: BaseFragment) {
        supportFragmentManager
            .beginTransaction()
            .add(R.id.dg, fragment)
            .commitAllowingStateLoss()
    }

    /**
     * Counterpart to addFragment, with the same state-loss allowance.
     */
    fun removeFragment(fragment: BaseFragment) {
        supportFragmentManager
            .beginTransaction()
            .remove(fragment)
            .commitAllowingStateLoss()
    }
}
