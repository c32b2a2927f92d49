/*
 * Exposes MainActivity.recyclerViewAdapter as a bound mutable property reference.
 */
package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.adapters.FileAdapter
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class RecyclerViewAdapterProperty(activity: MainActivity) :
    MutablePropertyReference0Impl(
        activity,
        MainActivity::class.java,
        "recyclerViewAdapter",
        "getRecyclerViewAdapter()Lbr/com/ixvoria/xplorer/adapters/FileAdapter;",
        0
    ) {
    /**
     * Reads the adapter from the MainActivity receiver.
     */
    override fun get(): Any {
        return (receiver as MainActivity).recyclerViewAdapter
    }

    /**
     * The value must be a FileAdapter, or the cast throws.
     */
    override fun set(value: Any?) {
        (receiver as MainActivity).recyclerViewAdapter = value as FileAdapter
    }
}
