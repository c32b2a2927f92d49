/*
 * Picks a thumbnail bitmap for a file in a listing. It starts from a generic file or directory
 * mipmap, and for a name whose extension ends in "apk" it tries to swap in the launcher icon read
 * from the archive itself.
 */
package br.com.ixvoria.xplorer.extensions

import android.content.Context
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import br.com.ixvoria.xplorer.R
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import java.io.File
import java.util.Locale

fun Context.getIcon(file: File): Bitmap {
    val extension = file.extension.toLowerCase(Locale.getDefault())
    val iconId = if (file.isFile) {
        R.mipmap.file
    } else {
        R.mipmap.directory
    }
    var icon: Bitmap = BitmapFactory.decodeResource(this.resources, iconId)
    // The test is on the ending, so "app.apk" and "bundle.xapk" both match.
    if (extension.endsWith("apk")) {
        LoggerHelper.debug("getIcon (apk): ${file.path}")
        try {
            val info = packageManager.getPackageArchiveInfo(
                file.path,
                PackageManager.GET_ACTIVITIES
            )
            if (info != null) {
                // Both source paths point at the archive so that loadIcon reads its resources from
                // the uninstalled file.
                val appInfo = info.applicationInfo.apply {
                    sourceDir = file.path
                    publicSourceDir = file.path
                }
                val iconDrawable = appInfo.loadIcon(packageManager)
                icon = (iconDrawable as BitmapDrawable).bitmap
            }
        } catch (t: Throwable) {
            LoggerHelper.error("Falha recuperar icone do apk: ${file.path} - ${t.message}", t)
        }
    }
    return icon
}
