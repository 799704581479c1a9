/*
 * Callback for handing an android Message to a receiver, with a delay.
 */
package com.belterix.cloudclassroom.interfaces;

import android.os.Message;

public interface OnReceiveMessageListener {
	
	int DELAY_DEFAULT = 0;

	void receiveMessage(Message msg, long delay);
}
