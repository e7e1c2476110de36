/*
 * Builds outgoing device frames and decodes incoming ones, turning each decoded frame into a call
 * on a registered DeviceCallback. Incoming bytes go through handleMessage, which uses parseResult
 * to decide success from the length and status byte. Reply frames then go to the upload-response
 * callbacks; other frames have a UTF-8 payload extracted and are dispatched by function code.
 * Outgoing payloads go through packMessage, which wraps them with a start byte, function code,
 * length, two one-byte CRCs and an end byte. The callback must be set before frames arrive,
 * because nothing is dispatched while it is null.
 */
package com.dratalin

import com.dratalin.tcpudp.bean.NetConfig
import com.dratalin.tcpudp.bean.PersonInfo
import java.io.IOException
import java.io.UnsupportedEncodingException
import java.nio.charset.Charset
import java.text.ParseException
import java.util.Date
import org.json.JSONException
import org.json.JSONObject

class ProtocolCodec {
    /**
     * Written as the first byte of every frame that packMessage builds; endByte is written as the
     * last byte.
     */
    val startByte:Byte=0x3
    val endByte:Byte=0xd
    /**
     * A first byte equal to this marks a reply frame, which handleMessage routes to the
     * upload-response callbacks instead of the command dispatch.
     */
    val replyFlag:Byte=0x5
    /**
     * Receives every decoded result; while it is null, handleMessage returns at once and drops the
     * frame.
     */
    var mResponseCallback : DeviceCallback?=null
    /**
     * Marks a failed response in parseResult, but only when the length is also exactly 2.
     */
    val ackCode:Byte=0x0e

    /**
     * A response fails only when both conditions hold; any other length or status counts as
     * success with no text. The message is looked up by the signed decimal string of the error
     * byte, so 0x05 uses the key "5" and 0xf0 uses "-16".
     */
    fun parseResult(length:Int, statusByte:Byte, errorCodeByte:Byte):UploadResponse {
        val uploadResponse=UploadResponse()
        if (length == 2 && statusByte == ackCode) {
            uploadResponse.successFlag=false
            uploadResponse.text=ErrorCodeTable.errorMessages[errorCodeByte.toString()]
        }else{
            uploadResponse.successFlag=true
        }

        return uploadResponse
    }

    @Throws(UnsupportedEncodingException::class)
    fun handleMessage(data: ByteArray, functionCode: Byte, dataLen:Int): Unit = synchronized(this) {
        if (mResponseCallback == null) return
        // Indexes up to 7 are read below, so shorter frames are rejected.
        if (data.size < 8) {
            AppLogger.getInstance().error("错误的数据：" + data.size, "Message")
            return
        }
        val flag = data[0]
        val status = data[6]
        val errorCode = data[7]
        val response=parseResult(dataLen,status,errorCode)
        // Reply frames go to the upload-response callbacks whether or not they succeeded. Unlisted
        // codes are ignored, and the method returns before the error check.
        if (flag == replyFlag) {
            //获取刷卡记录、上传非在线记录、上传在线活体记录
            when (functionCode) {
                0xc2.toByte() -> mResponseCallback!!.onUploadInfraredPictureResponse(response)
                0xd2.toByte() -> mResponseCallback!!.onUploadOfflineRecordsResponse(response)
                0xd1.toByte() -> mResponseCallback!!.onUploadOnlineRecordsResponse(response)
                0xc1.toByte() -> try {
                    mResponseCallback!!.onGetRecordsResponse(response)
                } catch (e: IOException) {
                    e.printStackTrace()
                }

            }
            return
        }
        // A failed command frame is reported through ErrorNotify with the raw error byte and the
        // table text, and its payload is not decoded.
        if(!response.successFlag){
            mResponseCallback!!.ErrorNotify(errorCode.toString(),response.text)
            return
        }

        // The payload is copied from index 6, so it must fit in the bytes after that offset; a
        // 20-byte frame allows a dataLen from 0 to 14.
        if (dataLen < 0 || dataLen > data.size - 6) {
            AppLogger.getInstance().error("错误的数据长度：" + dataLen, "Message")
            return
        }
        val strBuf = ByteArray(dataLen)
        System.arraycopy(data, 6, strBuf, 0, dataLen)
        // The JSON and Gson branches below parse this string, while the byte-valued branches read
        // strBuf directly.
        val responseStr = String(strBuf, Charset.forName("utf8"))
        // Only command frames are dispatched; online/offline record uploads are ignored here
        if (flag != UdpConfig.commandFlag || functionCode == 0xd1.toByte() || functionCode == 0xd2.toByte()) return
        //设置值后的回复

        when (functionCode) {
            0x82.toByte() -> {
                //IP设置

                val ipInfo = App.instance().gson.fromJson<NetConfig>(responseStr, NetConfig::class.java)

                mResponseCallback?.onSetIp(ipInfo, functionCode)
            }
            // getString throws JSONException when a key is missing; the exception is caught, so
            // the callback is skipped rather than called with partial values. The 0x84 and 0x85
            // branches behave the same way.
            0x83.toByte() -> try {
                //http请求地址
                val json = JSONObject(responseStr)
                val serverIp = json.getString("ServerIP")
                val serverPort = json.getString("ServerPort")
                mResponseCallback?.onSetHttpAddress(serverIp, serverPort, functionCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            0x84.toByte() -> try {
                //广告
                val json = JSONObject(responseStr)
                val companyName = json.getString("CompanyName")
                val advertisement = json.getString("Advertisement")
                mResponseCallback?.onSetAd(companyName, advertisement, functionCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            0x85.toByte() -> try {
                //Rtmp推流地址
                val json = JSONObject(responseStr)
                val rtmpAddress = json.getString("RtmpAddress")
                mResponseCallback?.onSetLiveUrl(rtmpAddress, functionCode)
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            0xe4.toByte() -> mResponseCallback?.onReboot(functionCode)
            0xb8.toByte() -> mResponseCallback?.onUploadFaceInfo(functionCode)
            0xf3.toByte() -> {
                //检测更新
                mResponseCallback?.onCheckUpdate(functionCode)
            }
            0xf1.toByte() -> {
                //在线授权
                mResponseCallback?.onOnlineAuthorization(functionCode)
            }
            0xc1.toByte() -> {
                //获取刷卡记录
                mResponseCallback?.onGetRecords(functionCode)
            }
            0xc2.toByte() -> mResponseCallback?.onUploadInfraredPicture(functionCode)
            // These codes and the other empty branches are accepted silently, so they do not fall
            // into the else branch, which sends a failure response with TCP_INVALID_FUNCTION_CODE.
            0xa4.toByte(), 0xa5.toByte(), 0xa6.toByte() -> {
            }
            //活体验证超时时间
            0xa2.toByte() -> mResponseCallback?.onSetVerifyTimeout(strBuf[0], functionCode)
            0xa1.toByte() -> try {
                mResponseCallback?.onSetThreshold(strBuf[0], functionCode)
            } catch (e: IOException) {
                e.printStackTrace()
            }

            //继电器控制
            0xe2.toByte() -> mResponseCallback?.onCtrlRelayOnline(strBuf[0], strBuf[1]==0x1.toByte(), functionCode)
            // The payload holds the relay number in byte 0, a validity flag in byte 1 (true only
            // for 0x01) and a duration in bytes 2 and 3, which are passed to onSetRelayTime.
            0xe1.toByte() -> {
                //设置继电器定时导通
                val relayNo=strBuf[0]
                val valid=strBuf[1]==0x01.toByte()
                val time:Int
                if(strBuf[2].toInt()==0xff&&strBuf[3].toInt()==0xff){
                    time=-1
                }else{
                    val hours = byteArrayOf(strBuf[2], strBuf[3])
                    time=PacketParser.byteArrayToShort(hours).toInt()
                }
                mResponseCallback?.onSetRelayTime(
                        relayNo,
                        valid,
                        time,
                        functionCode)

            }
            0xb9.toByte() -> {
                mResponseCallback?.onDelMultiUser(responseStr, functionCode)
            }
            0xb5.toByte() -> {
                // 清空黑名单
                mResponseCallback?.onDelBAll(functionCode)
            }
            0xb6.toByte() -> {
                // 清空白名单:
                mResponseCallback?.onDelWAll(functionCode)
            }
            // Bytes 0 to 5 hold the year offset from 2000, then the month, day, hour, minute and
            // second. They are joined without padding as "year-month-day hour:minute:second" and
            // parsed by PacketParser.stringToDate. A ParseException skips onSyncTime.
            0xa3.toByte() -> {
                // 同步时间
                val date: Date
                try {
                    val year = Integer.parseInt(strBuf[0].toString() + "") + 2000
                    val month = Integer.parseInt(strBuf[1].toString() + "")
                    val day = Integer.parseInt(strBuf[2].toString() + "")
                    val hour = Integer.parseInt(strBuf[3].toString() + "")
                    val minute = Integer.parseInt(strBuf[4].toString() + "")
                    val second = Integer.parseInt(strBuf[5].toString() + "")
                    val time = year.toString() + "-" + month.toString() + "-" + day.toString() + " " + hour.toString() + ":" + minute.toString() + ":" + second.toString()
                    date = PacketParser.stringToDate(time)

                    mResponseCallback?.onSyncTime(date, functionCode)
                } catch (e: ParseException) {
                    e.printStackTrace()
                }

            }
            0xb1.toByte(), 0xb7.toByte() -> {
            }
            0xc3.toByte() -> {
            }
            // Gson maps the payload JSON onto a PersonInfo; the 0xb3 branch does the same for a
            // modification.
            0xb2.toByte() -> {
                //添加黑白名单
                val userInfo = App.instance().gson.fromJson<PersonInfo>(responseStr, PersonInfo::class.java)
                mResponseCallback?.onAddBWLsit(userInfo, functionCode)
            }
            0xb3.toByte() -> {
                //修改黑白名单
                val personModifyInfo = App.instance().gson.fromJson<PersonInfo>(responseStr, PersonInfo::class.java)
                mResponseCallback?.onModifyBWList(personModifyInfo, functionCode)
            }
            0xb4.toByte()->{
                mResponseCallback?.onDelBWOne(responseStr,functionCode)
            }
            else -> DeviceResponder.instance().responseFailure(functionCode, DeviceConfig.TCP_INVALID_FUNCTION_CODE)
        }
    }

    /**
     * Encodes the string as UTF-8, Kotlin's default, and delegates to the byte-array overload. A
     * null string yields a frame with an empty payload and a zero length.
     */
    fun packMessage(functionCode: Byte, str: String?): ByteArray {
        return packMessage(functionCode,str?.toByteArray())
    }

    /**
     * The frame layout is: start byte, function code, length bytes from
     * PacketParser.intToByteArray, payload, head CRC, data CRC, end byte. Both CRCs are truncated
     * to one byte, and the head CRC covers only the start byte, function code and length.
     */
    fun packMessage(functionCode: Byte, data: ByteArray?): ByteArray {
        val dataBytes = PacketParser.intToByteArray(data?.size ?: 0)!!

        val headBytes= ByteArray(2 + dataBytes.size)
        headBytes[0]= startByte
        headBytes[1]= functionCode
        System.arraycopy(dataBytes, 0, headBytes, 2, dataBytes.size)
        val headOffset = dataBytes.size
        val headCrcByte = CrcUtil.caluCRC(headBytes).toByte()
        // With no payload, the data CRC slot is filled with 0.
        val dataCrcByte: Byte = if (data==null) {
            0
        }else{
            CrcUtil.caluCRC(data).toByte()
        }
        // The three extra bytes hold the two CRCs and the end byte. If the length takes 4 bytes
        // and the payload 10, the frame is 2+4+10+3 = 19 bytes, with the head CRC at index 16, the
        // data CRC at 17 and the end byte at 18.
        val bTemp=ByteArray(2 + dataBytes.size + (data?.size ?: 0) + 1 + 1 +1)
        System.arraycopy(headBytes, 0, bTemp, 0, headBytes.size)
        var nCursor = headBytes.size
        if (data != null) {
            System.arraycopy(data, 0, bTemp, nCursor, data.size)
            nCursor += data.size
        }
        bTemp[nCursor] = headCrcByte
        bTemp[nCursor + 1] = dataCrcByte

        bTemp[nCursor + 2] = endByte
        return bTemp
    }
}
