/*
 * Lets the user set a new console password from two text fields. The toolbar menu action saves it
 * only when the first field is not empty and both fields match.
 */
package com.dratalin.settings.activity

import android.content.Context
import android.os.Bundle
import android.view.Menu
import android.view.MenuItem
import androidx.appcompat.widget.Toolbar
import com.google.android.material.textfield.TextInputLayout
import com.dratalin.LocaleHolder2
import com.dratalin.R
import com.dratalin.SettingsHolder
import com.dratalin.ToolbarActivity
import com.dratalin.ViewIds
import com.dratalin.toast

/**
 * 修改控制台密码：两次输入一致且不为空时保存到 key_password
 */
class ChangePasswordActivity : ToolbarActivity() {

    /**
     * Passes the base context through LocaleHolder2.refreshContextLocale before any resource is
     * read, so the title, errors and toast come from the returned context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(LocaleHolder2.refreshContextLocale(newBase))
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.change_password)
        findViewById<Toolbar>(ViewIds.toolbar).title = getString(R.string.pn)
        // The menu appears on this toolbar only after setSupportActionBar. The navigation listener
        // is set after this call so that tapping the up arrow closes the screen.
        setSupportActionBar(findViewById(ViewIds.toolbar))
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        findViewById<Toolbar>(ViewIds.toolbar).setNavigationOnClickListener {
            finish()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.i, menu)
        return true
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // Only the gr item saves; every other item goes to the default handling.
        if (item.itemId == R.id.gr) {
            changePassword()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun changePassword() {
        val viewPassword = findViewById<TextInputLayout>(ViewIds.viewPassword)
        val viewSurePassword = findViewById<TextInputLayout>(ViewIds.viewSurePassword)
        // A field without an EditText counts as empty input, and nothing is trimmed, so a single
        // space is a valid password.
        val password = viewPassword.editText?.text?.toString() ?: ""
        val surePassword = viewSurePassword.editText?.text?.toString() ?: ""
        // Clears both errors first, so only the current problem is shown.
        viewPassword.error = null
        viewSurePassword.error = null
        // The checks run in order. An empty first field errors there even if the second differs;
        // "abc" with "abd" puts the mismatch on the second field; only "abc" with "abc" saves,
        // shows the toast and closes.
        when {
            password.isEmpty() -> viewPassword.error = getString(R.string.gk)
            password != surePassword -> viewSurePassword.error = getString(R.string.password_mismatch)
            else -> {
                SettingsHolder.password = password
                toast(R.string.j1)
                finish()
            }
        }
    }
}
