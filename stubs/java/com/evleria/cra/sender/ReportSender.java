/*
 * Stand-in for the crash reporter that the app was built with (absent here): what sends a report.
 */
package com.evleria.cra.sender;

import com.evleria.cra.collector.CrashReportData;

public interface ReportSender {
	void send(CrashReportData report) throws ReportSenderException;
}
