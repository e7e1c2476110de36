/*
 * Writes a list of string rows to an Excel workbook on a given stream as one sheet: a header row
 * of property names, then one row per list entry. The public write method builds the cell formats
 * and the sheet through createSheet, which keeps the workbook in a field. It then fills the cells,
 * colours temperature values outside the configured range red, writes the workbook and closes it
 * in a finally block, so it is closed on success and failure alike.
 */
package com.dratalin

import android.util.Log
import jxl.Workbook
import jxl.format.Alignment
import jxl.format.Colour
import jxl.write.Label
import jxl.write.WritableCellFormat
import jxl.write.WritableFont
import jxl.write.WritableSheet
import jxl.write.WritableWorkbook
import jxl.write.WriteException
import java.io.OutputStream

class ExcelWriter {
    private var workbook: WritableWorkbook? = null

    private var normalFormat: WritableCellFormat? = null
    private var alertFormat: WritableCellFormat? = null
    /**
     * -0.1 marks the range as not yet loaded; the range is read from settings at the first
     * temperature cell while minTemp still holds this value.
     */
    private var minTemp = -0.1f  // 默认最小体温
    private var maxTemp = -0.1f  // 默认最大体温

    /**
     * If building a format throws, the error is logged and any format not yet built stays null.
     */
    private fun initFormats() {
        try {
            // 正常数据样式（居中）
            var font = WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD)
            normalFormat = WritableCellFormat(font).apply {
                alignment = Alignment.CENTRE
            }

            // 异常数据样式（红色字体+居中）
            font = WritableFont(WritableFont.ARIAL, 10, WritableFont.NO_BOLD)
            font.colour = Colour.RED
            alertFormat = WritableCellFormat(font).apply {
                alignment = Alignment.CENTRE
            }
        } catch (e: WriteException) {
            Logger.logInfo("initExcel Error " + Log.getStackTraceString(e))
        }
    }

    fun writeObjListToExcel(
        os: OutputStream,
        sheetName: String,
        propNames: Array<String>,
        aryObjList: List<List<String>>?
    ) {
        // Null or empty input returns before a workbook is created, so nothing is written to the
        // stream.
        if (aryObjList == null || aryObjList.isEmpty()) return
        val ws = createSheet(os, sheetName, propNames) ?: return

        try {
            // Data starts at row 1 because createSheet puts the header in row 0.
            var rowIndex = 1
            aryObjList.forEach { row ->
                row.forEachIndexed { colIndex, cellValue ->
                    val cellFormat = when {
                        // Cells ending in C are treated as temperatures: "37.2°C" parses to 37.2,
                        // while a value without the degree sign keeps its full text, fails to
                        // parse and counts as 0.
                        cellValue.endsWith("C") -> {
                            val tempValue =
                                cellValue.substringBeforeLast("\u00b0C").toFloatOrNull() ?: 0f
                            // 更新阈值
                            if (minTemp == -0.1f) {
                                // With a setting of "36.0-37.3" the bounds become 36.0 and 37.3,
                                // so 37.2 gets the normal format and 37.5 the red one; if the
                                // lower bound fails to parse, minTemp stays -0.1 and the lookup
                                // runs again on the next temperature cell.
                                val range = SettingsHolder.settings.bodyTemperatureRange.split("-")
                                minTemp = range.getOrNull(0)?.toFloatOrNull() ?: -0.1f
                                maxTemp = range.getOrNull(1)?.toFloatOrNull() ?: -0.1f
                            }
                            // 根据阈值判断
                            if (tempValue >= minTemp && tempValue <= maxTemp) normalFormat else alertFormat
                        }

                        else -> normalFormat
                    }
                    ws.addCell(Label(colIndex, rowIndex, cellValue, cellFormat))
                    // Columns 3, 4 and 6 get fixed widths; any other column takes the text length
                    // plus 8 of the last cell written to it, so a later short value can narrow it.
                    ws.setColumnView(
                        colIndex,
                        when (colIndex) {
                            3 -> 25
                            4 -> 15
                            6 -> 40
                            else -> cellValue.length + 8
                        }
                    )
                    ws.setRowView(rowIndex, 230)
                }
                rowIndex++
            }
            // Nothing reaches the stream until write(); the logged exception is rethrown to the
            // caller after the finally block has closed the workbook.
            workbook?.write()
        } catch (e: Exception) {
            Logger.logInfo("writeObjListToExcel Error " + Log.getStackTraceString(e))
            throw e
        } finally {
            try {
                workbook?.close()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    private fun createSheet(
        os: OutputStream,
        sheetName: String,
        propNames: Array<String>
    ): WritableSheet? {
        initFormats()
        return try {
            Workbook.createWorkbook(os)?.run {
                workbook = this
                val ws = createSheet(sheetName, 0)
                // If propNames is empty, cell (0,0) keeps "data"; otherwise the first property
                // name overwrites it.
                ws.addCell(Label(0, 0, "data", normalFormat))
                propNames.indices.forEach { i ->
                    ws.addCell(Label(i, 0, propNames[i], normalFormat))
                }
                ws.setRowView(0, 230)
                ws
            }
        } catch (e: Exception) {
            // A failure is logged and yields null, which makes the caller return without writing
            // any rows.
            Logger.logInfo("initExcel Error " + Log.getStackTraceString(e))
            null
        }
    }
}
