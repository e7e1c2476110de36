/*
 * Creates a new SettingAdapter each time it is invoked.
 */
package com.dratalin

import kotlin.jvm.internal.Lambda

object DefaultSettingsFactory : Lambda<SettingAdapter>(0), Function0<SettingAdapter> {
    override fun invoke(): SettingAdapter = SettingAdapter()
}
