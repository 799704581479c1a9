package com.belterix.cloudclassroom.interfaces;

/**
 * Told when an image of an HTML text has loaded, with its height, so the view can lay out again.
 */
public interface IHtmlGetter {
	void reflashView(int h);
}
