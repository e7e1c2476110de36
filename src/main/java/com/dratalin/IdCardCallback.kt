/*
 * Both callbacks default to no-ops, so an implementer may override either alone.
 */
package com.dratalin

interface IdCardCallback {

    fun idCardEnable(enable: Boolean) {

    }

    /**
     * 读到身份证信息
     */
    fun idCardInfo(info: IdCardInfo?) {
    }

}
