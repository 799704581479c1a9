package com.belterix.cloudclassroom.album;

import java.util.ArrayList;
import java.util.List;

/**
 * Paths of the album pictures picked in the open picker; the pickers clear it when they close.
 */
public class Bimp {
	public static List<String> drr = new ArrayList<String>();
}
