/*
 * Plain data holder for one network configuration, passed around as a DiscernItem.
 */
package com.dratalin

data class NetworkInfoBean(
    override var id :Int,
    override var label :String?,
    var ipAddress :String?,
    var subnetMask :String?,
    var defaultGateway :String?,
    var dnsService :String?,
    var resolverService :String?
) :DiscernItem(id,label)
