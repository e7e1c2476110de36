/*
 * Lets the settings code name the app's SettingViewModel from this package.
 */
package com.dratalin.settings.viewmodel

typealias SettingViewModel = com.dratalin.SettingViewModel
