/*
 * Exception with a fixed message marking a download as interrupted.
 */
package com.belterix.cloudclassroom.utils.download;

public class InteruptException extends Exception {
	
	
	@Override
	public String getMessage() {
		return "the download is interupt!!";
	}

	private static final long serialVersionUID = -7234787105471971172L;

}
