/*
 * Wraps a ConcurrentHashMap so a caller can block until a value for a key appears or a timeout
 * runs out. The timed get and remove first try a lock-free read. On a miss they take the fair
 * lock, read again, and wait on one condition shared by all keys. Only putNotify signals that
 * condition. put, the one-argument remove, entrySet and clear use the map directly, with no lock
 * and no signal, so a value added with put wakes nobody and is seen only on a waiter's next
 * re-read.
 */
package ixvivex.com.kimsdk.bean;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.Condition;
import java.util.concurrent.locks.ReentrantLock;

import ixvivex.com.kimsdk.utils.LogUtils;

public class BlockingConcurrentHashMap<K, V>{
    public static final String TAG = "BlockingConcurrentHashMap";
    private ConcurrentHashMap<K, V> map = null;
    /**
     * Fair lock, so threads waiting to enter get or remove acquire it in arrival order.
     */
    final ReentrantLock lock;
    /**
     * One condition for every key, so putNotify cannot wake only the waiters for the key it
     * stored.
     */
    private final Condition haveValue;

    public BlockingConcurrentHashMap() {
        map = new ConcurrentHashMap<>();
        lock = new ReentrantLock(true);
        haveValue = lock.newCondition();
    }

    public V get(Object key, long timeout, TimeUnit unit) throws InterruptedException {
        LogUtils.fileLogd(TAG,"get---key:"+key);
        V v = map.get(key);
        if (v != null) {
            LogUtils.fileLogd(TAG,"get-1--key:"+key);
            return v;
        } else {
            // The remaining wait is counted in nanoseconds, e.g. a timeout of 2 with SECONDS gives
            // 2,000,000,000.
            long nanos = unit.toNanos(timeout);
            final ReentrantLock lock = this.lock;
            // An interrupt while waiting here, or inside awaitNanos, surfaces as
            // InterruptedException and nothing is returned.
            lock.lockInterruptibly();
            try {
                // Reading again under the lock catches a putNotify that ran between the first read
                // and taking the lock; its signal is already gone, so waiting without this read
                // would miss it.
                v = map.get(key);
                while (v == null) {
                    // A zero or negative timeout returns null right after this one locked re-read.
                    if (nanos <= 0) {
                        LogUtils.fileLogd(TAG,"get--2-key:"+key);
                        return null;
                    }
                    // signalAll wakes every waiter, including those waiting for other keys. So each
                    // waiter re-reads its own key and waits only the nanoseconds left.
                    nanos = haveValue.awaitNanos(nanos);
                    v = map.get(key);
                }
                LogUtils.fileLogd(TAG,"get--3-key:"+key);
                return v;
            } finally {
                lock.unlock();
            }
        }
    }

    public V remove(K key){
        LogUtils.fileLogd(TAG,"remove--pre-size: "+map.size());
        return map.remove(key);
   }

    public V remove(Object key, long timeout, TimeUnit unit) throws InterruptedException {
        LogUtils.fileLogd(TAG,"remove---key:"+key);
        V v = map.remove(key);
        if (v != null) {
            LogUtils.fileLogd(TAG,"remove-1--key:"+key);
                return v;
        } else {
            long nanos = unit.toNanos(timeout);
            final ReentrantLock lock = this.lock;
            lock.lockInterruptibly();
            try {
                // ConcurrentHashMap.remove is atomic, so when several threads wait on the same key
                // only one gets the value and the others keep waiting.
                v = map.remove(key);
                while (v == null) {
                    if (nanos <= 0) {
                        return null;
                    }
                    nanos = haveValue.awaitNanos(nanos);
                    v = map.remove(key);
                }
                LogUtils.fileLogd(TAG,"remove--2-key:"+key);
                return v;
            } finally {
                lock.unlock();
            }
        }
    }

    public V put(K key, V value) {
        return map.put(key, value);
    }

    /**
     * 添加一個元素
     */
    public V putNotify(K key, V value){
        LogUtils.fileLogd(TAG,"putNotify---key:"+key);
        final ReentrantLock lock = this.lock;
        lock.lock();
        try {
            V v = map.put(key, value);
            // signalAll happens while the lock is held, so a waiter cannot check the map and start
            // waiting between the put and the signal.
            haveValue.signalAll();
            return v;
        } finally {
            lock.unlock();
        }
    }

    public Set<Map.Entry<K, V>> entrySet() {
        return map.entrySet();
    }

    public void clear() {
        map.clear();
    }

}
