/*
 * Crash handler that prints the uncaught throwable and writes its stack trace to a file in the
 * Lantu dump directory, named by the time of the crash.
 */
package com.norvaza.kuaixiao

import com.zalderia.blueprint.util.IoUtils
import com.zalderia.blueprint.util.LantuFileLocationConfig

import java.io.File
import java.io.IOException
import java.io.PrintWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class LogException : Thread.UncaughtExceptionHandler {
    /**
     * File names have one-second resolution, so two crashes in the same second share a name, and
     * PrintWriter(File) overwrites the earlier file.
     */
    var dateFormat = SimpleDateFormat("yyyy-MM-dd-HH:mm:ss", Locale.US)
    override fun uncaughtException(thread: Thread, ex: Throwable) {
        ex.printStackTrace()
        val file = File(
            LantuFileLocationConfig.newInstance().getDumpDir(),
            dateFormat.format(Date()) + ".log"
        )
        var writer: PrintWriter? = null
        try {
            writer = PrintWriter(file)
            ex.printStackTrace(writer)
        } catch (ie: IOException) {
            ie.printStackTrace()
        } finally {
            // Runs whether or not opening the file failed, in which case writer may still be null.
            IoUtils.closeStream(writer)
        }
    }
}
