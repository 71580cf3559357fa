/*
 * Publisher contract: register observers, remove them, push values.
 */
package ixvivex.com.kimsdk.common;

public interface KSubject<K>{
    void addKObserver(KObserver<K> observer);
    void removeKObserver(KObserver<K> observer);
    void notifyData(K data);
}
