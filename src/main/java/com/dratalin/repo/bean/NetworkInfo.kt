package com.dratalin.repo.bean

data class NetworkInfo(var ip: String, var gateway: String, var mask: String, var mac: String) {
    /**
     * A valid network needs non-empty, non-zero ip, gateway and mask; mac is never checked.
     */
    fun isValid(): Boolean = ip.isNotEmpty() && ip != "0.0.0.0" && gateway.isNotEmpty() && gateway != "0.0.0.0"
        && mask.isNotEmpty() && mask != "0.0.0.0"
}
