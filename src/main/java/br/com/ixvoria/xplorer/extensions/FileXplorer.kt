/*
 * A File that carries a selection flag, zips a list of files into itself and unzips itself into a
 * directory, each on a background coroutine. zip opens one output stream and hands each item to
 * zipEntry, which recurses through directories while building the entry-name prefix. unzip walks
 * the entries, skips names that resolve outside the destination, creates folders and copies bytes.
 * Errors are logged, not thrown.
 */
package br.com.ixvoria.xplorer.extensions

import br.com.ixvoria.xplorer.helpers.LoggerHelper
import java.io.BufferedInputStream
import java.io.BufferedOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.util.zip.ZipEntry
import java.util.zip.ZipInputStream
import java.util.zip.ZipOutputStream
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

class FileXplorer(path: String) : File(path) {
    var isSelected: Boolean = false

    /**
     * Runs in GlobalScope, so the work is not cancelled with any caller's lifecycle; the caller
     * awaits the Deferred.
     */
    fun zipAsync(files: List<FileXplorer>): Deferred<Unit> = GlobalScope.async {
        zip(files)
    }

    fun unzipAsync(destinationDirectory: FileXplorer): Deferred<Int> = GlobalScope.async {
        unzip(destinationDirectory)
    }

    private fun zip(files: List<FileXplorer>) {
        try {
            ZipOutputStream(BufferedOutputStream(FileOutputStream(this))).use { out ->

                files.forEach { item ->
                    LoggerHelper.debug("zip add file: ${item.name} isDirectory: ${item.isDirectory}")
                    // A top-level directory puts its own name in front of its contents, and a
                    // top-level file gets an empty prefix and lands at the archive root. For
                    // example, "docs" holding a.txt plus "b.txt" gives "docs/a.txt" and "b.txt"
                    // where the separator is "/".
                    val path = if(item.isDirectory) {
                        "${item.name}"
                    } else{
                        ""
                    }
                    item.zipEntry(path, out)
                }
            }
        } catch (ex: Exception) {
            LoggerHelper.error("Falha no zip ${ex.message}", ex)
        }
    }

    /**
     * An empty directory adds no entry, and a path that no longer exists is passed over.
     */
    private fun FileXplorer.zipEntry(path: String, output: ZipOutputStream) {
        LoggerHelper.debug("zipEntry file ${this.path} isDirectory: $isDirectory")
        if (this.exists()) {
            if (this.isDirectory) {
                val subFiles = this.listFiles()
                LoggerHelper.debug("zipEntry subFiles ${this.path} qtd: ${subFiles?.size}")
                subFiles?.forEach {
                    // A subdirectory extends the prefix with its name, while a file keeps the
                    // current prefix and adds its own name at the leaf.
                    val p = if(it.isDirectory) {
                        "${path}${separator}${it.name}"
                    }else {
                        path
                    }
                    FileXplorer(it.absolutePath).zipEntry(p, output)
                }
            } else {
                val data = ByteArray(BUFFER)
                val fullName = if (path.isEmpty()) {
                    "${this.name}"
                } else {
                    "${path}${separator}${this.name}"
                }
                val entry = ZipEntry(fullName)
                entry.time = this.lastModified()
                // Starting a new entry closes the previous one in the same stream.
                output.putNextEntry(entry)
                LoggerHelper.debug("zipEntry name: ${entry.name}")
                BufferedInputStream(FileInputStream(this), BUFFER).use { input ->

                    var count = input.read(data, 0, BUFFER)
                    while (count != -1) {
                        output.write(data, 0, count)
                        count = input.read(data, 0, BUFFER)
                    }
                }
            }
        }
    }

    /**
     * Returns the number of entries read, including skipped ones.
     */
    private fun unzip(destinationDirectory: FileXplorer): Int {
        LoggerHelper.info("unzip $path - destination: ${destinationDirectory.path}")

        val targetPath = destinationDirectory.path
        directoryExistsOrCreate(targetPath)
        var count = 0
        try {
            ZipInputStream(FileInputStream(this)).use { input ->
                var entry: ZipEntry?
                while (input.nextEntry.also { entry = it } != null) {
                    count++
                    // Skip entries whose name resolves outside the destination directory
                    val entryPath = File(destinationDirectory, entry!!.name).canonicalPath
                    // The trailing separator stops a sibling such as "/out2" from passing as
                    // "/out". An entry "../x" under "/sdcard/out" resolves to "/sdcard/x" and is
                    // rejected.
                    if (!entryPath.startsWith(destinationDirectory.canonicalPath + File.separator)) {
                        LoggerHelper.info("unzip skip entry: ${entry!!.name}")
                        continue
                    }
                    if (entry!!.isDirectory) {
                        directoryExistsOrCreate("${destinationDirectory.path}${File.separator}${entry!!.name}")
                        LoggerHelper.debug("unzip directory: ${entry!!.name}")

                    } else {
                        LoggerHelper.debug("unzip file: ${entry!!.name}")
                        // The folder that holds the entry, also for a name without an extension such as "README".
                        File(destinationDirectory, entry!!.name).parentFile!!.mkdirs()
                        val path =
                            "${destinationDirectory.path}${File.separator}${entry!!.name}"
                        // Reading from the ZipInputStream yields only the current entry's bytes,
                        // so the loop ends with -1 at the entry's end.
                        FileOutputStream(path).use { os ->
                            var c = input.read()
                            while (c != -1) {
                                os.write(c)
                                c = input.read()
                            }
                            input.closeEntry()
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            LoggerHelper.error("Falha no unzip ${ex.message}", ex)
        } finally {
            LoggerHelper.info("unzip end qtdItems: $count")
            // Returning from finally hands back the count reached so far even when an exception
            // was logged.
            return count
        }
    }

    private fun directoryExistsOrCreate(path: String) {
        LoggerHelper.info("directoryExistsOrCreate path: $path")
        try {
            var directory = File(path)
            // A name with any extension is treated as a file, so for "out/v1.2" only "out" is
            // created.
            if (directory.isFile || directory.extension.isNotEmpty()) {
                directory = directory.parentFile!!
            }
            if (!directory.exists()) {
                directory.mkdirs()
                LoggerHelper.info("directoryExistsOrCreate path: ${directory.path} (create)")
            }
        } catch (ex: Exception) {
            LoggerHelper.error("directoryExistsOrCreate ${ex.message}", ex)
        }

    }
}

/**
 * Sets the chunk size both for the read array and for the BufferedInputStream in zipEntry.
 */
const val BUFFER = 2048
