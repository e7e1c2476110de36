/*
 * Pairs a text string with an integer resource id, which default to empty and zero.
 */
package com.dratalin.repo.bean

class VoiceBean(val text: String = "", val resourceId: Int = 0)
