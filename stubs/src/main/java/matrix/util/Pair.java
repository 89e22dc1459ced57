// Stand-in for the platform's Pair: two values.
package matrix.util;

public class Pair<K, V> {
	private final K key;
	private final V value;

	private Pair(K iKey, V iValue) {
		key = iKey;
		value = iValue;
	}

	public static <K, V> Pair<K, V> make(K iKey, V iValue) {
		return new Pair<K, V>(iKey, iValue);
	}

	public K getKey() {
		return key;
	}

	public V getValue() {
		return value;
	}
}
