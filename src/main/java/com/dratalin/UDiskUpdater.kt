/*
 * Runs one app update at a time, from either a server download or a package copied off a USB
 * drive, and shows its progress in an overlay dialog. Server updates pass through
 * processUpdateInfo, which checks the device serial number, version and release time, then
 * enqueues a DownloadManager job whose progress an observer turns into dialog updates and finally
 * an install. USB updates start in startUDiskUpdate, which finds the named package among the files
 * passed in the intent and copies it locally, reporting progress as it goes. All state lives in
 * the companion object, and reset returns it to idle whenever the dialog closes, the user cancels,
 * a step fails or install begins.
 */
package com.dratalin

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.app.DownloadManager
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.database.ContentObserver
import android.net.Uri
import android.os.Environment
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.ProgressBar
import android.widget.TextView
import com.dratalin.repo.bean.AppUpdateInfo
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import java.io.File

class UDiskUpdater {

    /**
     * Every field is static, so only one update flow (download or USB) can be tracked at once;
     * starting a second one overwrites the first one's dialog and ids.
     */
    companion object {

        @SuppressLint("StaticFieldLeak")
        internal var usbHelper: UsbHelper? = null

        /**
         * Set by startDownload and read by checkDownloadStatus when the download succeeds; reset
         * clears it to empty.
         */
        internal var apkFilePath = ""
        internal var downloadId: Long = 0
        internal var downloadObserver: ContentObserver? = null
        internal var updateDialog: Dialog? = null
        /**
         * Guards against installing twice, because the observer can report STATUS_SUCCESSFUL on
         * several change callbacks for the same download.
         */
        internal var downloadHandled = false

        // 弹窗控件
        @SuppressLint("StaticFieldLeak")
        internal var progressBar: ProgressBar? = null
        @SuppressLint("StaticFieldLeak")
        internal var descTextView: TextView? = null

        /**
         * Set only after the cancel confirmation's reset, since reset itself clears it;
         * readUsbFile checks it once the copy returns and deletes the partial file.
         */
        private var usbCancelled = false

        // 处理服务器下发的更新 json
        fun processUpdateInfo(context: Context, updateInfo: AppUpdateInfo?, autoUpdate: Boolean = true) {
            // With autoUpdate false (a manual check), a toast tells the user when no update
            // applies; automatic checks stay silent.
            if (updateInfo == null) return
            if (!shouldUpdate(context, updateInfo)) {
                if (!autoUpdate) {
                    Toasts.toast(context, context.getString(R.string.fi))
                }
                return
            }
            // The dialog is created before the download starts so progressBar and descTextView
            // exist when the first progress callback arrives.
            showUpdateDialog(context, updateInfo.title, updateInfo.declare)
            startDownload(updateInfo)
        }

        private fun shouldUpdate(context: Context, updateInfo: AppUpdateInfo): Boolean {
            val sn = updateInfo.sn
            // The serial number matches without regard to case; the literal "update_all" targets
            // every device.
            if (!sn.equals(DeviceUtils.getSerialNumber(), true) && sn != "update_all") {
                logInfo("更新设备号错误 ----------- $sn")
                return false
            }
            // Versions are compared as integers with the dots removed, e.g. "2.1.0" becomes 210
            // and installed "2.0.9" becomes 209, so the update passes; any unparsable version
            // rejects the update.
            val version = updateInfo.app_version?.replace(".", "")?.toIntOrNull() ?: return false
            val currentVersion =
                DeviceUtils.getPackageInfo(context)?.versionName?.replace(".", "")?.toIntOrNull() ?: return false
            if (version < currentVersion) {
                logInfo("更新错误 --------- 版本号 ------------ $currentVersion")
                return false
            }
            // A missing or unparsable relation_time becomes -1, so the update passes only when it
            // is newer than the stored lastUpdateTime.
            val relationTime = updateInfo.relation_time?.toLongOrNull() ?: -1
            return relationTime > SettingsHolder.settings.lastUpdateTime
        }

        fun startUDiskUpdate(activity: Activity, algorithmType: Int = AlgorithmSettings.getAlgorithmType()) {
            usbHelper = UsbHelper(activity)
            showUpdateDialog(activity, info = activity.getString(R.string.n6))
            AppScope.launch(Dispatchers.IO) {
                // The USB file list comes from the launching intent's "usb_file" extra; without it
                // the list is empty and readUsbFile reports the package as missing.
                val usbFiles = activity.intent.getParcelableArrayListExtra<UsbFile>("usb_file") ?: ArrayList()
                readUsbFile(activity, usbFiles, algorithmType)
            }
        }

        @SuppressLint("InflateParams")
        private fun showUpdateDialog(
            context: Context, title: String? = "", info: String? = "") {
            // A dialog that is still showing triggers a full reset first, which also drops any
            // download id and observer reference from an earlier flow.
            if (updateDialog != null && updateDialog!!.isShowing) reset()

            val view = LayoutInflater.from(context).inflate(R.layout.aq, null)
            updateDialog = AlertDialog.Builder(context)
                .setView(view)
                .setCancelable(false)
                .create()
                .also { dialog ->
                    dialog.window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)
                }

            val titleTextView: TextView = view.findViewById(R.id.nw)
            // 保存 TextView 成员变量
            descTextView = view.findViewById(R.id.ns)
            val updateIcon: ImageView = view.findViewById(R.id.ex)
            progressBar = view.findViewById(R.id.mu)
            val cancelButton: ImageView = view.findViewById(R.id.sw)

            cancelButton.setOnClickListener(CancelDownloadClickListener(context))

            titleTextView.text = if (!title.isNullOrBlank()) title else context.getString(R.string.jw)
            descTextView?.text = if (!info.isNullOrBlank()) info else context.getString(R.string.ff)
            updateIcon.setImageResource(R.drawable.ek)

            updateDialog?.run {
                show()
                setOnDismissListener(DismissListener)
            }
        }

        internal fun checkDownloadStatus(updateInfo: AppUpdateInfo) {
            val query = DownloadManager.Query()
            query.setFilterById(downloadId)
            val manager = App.instance()
                .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            val cursor = manager.query(query)
            // An empty cursor means the id is unknown (for example 0 after reset), so nothing is
            // done beyond closing the cursor.
            if (cursor.moveToFirst()) {
                val downloaded = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR))
                val total = cursor.getLong(cursor.getColumnIndexOrThrow(DownloadManager.COLUMN_TOTAL_SIZE_BYTES))
                val status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))
                when (status) {
                    DownloadManager.STATUS_SUCCESSFUL -> {
                        if (downloadHandled) {
                            cursor.close()
                            return
                        }
                        downloadHandled = true
                        // A successful status whose byte count is short of the total restarts the
                        // download from scratch instead of installing.
                        if (downloaded == total) {
                            logInfo("下载完成")
                            AppScope.launch(Dispatchers.IO) { installApk(File(apkFilePath)) }
                        } else {
                            logInfo("下载的文件不完整 -------- $downloaded --- $total")
                            downloadHandled = false
                            startDownload(updateInfo)
                        }
                    }
                    DownloadManager.STATUS_RUNNING -> {
                        // Progress is a whole percent, e.g. 2,500,000 of 10,000,000 bytes gives
                        // 25; the observer runs off the main thread, so the UI update is posted to
                        // Main.
                        val progress = ((downloaded.toFloat() / total.toFloat()) * 100).toInt()
                        AppScope.launch(Dispatchers.Main) { progressStatus(progress) }
                    }
                }
            }
            cursor.close()
        }

        internal fun startDownload(updateInfo: AppUpdateInfo) {
            downloadHandled = false
            // Only URLs ending in ".apk" are downloaded; anything else shows a toast and resets
            // the whole flow.
            if (updateInfo.file_url?.endsWith(".apk") != true) {
                Toasts.toast(App.instance(), App.instance().getString(R.string.jv))
                reset()
                return
            }
            // The previous observer is unregistered first so callbacks from an old download cannot
            // drive this one.
            if (downloadObserver != null) {
                App.instance().contentResolver.unregisterContentObserver(downloadObserver!!)
                downloadObserver = null
            }
            downloadObserver = AppUpdateObserver(updateInfo)
            App.instance().contentResolver
                .registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, downloadObserver!!)

            val manager = App.instance()
                .getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
            // The previous job is removed and the old file deleted so the new download writes to
            // the same fixed name that installApk later opens.
            manager.remove(downloadId)

            apkFilePath = "/mnt/sdcard/Download/" + "dratalin.apk"
            FileUtils.deleteFile(File(apkFilePath))

            val uri = Uri.parse("http://${updateInfo.file_url}")
            val request = DownloadManager.Request(uri).apply {
                setTitle(App.instance().getString(R.string.d5))
                setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, "dratalin.apk")
                setMimeType("application/vnd.android.package-archive")
            }
            downloadId = manager.enqueue(request)
        }

        internal fun reset() {
            updateDialog?.dismiss()
            updateDialog = null
            downloadId = 0
            downloadObserver = null
            downloadHandled = false
            apkFilePath = ""
            progressBar = null
            descTextView = null
            usbCancelled = false
            // Dismissing the dialog also calls reset through DismissListener; because the fields
            // are already cleared to idle values, the later call finds nothing left to act on.
            usbHelper?.unRegisterReceiver()
            usbHelper = null
        }

        internal suspend fun readUsbFile(activity: Activity, usbFiles: ArrayList<UsbFile>, algorithmType: Int) {
            // Any leftover local copy is deleted before searching, so a failed copy never leaves
            // an older package behind.
            FileUtils.deleteFile(File(DatabaseConfig.getUDiskUpdateFilePath(algorithmType)))
            val updateFileName = DatabaseConfig.getUDiskUpdateFileName(algorithmType)

            var mUpdateFile: UsbFile? = null

            for (usbFile in usbFiles) {
                // The loop does not stop at the first hit, so if several names match, the last one
                // in the list is used.
                if (usbFile.name.equals(updateFileName, true)) mUpdateFile = usbFile
            }

            if (mUpdateFile == null) {
                withContext(Dispatchers.Main) { usbFileStatus3(activity, updateFileName) }
                return
            }

            withContext(Dispatchers.Main) { usbFileStatus5() }

            val filePath = DatabaseConfig.getUDiskUpdateFilePath(algorithmType)
            // Returns null when usbHelper is gone, and then neither cleanup branch below runs; on
            // success the install is started from the progress callback at 100, not here.
            val isSuccess = usbHelper?.saveUSbFileToLocal(mUpdateFile, filePath) { progress ->
                // 拷贝进度回调, 完成后安装
                activity.runOnUiThread {
                    progressStatus(progress)
                    if (progress == 100) installApk(File(filePath))
                }
            }
            if (usbCancelled) {
                FileUtils.deleteFile(File(filePath))
                return
            }
            // Only an explicit false counts as failure; the copied file is deleted and the dialog
            // torn down on the main thread.
            if (isSuccess == false) {
                FileUtils.deleteFile(File(filePath))
                withContext(Dispatchers.Main) { reset() }
            }
        }

        fun installApk(apkFile: File) {
            // The dialog and state are cleared before handing off to the system installer.
            reset()
            val intent = Intent(Intent.ACTION_VIEW)
            val uri = Uri.fromFile(apkFile)
            if (uri != null) {
                SettingsHolder.settings.lastVersionCode = 10000382
                SettingsHolder.settings.isFirstOpenNewVersion = true
                intent.setDataAndType(uri, "application/vnd.android.package-archive")
                // FLAG_ACTIVITY_NEW_TASK is required because the installer is started from the
                // application context rather than an Activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                App.instance().startActivity(intent)
            } else {
                logInfo("安装失败")
            }
        }

        // U 盘中未找到更新包
        private fun usbFileStatus3(activity: Activity, updateFileName: String) {
            // Unregisters the USB receiver but leaves the dialog open, showing its initial text.
            usbHelper?.unRegisterReceiver()
            Toasts.toast(activity, "${activity.getString(R.string.n5)} $updateFileName")
        }

        // 开始拷贝更新包
        private fun usbFileStatus5() {
            // The copy reports no progress until its first callback, so the bar is shown as
            // indeterminate until then.
            progressBar?.isIndeterminate = true
            descTextView?.text = App.instance().getString(R.string.n8)
        }

        fun progressStatus(progress: Int) {
            // Leaves indeterminate mode; called on the main thread from both the download observer
            // and the USB copy callback.
            progressBar?.isIndeterminate = false
            progressBar?.progress = progress
            descTextView?.text = "${App.instance().getString(R.string.we)} $progress%"
        }

        /**
         * The getter builds a new listener on each access; whichever path dismisses the dialog, it
         * always ends in reset.
         */
        private val DismissListener: DialogInterface.OnDismissListener
            get() = DialogInterface.OnDismissListener {
                UDiskUpdater.reset()
            }

        private class CancelDownloadClickListener(private val context: Context) : View.OnClickListener {
            override fun onClick(v: View?) {
                val builder = AlertDialog.Builder(context)
                    .setTitle(R.string.q7)
                    .setMessage(R.string.q0)
                    .setNegativeButton(android.R.string.cancel, null)
                    .setPositiveButton(android.R.string.ok) { _, _ ->
                        reset()
                        usbCancelled = true
                    }
                    .create()

                val window = builder.window
                // The confirmation uses the same system alert type so it can appear above the
                // update dialog.
                window?.setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT)

                builder.show()
            }
        }

        // 监听系统下载进度
        private class AppUpdateObserver(private val updateInfo: AppUpdateInfo?) : ContentObserver(null) {
            override fun onChange(selfChange: Boolean) {
                // ContentObserver(null) has no handler, so this runs on a binder thread;
                // updateInfo is never null because startDownload always passes a value.
                checkDownloadStatus(updateInfo!!)
            }
        }
    }
}
