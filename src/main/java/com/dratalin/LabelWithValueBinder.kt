/*
 * Both aliases point at binders in the settings binder package.
 */
package com.dratalin

/** 同包调用者使用的名字 */
typealias LabelWithValueBinder = com.dratalin.settings.adapter.binder.LabelWithValueBinder

typealias LabelWithSwitchBinder = com.dratalin.settings.adapter.binder.LabelWithSwitchBinder
