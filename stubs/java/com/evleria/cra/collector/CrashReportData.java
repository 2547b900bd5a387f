/*
 * Stand-in for the crash reporter that the app was built with (absent here): one report, collected
 * from the application and the exception.
 */
package com.evleria.cra.collector;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;

import com.evleria.cra.ReportField;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.EnumMap;
import java.util.UUID;

public class CrashReportData extends EnumMap<ReportField, String> {
	public CrashReportData() {
		super(ReportField.class);
	}

	public static CrashReportData collect(Context context, Throwable e) {
		CrashReportData data = new CrashReportData();
		data.put(ReportField.REPORT_ID, UUID.randomUUID().toString());
		data.put(ReportField.PACKAGE_NAME, context.getPackageName());
		try {
			PackageInfo pi = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			data.put(ReportField.APP_VERSION_CODE, String.valueOf(pi.versionCode));
			data.put(ReportField.APP_VERSION_NAME, pi.versionName);
		} catch (Exception ex) {
		}
		data.put(ReportField.PHONE_MODEL, Build.MODEL);
		data.put(ReportField.BRAND, Build.BRAND);
		data.put(ReportField.PRODUCT, Build.PRODUCT);
		data.put(ReportField.ANDROID_VERSION, Build.VERSION.RELEASE);
		StringWriter sw = new StringWriter();
		e.printStackTrace(new PrintWriter(sw));
		data.put(ReportField.STACK_TRACE, sw.toString());
		data.put(ReportField.USER_CRASH_DATE, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
		return data;
	}
}
