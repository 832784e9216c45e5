/*
 * Downloads the user's health report PDF for one month and saves it under the app's files
 * directory. Year and month are taken from the given date at construction and sent to
 * /user/health-report/download through BaseUrlApi. handle then streams the response body into a
 * file named by month and year and passes its path, or null after an IOException, to onFinished.
 */
package com.evvolor.app.api.request

import android.util.Pair
import com.evvolor.app.api.BaseUrlApi
import com.evvolor.core.Core
import com.evvolor.core.api.ApiManager
import com.evvolor.core.api.request.ApiRequest
import com.evvolor.core.utils.getCalendar
import com.evvolor.logger.Logger
import java.io.File
import java.io.IOException
import java.util.Calendar
import java.util.Date
import okhttp3.ResponseBody
import retrofit2.Call

class DownloadHealthReport(date: Date, private val onFinished: (path: String?) -> Unit) : ApiRequest<ResponseBody>() {
    private val TAG: String = "DownloadHealthReport"
    private val year: Int = getCalendar(date).get(Calendar.YEAR)
    /**
     * Calendar.MONTH counts from 0, so a March date gives 2 here plus 1, that is 3, matching the
     * number in the saved file name.
     */
    private val month: Int = getCalendar(date).get(Calendar.MONTH) + 1

    override fun getCall(): Call<ResponseBody> {
        return ApiManager.getInstance()
            .get(BaseUrlApi::class.java)
            .downloadFileWithParameter("/user/health-report/download",
                requestBody(
                    Pair.create("year", year),
                    Pair.create("month", month)
                ))
    }

    override fun handle(response: ResponseBody) {
        try {
            response.byteStream().use { inputStream ->
                val path = "$HEALTH_REPORT_PATH${File.separator}Health_Report_${month}_${year}.pdf"
                val pdfFile = File(path)
                // Creates the HEALTH_REPORT/reports folders if missing; the result is not checked,
                // so a failure shows up as an IOException when the output stream is opened.
                pdfFile.parentFile?.mkdirs()
                pdfFile.outputStream().use {
                    inputStream.copyTo(it)
                    // Invoked after the full copy but while the output stream is still open.
                    onFinished(pdfFile.path)
                }
            }
        } catch (e: IOException) {
            // Only IOException is caught; other exceptions from the stream or the callback
            // propagate out of handle.
            Logger.d(TAG, "error to handle health report")
            Logger.e(TAG, "stackTrace: ${e.stackTraceToString()}")
            e.printStackTrace()
            onFinished(null)
        }
    }

    override fun allowMultiple() = true

    companion object {
        /**
         * Built once when the class is first initialized, so Core.instance must already be set up
         * by then.
         */
        private var HEALTH_REPORT_PATH: String = "${Core.instance.context.filesDir}${File.separator}HEALTH_REPORT${File.separator}reports"
    }
}
