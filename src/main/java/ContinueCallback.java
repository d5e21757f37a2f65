/**
 * Callback that shows a given screen on continue, ignores cancel, and offers a Back label only
 * when a previous screen was given.
 */
final class ContinueCallback implements Callback {
	private final BaseScreen screen;
	private final BaseScreen previous;

	ContinueCallback(BaseScreen screen, BaseScreen previous) {
		this.screen = screen;
		this.previous = previous;
	}

	public void onCancel() {
	}

	public void onContinue() {
		screen.show();
	}

	public String getSecondaryLabel() {
		if (previous != null)
			return "Back";
		return null;
	}

	public String getPrimaryLabel() {
		return "Continue";
	}
}
