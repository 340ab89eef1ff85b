/*
 * Provides a LinkedList whose add, addAll, addFirst, addLast, clear, set and remove overloads all
 * throw IllegalArgumentException instead of changing the list; reading methods are inherited
 * unchanged.
 */
package galderio.netSound.structures;

import java.util.Collection;
import java.util.LinkedList;

/**
 * Constructors are not inherited, so only the implicit no-argument constructor exists and a new
 * instance starts empty.
 */
public class ReadOnlyLinkedList<E> extends LinkedList<E> {  
    /**
     * IllegalArgumentException is thrown rather than UnsupportedOperationException, so callers
     * that catch only the latter will not see these refusals.
     */
    @Override
    public boolean add(E e) {
        throw new IllegalArgumentException("Cannot add elements");
    }

    @Override
    public void add(int index, E element) {
        throw new IllegalArgumentException("Cannot add elements");
    }

    @Override
    public boolean addAll(Collection<? extends E> c) {
        throw new IllegalArgumentException("Cannot add elements");
    }

    @Override
    public boolean addAll(int index, Collection<? extends E> c) {
        throw new IllegalArgumentException("Cannot add elements");
    }

    @Override
    public void addFirst(E e) {
        throw new IllegalArgumentException("Cannot add elements");
    }

    @Override
    public void addLast(E e) {
        throw new IllegalArgumentException("Cannot add elements");
    }

    @Override
    public void clear() {
        throw new IllegalArgumentException("Cannot clear elements");
    }
    
    @Override
    public boolean remove(Object o) {
        throw new IllegalArgumentException("Cannot remove elements");
    }
    
    @Override
    public E remove(int index) {
        throw new IllegalArgumentException("Cannot remove elements");
    }
    
    /**
     * Replacing an element in place is refused too, so existing positions cannot be overwritten.
     */
    @Override
    public E set(int index, E element) {
        throw new IllegalArgumentException("Cannot set elements");
    }
    
    @Override
    public E removeFirst() {
        throw new IllegalArgumentException("Cannot remove elements");
    }
    
    @Override
    public E removeLast() {
        throw new IllegalArgumentException("Cannot remove elements");
    }
    
    @Override
    public E remove() {
        throw new IllegalArgumentException("Cannot remove elements");
    }
}
