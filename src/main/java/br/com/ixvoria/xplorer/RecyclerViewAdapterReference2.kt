package br.com.ixvoria.xplorer

import br.com.ixvoria.xplorer.adapters.FileAdapter
import kotlin.jvm.internal.MutablePropertyReference0Impl

/**
 * Property reference to recyclerViewAdapter, reading and writing it on the given activity.
 */
class RecyclerViewAdapterReference2(activity: MainActivity) : MutablePropertyReference0Impl(
    activity,
    MainActivity::class.java,
    "recyclerViewAdapter",
    "getRecyclerViewAdapter()Lbr/com/ixvoria/xplorer/adapters/FileAdapter;",
    0
) {
    override fun get(): Any? {
        return (this.receiver as MainActivity).recyclerViewAdapter
    }

    /**
     * A null value fails the cast, so the property can't be cleared here.
     */
    override fun set(value: Any?) {
        (this.receiver as MainActivity).recyclerViewAdapter =
            value as FileAdapter
    }
}
