/*
 * Keeps a bounded, oldest-first queue by wrapping another Queue, which is a ConcurrentLinkedQueue
 * unless one is passed in. Every member forwards straight to the delegate, and only add compares
 * the size against capacity and evicts the head first.
 */
package com.drabenex.xmediator.core.utils.logging.loggers

import java.util.Queue
import java.util.concurrent.ConcurrentLinkedQueue

/**
 * Queue of at most [capacity] elements: adding to a full list drops its oldest element first.
 */
internal class LruList<T>(private val capacity: Int, private val delegate: Queue<T> = ConcurrentLinkedQueue()) : Queue<T> {
    /**
     * When the list is full, poll removes the head before the new element goes on the tail. For
     * example, capacity 3 holding a, b, c becomes b, c, d after add(d), and the delegate's add
     * result is returned.
     */
    override fun add(element: T) = (if (size == capacity) poll() else null)
        .let { delegate.add(element) }

    override fun addAll(elements: Collection<T>) = delegate.addAll(elements)

    override fun clear() = delegate.clear()

    override fun iterator() = delegate.iterator()

    override fun contains(element: T) = delegate.contains(element)

    override val size: Int
        get() = delegate.size

    override fun isEmpty() = delegate.isEmpty()

    override fun removeAll(elements: Collection<T>) = delegate.removeAll(elements)

    override fun containsAll(elements: Collection<T>) = delegate.containsAll(elements)

    override fun element() = delegate.element()

    override fun offer(element: T) = delegate.offer(element)

    override fun peek() = delegate.peek()

    override fun poll() = delegate.poll()

    override fun remove(): T = delegate.remove()

    override fun remove(element: T) = delegate.remove(element)

    override fun retainAll(elements: Collection<T>) = delegate.retainAll(elements)

}
