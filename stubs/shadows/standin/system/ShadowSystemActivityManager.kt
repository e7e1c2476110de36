/*
 * Only getConfiguration and updateConfiguration do any work. Every other activity manager call
 * returns null, false or zero without effect, where the system service would act on it.
 */
package standin.system

import android.content.res.Configuration
import android.content.res.Resources
import android.os.LocaleList
import java.lang.reflect.Proxy
import java.util.Locale
import org.robolectric.RuntimeEnvironment
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements

/**
 * Stands in for the system's activity manager as `ActivityManagerNative.getDefault()` hands it to an
 * app (in place of Robolectric's proxy, which answers every call with null). `getConfiguration` gives
 * the current configuration; `updateConfiguration` applies a new one as the system does for every
 * app: its locale becomes the default locale and the resources take the new configuration. Other
 * calls answer null, false or 0.
 */
@Implements(className = "android.app.ActivityManagerNative", isInAndroidSdk = false)
class ShadowSystemActivityManager {

    companion object {
        @JvmStatic
        @Implementation
        fun getDefault(): Any {
            val type = Class.forName("android.app.IActivityManager")
            return Proxy.newProxyInstance(type.classLoader, arrayOf(type)) { _, method, args ->
                when (method.name) {
                    "getConfiguration" -> Configuration(RuntimeEnvironment.getApplication().resources.configuration)
                    "updateConfiguration" -> {
                        apply(args[0] as Configuration)
                        true
                    }
                    else -> when (method.returnType) {
                        java.lang.Boolean.TYPE -> false
                        Integer.TYPE -> 0
                        java.lang.Long.TYPE -> 0L
                        else -> null
                    }
                }
            }
        }

        private fun apply(configuration: Configuration) {
            // Only the first locale of the new configuration is applied. Its other fields, such as
            // font scale or orientation, are dropped, while the system applies the whole
            // configuration.
            val locale: Locale = configuration.locales[0]
            Locale.setDefault(locale)
            LocaleList.setDefault(LocaleList(locale))
            for (resources in listOf(Resources.getSystem(), RuntimeEnvironment.getApplication().resources)) {
                val updated = Configuration(resources.configuration)
                updated.setLocale(locale)
                resources.updateConfiguration(updated, resources.displayMetrics)
            }
        }
    }
}
