/*
 * An immutable menu entry built once in the constructor; only the title, the icon and the text
 * size flag are kept.
 */
package uk.org.pelvemex.dental.model;

/**
 * One menu tile or drawer row: its title, its icon and whether the title is shown in the larger
 * text view. The description its callers pass is not shown.
 */
public class Data {

	private String title;
	/**
	 * A drawable resource id; LeftNavAdapter puts it left of the title, and 0 shows no icon.
	 */
	private int icon;
	private boolean isTextSizeDifferent;

	public Data(String title, String description, int icon, boolean isTextSizeDifferent) {
		this.title = title;
		this.icon = icon;
		this.isTextSizeDifferent = isTextSizeDifferent;
	}

	public String getTitle() {
		return title;
	}

	public int getIcon() {
		return icon;
	}

	public boolean isTextSizeDifferent() {
		return isTextSizeDifferent;
	}
}
