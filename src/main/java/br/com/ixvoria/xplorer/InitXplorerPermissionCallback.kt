/*
 * Handles a permission request result by starting the file explorer or closing the screen. On
 * grant it sets the shared Objects.currentDirectory, climbs out of any path containing the package
 * name, launches a list refresh and reports success to analytics; on denial it logs, reports to
 * analytics, shows a long toast and finishes the activity.
 */
package br.com.ixvoria.xplorer

import android.os.Build
import android.os.Environment
import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.LoggerHelper
import br.com.ixvoria.xplorer.helpers.NotificationHelper
import java.util.Locale
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class InitXplorerPermissionCallback(private val activity: MainActivity) : (Boolean) -> Unit {
    override fun invoke(isGranted: Boolean) {

        if (isGranted) {

            // Below Android Q the start is the external storage root; from Q on it is the
            // app-specific external files directory, whose path includes the package name.
            Objects.currentDirectory =
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
                    FileXplorer(Environment.getExternalStorageDirectory().absolutePath)
                } else {

                    FileXplorer(activity.getExternalFilesDir(null)!!.path)
                }

            // Evitar entrar na pasta dessa App: sobe até o diretório raiz.
            if (Objects.currentDirectory.absolutePath.contains(activity.packageName.lowercase(Locale.getDefault()))) {
                // Climbs one parent per pass until activity.hasParentFile reports none, leaving
                // the topmost reachable directory.
                while (activity.hasParentFile(Objects.currentDirectory)) {
                    Objects.currentDirectory =
                        FileXplorer(Objects.currentDirectory.parentFile!!.absolutePath)

                    LoggerHelper.info("MainActivity.initXplorer update currentDirectory = ${Objects.currentDirectory.path} loop")
                }
            }

            CoroutineScope(Dispatchers.Default).launch { activity.updateRecyclerItems() }

            // The launched refresh is not awaited, so this size may still reflect the previous
            // listing.
            LoggerHelper.info("MainActivity.initXplorer directory = ${Objects.currentDirectory.path} - Size = ${Objects.currentListFiles.size}")
            activity.sendAnalytics(
                "Permission OK!",
                "Permission",
                Objects.currentDirectory.name,
                "initXplorer",
                true
            )

        } else {
            LoggerHelper.warning("Permission Denied")
            activity.sendAnalytics(
                "Permission Denied!",
                "Permission",
                "-",
                "initXplorer",
                false
            )
            NotificationHelper.toastLong(activity, R.string.no_permission_write)

            activity.finish()
        }
    }
}
