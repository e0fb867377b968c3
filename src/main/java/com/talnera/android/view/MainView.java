package com.talnera.android.view;

/**
 * State of the main screen's views shared between them.
 */
public class MainView {

	/**
	 * True while a finger is down on the domain line (DomainHorizontalScrollView).
	 */
	public static boolean isTouchDomainView = false;
}
