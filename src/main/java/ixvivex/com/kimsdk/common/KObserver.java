/*
 * Callback that receives each value a KSubject publishes.
 */
package ixvivex.com.kimsdk.common;

public interface KObserver<K>{
    void update(K k);
}
