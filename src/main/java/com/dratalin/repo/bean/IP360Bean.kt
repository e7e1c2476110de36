/*
 * Immutable holder of five nullable strings, so any field may be absent.
 */
package com.dratalin.repo.bean

data class IP360Bean(
    val greetheader: String?,
    val ip: String?,
    val loc_client: String?,
    val location: String?,
    val nickname: String?
)
