package com.dratalin

/**
 * Id and label are passed up to DiscernItem.
 */
data class NetworkInfoBean(
    override var id :Int,
    override var label :String?,
    var ipAddress :String?,
    var subnetMask :String?,
    var defaultGateway :String?,
    var dns1 :String?,
    var dns2 :String?
) :DiscernItem(id,label)
