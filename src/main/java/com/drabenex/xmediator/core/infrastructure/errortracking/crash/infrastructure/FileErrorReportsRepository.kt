/*
 * Stores each crash report as its own JSON file under the app cache directory and reads them all
 * back. save and delete work out the file from the report id alone, while findAll lists the
 * directory and parses every matching file through the JsonUtils converters. None of the three
 * methods lets an exception reach its caller.
 */
package com.drabenex.xmediator.core.infrastructure.errortracking.crash.infrastructure

import android.content.Context
import com.drabenex.xmediator.core.domain.core.TimeProvider
import com.drabenex.xmediator.core.domain.core.nowInSeconds
import com.drabenex.xmediator.core.infrastructure.errortracking.crash.domain.repository.ErrorReportsRepository
import com.drabenex.xmediator.core.infrastructure.errortracking.domain.model.ErrorReport
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.util.concurrent.Executors
import org.json.JSONException
import org.json.JSONObject

private const val ErrorDirectory = "xmediator-errors"

/**
 * Repository implementation based on the file system, every stored error is an independent JSON file named
 * after the error id and holding the json serialized report.
 *
 * Failures while saving or deleting files are ignored.
 */
internal class FileErrorReportsRepository(
    private val context: Context,
    private val timeProvider: TimeProvider,
) : ErrorReportsRepository {

    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Because the file name comes only from the id, saving a report whose id already has a file
     * overwrites it, and a failed write is silent.
     */
    override fun save(errorReport: ErrorReport) {
        runCatching {
            errorReport.toJSONObject().also { jsonObject ->
                FileWriter(getErrorReportFile(errorReport.id)).use { it.write(jsonObject.toString()) }
            }
        }
    }

    override fun findAll(): List<ErrorReport> = runCatching {
        getAllErrorReportsFiles().mapNotNull { file ->
            try {
                // Only JSONException is caught here, and that includes a missing id or type key.
                // Any other read error escapes to the outer runCatching and turns the whole result
                // into an empty list. Example: with three files where the second is unparseable,
                // the result holds two reports and one file is deleted.
                FileReader(file).use(FileReader::readText)
                    .let(::JSONObject)
                    .toErrorReport(timeProvider.nowInSeconds())
            } catch (exception: JSONException) {
                // The JSON file is corrupted, so it is discarded
                file.delete()
                null
            }
        }
    }.getOrDefault(emptyList())

    override fun delete(errorReport: ErrorReport) {
        runCatching {
            getErrorReportFile(errorReport.id).delete()
        }
    }

    private fun getErrorReportFile(id: String) = File(getErrorsDirectory(), "error-$id.json")

    private fun getAllErrorReportsFiles(): List<File> {
        val errorsDirectory = getErrorsDirectory()
        return errorsDirectory
            .list()
            .orEmpty()
            .filter { it.startsWith("error-") }
            .filter { it.endsWith(".json") }
            .map { File(errorsDirectory, it) }
    }

    private fun getErrorsDirectory(): File {
        return File(context.applicationContext.cacheDir, ErrorDirectory).apply {
            if (exists().not()) {
                mkdir()
            }
        }
    }
}
