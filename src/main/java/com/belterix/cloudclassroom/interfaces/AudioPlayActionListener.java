package com.belterix.cloudclassroom.interfaces;

/**
 * Hears the audio service's play actions (op) on an item's file.
 */
public interface AudioPlayActionListener {
	void onPlayActionListenner(int op, String itemId, String path);
}
