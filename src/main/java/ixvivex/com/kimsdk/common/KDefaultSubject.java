/*
 * Keeps observers in a list and passes each value given to notifyData to every observer, in
 * registration order.
 */
package ixvivex.com.kimsdk.common;

import java.util.ArrayList;
import java.util.List;

public class KDefaultSubject<K> implements KSubject<K> {

    /**
     * Plain ArrayList with no locking; the same observer can be added twice and then receives each
     * value twice.
     */
    private List<KObserver> list = new ArrayList<>();


    @Override
    public void addKObserver(KObserver<K> observer) {
        if (observer == null) {
            return;
        }

        list.add(observer);
    }

    @Override
    public void removeKObserver(KObserver<K> observer) {
        if (observer == null) {
            return;
        }

        // Removes only the first matching entry, so an observer added twice stays registered once.
        list.remove(observer);
    }

    @Override
    public void notifyData(K data) {
        // Observers must not add or remove observers from inside update, because the ArrayList
        // iterator then throws ConcurrentModificationException.
        for (KObserver observer : list) {
            observer.update(data);
        }
    }
}
