package br.com.ixvoria.xplorer.helpers

import android.content.res.Resources
import android.os.Build
import br.com.ixvoria.xplorer.Objects
import br.com.ixvoria.xplorer.extensions.FileXplorer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

/**
 * Only the path is carried over; metadata is read later through FileXplorer.
 */
fun File.toFileXplorer(): FileXplorer {
    return FileXplorer(path = this.path)
}

private fun convertListFileToXplorerFile(listFiles: List<File>): List<FileXplorer> {
    val currentListFiles = emptyArray<FileXplorer>().toMutableList()

    for (data in listFiles) {
        currentListFiles.add(data.toFileXplorer())
    }

    return currentListFiles
}

fun formatDate(
    date: Long,
    template: String = "yyyy-MM-dd HH:mm:ss",
    locale: Locale = Locale("en", "US")
): String {
    val sdf = SimpleDateFormat(template, locale)
    // The Long is read as epoch milliseconds in the JVM default time zone.
    return sdf.format(date)
}

fun calculateFileSizeAsync(size: Long): Deferred<String> {
    return GlobalScope.async(start = CoroutineStart.DEFAULT) {
        calculateFileSize(size)
    }
}

private fun calculateFileSize(size: Long): String {
    val kb = 1024
    var value = size.toFloat()
    var count = 0

    // Each pass moves up one unit and count indexes it, e.g. 1536 -> 1.5 with count 1 gives "1.50
    // KB".
    while (value >= kb) {
        count++
        value /= kb
    }

    value = (value * 100F / 100F)

    var result = ""
    // Past PB (count above 5) the number is printed without a unit.
    result = when (count) {
        0 -> "%.2f Bytes".format(value)
        1 -> "%.2f KB".format(value)
        2 -> "%.2f MB".format(value)
        3 -> "%.2f GB".format(value)
        4 -> "%.2f TB".format(value)
        5 -> "%.2f PB".format(value)
        else -> "%.2f".format(value)
    }

    return result
}

fun getLocale(language: Int): Locale {
    LoggerHelper.debug("Functions.getLocale $language")

    // 0 follows the device; unknown codes fall back to en-US.
    return when (language) {
        0 -> {
            // On API 24+ the first entry of the device's locale list is used, which the app's own
            // Locale.setDefault leaves unchanged. Older versions read the process default, which
            // LocaleHelper.updateResources overwrites.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Resources.getSystem().configuration.locales[0]
            else
                Locale.getDefault()
        }
        1 -> Locale("en", "US")
        2 -> Locale("pt", "BR")
        3 -> Locale("pt", "PT")
        4 -> Locale("ru", "RU")
        5 -> Locale("fr", "FR")
        else -> Locale("en", "US")
    }
}

fun getListFileAsync(directory: File, showHidden: Boolean): Deferred<List<FileXplorer>> {
    // Not tied to any lifecycle; runs on Dispatchers.Default, and failures surface at await().
    return GlobalScope.async(start = CoroutineStart.DEFAULT) {
        getListFile(directory, showHidden)
    }
}

private fun getListFile(directory: File, showHidden: Boolean): List<FileXplorer> {
    var currentListFiles = emptyList<FileXplorer>()

    LoggerHelper.info("getListFile - directory = ${directory.path}")

    if (!directory.canRead()) {
        LoggerHelper.info("getListFile - sem permissao de leitura!")
        return currentListFiles
    }

    val listFiles: List<File>? =
        directory.listFiles { file ->
            var result = true

            if (!showHidden) {
                result = file.isHidden.not()
            }

            result
        }?.toList()

    // listFiles is null when the path is not a directory or an I/O error occurs; that and an empty
    // directory both give an empty list.
    if (listFiles.isNullOrEmpty().not()) {
        val files = convertListFileToXplorerFile(listFiles!!)

        // 0/1: name, 2/3: last modified, 4/5: size, 6/7: name then directories/files first
        currentListFiles = when (Objects.orderBy) {
            0 -> files.sortedWith(compareBy { it.name.lowercase(Locale.getDefault()) })
            1 -> files.sortedWith(compareByDescending { it.name.lowercase(Locale.getDefault()) })
            2 -> files.sortedWith(compareBy { it.lastModified() })
            3 -> files.sortedWith(compareByDescending { it.lastModified() })
            4 -> files.sortedWith(compareBy { it.length() })
            5 -> files.sortedWith(compareByDescending { it.length() })
            // sortedWith is stable, so the second sort by isFile keeps name order inside each
            // group. False sorts before true, so non-files (directories) come first here and case
            // 7 puts files first.
            6 -> files.sortedWith(compareBy {
                it.name.lowercase(
                    Locale.getDefault()
                )
            }).sortedWith(compareBy { it.isFile })
            7 -> files.sortedWith(compareBy {
                it.name.lowercase(
                    Locale.getDefault()
                )
            }).sortedWith(compareByDescending { it.isFile })
            else -> files.sortedWith(compareBy { it.name.lowercase(Locale.getDefault()) })
        }
    } else {
        currentListFiles = ArrayList()
    }

    LoggerHelper.debug("getListFile - currentListFiles ${currentListFiles.size}")

    return currentListFiles
}
