package com.privenex.taflib.types;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * A list that holds its items weakly. Iteration goes over a snapshot of the items still alive,
 * so the list may change while it is iterated; collected items are dropped on the way.
 */
public class WeakArrayList<T> implements Iterable<T> {
    private final List<WeakReference<T>> mItems = new ArrayList<>();

    public synchronized void add(T item) {
        mItems.add(new WeakReference<>(item));
    }

    public synchronized void remove(T item) {
        Iterator<WeakReference<T>> it = mItems.iterator();
        while (it.hasNext()) {
            T current = it.next().get();
            if (current == null || current == item) it.remove();
        }
    }

    @Override
    public synchronized Iterator<T> iterator() {
        List<T> alive = new ArrayList<>();
        Iterator<WeakReference<T>> it = mItems.iterator();
        while (it.hasNext()) {
            T current = it.next().get();
            if (current == null) it.remove();
            else alive.add(current);
        }
        return alive.iterator();
    }
}
