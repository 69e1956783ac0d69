/*
 * Checks and patches an unpacked web app directory, with both operations working on its
 * source/index.html file.
 */
package com.norvaza.kuaixiao.app

import com.zalderia.blueprint.util.LogUtil
import java.io.BufferedReader
import java.io.CharArrayWriter
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.io.IOException

internal object WebAppUtil {
    /**
     * A directory counts as a web app only when source/index.html exists and is a regular file
     * rather than a directory.
     */
    fun isValidAppDir(appDir: File): Boolean {
        if (!appDir.exists()) {
            return false
        }
        val indexHtml = File(appDir, "source/index.html")
        return indexHtml.exists() && indexHtml.isFile
    }

    // Rewrites the <base href> of source/index.html in place
    fun rewriteBaseHref(appDir: File): Boolean {
        // The whole file is read into memory first and then written back over the same path. Any
        // exception is logged and gives false, and the caller then deletes the directory.
        var bufferedReader: BufferedReader? = null
        var writer: FileWriter? = null
        try {
            val file = File(appDir, "source/index.html").also { bufferedReader = BufferedReader(FileReader(it)) }
            val charArrayWriter = CharArrayWriter()
            while (true) {
                val line = bufferedReader!!.readLine() ?: break
                // The lazy match ends at the first closing quote and bracket, so every base href
                // tag on a line gets the same fixed value, while lines without one pass through
                // unchanged.
                val hr = line.replace(Regex("<base href=\".+?\">"), "<base href=\"\\\\\">")
                charArrayWriter.write(hr)
                // Every line, the last one included, ends with the platform line separator, so the
                // file's original line endings are normalized.
                charArrayWriter.append(System.getProperty("line.separator"))
            }
            bufferedReader?.close()
            writer = FileWriter(file)
            charArrayWriter.writeTo(writer)
            writer.close()
        } catch (e: Exception) {
            LogUtil.errorTaggedWithThrowable("BLUEPRINT", "解压app失败", e)
            return false
        } finally {
            try {
                bufferedReader?.close()
            } catch (ignored: IOException) {
            }
            try {
                writer?.close()
            } catch (ignored: IOException) {
            }
        }
        return true
    }
}
