@file:JvmName("a0")

package c.o

/**
 * Returns the shared empty read-only [Map].
 */
public fun <K, V> a(): Map<K, V> = emptyMap()

/**
 * Returns a new read-only [Map] with only the given contents, using the keys and values from the given pairs.
 * 函数作用：创建一个只读的 Map 对象，并将传入的键值对填充到该 Map 中
 *
 * The returned map preserves the entry iteration order of the original array.
 * 返回的 Map 对象保留了传入键值的原始顺序
 */
public fun <K, V> b(vararg pairs: Pair<K, V>): Map<K, V> {
    // An empty argument list returns the shared empty map without allocating. Otherwise a
    // LinkedHashMap keeps pair order, and a repeated key keeps its first position with the last
    // value.
    return if (pairs.size > 0) pairs.a(LinkedHashMap(a(pairs.size))) else a<K, V>()
}

/**
 * Returns a new [HashMap] with the specified contents, given as a list of pairs
 * where the first component is the key and the second is the value.
 * 差不多是上面的一样，只是这里使用的 new HashMap() 方法
 */
public fun <K, V> a(vararg pairs: Pair<K, V>): HashMap<K, V> {
    return pairs.a(HashMap(a(pairs.size)))
}

/**
 * Calculate the initial capacity of a hash map expected to hold [expectedSize] entries.
 */
public fun a(expectedSize: Int): Int = when {
    expectedSize < 3 -> expectedSize + 1
    // Sizes the table so the entries fit under a 0.75 load factor without rehashing, e.g. 6 gives
    // 8, and 8 × 0.75 = 6.
    expectedSize < 1073741824 -> expectedSize + expectedSize / 3
    else -> Int.MAX_VALUE // any large value
}

/**
 * Puts all the given [pairs] into this [MutableMap].
 */
public fun <K, V> MutableMap<in K, in V>.a(pairs: Array<out Pair<K, V>>): Unit {
    // A later pair with an equal key overwrites the earlier value.
    for ((key, value) in pairs) {
        put(key, value)
    }
}

/**
 * Populates and returns the [destination] mutable map with key-value pairs,
 * where key is provided through the `first` component, and value -- through the `second`.
 */
public fun <K, V, M : MutableMap<in K, in V>> Array<out Pair<K, V>>.a(destination: M): M {
    destination.a(this)
    return destination
}
