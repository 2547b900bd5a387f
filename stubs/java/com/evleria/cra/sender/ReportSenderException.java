/*
 * Stand-in for the crash reporter that the app was built with (absent here): a report that could
 * not be sent.
 */
package com.evleria.cra.sender;

public class ReportSenderException extends Exception {
	public ReportSenderException(String detailMessage, Throwable throwable) {
		super(detailMessage, throwable);
	}
}
