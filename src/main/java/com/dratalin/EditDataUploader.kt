/*
 * Sends face, verification, visitor and QR-code records from the device to a server, and stores a
 * record locally when it cannot be sent. The batch methods only launch background jobs on the IO
 * dispatcher in AppScope. The single-record methods build a JSON body, post it with execute() and
 * wait for the reply. Only a response body reporting success counts; then
 * RecordCleaner.uploadHistoryRecord runs, otherwise a saver object writes the record to the
 * database.
 */
package com.dratalin

import android.util.Log
import com.dratalin.repo.db.AppDatabase
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONObject

/**
 * All network work here is gated by NetworkUtils.isConnected plus a settings flag: deviceCMType
 * for most paths, but customProject for the two QR-code paths.
 */
open class EditDataUploader {
	companion object

	/**
	 * 上传数据库中的红外头像数据
	 */
	fun uploadDBIRAvatarData() {
		if (NetworkUtils.isConnected(App.instance()) && SettingsHolder.deviceCMType != 1) {
			// The builder is created on the calling thread, before the job is launched, and is
			// passed into that job.
			val uploader = UploadRecordRepo().AvatarUploadBodyBuilder()
			AppScope.launch(Dispatchers.IO, block = UploadIRAvatarJob(uploader))
		}
	}

	/**
	 * 上传保存到数据库中的二维码验证记录
	 */
	fun uploadDBQRVisitRecord() {
		if (NetworkUtils.isConnected(App.instance()) && SettingsHolder.customProject != 1) {
			AppScope.launch(Dispatchers.IO, block = UploadQRVisitRecordJob())
		}
	}

	/**
	 * 上传保存到数据库中的人证验证记录
	 */
	fun uploadDBVerificationRecord() {
		if (NetworkUtils.isConnected(App.instance()) && SettingsHolder.deviceCMType != 1) {
			AppScope.launch(Dispatchers.IO, block = UploadVerificationRecordJob())
		}
	}

	/**
	 * 上传保存到数据库中的访客验证记录
	 */
	fun uploadDBVisitorRecord() {
		if (NetworkUtils.isConnected(App.instance()) && SettingsHolder.deviceCMType != 1) {
			AppScope.launch(Dispatchers.IO, block = UploadVisitorRecordJob())
		}
	}

	/**
	 * 上传修改过的人员数据
	 */
	fun uploadEditData(info: PersonnelInfo) {
		if (NetworkUtils.isConnected(App.instance()) && SettingsHolder.deviceCMType != 1) {
			// This stays false on an exception, a null call or a null body, so in any of those
			// cases the person's upload state is left unchanged.
			var isSuccess = false
			try {
				val mainObject = JSONObject()
				JsonUtil.putValue(mainObject, "sn", DeviceUtils.getSerialNumber())
				val array = JSONArray()
				// The content array carries exactly one person per request.
				array.put(buildPhotoJson(info))
				JsonUtil.putValue(mainObject, "content", array)
				val response = ApiClient.getInstance().service.postCall(
					ApiUrls.uploadIRAvatarUrl(),
					RequestBodyUtil.toDefaultRequestBody(mainObject)
				)?.execute()?.body()
				// As with the record uploads, only a body reporting success counts as success.
				isSuccess = response?.isSuccess() == true
			} catch (e: Exception) {
				Logger.logInfo("红外数据 上传错误 -------- ${Log.getStackTraceString(e)}")
			}
			// Only a confirmed upload sets the person's upload-edit state to true for this userId.
			if (isSuccess) {
				AppDatabase.getInstance(App.instance()).personnelInfoDao()
					.updateUploadEditState(info.userId, true)
				RecordCleaner.uploadHistoryRecord()
			}
		}
	}

	/**
	 * Builds one person's entry from the infrared and visible-light photo files. A null
	 * validityPeriod is sent as an empty string.
	 */
	fun buildPhotoJson(info: PersonnelInfo): JSONObject {
		val jsonObject = JSONObject()
		JsonUtil.putValue(jsonObject, "user_id", info.userId)
		JsonUtil.putValue(
			jsonObject,
			"photo",
			ImageUtils.getUploadImageByFile(File(info.infraredPhotoPath))
		)
		JsonUtil.putValue(
			jsonObject,
			"vl_photo",
			ImageUtils.getUploadImageByFile(File(info.facePicturePath))
		)
		JsonUtil.putValue(jsonObject, "id_valid", info.validityPeriod ?: "")
		return jsonObject
	}

	/**
	 * 上传人证验证记录
	 */
	fun uploadVerificationRecord(info: VerificationInfo) {
		// The saver is held as a function value and invoked when the upload fails or is skipped.
		val verificationRecord = SaveVerificationRecord
		// "F1000001" 表示陌生人
		if (info.userId != "F1000001") {
			AppDatabase.getInstance(App.instance()).simpleRecordDao
				.insert(SimpleRecord(info.userId ?: "", System.currentTimeMillis()))
		} else {
			SettingsHolder.apply {
				strangerIdentificationCount = strangerIdentificationCount + 1
			}
		}
		if (NetworkUtils.isConnected(App.instance()) && SettingsHolder.deviceCMType != 1) {
			var success = false
			try {
				val mainObject = JsonUtil.getJsonObject()
				val userInfoArray = JSONArray()
				userInfoArray.put(info.uploadRecordParams)
				JsonUtil.putValue(mainObject, "logs", userInfoArray)
				JsonUtil.putValue(mainObject, "sn", DeviceUtils.getSerialNumber())
				// Count is fixed at 1 because logs always holds a single entry.
				JsonUtil.putValue(mainObject, "Count", 1)
				// The through-record URL is used only when the user is neither local nor the
				// stranger id. For example, both a local user and "F1000001" go to the stranger
				// URL.
				val api = if ((info.isLocalUser() || info.userId == "F1000001").not()) {
					ApiUrls.uploadThroughRecordUrl()
				} else {
					ApiUrls.uploadStrangerRecordUrl()
				}
				val response = ApiClient.getInstance().service
					.postCall(api, RequestBodyUtil.toDefaultRequestBody(mainObject))
					?.execute()
					?.body()
				success = response?.isSuccess() == true
			} catch (e: Exception) {
				Logger.logInfo("验证记录 上传错误 -------- ${Log.getStackTraceString(e)}")
			}
			if (success) {
				RecordCleaner.uploadHistoryRecord()
			} else {
				verificationRecord.invoke(info)
			}
		} else {
			verificationRecord.invoke(info)
		}
	}

	/**
	 * 上传访客验证记录
	 */
	fun uploadVisitorRecord(idCard: VisitorRecord) {
		// The SimpleRecord is inserted before the network check, keyed by idNumber, or by an empty
		// string when that is null.
		AppDatabase.getInstance(App.instance()).simpleRecordDao
			.insert(SimpleRecord(idCard.idNumber ?: "", System.currentTimeMillis()))
		val visitorRecord = VisitorRecordSaver
		if (NetworkUtils.isConnected(App.instance()) && SettingsHolder.deviceCMType != 1) {
			var success = false
			try {
				// The VisitorRecord builds its own request body, so no device serial is added
				// here.
				val result = idCard.getUploadIdCardRecordParams()
				val response = ApiClient.getInstance().service
					.postCall(
						ApiUrls.uploadVisitorRecordUrl(),
						RequestBodyUtil.toDefaultRequestBody(result)
					)
					?.execute()
					?.body()
				success = response?.isSuccess() == true
			} catch (e: Exception) {
				Logger.logInfo("验证记录 上传错误 -------- ${Log.getStackTraceString(e)}")
			}
			if (success) {
				RecordCleaner.uploadHistoryRecord()
			} else {
				visitorRecord.invoke(idCard)
			}
		} else {
			visitorRecord.invoke(idCard)
		}
	}

	/**
	 * 上传二维码验证记录
	 *
	 * @param info 二维码验证记录
	 */
	fun uploadQRVisitRecord(info: QrVisitRecord) {
		// The counter rises on every call, whatever the upload outcome.
		SettingsHolder.apply {
			qrCodeIdentificationCount = qrCodeIdentificationCount + 1
		}
		val errorRecord = SaveQrVisitRecord
		if (NetworkUtils.isConnected(App.instance()) && SettingsHolder.customProject != 1) {
			var success = false
			try {
				val mainObject = JsonUtil.getJsonObject()
				val qrCodeIdArray = JSONArray()
				val timeArray = JSONArray()
				qrCodeIdArray.put(info.qrCodeId)
				timeArray.put(info.time)
				// Each field is a one-element array, and the two arrays pair up by index.
				JsonUtil.putValue(mainObject, "qrcode_id", qrCodeIdArray)
				JsonUtil.putValue(mainObject, "create_time", timeArray)
				JsonUtil.putValue(mainObject, "sn", DeviceUtils.getSerialNumber())
				// This call uses execute() without null-safe chaining, so any exception it throws
				// ends in the catch block and the record is saved locally.
				val response = ApiClient.getInstance().service.uploadQRVisitRecord(
					ApiUrls.uploadQRVisitRecordUrl(),
					RequestBodyUtil.toDefaultRequestBody(mainObject)
				).execute().body()
				success = response?.isSuccess() == true
			} catch (e: Exception) {
				Logger.logInfo("上传二维码记录上传失败 ---- ${Log.getStackTraceString(e)}")
			}
			if (success) {
				// The verification image is deleted only after a confirmed upload. On failure,
				// SaveQrVisitRecord receives the record with its path still set.
				FileUtils.deleteFile(File(info.verifyImage))
				RecordCleaner.uploadHistoryRecord()
			} else {
				errorRecord.invoke(info)
			}
		} else {
			errorRecord.invoke(info)
		}
	}

	/**
	 * 上传失败时把访客验证记录保存到本地数据库
	 */
	object VisitorRecordSaver : (VisitorRecord?) -> Unit {
		/**
		 * A null record is ignored.
		 */
		override fun invoke(visitorRecord: VisitorRecord?) {
			if (visitorRecord == null) {
				return
			}
			// Photos become files only when noSpaceDeleteExpiredRecordImage returns true. In that
			// case the base64 fields are replaced by file paths before the insert. Otherwise the
			// base64 strings are stored as they are.
			if (RecordCleaner.noSpaceDeleteExpiredRecordImage()) {
				val idCardPhoto = DatabaseConfig.getVisitorIDPhotoPath(visitorRecord.idNumber ?: "")
				FileUtils.base64ToFile(visitorRecord.idPhoto ?: "", File(idCardPhoto))
				visitorRecord.idPhoto = idCardPhoto
				val identificationPhoto =
					DatabaseConfig.getVisitorIdentificationPhotoPath(visitorRecord.idNumber ?: "")
				FileUtils.base64ToFile(
					visitorRecord.identificationPhoto ?: "",
					File(identificationPhoto)
				)
				visitorRecord.identificationPhoto = identificationPhoto
			}
			// The stored timeConsuming is overwritten with a value from RandomUtils.nextLong(200,
			// 400).
			visitorRecord.timeConsuming = RandomUtils.nextLong(200, 400)
			val id = AppDatabase.getInstance(App.instance()).visitorRecordDao
				.insert(visitorRecord)
			// The in-memory record count is raised by one after each insert, so it stays in step
			// with the rows written here.
			RecordCleaner.visitorRecordManager.recordCount.addAndGet(1)
			Logger.logInfo("访客验证记录 保存到数据库id --- ${id}")
		}
	}
}
