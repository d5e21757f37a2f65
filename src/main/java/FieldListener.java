/**
 * Callbacks for a ValueField's updates and validity changes.
 */
public interface FieldListener {

    public void onFieldUpdated(ValueField field);

    public void onFieldStateChanged(ValueField field, boolean isValid);
}
