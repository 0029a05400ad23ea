/*
 * Immutable menu entry tying a fragment class to its menu title, icon, optional fragment title
 * resource and a text-size flag.
 */
package uk.org.pelvemex.dental.model;

import android.app.Fragment;

public class MenuFragmentItem {

	private Class<? extends Fragment> fragmentClass;
	/**
	 * Resource ids default to 0, which the short constructor leaves for fragmentTitleID.
	 */
	private int menuElementTitleResource = 0;
	private int iconResource = 0;
	private boolean isTextSizeDifferent = false;
	private int fragmentTitleID = 0;

	/**
	 * Leaves fragmentTitleID at 0 and isTextSizeDifferent false; callers needing either must use
	 * the longer constructor.
	 */
	public MenuFragmentItem(Class<? extends Fragment> fragmentClass,
			int fragmentTitle, int icon) {
		this.fragmentClass = fragmentClass;
		this.menuElementTitleResource = fragmentTitle;
		this.iconResource = icon;
	}

	/**
	 * Argument order differs from the short constructor: fragmentTitleID comes before icon here.
	 */
	public MenuFragmentItem(Class<? extends Fragment> fragmentClass,
			int fragmentTitle, int fragmentTitleID, int icon,
			boolean isTextSize) {
		this.fragmentClass = fragmentClass;
		this.menuElementTitleResource = fragmentTitle;
		this.iconResource = icon;
		this.isTextSizeDifferent = isTextSize;
		this.fragmentTitleID = fragmentTitleID;
	}

	public Class<? extends Fragment> getFragmentClass() {
		return fragmentClass;
	}

	public int getMenuElementTitleResource() {
		return menuElementTitleResource;
	}

	public int getIcon() {
		return iconResource;
	}

	public boolean isTextSizeDifferent() {
		return isTextSizeDifferent;
	}

	public int getFragmentTitleID() {
		return fragmentTitleID;
	}
}
