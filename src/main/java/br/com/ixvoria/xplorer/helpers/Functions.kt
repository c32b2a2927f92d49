/*
 * Lists a directory as FileXplorer entries sorted by a shared setting. It also formats dates and
 * byte sizes and maps language codes to locales. getListFileAsync and calculateFileSizeAsync run
 * the private getListFile and calculateFileSize on GlobalScope and return a Deferred that callers
 * await. getListFile drops hidden entries unless asked, wraps each File through toFileXplorer,
 * then sorts by Objects.orderBy as read when the coroutine runs. Sort keys and getLocale's system
 * branch on older APIs read the process default locale, which LocaleHelper.updateResources
 * overwrites.
 */
package br.com.ixvoria.xplorer.helpers

import android.content.res.Resources
import android.os.Build
import br.com.ixvoria.xplorer.LANGUAGE_EN_US
import br.com.ixvoria.xplorer.LANGUAGE_FR_FR
import br.com.ixvoria.xplorer.LANGUAGE_PT_BR
import br.com.ixvoria.xplorer.LANGUAGE_PT_PT
import br.com.ixvoria.xplorer.LANGUAGE_RU_RU
import br.com.ixvoria.xplorer.LANGUAGE_SYSTEM
import br.com.ixvoria.xplorer.ORDERBY_DATE_ASC
import br.com.ixvoria.xplorer.ORDERBY_DATE_DESC
import br.com.ixvoria.xplorer.ORDERBY_NAME_ASC
import br.com.ixvoria.xplorer.ORDERBY_NAME_DESC
import br.com.ixvoria.xplorer.ORDERBY_SIZE_ASC
import br.com.ixvoria.xplorer.ORDERBY_SIZE_DESC
import br.com.ixvoria.xplorer.ORDERBY_TYPE_ASC
import br.com.ixvoria.xplorer.ORDERBY_TYPE_DESC
import br.com.ixvoria.xplorer.Objects
import br.com.ixvoria.xplorer.extensions.FileXplorer
import java.io.File
import java.text.SimpleDateFormat
import java.util.Locale
import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async

fun File.toFileXplorer(): FileXplorer {
    return FileXplorer(path = this.path)
}

/**
 * Copies each File into a new list in input order, so an empty input gives an empty list.
 */
private fun convertListFileToXplorerFile(listFiles: List<File>): List<FileXplorer> {
    val currentListFiles = emptyArray<FileXplorer>().toMutableList()

    for (data in listFiles) {
        currentListFiles.add(data.toFileXplorer())
    }

    return currentListFiles
}

/**
 * DateFormat.format treats the boxed Long as epoch milliseconds. The en-US default keeps output
 * independent of the device locale, and a new formatter per call means no SimpleDateFormat
 * instance is shared across threads.
 */
fun formatDate(
    date: Long,
    template: String = "yyyy-MM-dd HH:mm:ss",
    locale: Locale = Locale("en", "US")
): String {
    val sdf = SimpleDateFormat(template, locale)
    return sdf.format(date)
}

/**
 * GlobalScope ties the work to no caller's lifecycle, so it keeps running if the awaiting screen
 * goes away.
 */
fun calculateFileSizeAsync(size: Long): Deferred<String> {
    return GlobalScope.async(start = CoroutineStart.DEFAULT) {
        calculateFileSize(size)
    }
}

/**
 * Divides by 1024 until the value drops below 1024 and picks the unit from the number of
 * divisions. For 1536, one division gives 1.5, so the result is "1.50 KB". Past PB the number has
 * no unit. "%.2f" uses the default locale's decimal separator.
 */
private fun calculateFileSize(size: Long): String {
    val kb = 1024
    var value = size.toFloat()
    var count = 0

    while (value >= kb) {
        count++
        value /= kb
    }

    value = (value * 100F / 100F)

    var result = ""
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

    // LANGUAGE_SYSTEM follows the device; unknown codes fall back to en-US.
    return when (language) {
        LANGUAGE_SYSTEM -> {
            // On API 24+ the first entry of the device's locale list is used, which the app's own
            // Locale.setDefault leaves unchanged. Older versions read the process default, which
            // LocaleHelper.updateResources overwrites.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                Resources.getSystem().configuration.locales[0]
            else
                Locale.getDefault()
        }
        LANGUAGE_EN_US -> Locale("en", "US")
        LANGUAGE_PT_BR -> Locale("pt", "BR")
        LANGUAGE_PT_PT -> Locale("pt", "PT")
        LANGUAGE_RU_RU -> Locale("ru", "RU")
        LANGUAGE_FR_FR -> Locale("fr", "FR")
        else -> Locale("en", "US")
    }
}

fun getListFileAsync(directory: File, showHidden: Boolean): Deferred<List<FileXplorer>> {
    return GlobalScope.async(start = CoroutineStart.DEFAULT) {
        getListFile(directory, showHidden)
    }
}

/**
 * Returns an empty list when the directory can't be read or when listFiles yields null or no
 * entries.
 */
private fun getListFile(directory: File, showHidden: Boolean): List<FileXplorer> {
    var currentListFiles = emptyList<FileXplorer>()

    LoggerHelper.info("getListFile - directory = ${directory.path}")

    if (!directory.canRead()) {
        LoggerHelper.info("getListFile - sem permissao de leitura!")
        return currentListFiles
    }

    // listFiles returns null when the path is not a directory or cannot be listed. The filter
    // keeps every entry when showHidden is true.
    val listFiles: List<File>? =
        directory.listFiles { file ->
            var result = true

            if (!showHidden) {
                result = file.isHidden.not()
            }

            result
        }?.toList()

    if (listFiles.isNullOrEmpty().not()) {
        // The non-null assertion holds because the check above excludes null.
        val files = convertListFileToXplorerFile(listFiles!!)

        // By name, last modified, size, or type: name then directories/files first
        currentListFiles = when (Objects.orderBy) {
            // Lowercasing makes case not split the order: "b" and "A" sort as "A", "b". The
            // lowercasing uses the current default locale.
            ORDERBY_NAME_ASC -> files.sortedWith(compareBy { it.name.lowercase(Locale.getDefault()) })
            ORDERBY_NAME_DESC -> files.sortedWith(compareByDescending { it.name.lowercase(Locale.getDefault()) })
            ORDERBY_DATE_ASC -> files.sortedWith(compareBy { it.lastModified() })
            ORDERBY_DATE_DESC -> files.sortedWith(compareByDescending { it.lastModified() })
            ORDERBY_SIZE_ASC -> files.sortedWith(compareBy { it.length() })
            ORDERBY_SIZE_DESC -> files.sortedWith(compareByDescending { it.length() })
            // sortedWith is stable, so the second sort by isFile keeps name order inside each
            // group. False sorts before true, so non-files (directories) come first here and
            // ORDERBY_TYPE_DESC puts files first.
            ORDERBY_TYPE_ASC -> files.sortedWith(compareBy {
                it.name.lowercase(
                    Locale.getDefault()
                )
            }).sortedWith(compareBy { it.isFile })
            ORDERBY_TYPE_DESC -> files.sortedWith(compareBy {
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
