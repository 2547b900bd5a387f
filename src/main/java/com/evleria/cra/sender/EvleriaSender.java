/*
 * Posts crash reports over HTTP to a bug-report endpoint built from the configured server address.
 * The constructor fixes that URL and calls init once to cache the phone, device, platform and app
 * identifiers. send then remaps each report to string keys, adds those cached values, and posts it
 * with the configured connection timeout, socket timeout and retry count. Any IOException is
 * rethrown as a ReportSenderException.
 */
package com.evleria.cra.sender;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.evleria.cra.ACRA;
import com.evleria.cra.ReportField;
import com.evleria.cra.collector.CrashReportData;
import com.evleria.cra.util.HttpRequest;

import java.io.IOException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class EvleriaSender implements ReportSender {

    private final Uri mReportUri;
    private Application m_app = null;
    
    private String m_imsi = null;
    private String m_devid = null;
    private String m_platform = null;
    private String m_appver = null;
    private String m_appid = null;

    public EvleriaSender(Application app) {
        m_app = app;

        // Adds a slash only when the address lacks one, so both forms end with exactly one slash
        // before feedback/bugreport?type=add.
        String serverAddr = ACRA.getConfig().serverAddr();
        if(!serverAddr.endsWith("/")){
            serverAddr += ("/feedback/bugreport?type=add");
        }else{
            serverAddr += ("feedback/bugreport?type=add");
        }
        Log.e("CrashSender", "url="+serverAddr);
        mReportUri = Uri.parse(serverAddr);
        // Must run in the constructor because remap reads the fields that init fills.
        init(m_app.getApplicationContext());
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        try {

            Map<String, String> finalReport = remap(report);
            URL reportUrl = new URL(mReportUri.toString());
            
            HttpRequest request = new HttpRequest();
            request.setConnectionTimeOut(ACRA.getConfig().connectionTimeout());
            request.setSocketTimeOut(ACRA.getConfig().socketTimeout());
            request.setMaxNrRetries(ACRA.getConfig().maxNumberOfRequestRetries());
            request.sendEvleriaBugPost(reportUrl, finalReport);
        } catch (IOException e) {
            throw new ReportSenderException("Error while sending report to Http Post Form.", e);
        }
    }

    /**
     * Transform a Map<ReportField,String> into a Map<String,String> holding the
     * fields listed in {@link ACRA#DEFAULT_REPORT_FIELDS}, plus device and app info.
     * 
     * @param report
     *            the original Map.
     * @return The remapped map.
     */
    private Map<String, String> remap(Map<ReportField, String> report) {
        // Copies only fields listed in DEFAULT_REPORT_FIELDS that have non-null values, keyed by
        // each field's toString(). imsi, devid and appver are skipped when null, but platform and
        // appid are always put, and reptype is always "Crash".
        final ReportField[] fields = ACRA.DEFAULT_REPORT_FIELDS;

        final Map<String, String> finalReport = new HashMap<String, String>(report.size());
        for (ReportField field : fields) {
            if (report.get(field) != null) {
                finalReport.put(field.toString(), report.get(field));
            }
        }
        if (m_imsi != null) {
            finalReport.put("imsi", m_imsi);
        }
        if (m_devid != null) {
            finalReport.put("devid", m_devid);
        }
        finalReport.put("reptype", "Crash");
        finalReport.put("platform", m_platform);
        finalReport.put("appid", m_appid);
        if (m_appver != null) {
            finalReport.put("appver", m_appver);
        }
        return finalReport;
    }

    /**
     * Uses the line-1 number only when it is exactly 11 characters long; otherwise the subscriber
     * id is used. The platform becomes "Android-" plus the SDK string, e.g. "Android-8". The app
     * version becomes versionName$versionCode, e.g. "2.1$15". A NameNotFoundException leaves
     * appver null, so remap omits it.
     */
    private void init(Context context){
        TelephonyManager telMgr = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        String strID = telMgr.getLine1Number();
        // use the phone number when it looks valid, otherwise the subscriber id
        if (strID != null && strID.length() == 11) {
             m_imsi = strID;
        } else {
            strID = telMgr.getSubscriberId();
            m_imsi = telMgr.getSubscriberId();
        }
        m_devid = telMgr.getDeviceId();
        m_platform = "Android-" + Build.VERSION.SDK;
        m_appid = ACRA.getConfig().appid();
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pi = pm.getPackageInfo(context.getPackageName(), 0);
            if (pi != null && pi.versionName != null) {
                m_appver = pi.versionName + "$" + pi.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }
}
