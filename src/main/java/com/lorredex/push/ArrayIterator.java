/*
 * Walks a CircularQueue's elements in logical order, starting at its head slot and wrapping past
 * the end of the backing array; remove is not supported.
 */
package com.lorredex.push;

import java.util.Iterator;

final class ArrayIterator implements Iterator<Object> {

   final CircularQueue ring;
   private int index;

   ArrayIterator(CircularQueue ring) {
      this.ring = ring;
      index = 0;
   }

   @Override
   public boolean hasNext() {
      return index < ring.size;
   }

   @Override
   public Object next() {
      int start = ring.head;
      // wrap around the end of the backing array
      int position = (start + index) % ring.elements.length;
      Object element = ring.elements[position];

      index++;
      return element;
   }

   @Override
   public void remove() {
      throw new UnsupportedOperationException();
   }
}
