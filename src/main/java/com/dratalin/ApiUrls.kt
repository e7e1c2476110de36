/*
 * Builds the server URLs the app calls from values in SettingsHolder.settings, read fresh on each
 * call so a changed setting applies to the next request. getHttpPrefix and getWebSocketPrefix pick
 * a scheme, which is joined to a stored host string. The endpoint methods then append a path
 * chosen by deviceCMType: types 0 and 3 share the "/api/v1/..." paths, type 2 uses shorter paths,
 * and any other type yields an empty string.
 */
package com.dratalin

object ApiUrls {

    /**
     * 获取完整的数据服务器地址
     * @param type 服务端类型
     * @return 完整的服务地址 示例: http://192.168.1.1:5698
     */
    @JvmStatic
    fun getCompleteDataServerAddress(
        type: Int = SettingsHolder.settings.deviceCMType,
    ): String {
        return getHttpPrefix(type) + SettingsHolder.settings.serverSynAddress
    }

    @JvmStatic
    fun getCompleteUploadServerAddress(
        type: Int = SettingsHolder.settings.deviceCMType,
    ): String {
        return when (SettingsHolder.settings.updateServerMode) {
            1, 2 -> "https://${SettingsHolder.settings.serverUpdateAddress}"
            else -> getHttpPrefix(type) + SettingsHolder.settings.serverUpdateAddress
        }
    }

    @JvmStatic
    fun getHttpPrefix(type: Int = SettingsHolder.settings.deviceCMType): String {
        // Types 0 and 2 give plain HTTP and 3 gives HTTPS; any other value returns an empty
        // prefix, leaving the address with no scheme.
        return when (type) {
            0, 2 -> {
                "http://"
            }
            3 -> {
                "https://"
            }
            else -> ""
        }
    }

    //-------------------------------------------------------\\
    // region 本地 ws 地址

    @JvmStatic
    fun getWebSocketPrefix(type: Int = SettingsHolder.settings.wsConnectType): String {
        // Any type other than 0 or 1 gives an empty prefix, and the caller still prepends it.
        return when (type) {
            0 -> "ws://"
            1 -> "wss://"
            else -> ""
        }
    }

    /**
     * 获取完整的 ws 服务地址
     * @param type ws 服务类型 @see[getWebSocketPrefix]
     * @param skipDataServer 是否跳过数据服务器地址
     */
    @JvmStatic
    fun getCompleteWebSocketAddress(
        type: Int = SettingsHolder.settings.wsConnectType,
        skipDataServer: Boolean = false,
    ): String {
        val wsPrefix: String = getWebSocketPrefix(type)

        // When not skipped, modes 1 and 2 take the host from string resources; mode 0, any other
        // mode, or a skip leaves this empty, so the host comes from serverSynAddress below.
        val serverName =
            if (!skipDataServer) { // 不跳过数据服务器地址
                when (SettingsHolder.settings.dataServerMode) {
                    1 -> App.instance().getString(R.string.nx)
                    2 -> App.instance().getString(R.string.s4)
                    else -> ""
                }
            } else {
                ""
            }

        val actualServerName: String =
            if (serverName.isEmpty()) {
                val serverSynAddress = SettingsHolder.settings.serverSynAddress
                // Keeps only the text before the first colon, dropping the HTTP port so the
                // WebSocket port can replace it; an address with no colon is kept whole.
                serverSynAddress.split(":").let {
                    if (it.lastIndex < 0) {
                        serverSynAddress
                    } else {
                        it[0]
                    }
                }
            } else {
                serverName
            }

        // An empty host, from an empty serverSynAddress or one starting with a colon, makes the
        // method return "" instead of a bare prefix.
        if (actualServerName.isNotEmpty()) {
            var subPath = SettingsHolder.settings.webSocketSubpath
            if (subPath.isNotEmpty()) {
                if (!subPath.startsWith("/")) {
                    subPath = "/$subPath"
                }
            }

            val port = SettingsHolder.settings.webSocketPort
            val newAddressStr =
                if (port.isBlank()) {
                    "$actualServerName$subPath"
                } else {
                    "$actualServerName:$port$subPath"
                }

            AppLogger.getInstance().info("web socket ip 地址 ---- $newAddressStr", "")


            return "$wsPrefix$newAddressStr"
        }
        return ""
    }
    // endregion 结束


    /**
     * 统计直通数
     * THROUGH
     */
    @JvmStatic
    fun uploadThroughRecordUrl(): String {
        // Like the endpoint methods below, an unmatched type returns an empty URL rather than
        // throwing.
        return when (SettingsHolder.settings.deviceCMType) {
            0 -> {
                getCompleteDataServerAddress() + "/api/v1/record/face"
            }
            2 -> {
                getCompleteDataServerAddress() + "/FaceRecord"
            }
            3 -> {
                getCompleteDataServerAddress() + "/api/v1/record/face"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * VISITOR
     */
    @JvmStatic
    fun uploadVisitorRecordUrl(): String {
        return when (SettingsHolder.settings.deviceCMType) {
            0 -> {
                getCompleteDataServerAddress() + "/api/v1/recordvisit"
            }
            2 -> {
                getCompleteDataServerAddress() + "/recordvisit"
            }
            3 -> {
                getCompleteDataServerAddress() + "/api/v1/recordvisit"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * 上传人头照
     * THROUGH
     */
    @JvmStatic
    fun uploadIRAvatarUrl(): String {
        return when (SettingsHolder.settings.deviceCMType) {
            0 -> {
                getCompleteDataServerAddress() + "/api/v1/user/inf_photo"
            }
            2 -> {
                getCompleteDataServerAddress() + "/inf_photo"
            }
            3 -> {
                getCompleteDataServerAddress() + "/api/v1/user/inf_photo"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * THROUGH
     */
    @JvmStatic
    fun addFaceUrl(): String {
        return when (SettingsHolder.settings.deviceCMType) {
            0 -> {
                getCompleteDataServerAddress() + "/api/v1/addFace"
            }
            2 -> {
                getCompleteDataServerAddress() + "/addFace"
            }
            3 -> {
                getCompleteDataServerAddress() + "/api/v1/addFace"
            }
            else -> {
                ""
            }
        }
    }

    @JvmStatic
    fun uploadFaceInfoUrl(): String {
        return when (SettingsHolder.settings.deviceCMType) {
            0 -> {
                getCompleteDataServerAddress() + "/api/v1/uploadFaceInfo"
            }
            2 -> {
                getCompleteDataServerAddress() + "/uploadFaceInfo"
            }
            3 -> {
                getCompleteDataServerAddress() + "/api/v1/uploadFaceInfo"
            }
            else -> {
                ""
            }
        }
    }

    /**
     * THROUGH
     */
    @JvmStatic
    fun uploadStrangerRecordUrl(): String {
        return when (SettingsHolder.settings.deviceCMType) {
            0 -> {
                getCompleteDataServerAddress() + "/api/v1/stranger"
            }
            2 -> {
                getCompleteDataServerAddress() + "/stranger"
            }
            3 -> {
                getCompleteDataServerAddress() + "/api/v1/stranger"
            }
            else -> {
                ""
            }
        }
    }

    @JvmStatic
    fun uploadPersonnelCountUrl(): String {
        // Always plain HTTP on serverSynAddress, whatever deviceCMType or getHttpPrefix would
        // give.
        return "http://${SettingsHolder.settings.serverSynAddress}/api/v1/device_count"
    }

    @JvmStatic
    fun checkUpdateUrl(): String {
        // Built on the update server address, so updateServerMode, not just deviceCMType, decides
        // its scheme.
        return "${getCompleteUploadServerAddress()}/api/v1/app_version_check"
    }

    @JvmStatic
    fun uploadQRVisitRecordUrl(): String {
        return "${getCompleteDataServerAddress()}/client_write_record"
    }

    @JvmStatic
    fun visitorQRCodeAddressUrl(): String {
        return "${getCompleteDataServerAddress()}/web_qrcode_url"
    }
}
