/*
 * Reads the system's preferred locale and applies it either to an app context or, through
 * reflection on hidden framework classes, to the whole system configuration. locale just returns
 * systemLocale, so isEnglishLanguage and refreshContextLocale always follow the system's first
 * locale. updateSystemLanguage stands apart from the other members and catches every exception,
 * logging and reporting it instead of rethrowing.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.backup.BackupManager
import android.content.Context
import android.content.res.Configuration
import android.os.Build
import android.os.LocaleList
import android.util.Log
import com.tencent.bugly.crashreport.CrashReport
import java.util.Locale

class LocaleHolder2 {
	companion object {

		/**
		 * 获取系统语言
		 */
		val systemLocale: Locale?
			get() = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
				// On API 24 and above this takes the first entry of the user's locale list; older
				// releases expose only one default locale.
				LocaleList.getDefault()[0]
			} else {
				Locale.getDefault()
			}

		val locale: Locale?
			get() {
				return systemLocale
			}

		val isEnglishLanguage: Boolean
			get() {
				// Compares language codes only, so en-US and en-GB both count; a null locale gives
				// false.
				return locale?.language == Locale.ENGLISH.language
			}

		/**
		 * 以 getLocale()、isEnglishLanguage() 调用的代码使用，与上面的属性相同
		 */
		@JvmName("localeOf")
		fun getLocale(): Locale? = locale

		/**
		 * The explicit JVM names avoid clashing with the getLocale() and isEnglishLanguage()
		 * getters the properties above already compile to.
		 */
		@JvmName("englishLanguage")
		fun isEnglishLanguage(): Boolean = isEnglishLanguage

		/**
		 * 切换语言以后，更新当前语言为选择的语言
		 */
		fun refreshContextLocale(context: Context?): Context? {
			if (context == null) {
				return null
			}
			var mcontext: Context = context
			val locale = locale
			if (locale != null) {
				Locale.setDefault(locale) //更新默认的语言
				val resources = mcontext.resources
				val configuration = Configuration(resources.configuration)
				configuration.setLocale(locale)
				resources.updateConfiguration(configuration, resources.displayMetrics)
				// Callers must use the returned context; updateConfiguration above only changes
				// the original resources in place.
				mcontext = mcontext.createConfigurationContext(configuration)
			}
			return mcontext
		}

		@SuppressLint("PrivateApi")
		fun updateSystemLanguage(pLocal: Locale) {
			try {
				val mIActManager_name = "android.app.IActivityManager"
				val mIActManager = Class.forName(mIActManager_name)
				val mActManagerNative_name = "android.app.ActivityManagerNative"

				val mActManagerNative = Class.forName(mActManagerNative_name)

				val getDefaultMethod = mActManagerNative.getDeclaredMethod("getDefault")

				val mIActManagerObj = getDefaultMethod.invoke(mActManagerNative)


				val getConfigMethod = mIActManager.getDeclaredMethod("getConfiguration")

				val mConfig = getConfigMethod.invoke(mIActManagerObj) as Configuration

				mConfig.locale = pLocal

				val mConfiguration_name = "android.content.res.Configuration"

				val mConfiguration = Class.forName(mConfiguration_name)

				// Marks the locale as user-chosen before the configuration is pushed back.
				mConfiguration.getField("userSetLocale").set(mConfig, true)

				mIActManager.getDeclaredMethod("updateConfiguration", Configuration::class.java).invoke(mIActManagerObj, mConfig)

				BackupManager.dataChanged("com.android.providers.settings")
			} catch (e: Exception) {
				logError("切换语言错误 -- " + Log.getStackTraceString(e))
				CrashReport.postCatchedException(e)
			}

		}

	}
}

/**
 * 同一语言工具的其他名称
 */
typealias LocaleHolder = LocaleHolder2

typealias LanguageUtils = LocaleHolder2

typealias LocaleHelper = LocaleHolder2

typealias LocaleManager = LocaleHolder2
