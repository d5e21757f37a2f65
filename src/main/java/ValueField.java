/**
 * A keyed value whose validity can be checked.
 */
public interface ValueField {

    /**
     * Returns the field key.
     */
    public String getKey();

    public void setValue(byte state, String value);

    public boolean isValid();

    public String getValue();
}
