/*
 * Captures this process's logcat output into one log file per day and copies that log folder to a
 * USB device while a dialog shows progress. LogcatHelper is a lazily created singleton whose
 * construction makes sure the log directory exists. start builds a LogcatWriter thread, which runs
 * the logcat command, keeps lines that contain the process id, prefixes each with the time and
 * appends it to the current day's file. stop interrupts that thread and drops it, so a later start
 * creates a fresh one. mWaitStateDialog is shared by the export methods and must be set by
 * showWaitStateDialog before handleException or exportFilesToUsb use it.
 */
package com.dratalin

import android.app.Activity
import android.util.Log
import java.io.File
import java.io.FileNotFoundException
import java.io.IOException
import java.math.RoundingMode
import java.nio.charset.Charset
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import okio.BufferedSink
import okio.Okio

/**
 * Logcat收集工具
 */
class LogcatHelper private constructor() {
    /**
     * Logcat日志保存线程
     */
    private var logWriter: LogcatWriter? = null

    /**
     * 文件夹路径
     */
    internal val logcatDirectory: String = LogoConfig.logcatDirectory

    /**
     * Reading this before showWaitStateDialog has run throws UninitializedPropertyAccessException.
     */
    internal lateinit var mWaitStateDialog: StatusDialog

    companion object {
        @Volatile
        private var instance: LogcatHelper? = null

        fun getInstance() = instance ?: synchronized(this) {
            instance ?: LogcatHelper().also { instance = it }
        }
    }

    init {
        // Runs on construction, so the directory exists before any writer thread tries to open a
        // file in it; mkdirs also creates missing parents.
        init()
    }

    /**
     * Logcat收集工具初始化
     */
    fun init() {
        val dirFile = File(logcatDirectory)
        if (!dirFile.exists()) dirFile.mkdirs()
    }

    /**
     * 导出Logcat日志到USB
     */
    fun exportLogcatToUsb(context: Activity?) {
        if(context == null) return
        // A null activity exits early; otherwise the export block runs as a coroutine on the IO
        // dispatcher, off the calling thread.
        GlobalScope.launch(Dispatchers.IO, block = ExportLogcatToUsb(this, context))
    }

    /**
     * Logcat日志保存线程
     */
    private class LogcatWriter(private val pid: String, private var logDirectory: String): Thread() {
        private var sink: BufferedSink? = null
        private var saving = true

        private val mSimpleDateFormat: SimpleDateFormat by lazy { SimpleDateFormat("yyyy-MM-dd") }
        private val mSimpleDateHHMMSSFormat: SimpleDateFormat by lazy { SimpleDateFormat("HH:mm:ss") }

        private var currentFileName = ""
        /**
         * The command line executed by run, so any change must happen before the thread starts.
         */
        internal var cmds = "logcat"

        /**
         * Returns the open sink while the formatted day is unchanged; on the first call or a day
         * change it closes the old sink, prunes old logs, then opens the new day's file.
         */
        fun getSink(): BufferedSink? {
            mSimpleDateFormat.format(
                Date(System.currentTimeMillis())
            ).also {
                if (sink == null || it != currentFileName) {
                    // 日期变化，创建一个新文件，并删除旧的日志信息
                    sink?.close()
                    // Passes the previous and the new day name to deleteOldLogs, whose filter
                    // chooses which files in the directory are removed.
                    deleteOldLogs(arrayOf(currentFileName, it))
                    val file = File(logDirectory, "$it.log")
                    if (!file.exists()) file.createNewFile()
                    currentFileName = it
                    try {
                        // An appending sink means a restart on the same day adds to that day's
                        // file instead of truncating it.
                        sink = Okio.buffer(Okio.appendingSink(file))
                    } catch (e: FileNotFoundException) {
                        e.printStackTrace()
                    }
                } else return sink
            }

            return null
        }

        /**
         * 冲刷缓冲区
         */
        fun flushBuffer() {
            try {
                sink?.flush()
            } catch (e: IOException) {
                Logger.logInfo("flush buffered 异常：${Log.getStackTraceString(e)}")
            }
        }

        fun pauseSaveLog() {
            saving = false
        }

        fun saveLog() {
            saving = true
        }

        override fun run() {
            var process: Process? = null
            try {
                process = Runtime.getRuntime().exec(cmds)
                Okio.buffer(Okio.source(process!!.inputStream)).use {
                    // The loop ends when stop interrupts the thread or when logcat's output ends
                    // and readUtf8Line returns null.
                    while (!isInterrupted) {
                        try {
                            val log = it.readUtf8Line() ?: break
                            if (log.isEmpty()) continue
                            // 是否保存log
                            if (!saving) continue
                            // 是否是本app log
                            if (!log.contains(pid)) continue
                            getSink()?.also {
                                it.writeString(
                                    "${mSimpleDateHHMMSSFormat.format(System.currentTimeMillis())} $log\n",
                                    Charset.defaultCharset()
                                )
                                // Flushing after every line keeps the file current if the process
                                // dies without closing the sink.
                                it.flush()
                            }
                        } catch (e: Exception) {
                            // A failure on one line is logged and the loop carries on with the
                            // next line.
                            Logger.logError("写入日志异常：${Log.getStackTraceString(e)}")
                        }
                    }
                }
            } catch (e: IOException) {
                Logger.logError("写入日志异常：${Log.getStackTraceString(e)}")
            } finally {
                // Runs however the loop ends: closes the day file and destroys the logcat process.
                sink?.close()
                process?.destroy()
            }
        }

        /**
         * 删除旧Logcat
         * @param names 不删除的日志
         */
        fun deleteOldLogs(names: Array<String>) {
            File(logDirectory).listFiles(LogFileFilter(names)).forEach { FileUtils.deleteFile(it) }
        }
    }

    /**
     * 冲刷日志
     */
    fun flushBuffer() {
        logWriter?.flushBuffer()
    }

    /**
     * 开始Logcat
     */
    fun start() {
        // A writer is only created when isDebug() returns false.
        if (logWriter == null && !App.instance().isDebug()) {
            logWriter = LogcatWriter(
                android.os.Process.myPid().toString(),
                logcatDirectory
            )
        }
        // A Thread can be started only once: a writer already started is left as it is; stop
        // clears the reference and the next start builds a new one.
        logWriter?.takeIf { it.state == Thread.State.NEW }?.start()
    }

    /**
     * 退出Logcat
     */
    fun stop() {
        // Interrupting only sets the flag the read loop checks between lines; dropping the
        // reference lets the next start create a new thread.
        logWriter?.interrupt()
        logWriter = null
    }

    /**
     * 显示等待对话框
     */
    fun showWaitStateDialog(usbHelper: UsbHelper, context: Activity){
        mWaitStateDialog = StatusDialog.Builder()
            .title(context.getString(R.string.nj))
            .content(context.getString(R.string.n6))
            .onDismissListener(ReceiverDismissListener(usbHelper))
            .show(context)
    }

    /**
     * 处理异常信息
     */
    suspend fun handleException(context: Activity, e: Exception) {
        withContext(Dispatchers.Main) {
            // Switches to the main thread because the dialog is a UI object; a UsbExportException
            // shows its own message, any other exception a fixed string.
            if (e is UsbExportException)
                mWaitStateDialog.showErrorState(e.message ?: "")
            else
                mWaitStateDialog.showErrorState(context.getString(R.string.sh))
        }
    }

    /**
     * 导出日志到USB设备
     */
    fun exportFilesToUsb(
        file: File,
        usbHelper: UsbHelper,
        folder: UsbFolder,
        context: Activity
    ) {
        val files = file.listFiles()
        // Each file's share of the bar: 4 files give 25 each. With no files the loop never runs,
        // so no progress is shown.
        val quantum = 100f / files.size
        var progress = 0.0
        val df = DecimalFormat("#.##")
        df.roundingMode = RoundingMode.HALF_UP
        for (file in files) {
            usbHelper.saveSDFileToUsb(file, file.name, folder, false,
                object : UsbHelper.DownloadProgressListener {
                    override fun downloadProgress(p: Int): Boolean {
                        val targetQuantum: Double
                        // Example with 4 files: at 50% of the second file the bar shows 25 + 25 ×
                        // 0.5 = 37.5; at 100% the base becomes 50 for the next file.
                        targetQuantum = if (p == 100) {
                            progress += quantum
                            progress
                        } else {
                            progress + quantum * (p / 100.0)
                        }
                        context.runOnUiThread {
                            // Rounding to two places first lets float sums such as three shares of
                            // 33.333334 count as 100 and show success.
                            if (df.format(targetQuantum).toDouble() >= 100) {
                                mWaitStateDialog.showSuccessState(context.getString(R.string.ok, "logcat"))
                            } else {
                                mWaitStateDialog.updateState(
                                    App.instance().getString(R.string.np, df.format(targetQuantum).toDouble().toString())
                                )
                            }
                        }
                        return true
                    }
                })
        }
    }

    /**
     * 获取或创建logcat文件夹
     */
    fun getOrCreateLogcatFolder(usbHelper: UsbHelper, usbDevice: UsbStorageDevice): UsbFolder {
        // Reading the root sets currentFolder; if it is still null the export stops with
        // UsbExportException.
        usbHelper.readDeviceRootDirectory(usbDevice)
        val f: UsbFolder =
            usbHelper.currentFolder ?: throw UsbExportException(App.instance().getString(R.string.sh))
        var dir = f.search(File.separator + "logcat")
        // A missing folder is created; a failed creation is logged and leaves dir null, which then
        // throws below.
        if (dir == null) {
            try {
                dir = f.createDirectory("logcat")
            } catch (e: IOException) {
                Logger.logError("日志导出异常：${Log.getStackTraceString(e)}")
            }
        }
        if (dir == null) {
            throw UsbExportException(App.instance().getString(R.string.sh))
        }
        return dir
    }
}
