/*
 * Delivers every converted item to each registered BasicItemListener, iterating over a snapshot of
 * the copy-on-write listener list.
 */
package io.vallelin.locs.state.base

internal abstract class BasicIntentActionObserver<ITEM>(
    actions: List<String>
): BaseIntentActionObserver<ITEM, BasicItemListener<ITEM>>(actions) {

    override fun onNextItem(item: ITEM) {
        listeners.forEach {
            it.onItemChanged(item)
        }
    }

}
