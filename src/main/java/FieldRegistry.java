import java.util.Vector;

/**
 * Registry of value fields, looked up by key.
 */
public final class FieldRegistry {

	private static final Vector fields = new Vector();

	/**
	 * Finds the field with a given key.
	 */

	public static final ValueField findField(String name) {

		for (int i = 0; i < fields.size(); ++i) {
			ValueField field = (ValueField) fields.elementAt(i);

			if (field.getKey().equals(name)) {
				return field;
			}
		}

		return null;
	}

	/**
	 * Registers a new field. A field with matching key will be removed before being added.
	 */

	public static final void register(ValueField field) {
		if (fields.contains(field)) {
			return;
		}

		ValueField existing = findField(field.getKey());

		if (existing != null) {
			fields.removeElement(existing);
		}

		fields.addElement(field);
	}
}
