package br.com.ixvoria.xplorer

/**
 *
 * Atualiza os itens da recycler view
 */
suspend fun MainActivity.compactItemUpdate() = this.updateRecyclerItems()
