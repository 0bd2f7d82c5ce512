/*
 * Generic key-value store contract, with keys() returning a raw Collection.
 */
package app.storage;

import java.util.Collection;

public interface KeyValueStore<K, V> {
    boolean put(K key, V value);
    V get(K key);
    V remove(K key);
    Collection keys();
}
