/*
 * A fixed-capacity ring buffer: add writes at tail and remove reads at head, each index wrapping
 * modulo the array length, while size counts the stored elements. Neither add nor remove checks
 * capacity or emptiness, so callers check isFull before add and size before remove or peek.
 */
package com.lorredex.push;

import java.util.AbstractCollection;
import java.util.Iterator;

public final class CircularQueue<E> extends AbstractCollection<E> {
    Object[] elements;
    int size;
    int head = 0;
    private int tail = 0;

    public CircularQueue(int capacity) {
        elements = new Object[capacity];
        this.size = 0;
    }

    @Override
    public final Iterator<E> iterator() {
        return (Iterator) new ArrayIterator(this);
    }

    public final E remove() {
        E e = (E) elements[head];
        // Example with capacity 3: head 2 becomes (2 + 1) % 3 = 0. The old slot is not cleared.
        head = (head + 1) % elements.length;
        size--;
        return e;
    }

    @Override
    public final boolean add(E e) {
        elements[tail] = e;
        tail = (tail + 1) % elements.length;
        size++;
        return true;
    }

    @Override
    public final int size() {
        return size;
    }

    public final boolean isFull() {
        return size == elements.length;
    }

    public final E peek() {
        return (E) elements[head];
    }
}
