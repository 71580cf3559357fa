/*
 * A Glide cache Key that combines a source key with a signature key. Two instances are equal only
 * when both parts are equal. The disk-cache digest is fed the source key first and then the
 * signature, so the same pair always produces the same disk key.
 */
package com.ixvivex.kl.image.cache;

import android.support.annotation.NonNull;

import com.bumptech.glide.load.Key;

import java.security.MessageDigest;

public class KIMDataCacheKey implements Key {
    private final Key sourceKey;
    private final Key signature;

    /**
     * Neither argument is null-checked, but equals, hashCode and updateDiskCacheKey dereference
     * both.
     */
    public KIMDataCacheKey(Key sourceKey, Key signature) {
        this.sourceKey = sourceKey;
        this.signature = signature;
    }

    Key getSourceKey() {
        return sourceKey;
    }

    @Override
    public boolean equals(Object o) {
        if (o instanceof KIMDataCacheKey) {
            KIMDataCacheKey other = (KIMDataCacheKey) o;
            return sourceKey.equals(other.sourceKey)
                    && signature.equals(other.signature);
        }
        return false;
    }

    @Override
    public int hashCode() {
        // The two hashes are mixed with the usual 31 multiplier, so swapped parts rarely collide;
        // for example, hashes 2 and 5 give 2*31+5 = 67.
        return sourceKey.hashCode() * 31
                + signature.hashCode();
    }

    @Override
    public String toString() {
        return "DataCacheKey{"
                + "sourceKey=" + sourceKey
                + ", signature=" + signature
                + '}';
    }

    @Override
    public void updateDiskCacheKey(@NonNull MessageDigest messageDigest) {
        // The digest depends on update order, so swapping these two calls would change every disk
        // key and existing cache entries would no longer be found.
        sourceKey.updateDiskCacheKey(messageDigest);
        signature.updateDiskCacheKey(messageDigest);
    }
}
