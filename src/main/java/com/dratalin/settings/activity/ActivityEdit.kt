/*
 * Lets the user edit a single text value and writes it to the store chosen by an integer edit
 * type. Callers build the launch intent with prepareIntent, and onCreate reads that intent to set
 * the title, the input constraints and the starting text. The value is saved either from the save
 * menu item or, in auto-save mode, when the user leaves through the toolbar navigation. Types 1 to
 * 4 update a personnel record for the given user id on a background coroutine, and types 5 to 9
 * store face settings directly. On finishing, the edit type is returned as the result code.
 */
package com.dratalin.settings.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.InputFilter
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import androidx.lifecycle.lifecycleScope
import com.dratalin.BaseActivity
import com.dratalin.FaceConfig
import com.dratalin.R
import com.dratalin.logError
import com.dratalin.Toasts.toast
import com.dratalin.repo.db.AppDatabase
import kotlinx.android.synthetic.main.a3.*
import kotlinx.coroutines.NonCancellable
import kotlinx.coroutines.launch

class ActivityEdit : BaseActivity() {

    companion object {
        /**
         * Packs the launch extras; the user id extra is added only when non-null, so types 1 to 4
         * need it passed explicitly to reach a record.
         */
        fun prepareIntent(
            context: Context,
            editType: Int,
            defaultValue: String,
            userId: String? = null,
            isAutoSave: Boolean = false
        ): Intent {
            val intent = Intent(context, ActivityEdit::class.java)
            intent.putExtra("key_edit_type", editType)
            intent.putExtra("key_default_value", defaultValue)
            userId?.let { intent.putExtra("key_user_id", it) }
            intent.putExtra("key_is_auto_save", isAutoSave)
            return intent
        }
    }

    /**
     * Read once in onCreate from the intent. It decides whether the save menu exists and whether a
     * successful database save closes the screen itself.
     */
    private var mIsAutoSave = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.a3)
        toolbar.title = ""
        setSupportActionBar(toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        toolbar.setNavigationOnClickListener {
            // In auto-save mode there is no save menu item, so leaving via navigation is the only
            // point where the value is written. Types 1 to 4 save in a coroutine that is not
            // cancelled by the finish() that follows.
            if (mIsAutoSave) save()
            finish()
        }
        // Assigned after the navigation listener is registered, which is fine because the listener
        // reads the field only when clicked.
        mIsAutoSave = intent.getBooleanExtra("key_is_auto_save", false)
        when (intent.getIntExtra("key_edit_type", 0)) {
            1 -> toolbar.title = getString(R.string.f9)
            2 -> toolbar.title = getString(R.string.e4)
            3 -> {
                toolbar.title = getString(R.string.bh)
                // For the third type, the length filter caps input at 11 characters; other types
                // have no length limit.
                etValue.inputType = 80
                etValue.filters = arrayOf(InputFilter.LengthFilter(11))
            }

            4 -> toolbar.title = getString(R.string.bf)
            5 -> toolbar.title = getString(R.string.l0)
            6 -> toolbar.title = getString(R.string.ky)
            7 -> toolbar.title = getString(R.string.rj)
            8 -> toolbar.title = getString(R.string.nt)
            9 -> toolbar.title = getString(R.string.kz)
        }
        val defaultValue = intent.getStringExtra("key_default_value")
        etValue.hint = defaultValue
        etValue.setText(defaultValue)
        // Requires the default value extra, which prepareIntent always supplies. Placing the
        // cursor at its length puts it after the prefilled text.
        etValue.setSelection(defaultValue!!.length)
        ivClear.setOnClickListener {
            etValue.setText("")
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?): Boolean {
        // Returning true still shows the (empty) menu when in auto-save mode, leaving navigation
        // as the only save path.
        if (!mIsAutoSave) menuInflater.inflate(R.menu.i, menu)
        return true
    }

    override fun onOptionsItemSelected(menu: MenuItem?): Boolean {
        if (menu?.itemId == R.id.gr) save()
        // Delegating to super keeps the default handling for other items.
        return super.onOptionsItemSelected(menu)
    }

    private fun save() {
        // Leading and trailing spaces are dropped before saving, so "  Li  " is stored as "Li".
        val value = etValue.text.toString().trim()
        when (intent.getIntExtra("key_edit_type", 0)) {
            1 -> {
                // NonCancellable keeps the update running even if the activity's scope is
                // cancelled by finish(). A count of zero means no row matched the user id, and
                // then no toast is shown and the screen stays open.
                lifecycleScope.launch(NonCancellable) {
                    try {
                        val userId = intent.getStringExtra("key_user_id")
                        val count = AppDatabase.getInstance(this@ActivityEdit)
                            .personnelInfoDao()
                            .updateName(userId, value)
                        if (count > 0) {
                            toast(this@ActivityEdit, R.string.j1)
                            // In auto-save mode the navigation handler has already called
                            // finish(), so finishing again is skipped.
                            if (!mIsAutoSave) this@ActivityEdit.finish()
                        }
                    } catch (e: Exception) {
                        logError("保存数据异常：" + Log.getStackTraceString(e))
                    }
                }
            }

            2 -> {
                lifecycleScope.launch(NonCancellable) {
                    try {
                        val userId = intent.getStringExtra("key_user_id")
                        val count = AppDatabase.getInstance(this@ActivityEdit)
                            .personnelInfoDao()
                            .updateIdCard(userId, value)
                        if (count > 0) {
                            toast(this@ActivityEdit, R.string.j1)
                            if (!mIsAutoSave) this@ActivityEdit.finish()
                        }
                    } catch (e: Exception) {
                        logError("保存数据异常：" + Log.getStackTraceString(e))
                    }
                }
            }

            3 -> {
                lifecycleScope.launch(NonCancellable) {
                    try {
                        val userId = intent.getStringExtra("key_user_id")
                        val count = AppDatabase.getInstance(this@ActivityEdit)
                            .personnelInfoDao()
                            .updatePhone(userId, value)
                        if (count > 0) {
                            toast(this@ActivityEdit, R.string.j1)
                            if (!mIsAutoSave) this@ActivityEdit.finish()
                        }
                    } catch (e: Exception) {
                        logError("保存数据异常：" + Log.getStackTraceString(e))
                    }
                }
            }

            4 -> {
                lifecycleScope.launch(NonCancellable) {
                    try {
                        val userId = intent.getStringExtra("key_user_id")
                        val count = AppDatabase.getInstance(this@ActivityEdit)
                            .personnelInfoDao()
                            .updateCardNumber(userId, value)
                        if (count > 0) {
                            toast(this@ActivityEdit, R.string.j1)
                            if (!mIsAutoSave) this@ActivityEdit.finish()
                        }
                    } catch (e: Exception) {
                        logError("保存数据异常：" + Log.getStackTraceString(e))
                    }
                }
            }

            // Types 5 to 9 write synchronously and show no toast or finish, so from the menu the
            // screen stays open after saving; any other type saves nothing.
            5 -> FaceConfig.setAppID(value)
            6 -> FaceConfig.setApiKey(value)
            7 -> FaceConfig.setSecretKey(value)
            8 -> FaceConfig.setFaceGroup(value)
            9 -> FaceConfig.setApiVer(value)
        }
    }

    override fun finish() {
        // The edit type doubles as the result code, for example 3 after editing the third field,
        // or 0 if the extra is missing. It is set whether or not a save happened.
        this.setResult(intent.getIntExtra("key_edit_type", 0))
        super.finish()
    }
}
