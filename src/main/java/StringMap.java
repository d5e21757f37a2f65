/**
 * Pair of parallel key and value arrays with index access and a linear lookup that returns the
 * value at the first equal key, or null when none matches.
 */
public class StringMap {
	private String[] keys;
	private String[] values;

	public StringMap() {
	}

	public StringMap(String[] keys, String[] values) {
		setData(keys, values);
	}

	public void setData(String[] keys, String[] values) {
		this.keys = keys;
		this.values = values;
	}

	public String keyAt(int index) {
		return keys[index];
	}

	public int size() {
		if (keys == null)
			return 0;
		return keys.length;
	}

	public String valueFor(String key) {
		for (int n = 0; n < keys.length; n++) {
			if (keys[n].equals(key)) {
				return values[n];
			}
		}
		return null;
	}
}
