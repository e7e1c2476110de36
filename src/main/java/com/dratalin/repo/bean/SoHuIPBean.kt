package com.dratalin.repo.bean

/**
 * Description: <IpBean><br>
 */
data class SoHuIPBean(
    val cid: String?,
    val cip: String?,
    val cname: String?
)
