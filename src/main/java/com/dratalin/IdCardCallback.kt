package com.dratalin

interface IdCardCallback {

    /**
     * Empty default, so implementers override it only if needed.
     */
    fun idCardEnable(enable: Boolean) {

    }

}
