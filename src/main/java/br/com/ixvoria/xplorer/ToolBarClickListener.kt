package br.com.ixvoria.xplorer

import android.view.View
import br.com.ixvoria.xplorer.helpers.DialogHelper
import br.com.ixvoria.xplorer.helpers.NotificationHelper

/**
 *
 * Listener da ação da toolbar
 * Escolhe o diretório para onde mover os arquivos selecionados
 * @see ToolBarMoveCallback
 * @property activity MainActivity
 * @constructor
 */
class ToolBarClickListener(private val activity: MainActivity) : View.OnClickListener {
  override fun onClick(view: View) {
    // This runs before the selection check, so it runs even when nothing is selected and the click
    // ends early.
    activity.copyItem()
    if (!activity.recyclerViewAdapter.hasItemsSelected()) {
      NotificationHelper.toastShort(activity, R.string.no_selected_file)
      return
    }
    // Reached only when at least one item is selected.
    DialogHelper.showFileListDirectory(
      activity,
      activity.getString(R.string.move_file_here),
      ToolBarMoveCallback(activity)
    )
  }
}
