/*
 * Named collection of comparable items, used through the StopReason interface. Items live in a
 * CopyOnWriteArraySet, so elements equal to one already held are dropped, and reads iterate over
 * snapshots while other threads write. Removal picks an element and then removes it only if it is
 * still present, so a concurrent removal makes pop return null or ends drainTo early.
 */
package com.weldedor.android.xmediator.core.internal;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArraySet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public final class ComparableQueue<T extends Comparable<? super T>> implements StopReason<T> {

    @NotNull
    public final String name;

    /**
     * Insertion-ordered set; each write copies the backing array.
     */
    @NotNull
    public final CopyOnWriteArraySet<T> items = new CopyOnWriteArraySet<>();

    public ComparableQueue(@NotNull String str) {
        this.name = str;
    }

    /**
     * Returns true only if at least one element was not already present.
     */
    @Override
    public final boolean addAll(@NotNull List<? extends T> list) {
        return this.items.addAll(list);
    }

    @Override
    @Nullable
    public final T first() {
        return (T) kotlin.collections.g0.U0(this.items);
    }

    @Override
    @NotNull
    public final List<T> getAll() {
        return kotlin.collections.g0.H1(kotlin.collections.r.D1(this.items.toArray(new Comparable[0])));
    }

    @Override
    @NotNull
    public final String getName() {
        return this.name;
    }

    @Override
    @Nullable
    public final T pop() {
        Comparable first = kotlin.collections.g0.U0(this.items);
        // The remove check guards against another thread taking the same element between the pick
        // and the removal.
        if (first != null && this.items.remove(first)) {
            return (T) first;
        }
        return null;
    }

    @Override
    public final int size() {
        return this.items.size();
    }

    /**
     * Removes elements one at a time until at most limit remain, and returns them in removal
     * order. For example, five items and a limit of 3 give two removed items. A limit of 0 or less
     * empties the set, and no items are removed when size is already at most limit.
     */
    @Override
    @NotNull
    public final ArrayList drainTo(int limit) {
        ArrayList arrayList = new ArrayList<>();
        while (this.items.size() > limit) {
            Comparable last = kotlin.collections.g0.Y0(this.items);
            if (last == null || !this.items.remove(last)) {
                break;
            }
            arrayList.add(last);
        }
        return arrayList;
    }
}
