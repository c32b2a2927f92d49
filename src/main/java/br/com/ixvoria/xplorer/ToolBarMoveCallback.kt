package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.extensions.FileXplorer
import br.com.ixvoria.xplorer.helpers.NotificationHelper

/**
 *
 * Callback da toolbar para mover os arquivos selecionados para um local selecionado
 * @see MainActivity.moveSelectedFiles
 * @property activity MainActivity
 * @constructor
 */
class ToolBarMoveCallback(private val activity: MainActivity) : (FileXplorer?) -> Unit {
  override fun invoke(xplorer: FileXplorer?) {
    // A null destination moves nothing and only shows the canceled message.
    if (xplorer != null) {
      activity.moveSelectedFiles(xplorer)
    } else {
      NotificationHelper.toastShort(activity, R.string.operation_canceled)
    }
  }
}
