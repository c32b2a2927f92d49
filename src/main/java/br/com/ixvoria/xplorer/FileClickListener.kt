package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.extensions.FileXplorer
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 *
 * Listener dos items da recycler view
 * Caso seja um diretório atualiza, caso contrário abre o arquivo
 * @see MainActivity.openFile
 * @see Objects CurrentDirectory
 * @property activity MainActivity
 * @constructor
 */
class FileClickListener(private val activity: MainActivity) : (FileXplorer) -> Unit {
  override fun invoke(file: FileXplorer) {
    if (file.isDirectory) {
      // Set on the calling thread before the background refresh starts, so only directories ever
      // become the current one.
      Objects.currentDirectory = file
      CoroutineScope(Dispatchers.Default).launch {
        activity.updateRecyclerItems()
      }
    } else {
      // Files are opened directly, with no refresh of the list.
      activity.openFile(file)
    }
  }
}
