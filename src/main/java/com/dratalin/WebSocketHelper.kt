/*
 * Receives device commands over an OkHttp WebSocket, queues them, and runs them one at a time on a
 * background coroutine, usually replying to the sender with a JSON result. openConnection starts
 * the consumer loop and then connects. Its listener answers pong frames, drops "to_device" frames
 * addressed to another serial number, writes the sender id into the payload as client_id and
 * offers the payload to mWebSocketData. loopWebSocketData takes from that queue and passes each
 * payload to handleCommand, which dispatches on "cmd". Most handlers build a WSBaseDataResult and
 * hand it to sendResult, which wraps it with the serial number and client_id before sending.
 */
package com.dratalin

import android.content.Context
import android.os.Build
import android.util.Log
import com.dratalin.App.AppContext
import com.dratalin.repo.bean.DeviceSetting
import com.dratalin.repo.bean.IdentificationSetting
import com.dratalin.repo.bean.PersonnelInfoBean
import com.dratalin.repo.bean.SettingConfig
import com.dratalin.repo.bean.WSBaseDataResult
import com.dratalin.repo.bean.WSBaseResult
import com.dratalin.repo.bean.WSDelMultiResult
import com.tencent.bugly.crashreport.CrashReport
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.concurrent.CancellationException
import java.util.concurrent.LinkedBlockingQueue
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.runInterruptible
import okhttp3.Response
import okhttp3.WebSocket
import okhttp3.WebSocketListener
import org.json.JSONArray
import org.json.JSONObject

class WebSocketHelper(val context: Context) {

    companion object {
        /**
         * Shared by every instance through the companion object; it stays empty until an
         * onlineAuthorization command sets it.
         */
        var mClientId = ""
    }

    /**
     * Unbounded queue between the listener thread (producer) and loopJob (consumer), so offering
     * never blocks the socket callback.
     */
    val mWebSocketData: LinkedBlockingQueue<JSONObject> by lazy { LinkedBlockingQueue<JSONObject>() }

    /**
     * Holds the single consumer coroutine; loopWebSocketData replaces it and disconnect cancels
     * it.
     */
    var loopJob: Job? = null

    fun loopWebSocketData() {
        // 取消已有协程任务，防止多个线程同时工作
        loopJob?.cancel()
        // Runs on Dispatchers.IO because take() blocks the thread while the queue is empty.
        loopJob = AppScope.launch(Dispatchers.IO) {
            while (isActive) {
                try {
                    // runInterruptible lets cancel() interrupt the blocking take(); the
                    // interruption surfaces as a CancellationException, which ends the loop below.
                    val webSocketMessage = runInterruptible { mWebSocketData.take() }
                    handleCommand(webSocketMessage)
                } catch (e: CancellationException) {
                    Logger.logError("WebSocketHelper 协程取消异常: ${Log.getStackTraceString(e)}")
                    break
                } catch (e: Exception) {
                    // Any other failure is logged and the loop moves on to the next queued
                    // message.
                    Logger.logError("WebSocketHelper 异常: ${Log.getStackTraceString(e)}")
                }

            }
        }
    }

    /**
     * 处理业务
     */
    fun handleCommand(webSocketMessage: JSONObject) {
        try {
            // A missing or unknown cmd matches no branch, so the message is dropped without a
            // reply.
            when (JsonFieldUtil.getStringOrNull(webSocketMessage, "cmd")) {
                "onlineAuthorization" -> {
                    // client_id is always present, because onMessage writes it before queueing; it
                    // may still be an empty string.
                    mClientId = webSocketMessage.getString("client_id")
                    LocalBroadcasts.sendLocalBroadcast(
                        context,
                        "action_online_authorization"
                    )
                }
                "delMultiUser" -> deleteMultiUser(webSocketMessage)
                "setAd" -> {
                    // Missing company or advertising fields fall back to empty strings.
                    val company =
                        JsonFieldUtil.getStringOrElse(webSocketMessage, "company") { "" }
                    val advertising = JsonFieldUtil.getStringOrElse(
                        webSocketMessage,
                        "advertising"
                    ) { "" }
                    UpdateConfigHelper.setAd(company, advertising)
                    sendResult(webSocketMessage, WSBaseDataResult.createSuccessData("setAdRet"))
                }
                "reboot" -> {
                    UpdateConfigHelper.reboot()
                    sendResult(webSocketMessage, WSBaseDataResult.createSuccessData("rebootRet"))
                }
                "setting" -> updateSetting(webSocketMessage)
                "checkForUpdates" -> {
                    UpdateConfigHelper.checkUpdate()
                    sendResult(
                        webSocketMessage,
                        WSBaseDataResult.createSuccessData("checkForUpdatesRet")
                    )
                }
                "addVisit" -> addVisitor(webSocketMessage)
                "addUser" -> addOrEditUser(false, webSocketMessage) // 添加用户
                "editUser" -> addOrEditUser(true, webSocketMessage) // 编辑用户信息
                "delUser" -> deleteUser(webSocketMessage)  // 删除用户
                "delAllUser" -> deleteAllUsers(webSocketMessage) // 删除所有用户
                "setDoor" -> { // 设置门开关
                    val value =
                        JsonFieldUtil.getStringOrElse(webSocketMessage, "value") { "" }
                    // A blank value replies with a failure, and the return leaves handleCommand
                    // without changing the door state.
                    if (value.isBlank()) {
                        sendResult(
                            webSocketMessage,
                            WSBaseDataResult.createFailureData(
                                "setDoorRet",
                                context.getString(R.string.sn)
                            )
                        )
                        return
                    }

                    // Only the exact string "on" opens the door; any other non-blank value, such
                    // as "off" or "ON", sends the close action.
                    val action = if (value == "on") {
                        DeviceConfig.accessor.OPEN_DOOR_ACTION
                    } else {
                        DeviceConfig.accessor.CLOSE_DOOR_ACTION
                    }
                    LocalBroadcasts.sendLocalBroadcast(context, action)
                    sendResult(webSocketMessage, WSBaseDataResult.createSuccessData("setDoorRet"))
                }
                "setSwitch" -> setSwitch(webSocketMessage)
                "uploadFaceInfo" -> { // 上传人脸信息
                    PersonnelSyncRepo().uploadPersonnelData()
                    sendResult(
                        webSocketMessage,
                        WSBaseDataResult.createSuccessData("uploadFaceInfoRet")
                    )
                }
                "online_device" -> { // 设备在线检测
                    // Unlike the other commands, this reply is the bare {"data":[serial]} object,
                    // not wrapped by sendResult, so it carries no client_id.
                    val arr = JSONArray()
                    arr.put(DeviceUtils.getSerialNumber())
                    val dataReturn = JSONObject()
                    JsonUtil.putValue(dataReturn, "data", arr)
                    WebSocketManager.default_()?.sendMessage(dataReturn.toString())
                }
            }
        } catch (e: Exception) {
            // An exception thrown before a handler reaches sendResult means the client gets no
            // reply; the failure is only logged and reported to Bugly.
            Logger.logInfo(Log.getStackTraceString(e))
            Logger.logError("WebSocketHelper 发生异常: ${Log.getStackTraceString(e)}")
            CrashReport.postCatchedException(e) // 上报Bugly
        }
    }

    /**
     * 删除所有用户
     */
    fun deleteAllUsers(webSocketMessage: JSONObject) {
        // The result is the Boolean returned by deleteAllPersonnelData, or false if either call
        // throws.
        val delAllUserSuccess = try {
            PersonnelDataHelper.startSynData()
            PersonnelDataHelper.deleteAllPersonnelData()
        } catch (e: Exception) {
            CrashReport.postCatchedException(e) // 上报Bugly
            Logger.logError("删除用户异常 -------- ${Log.getStackTraceString(e)}")
            false
        }
        val wsBaseDataResult = if (delAllUserSuccess) {
            WSBaseDataResult.createSuccessData(
                "delAllUserRet",
                context.getString(R.string.j0)
            )
        } else {
            // Failure replies use code 3, the same code other handlers use for an exception.
            WSBaseDataResult.createFailureData(
                "delAllUserRet",
                context.getString(R.string.dp),
                3
            )
        }

        // endSynData runs on both the success and the failure path, before the reply is sent.
        PersonnelDataHelper.endSynData()
        sendResult(webSocketMessage, wsBaseDataResult)
    }

    /**
     * 更新配置信息
     */
    fun updateSetting(webSocketMessage: JSONObject) {
        // When the key is absent, calling toString on the null yields the text "null", which Gson
        // parses to a null object. updateSetting can therefore receive null for either setting.
        val identificationSettingJson =
            JsonFieldUtil.getJSONObjectOrNull(webSocketMessage, "IdentificationSetting")
        val identificationSetting = AppContext.instance().gson.fromJson(
            identificationSettingJson.toString(),
            IdentificationSetting::class.java
        )

        val devSettingJson = JsonFieldUtil.getJSONObjectOrNull(webSocketMessage, "DeviceSetting")
        val devSetting = AppContext.instance().gson.fromJson(
            devSettingJson.toString(),
            DeviceSetting::class.java
        )

        // Once both objects are parsed, the reply is always a success; exceptions propagate to the
        // catch in handleCommand.
        UpdateConfigHelper.updateSetting(identificationSetting, devSetting)

        sendResult(
            webSocketMessage,
            WSBaseDataResult.createSuccessData("settingRet", context.getString(R.string.j1))
        )
    }

    /**
     * 设置授时开关
     */
    fun setSwitch(webSocketMessage: JSONObject) {
        // 设置可用开关状态
        val value = JsonFieldUtil.getStringOrElse(webSocketMessage, "value") { "" }
        // A blank value replies with a failure and leaves every setting unchanged.
        if (value.isBlank()) {
            sendResult(
                webSocketMessage,
                WSBaseDataResult.createFailureData(
                    "setSwitchRet",
                    context.getString(R.string.sn)
                )
            )
            return
        }

        // 设置授时时间段
        val offTimeStr = JsonFieldUtil.getStringOrNull(webSocketMessage, "offtime")
        // offtime is expected as "start-end": "22:00-06:00" gives start "22:00" and finish
        // "06:00". A value without "-" gives only a start, and a missing offtime leaves both null.
        val offTimes = offTimeStr?.split("-")
        val startOffTime = offTimes?.getOrNull(0)
        val finishOffTime = offTimes?.getOrNull(1)

        // The device is disabled only for the exact string "off"; any other non-blank value
        // enables it.
        val disable = value == "off"

        // The posted config carries the parsed times even when they are null or blank, while the
        // shared settings below keep their previous times in that case.
        val updateSetting = SettingConfig(isDisableDevice = disable, startDisableTime = startOffTime, endDisableTime = finishOffTime)

        // The shared settings object is changed in place; the times are overwritten only when they
        // are non-blank.
        SettingsHolder.settings.isOpenDisable = disable
        if (startOffTime != null && !startOffTime.isBlank()) {
            SettingsHolder.settings.startDisableTime = startOffTime
        }

        if (finishOffTime != null && !finishOffTime.isBlank()) {
            SettingsHolder.settings.endDisableTime = finishOffTime
        }

        // 更新配置信息
        SettingViewModel.instance.getLiveDataUpdateSetting()?.postValue(updateSetting)
        // Both LiveData holders receive the same config through postValue, because this code runs
        // on the IO coroutine rather than the main thread.
        BaseVerificationFragment.mSettingConfigLiveData.postValue(updateSetting)

        sendResult(webSocketMessage, WSBaseDataResult.createSuccessData("setSwitchRet"))
    }

    /**
     * Deletes each id in user_ids and collects a failure entry for each id that could not be
     * removed. The overall code stays 0 even when some deletions fail; the failures travel in
     * delFailed. Only an exception produces code 3.
     */
    fun deleteMultiUser(webSocketMessage: JSONObject) {
        val result = try {
            val arrayOrNull: JSONArray? = JsonFieldUtil.getArrayOrNull(webSocketMessage, "user_ids")
            // A missing user_type defaults to 0, which takes the staff deletion path.
            val userType = JsonFieldUtil.getIntOrElse(webSocketMessage, "user_type") { 0 }
            var errorDatas: MutableList<WSBaseDataResult>? = null
            if (arrayOrNull != null && arrayOrNull.length() > 0) {
                PersonnelDataHelper.startSynData()
                for (index in 0 until arrayOrNull.length()) {
                    val personId = arrayOrNull[index].toString()
                    // Visitor deletion returns a Boolean that is mapped to 0 or 3; staff deletion
                    // returns its own int code, which is used directly.
                    val deleteResult = if (userType == 1){ // userType 等于1表示的是访客
                        val delSuccess = PersonnelDataHelper.deleteVisitor(personId)
                        if (delSuccess) 0 else 3
                    } else PersonnelDataHelper.deletePersonnel(personId) // userType 不等于1表示的是工作人员
                    if (deleteResult != 0) {
                        // Each failure entry has an empty operation name and carries the personId
                        // together with its error code.
                        val dataResult = WSBaseDataResult.createFailureData("", context.getString(
                            R.string.dp
                        ), deleteResult, personId
                        )
                        // The list is created lazily, so delFailed is null when every deletion
                        // succeeds or the array is empty.
                        if (errorDatas == null) {
                            errorDatas = ArrayList()
                        }
                        errorDatas.add(dataResult)
                    }
                }
            }
            WSDelMultiResult("delMultiUserRet", 0, delFailed = errorDatas)
        } catch (e: Exception) {
            Logger.logError("删除用户异常 -------- ${Log.getStackTraceString(e)}")
            WSDelMultiResult(
                "delMultiUserRet",
                3,
                context.getString(R.string.dp)
            )
        }
        sendResult(webSocketMessage, result)
        // endSynData runs after the reply has been sent.
        PersonnelDataHelper.endSynData()
    }

    /**
     * 添加或编辑用户
     */
    fun addOrEditUser(isEdit: Boolean, webSocketMessage: JSONObject) {
        // Declared outside the try so that the catch can reset it and the reply can still report
        // it.
        var userId = ""
        val addResult = try {
            PersonnelDataHelper.startSynData()
            // The whole message, including cmd and client_id, is deserialized as a
            // PersonnelInfoBean.
            val personnelInfoBean = AppContext.instance().gson.fromJson(
                webSocketMessage.toString(),
                PersonnelInfoBean::class.java
            )
            userId = personnelInfoBean.userId ?: ""
            // The add and edit commands both go through addPersonnel; isEdit only changes the
            // reply's operation name and message text.
            PersonnelDataHelper.addPersonnel(personnelInfoBean)
        } catch (e: Exception) {
            CrashReport.postCatchedException(e) // 上报Bugly
            Logger.logError("添加用户异常 ----- ${Log.getStackTraceString(e)}")
            userId = ""
            // An exception is reported as code 3 with an empty user id.
            3
        }

        // The operation defaults to addUserRet and is switched to editUserRet in either branch
        // when isEdit is true.
        var operation = "addUserRet"
        val wsBaseDataResult = if (addResult == 0) {
            val messageRes = if (isEdit) {
                operation = "editUserRet"
                R.string.js
            } else {
                R.string.ar
            }
            WSBaseDataResult.createSuccessData(
                operation,
                context.getString(messageRes),
                userId
            )
        } else {
            val messageRes = if (isEdit) {
                operation = "editUserRet"
                R.string.jt
            } else {
                R.string.fe
            }
            WSBaseDataResult.createFailureData(
                operation,
                context.getString(messageRes),
                addResult,
                userId
            )
        }
        sendResult(webSocketMessage, wsBaseDataResult)
        PersonnelDataHelper.endSynData()
    }

    /**
     * Unlike the other personnel handlers, this one does not call startSynData or endSynData.
     */
    fun addVisitor(webSocketMessage: JSONObject) {

        val userId = JsonFieldUtil.getStringOrNull(webSocketMessage, "user_id")
        val idName = JsonFieldUtil.getStringOrNull(webSocketMessage, "id_name")
        val idNumber = JsonFieldUtil.getStringOrNull(webSocketMessage, "id_number")
        // useCount is read from the user_type key.
        val useCount = JsonFieldUtil.getStringOrNull(webSocketMessage, "user_type")
        val indate = JsonFieldUtil.getStringOrNull(webSocketMessage, "effect_time")
        val valid = JsonFieldUtil.getStringOrNull(webSocketMessage, "valid")

        // A numeric valid is treated as a millisecond timestamp; any other text passes through
        // unchanged, and null stays null.
        val endTime = valid?.toLongOrNull()


        val validDate = if (endTime != null) {
            // The timestamp is formatted with the LocaleHolder2 locale and the default time zone.
            val sd = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", LocaleHolder2.getLocale())
            val date = Date(endTime)
            sd.format(date)
        } else valid

        // A missing user_id is passed on, and reported back, as an empty string.
        val result = PersonnelDataHelper.addVisitor(
            VisitorInfo(
                userId ?: "", idName, idNumber, validDate, useCount, indate
            )
        )

        val wsBaseDataResult = if (result == 0) {
            WSBaseDataResult.createSuccessData(
                "addVisitRet",
                context.getString(R.string.ar),
                userId ?: ""
            )
        } else {
            WSBaseDataResult.createFailureData(
                "addVisitRet",
                context.getString(R.string.fe),
                result,
                userId ?: ""
            )
        }

        sendResult(webSocketMessage, wsBaseDataResult)
    }

    /**
     * Wraps a handler result with this device's serial number and the requesting client_id,
     * serializes it with Gson and sends it. A null result sends nothing.
     */
    fun sendResult(webSocketMessage: JSONObject, data: Any?) {
        data ?: return
        // getString throws if client_id is absent; queued messages always have it because
        // onMessage adds it.
        val clientId = webSocketMessage.getString("client_id")
        val text = WSBaseResult(form = DeviceUtils.getSerialNumber(), clientId, data)
        val result = AppContext.instance().gson.toJson(text)
        // If no default WebSocketManager exists, the reply is silently not sent.
        WebSocketManager.default_()?.sendMessage(result)
    }

    fun deleteUser(webSocketMessage: JSONObject) {
        // A missing user_id becomes an empty string, which is still passed to the delete call.
        val userId = JsonFieldUtil.getStringOrElse(webSocketMessage, "user_id") { "" }
        val userType = JsonFieldUtil.getIntOrElse(webSocketMessage, "user_type") { 0 }
        var deleteResult = 0
        PersonnelDataHelper.startSynData()
        // A user_type of 1 removes a visitor, whose Boolean result maps to 0 or 3; any other value
        // removes staff, whose int code is used directly.
        if (userType == 1){ // userType 等于1表示的是访客
            val delSuccess = PersonnelDataHelper.deleteVisitor(userId)
            if (!delSuccess) {
                deleteResult = 3
            }
        } else { // 不等于1表示的是工作人员
            deleteResult = PersonnelDataHelper.deletePersonnel(userId)
        }

        val wsBaseDataResult = if (deleteResult == 0) {
            WSBaseDataResult.createSuccessData(
                "delUserRet",
                context.getString(R.string.j0),
                userId
            )
        } else {
            WSBaseDataResult.createFailureData(
                "delUserRet",
                context.getString(R.string.dp),
                deleteResult,
                userId
            )
        }
        sendResult(webSocketMessage, wsBaseDataResult)
        // endSynData runs after the reply has been sent.
        PersonnelDataHelper.endSynData()
    }

    fun connect() {
        openConnection()
    }

    /**
     * Stops the consumer and closes the "default" connection. Messages already queued remain in
     * mWebSocketData and are processed once openConnection restarts the loop.
     */
    fun disconnect() {
        loopJob?.cancel()
        WebSocketManager.remove("default")?.disconnect()
    }

    /**
     * 连接socket
     */
    fun openConnection() {
        // The consumer is started before connecting so that queued commands are drained; a
        // repeated call cancels the previous loop first.
        loopWebSocketData()
        // Automatic heartbeats are off; incoming pong frames are passed to heartbeatResponse in
        // onMessage.
        WebSocketManager.Builder().isAutoHeartbeat(false)
            .url(ApiUrls.getCompleteWebSocketAddress(skipDataServer = true))
            .listener(object : WebSocketListener() {
                override fun onMessage(webSocket: WebSocket, text: String) {
                    // Empty frames are ignored before any JSON parsing.
                    if (text.isEmpty()) {
                        return
                    }
                    try {
                        val commandJson = JSONObject(text)
                        when (JsonFieldUtil.getStringOrNull(commandJson, "cmd")) {
                            "pong" -> WebSocketManager.default_()?.heartbeatResponse()
                            "to_device" -> {
                                val to = JsonFieldUtil.getStringOrNull(commandJson, "to")
                                // Frames whose "to" differs from this device's serial number are
                                // logged and dropped.
                                if (DeviceUtils.getSerialNumber() != to) {
                                    Logger.logError("WebSocketHelper: 编号不是本机编号不需要处理 发送过来的： $to  本机：${DeviceUtils.getSerialNumber()}")
                                    return
                                }
                                // A to_device frame without a "data" object is dropped silently.
                                val data = JsonFieldUtil.getJSONObjectOrNull(commandJson, "data") ?: return
                                // The sender id is read from "form" first and from "from" only
                                // when "form" is empty or missing; it is empty if neither key is
                                // present.
                                var from = JsonFieldUtil.getStringOrElse(commandJson, "form") { "" }
                                from = from.ifEmpty { JsonFieldUtil.getStringOrElse(commandJson, "from") { "" } }
                                // Writing the sender id into the payload as client_id lets
                                // sendResult address the reply; it overwrites any client_id
                                // already in data.
                                data.put("client_id", from)
                                // Only the data payload is queued; the outer envelope is
                                // discarded.
                                mWebSocketData.offer(data)
                            }
                            else -> {
                            }
                        }
                    } catch (e: Exception) {
                        // Malformed JSON and other parsing failures are logged, and the frame is
                        // dropped.
                        Logger.logError("WebSocketHelper 异常：${Log.getStackTraceString(e)}")
                    }
                }

                // Each time the connection opens, the device sends a declare message with its
                // serial number and app version.
                override fun onOpen(webSocket: WebSocket, response: Response) {
                    val obj = JSONObject()
                    JsonUtil.putValue(obj, "cmd", "declare")
                    JsonUtil.putValue(obj, "type", "device")
                    JsonUtil.putValue(obj, "sn", DeviceUtils.getSerialNumber())
                    val packageInfo = DeviceUtils.getPackageInfo(AppContext.instance())
                    // longVersionCode is used on API 28 and above, versionCode below that. A null
                    // packageInfo makes version_code the text "null".
                    val versionCode = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) packageInfo?.longVersionCode else packageInfo?.versionCode?.toLong()
                    JsonUtil.putValue(obj, "version_code", versionCode.toString())
                    JsonUtil.putValue(obj, "version_name", packageInfo?.versionName ?: "")
                    WebSocketManager.default_()?.sendMessage(obj.toString())
                }

            }).build().connect()
    }
}
