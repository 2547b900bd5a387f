/*
 * Stand-in for the crash reporter that the app was built with (absent here): the fields of a report.
 */
package com.evleria.cra;

public enum ReportField {
	REPORT_ID, APP_VERSION_CODE, APP_VERSION_NAME, PACKAGE_NAME, PHONE_MODEL, BRAND, PRODUCT,
	ANDROID_VERSION, STACK_TRACE, USER_CRASH_DATE
}
