/**
 * Two-choice prompt: the labels of its two soft keys and what each does.
 */
public interface Callback {
    public String getPrimaryLabel();

    public String getSecondaryLabel();

    public void onContinue();

    public void onCancel();
}
