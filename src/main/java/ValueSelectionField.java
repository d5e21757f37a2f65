/*
 * Picker whose options each carry a separate value string, kept in a vector parallel to the
 * inherited labels and looked up by the selected index.
 */
import java.util.Vector;

public class ValueSelectionField extends SelectionField {
    private Vector values;

    public ValueSelectionField(String label) {
        this(label, null);
    }

    public ValueSelectionField(final String label, final SelectionListener listener) {
        super(label, listener);
        this.values = new Vector();
    }

    /**
     * Labels and values stay aligned only while every option is added here; addItems adds labels
     * without values.
     */
    public void addOption(final String option, final String value) {
        this.addLabel(option);
        this.values.addElement(value);
    }

    @Override
    public void clearItems() {
        this.values.removeAllElements();
        super.clearItems();
    }

    /**
     * Returns null when the current text matches no option.
     */
    public String getSelectedValue() {
        final int index = this.getSelectedIndex();
        return (index == -1) ? null : ((String)this.values.elementAt(index));
    }
}
