/*
 * Wraps a ConcurrentHashMap of value-plus-deadline entries; every read goes through live(), which
 * hides an entry once its deadline has passed without deleting it, so stale entries stay stored
 * until overwritten or removed.
 */
package cn.obdevik.common.util;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 带有效期的Map，线程安全；过期的数据视为不存在
 */
public class AgingMap<K, V> {

    private final Map<K, Entry<V>> map = new ConcurrentHashMap<>();

    /**
     * 永久保存，直到被移除
     *
     * @return 被替换的值
     */
    public V put(K key, V value) {
        return live(map.put(key, new Entry<>(value, Long.MAX_VALUE)));
    }

    /**
     * 保存指定时间
     *
     * @param millis 有效时长（毫秒）
     * @return 被替换的值
     */
    public V put(K key, V value, long millis) {
        // The deadline is now plus millis: stored at 1000 with 200, the value reads until 1200 and
        // is gone at 1201.
        return live(map.put(key, new Entry<>(value, System.currentTimeMillis() + millis)));
    }

    public V get(K key) {
        return live(map.get(key));
    }

    public V remove(K key) {
        // Removing an expired key still deletes the entry but returns null.
        return live(map.remove(key));
    }

    public boolean exist(K key, V value) {
        V current = get(key);
        return current != null && current.equals(value);
    }

    /**
     * @return 全部未过期的数据
     */
    public Map<K, V> getMap() {
        // Builds a fresh HashMap snapshot, so later changes to this map do not show in the result.
        Map<K, V> result = new HashMap<>();
        map.forEach((key, entry) -> {
            V value = live(entry);
            if (value != null) {
                result.put(key, value);
            }
        });
        return result;
    }

    private V live(Entry<V> entry) {
        return entry == null || entry.expireTime < System.currentTimeMillis() ? null : entry.value;
    }

    private record Entry<V>(V value, long expireTime) {
    }
}
