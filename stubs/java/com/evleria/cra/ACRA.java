/*
 * Stand-in for the crash reporter that the app was built with (absent here). init reads the
 * ReportsCrashes settings of the Application class and makes the process's uncaught-exception
 * handler collect a report and send it through EvleriaSender before the former handler runs.
 */
package com.evleria.cra;

import android.app.Application;
import android.util.Log;

import com.evleria.cra.annotation.ReportsCrashes;
import com.evleria.cra.collector.CrashReportData;
import com.evleria.cra.sender.EvleriaSender;

public class ACRA {
	private static final String LOG_TAG = "ACRA";
	public static final ReportField[] DEFAULT_REPORT_FIELDS = ReportField.values();

	private static Application mApplication;
	private static ReportsCrashes mConfig;
	private static Thread.UncaughtExceptionHandler mHandler;

	public static synchronized void init(Application app) {
		mApplication = app;
		mConfig = app.getClass().getAnnotation(ReportsCrashes.class);
		if (mConfig == null || mHandler != null) {
			return;
		}
		final Thread.UncaughtExceptionHandler former = Thread.getDefaultUncaughtExceptionHandler();
		mHandler = new Thread.UncaughtExceptionHandler() {
			public void uncaughtException(Thread t, Throwable e) {
				try {
					new EvleriaSender(mApplication).send(CrashReportData.collect(mApplication, e));
				} catch (Throwable x) {
					Log.e(LOG_TAG, "report not sent", x);
				}
				if (former != null) {
					former.uncaughtException(t, e);
				}
			}
		};
		Thread.setDefaultUncaughtExceptionHandler(mHandler);
	}

	public static ReportsCrashes getConfig() {
		return mConfig;
	}
}
