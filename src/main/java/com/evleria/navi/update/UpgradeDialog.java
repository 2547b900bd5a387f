/*
 * Builds the dialogs of the app upgrade flow for an Activity's managed dialogs, chosen by id: up
 * to date, new version offer, download progress, finished, install error, low storage, and
 * downloaded but not installed. The flow shares its state through static fields of
 * UpgradeInterface: the downloader tp, the target file, name and apk, the total size and the
 * version string. The progress bar and text view that the downloading dialog creates are also
 * stored there. prepareDownload must succeed before the offer dialog's download button uses tp,
 * since it checks storage and sets UpgradeInterface.file. Dialogs are rebuilt with removeDialog
 * followed by showDialog, so each showing gets fresh views.
 */
package com.evleria.navi.update;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.navi.MainInfo;
import com.evleria.tts.SoundPlayerControler;

import java.io.File;

public class UpgradeDialog {
	public static final int DIALOG_NOWISNEW = 0x201;
	public static final int DIALOG_UPGRADE_NEW = 0x202;
	public static final int DIALOG_BASE_UPGRADE = 0x200;
	public static final int DIALOG_UPGRADE_DOWNLOADING = 0x203;
	public static final int DIALOG_UPGRADE_FINISH = 0x204;
	public static final int DIALOG_UPGRADE_INSTALL_ERROR = 0x205;
	public static final int DIALOG_T_INSUFFICIENTSPACE = 0x206;
    public static final int DIALOG_NET_ERROR = 0x207;
    public static final int DIALOG_UPGRADE_FINISH_NOINSTALL = 0x208;

	
	/**
	 * Returns null for DIALOG_NET_ERROR and for any id without a case in the switch.
	 */
	public static Dialog onCreateDialog(final Activity act, Handler handler, int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NOWISNEW:
			dialog = new AlertDialog.Builder(act)
			.setTitle("提示")
			.setMessage("已是最新版本,不需要更新")
			.setNegativeButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					dialog.cancel();
				}
			}).create();
			
			break;
		case DIALOG_UPGRADE_NEW:
		{
			StringBuffer buffer = new StringBuffer();
			buffer.append("途语导航Android版 新版本").append("\n");
			// The version text is read from UpgradeInterface.strNewVersionNum when the dialog is
			// built, so it must already be set by then.
			buffer.append("V" + UpgradeInterface.strNewVersionNum);
			
			String strMsg = buffer.toString();
			dialog = new AlertDialog.Builder(act)
			.setTitle("发现新版本")
			.setMessage(strMsg)
			.setPositiveButton("下载", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The bytes tp already holds, compared with the total, choose the action. With
					// a total of 2,000,000: a count of 2,000,000 shows the finished dialog if the
					// file exists, 0 starts a fresh download, 500,000 resumes, and 2,100,000
					// reports an error by message and stops. If the count equals the total but the
					// file is missing, no branch returns, so the downloading dialog is shown.
					if(prepareDownload(act)) {
						// setData binds tp to the file and name before getCount is read, so the
						// count refers to that target.
						UpgradeInterface.tp.setData(act, UpgradeInterface.file, UpgradeInterface.name);
						if(UpgradeInterface.tp.getCount() == UpgradeInterface.nNewVersionTotalSize) {				
							act.removeDialog(DIALOG_UPGRADE_DOWNLOADING);
							if(UpgradeInterface.file != null && UpgradeInterface.file.exists()) {
							    act.showDialog(DIALOG_UPGRADE_FINISH);
								return;
							}
						}
						else if(UpgradeInterface.tp.getCount() == 0) {
							UpgradeInterface.tp.start(UpgradeInterface.apk);
						}
						else if(UpgradeInterface.tp.getCount() > 0 && 
								UpgradeInterface.tp.getCount() < UpgradeInterface.nNewVersionTotalSize) {
							UpgradeInterface.tp.continued(UpgradeInterface.apk);
						}
						else if(UpgradeInterface.tp.getCount() > UpgradeInterface.nNewVersionTotalSize) {
							String info = "继续下载出错，请重新下载";
							SoundPlayerControler.getInstance().playInThread(
                                    MainInfo.GetInstance().getToastHander(),
                                    1, info, -1L, false);
							return;
	                   	}
						
						// removeDialog drops the cached instance, so showDialog builds a new one
						// whose progress bar and text are stored in UpgradeInterface again.
						act.removeDialog(DIALOG_UPGRADE_DOWNLOADING);
						act.showDialog(DIALOG_UPGRADE_DOWNLOADING);
						
					}
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Cancelling the offer also stops tp and drops the cached offer dialog.
					UpgradeInterface.tp.stop();
					act.removeDialog(DIALOG_UPGRADE_NEW);
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener(){

				public void onCancel(DialogInterface dialog) {

					
				}
				
			}).create();
			break;
		}
		case DIALOG_UPGRADE_DOWNLOADING:
        {

			int nViewWidth = act.getResources().getDisplayMetrics().widthPixels;
            int nViewHeight = act.getResources().getDisplayMetrics().heightPixels;
            // In landscape the screen's height is used instead. With a value of 720 px, integer
            // division gives margins of 13 px for the titles, 26 px for the progress bar and 30 px
            // for the size text.
            if(act.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            	nViewWidth = nViewHeight;
            }
            // View ids used by the RelativeLayout BELOW rules; they must stay distinct within rl
            // so the rows stack as title, version, progress bar, label, size text and buttons.
            final int TITLE_TEXT_VIEW = 50;
            final int SUBTITLE_TEXT_VIEW = 100;
            final int PROGRESS_BAR = 200;
            final int DOWNNAME_TEXT_VIEW = 400;
            final int DOWN_DONE_TEXT_VIEW = 500;
            android.widget.RelativeLayout.LayoutParams rlpara;
            
            android.widget.RelativeLayout rl = new android.widget.RelativeLayout(act);
            rl.setGravity(Gravity.CENTER_VERTICAL);
            
            android.widget.TextView title1 = new android.widget.TextView( act, null, android.R.attr.textAppearanceMedium );
            title1.setId(TITLE_TEXT_VIEW);
            title1.setGravity(Gravity.CENTER);
            title1.setText("途语导航Android版");
            ViewGroup.MarginLayoutParams title_mp = new android.view.ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            title_mp.setMargins(nViewWidth / 54, 0, nViewWidth / 54, 0);
            rlpara = new android.widget.RelativeLayout.LayoutParams(title_mp );
            rlpara.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rlpara.addRule(RelativeLayout.CENTER_VERTICAL);
            rl.addView(title1,  rlpara);
            
            android.widget.TextView title2 = new android.widget.TextView( act, null, android.R.attr.textAppearanceMedium );
            title2.setId(SUBTITLE_TEXT_VIEW);
            title2.setText("          V" + UpgradeInterface.strNewVersionNum);
            rlpara = new android.widget.RelativeLayout.LayoutParams(title_mp);
            rlpara.addRule(RelativeLayout.BELOW,TITLE_TEXT_VIEW);
            rlpara.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl.addView(title2,  rlpara);
            
            // Stored statically so other code can update it while downloading; a max of 100 means
            // progress is set as a percentage.
            UpgradeInterface.mProgressBar = new ProgressBar(act,null,android.R.attr.progressBarStyleHorizontal);
            UpgradeInterface.mProgressBar.setId(PROGRESS_BAR);
            UpgradeInterface.mProgressBar.setMax(100);
            UpgradeInterface.mProgressBar.setIndeterminate(false);
            ViewGroup.MarginLayoutParams pgressBar_mp = new android.view.ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            pgressBar_mp.setMargins(nViewWidth / 27, 0, nViewWidth / 27, 0);
            rlpara = new android.widget.RelativeLayout.LayoutParams(pgressBar_mp);
            rlpara.addRule(RelativeLayout.BELOW,SUBTITLE_TEXT_VIEW);
            rlpara.addRule(RelativeLayout.CENTER_VERTICAL);
            
            rl.addView(UpgradeInterface.mProgressBar, rlpara);
            
            android.widget.TextView title3 = new android.widget.TextView( act, null, android.R.attr.textAppearanceMedium );
            title3.setId(DOWNNAME_TEXT_VIEW);
            title3.setGravity(Gravity.CENTER);
            title3.setText("已下载");
            ViewGroup.MarginLayoutParams title3_mp = new android.view.ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            title3_mp.setMargins(nViewWidth / 54, 0, nViewWidth / 54, 0);
            rlpara = new android.widget.RelativeLayout.LayoutParams(title3_mp );
            rlpara.addRule(RelativeLayout.BELOW,PROGRESS_BAR);
            rlpara.addRule(RelativeLayout.CENTER_VERTICAL);
            rl.addView(title3,  rlpara);
            
            
            // Also stored statically so it can be rewritten as the download proceeds.
            UpgradeInterface.m_otDesc = new TextView(act,null,android.R.attr.textAppearanceMedium);
            
            StringBuffer desc = new StringBuffer();
            // The initial text shows zero progress against the total in KB, by integer division,
            // so a total of 2,048,000 gives "0%(0KB/2000KB)".
            desc.append(0).append("%").append("(").append(0).append("KB").append("/").
            append(UpgradeInterface.nNewVersionTotalSize/1024).append("KB").append(")");
            
            UpgradeInterface.m_otDesc.setText(desc.toString());
            UpgradeInterface.m_otDesc.setId(DOWN_DONE_TEXT_VIEW);
            ViewGroup.MarginLayoutParams desc_mp = new android.view.ViewGroup.MarginLayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,ViewGroup.LayoutParams.WRAP_CONTENT);
            desc_mp.setMargins(nViewWidth / 24, 0, nViewWidth / 24, 0);
            rlpara = new android.widget.RelativeLayout.LayoutParams(desc_mp );
            rlpara.addRule(RelativeLayout.BELOW,DOWNNAME_TEXT_VIEW);
            rlpara.addRule(RelativeLayout.CENTER_HORIZONTAL);
            rl.addView(UpgradeInterface.m_otDesc, rlpara);
            
            LinearLayout buttonLayout = new LinearLayout(act);
            buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
            final Button pauseBtn = new Button(act);
            pauseBtn.setText("暂停");
            pauseBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The button's label is its state: the label set at creation means running, so
					// a tap pauses tp and switches to the other label, and a tap on that label
					// resumes from the current count. Both checks compare exact label strings, so
					// changing a label means changing it everywhere it is compared.
					if(pauseBtn.getText().equals("继续")) {
						UpgradeInterface.tp.continued(UpgradeInterface.apk);
						pauseBtn.setText("暂停");
					}
					else if(pauseBtn.getText().equals("暂停")){
						UpgradeInterface.tp.pause();
						pauseBtn.setText("继续");
					}						
				}
        	});
            
            Button cancelBtn = new Button(act);
            cancelBtn.setText("取消");
            cancelBtn.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Stops the download and drops the cached dialog so the next showing starts
					// from fresh views.
					UpgradeInterface.tp.stop();
					act.removeDialog(DIALOG_UPGRADE_DOWNLOADING);
				}
        	});
            // Weight 1.0 on both buttons splits the row evenly between them.
            LinearLayout.LayoutParams btnPara = new LinearLayout.LayoutParams(
            		ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT,
                    1.0f);
            buttonLayout.addView(pauseBtn, btnPara);
            buttonLayout.addView(cancelBtn, btnPara);
            
            
            rlpara = new android.widget.RelativeLayout.LayoutParams(
            		ViewGroup.LayoutParams.FILL_PARENT,
            		ViewGroup.LayoutParams.WRAP_CONTENT
            		);
            // Placed under the size text by reading its id, set to DOWN_DONE_TEXT_VIEW above.
            rlpara.addRule(android.widget.RelativeLayout.BELOW, UpgradeInterface.m_otDesc.getId());
            rl.addView( buttonLayout, rlpara);
           
			// Cancelling the dialog stops tp the same way the cancel button does, but without
			// removeDialog, so the cached instance is reused on the next showDialog.
			dialog = new AlertDialog.Builder(act)
				.setTitle("正在下载")
				.setView(rl)
				.setOnCancelListener(new DialogInterface.OnCancelListener(){
					public void onCancel(DialogInterface dialog) {
						UpgradeInterface.tp.stop();
					}
					
				}).create();
			break;
        }
		case DIALOG_UPGRADE_FINISH:
		{
			String finishMsg = "途语导航 新版本\nV" + UpgradeInterface.strNewVersionNum;
			AlertDialog.Builder finishDlg = new AlertDialog.Builder(act);
			finishDlg.setTitle("下载完成").setMessage(finishMsg).setPositiveButton("安装", 
                    new DialogInterface.OnClickListener()
                    {	                        
                        public void onClick(DialogInterface dialog, int which)
                        {
                            // Installs only when UpgradeInterface.file exists; otherwise the
                            // install-error dialog is shown.
                            if(UpgradeInterface.file != null && UpgradeInterface.file.exists()) {
                                new Utils(act.getApplicationContext()).
                                    install(UpgradeInterface.name, UpgradeInterface.file.getAbsolutePath());
                            }
                            else {
                                act.showDialog(DIALOG_UPGRADE_INSTALL_ERROR);
                            }
                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener(){

    					public void onCancel(DialogInterface dialog) {

    						
    					}
    					
    				});
			// The empty handler only closes the dialog; nothing here removes the downloaded file.
			finishDlg.setNegativeButton("取消", 
					new DialogInterface.OnClickListener()
				    {	                        
				        public void onClick(DialogInterface dialog, int which)
				        {
				                 
				        }
				    });
                	    
			dialog = finishDlg.create();
			break;
		}
            case DIALOG_UPGRADE_INSTALL_ERROR:
            {
                // Shown from the install buttons when the target file is missing; its buttons only
                // close it.
                dialog = new AlertDialog.Builder(act)
                        .setTitle("警告").setMessage("安装失败,文件已被损坏,请重新下载更新")
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
							}
					        
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener(){

    						public void onCancel(DialogInterface dialog) {

    							
    						}
    				}).create();
               break;
            }
            case DIALOG_T_INSUFFICIENTSPACE:
            {
                // Shown by prepareDownload when free space is short; its button cancels the
                // dialog.
                dialog=new AlertDialog.Builder(act).setTitle("警告").setMessage("T卡空间不足，请清理空间后再下载")
                .setNegativeButton("确定", new DialogInterface.OnClickListener(){
                    public void onClick(DialogInterface dialog, int which)
                    {
                         dialog.cancel();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener(){

					public void onCancel(DialogInterface dialog) {

						
					}
		
                     }).create();
                break;
            }
		case DIALOG_NET_ERROR: {
			dialog = null;
			break;
		}
            case DIALOG_UPGRADE_FINISH_NOINSTALL:
            {
                
                // Offers the same install step as DIALOG_UPGRADE_FINISH, for a download that
                // finished earlier but was never installed.
                String finishedMsg = "途语导航 新版本\nV" + UpgradeInterface.strNewVersionNum + "\n已经下载,尚未安装";

                AlertDialog.Builder finishedDlg = new AlertDialog.Builder(act);
                finishedDlg.setTitle("系统升级提示").setMessage(finishedMsg).setPositiveButton("安装", 
                        new DialogInterface.OnClickListener()
                        {                           
                            public void onClick(DialogInterface dialog, int which) 
                            {
                                if(UpgradeInterface.file != null && UpgradeInterface.file.exists()) {
                                    new Utils(act.getApplicationContext()).
                                        install(UpgradeInterface.name, UpgradeInterface.file.getAbsolutePath());
                                }
                                else {
                                    act.showDialog(DIALOG_UPGRADE_INSTALL_ERROR);
                                }
                            }
                        })
                        .setOnCancelListener(new DialogInterface.OnCancelListener(){

                            public void onCancel(DialogInterface dialog) {

                                
                            }
                              
                        });
                
                finishedDlg.setNegativeButton("取消", 
                            new DialogInterface.OnClickListener()
                            {                           
                                 public void onClick(DialogInterface dialog, int which)
                                 {
                                         
                                 }
                            });
                dialog = finishedDlg.create();
                break;
                
            }
            default:
                    break;
		}
		return dialog;
	}
	
	public static boolean prepareDownload(Activity act) {
		// Closes the offer dialog first, whether or not preparation then succeeds.
		act.removeDialog(DIALOG_UPGRADE_NEW);

		// Only the part not yet downloaded needs free space
		if(!UpgradeInterface.tp.checkAvailable(MainInfo.GetInstance().GetDataPath(), 
		                UpgradeInterface.nNewVersionTotalSize - UpgradeInterface.tp.getCount())) {
		        
            // With a total of 2,000,000 and 500,000 already held, 1,500,000 must be free under the
            // data path. If it is not, both the warning dialog and a spoken or toast message are
            // issued and false is returned.
            act.showDialog(DIALOG_T_INSUFFICIENTSPACE);
            String info = "T卡空间不足，请清理空间后再下载";
            SoundPlayerControler.getInstance().playInThread(
                    MainInfo.GetInstance().getToastHander(),
                    1, info, -1L, false);
            return false;
            
		}else if(UpgradeInterface.nNewVersionTotalSize > 0) {
			// "apk" is appended to GetDataPath with no separator, so the data path must end with
			// one; mkdirs creates the directory and any missing parents. A total size of 0 or less
			// returns false once the space check passes.
			UpgradeInterface.file = new File(
					MainInfo.GetInstance().GetDataPath() + "apk");
			if(!UpgradeInterface.file.exists()) {
				UpgradeInterface.file.mkdirs();
			}
			
			return true;
		}
		return false;
	}
}
