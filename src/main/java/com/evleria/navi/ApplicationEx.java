/*
 * Starts crash reporting for the whole process through ACRA.init before the rest of application
 * startup, using the ReportsCrashes settings above.
 */
package com.evleria.navi;

import android.app.Application;

import com.evleria.cra.ACRA;
import com.evleria.cra.annotation.ReportsCrashes;

@ReportsCrashes(appid = "YOUR_APP_ID", 
resDialogCommentPrompt = R.string.crash_dialog_comment_prompt,
resDialogIcon = android.R.drawable.ic_dialog_info,
resDialogText = R.string.crash_dialog_text,
resDialogTitle = R.string.crash_dialog_title,
serverAddr = "http://crash-report.example")

public class ApplicationEx extends Application {
    @Override
    public void onCreate() {
    	ACRA.init(this);
    	
        super.onCreate();
    }
}
