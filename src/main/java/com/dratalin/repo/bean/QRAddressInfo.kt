/*
 * Wraps one nullable URL string, which defaults to empty.
 */
package com.dratalin.repo.bean

data class QRAddressInfo(
    var url: String? = ""
)
