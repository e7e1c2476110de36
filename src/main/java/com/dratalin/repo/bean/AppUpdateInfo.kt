/*
 * Holds the strings of an app update record, all nullable and mutable. Every property except
 * relation_time defaults to an empty string, so relation_time is the one argument a constructor
 * call must supply.
 */
package com.dratalin.repo.bean

data class AppUpdateInfo(
    @get:JvmName("getApp_version")
    @set:JvmName("setApp_version")
    var app_version: String? = "",

    @get:JvmName("getDeclare")
    @set:JvmName("setDeclare")
    var declare: String? = "",

    @get:JvmName("getTitle")
    @set:JvmName("setTitle")
    var title: String? = "",

    @get:JvmName("getFile_md5")
    @set:JvmName("setFile_md5")
    var file_md5: String? = "",

    @get:JvmName("getFile_url")
    @set:JvmName("setFile_url")
    var file_url: String? = "",

    @get:JvmName("getSn")
    @set:JvmName("setSn")
    var sn: String? = "",

    @get:JvmName("getRelation_time")
    @set:JvmName("setRelation_time")
    var relation_time: String?
)
