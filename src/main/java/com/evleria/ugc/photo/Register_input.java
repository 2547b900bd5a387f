/*
 * Collects a phone number, password, repeated password and nickname, validates them on submit, and
 * sends a registration request on a background PostServer thread that reports back through
 * m_handle. The handler runs on the UI thread: it removes the progress dialog and either shows an
 * error dialog by id or finishes with RESULT_FIRST_USER. Field contents are saved to the
 * "register_input" preferences in onPause and read back in onCreate, so a half-filled form is kept
 * when the screen is left. The isShow flag is cleared when the progress dialog is cancelled, and
 * then a late thread result no longer touches the UI.
 */
package com.evleria.ugc.photo;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;

import com.evleria.navi.Constant;
import com.evleria.navi.NavitoActivity;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.Tool;

import java.io.DataOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

/**
 * 
 * @description
 * 类注册Acitity
 */
public class Register_input extends NavitoActivity {
	/**
	 * Message kinds sent by PostServer: MSG_SHOWSIALOG carries a dialog id in obj, MSG_REG carries
	 * a result code in obj.
	 */
	private final int MSG_SHOWSIALOG=1;
	private final int MSG_REG=2;
	/**
	 * Shares the value 1 with MSG_SHOWSIALOG, but it is only compared against the result code of a
	 * MSG_REG message.
	 */
	private final int MSG_REG_OK=1;	
	/**
	 * Sent to the server as mdnres; it becomes 0 only when the number was read from the SIM line
	 * number.
	 */
	private int mdnres=1;//0:本机号码,1:用户号码
	private Handler m_handle=null;
	public boolean isShow=true;
    /**
     * Ids passed to showDialog and resolved in onCreateDialog; PostServer also produces 10 for
     * network failure and -1 for errors, which reach the switch there.
     */
    private final int DIALOG_MDN_EMPTY=1;
    private final int DIALOG_MDN_ERROR=2;
    private final int DIALOG_PWD_EMPTY=3;
    private final int DIALOG_REPWD_EMPTY=4;
    private final int DIALOG_REPWD_ERROR=5;
    private final int DIALOG_NICK_EMPTY=6;
    private final int DIALOG_PROGRESS=7;
    
    //手机号码
	private EditText et_tel;
	//密码
	private EditText et_pwd;

	//确认密码
	private EditText et_rePwd;
	
	//昵称
	private EditText et_nick;
	
	//上传服务器
	private PostServer postThread;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
		//设置窗口特征为无标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.uiregister_input);
		
		m_handle=new Handler(){
			public void handleMessage(Message msg){
				// Clearing postThread before the isShow check frees the slot even when a result is
				// dropped, so the next submit can start a new thread.
				postThread=null;
				if(!isShow)return;
				removeDialog(DIALOG_PROGRESS);
				switch(msg.what){
				case MSG_SHOWSIALOG:
					// obj is a boxed Integer, so it round-trips through toString; for example 10
					// opens the network-failure dialog.
					showDialog(Integer.parseInt(msg.obj.toString()));
					break;
				case MSG_REG:
					int nCode=Integer.parseInt(msg.obj.toString());
					// Any code other than 1 shows dialog -1, which falls to the default
					// "registration error" branch.
					if(MSG_REG_OK==nCode){
						// RESULT_FIRST_USER marks success to the caller; the cancel button returns
						// RESULT_OK instead.
						setResult(RESULT_FIRST_USER);
						finish();
					}else{
					    showDialog(-1);
					}
					break;
				}
			}
		};

		
		
		//取得屏幕宽度
		int viewWidth = this.getResources().getDisplayMetrics().widthPixels;
		int heightPixels=this.getResources().getDisplayMetrics().heightPixels;

		et_tel = (EditText)this.findViewById(R.id.tel);
		et_pwd = (EditText)this.findViewById(R.id.pwd);		
		// A number saved in onPause wins over the SIM number.
		String strTelT=this.getSharedPreferences("register_input", MODE_PRIVATE).getString("et_tel","");
		if (strTelT!= null && strTelT.length() > 0) {
			et_tel.setText(strTelT);
		} else {
			String mdn = null;
			TelephonyManager telMgr = (TelephonyManager) this
					.getSystemService(Context.TELEPHONY_SERVICE);
			// Both a null and an empty line number count as having no SIM number.
			if (telMgr.getLine1Number() != null && !telMgr.getLine1Number().equals("")) {
				mdn = telMgr.getLine1Number();
			}			
			if (mdn != null) {
				et_tel.setText(mdn);
				// A number taken from the SIM is locked against editing, and focus moves on to the
				// password.
				et_tel.setEnabled(false);
				et_pwd.requestFocus();
				mdnres = 0;//0:本机号码,1:用户号码
			} else {
				// Without a SIM number, Constant.mdn is prefilled as an editable value and mdnres
				// stays 1.
				et_tel.setText(Constant.mdn);
				et_tel.requestFocus();
			}
		}
		et_pwd.setText(this.getSharedPreferences("register_input", MODE_PRIVATE).getString("et_pwd",""));
		
		Button submitBut = (Button)this.findViewById(R.id.submit);
		Button cancleBut = (Button)this.findViewById(R.id.cancle);

		// Each button gets half the screen width so the two fill one row.
		submitBut.setWidth(viewWidth/2);
		cancleBut.setWidth(viewWidth/2);
		
		//重复密码
		et_rePwd = (EditText)this.findViewById(R.id.rePwd);
		et_rePwd.setText(this.getSharedPreferences("register_input", MODE_PRIVATE).getString("et_rePwd",""));
		
		
		//昵称
		et_nick = (EditText)this.findViewById(R.id.nick);
		et_nick.setText(this.getSharedPreferences("register_input", MODE_PRIVATE).getString("et_nick",""));
		
		submitBut.setOnClickListener(new View.OnClickListener(){
				public void onClick(View v) {
					// Checks run in order: number present, exactly 11 characters after trimming,
					// password, repeat, match, nickname; the first failure shows its dialog and
					// focuses its field, so a 10-digit number gives DIALOG_MDN_ERROR.
					if(et_tel.getText() != null  && !et_tel.getText().toString().trim().equals("")){					
						if(et_tel.getText().toString().trim().length()!=11){
							showDialog(DIALOG_MDN_ERROR);
							et_tel.requestFocus();
						}else if(et_pwd.getText().toString().equals("")){
							showDialog(DIALOG_PWD_EMPTY);
							et_pwd.requestFocus();
						}else if(et_rePwd.getText().toString().equals("")){
							showDialog(DIALOG_REPWD_EMPTY);
							et_rePwd.requestFocus();
						}else if(!et_pwd.getText().toString().equals(et_rePwd.getText().toString())){
							showDialog(DIALOG_REPWD_ERROR);
							// On a mismatch both password fields are emptied so the user types
							// both again.
							et_pwd.setText("");
							et_rePwd.setText("");
							et_pwd.requestFocus();
						}else if(et_nick.getText() != null  && !et_nick.getText().toString().trim().equals("")){
							showDialog(DIALOG_PROGRESS);
							// The null check keeps repeated taps from starting a second request
							// while one is running.
							if(postThread == null){
								postThread = new PostServer(m_handle);
								postThread.start();
							}
						}else{
							showDialog(DIALOG_NICK_EMPTY);
							et_nick.requestFocus();
						}
					}else{
						showDialog(DIALOG_MDN_EMPTY);
						et_tel.requestFocus();
					}	
				}
			  });
		
		cancleBut.setOnClickListener(new View.OnClickListener(){
		   public void onClick(View v){
			   setResult(RESULT_OK);
			   finish();
		   }
		});
    }        
    
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog rst;
		switch (id) {
		case DIALOG_MDN_EMPTY:
			rst = Constant.getDialog(this,"请输入电话号码。");
			break;
		case DIALOG_MDN_ERROR:
			rst = Constant.getDialog(this,"号码输入有误，请重新输入。");
			break;
		case DIALOG_PWD_EMPTY:
			rst = Constant.getDialog(this,"请输入密码。");
			break;
		case DIALOG_REPWD_EMPTY:
			rst = Constant.getDialog(this,"请再输一遍密码。");
			break;
		case DIALOG_REPWD_ERROR:
			rst = Constant.getDialog(this,"两次输入的密码不同，请重新输入。");
			break;
		case DIALOG_NICK_EMPTY:
			rst = Constant.getDialog(this,"请输入昵称。");
			break;
		case DIALOG_PROGRESS:
			// Re-enables result delivery for the new submission after an earlier cancel.
			isShow=true;
			ProgressDialog pd = new ProgressDialog(this);
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setTitle("请稍等");
			pd.setMessage("提交服务器,请稍候...");
			pd.setOnCancelListener(new DialogInterface.OnCancelListener(){
				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling sets the thread's stop flag; the thread still finishes its
					// network calls and then exits at its bStop check without posting.
					isShow=false;
					if(postThread != null){
						postThread.Stop();
						postThread = null;
						removeDialog(DIALOG_PROGRESS);
					}
				}				
			});
            rst = pd;
			break;
		// Id 10 is posted by PostServer when both request attempts return null.
		case 10:
			rst = Constant.getDialog(this,"网络连接失败，请稍后再试。");
			break;
		default :
			rst = Constant.getDialog(this,"注册出错，请稍后再试。");
		}
		return rst;
	}
	
    //上传服务器
    private class PostServer extends Thread{
		/**
		 * Runs on its own thread but reads the outer activity's EditText contents directly.
		 */
		private Handler handler = null;
		private boolean bStop = false;
		
	     private PostServer(Handler handler) {
	         this.handler = handler;
	     }
	     protected void Stop(){
	    	 bStop = true;
	     }
	     @Override
	     public void run() {
	    	 try{

	 			StringBuffer sbf=new StringBuffer();
	 			// The password and nickname are URL-encoded, while imsi, number and mdnres are
	 			// appended as they are.
	 			sbf.append(getString(R.string.user_server)).append("usermanager/UserRegister?").append("password=").append(URLEncoder.encode(et_pwd.getText().toString(),"UTF-8")).
	 			append("&nick=").append(URLEncoder.encode(et_nick.getText().toString().trim(),"UTF-8")).
	 			append("&imsi=").append(Constant.imsi).
	 			append("&mdn=").append(et_tel.getText()).
	 			append("&mdnres=").append(mdnres);
	             Tool t = new Tool();
	             String res = t.getInput2(sbf.toString());
	             // A null response is retried once before it is treated as a network failure.
	             if(res == null){
	            	 res = t.getInput2(sbf.toString());
	             }
	             // The stop flag is read only here, after the network calls, so cancelling
	             // suppresses the result rather than the request.
	             if(bStop)return;
	 		    if(res==null){
	 		       Message message = handler.obtainMessage(MSG_SHOWSIALOG,10);
	 		       handler.sendMessage(message);
	 		    }else{
		        	// A non-numeric response throws here and is caught below, which posts MSG_REG
		        	// with -1.
		        	int code = new Integer(res.trim());
		            // Server codes 0 and 1 are both handled as success and translated to
		            // MSG_REG_OK.
		            if(code == 0 || code == 1){
	                   //向服务器上传注册信息
	        	       isRegister(et_tel.getText().toString(),et_nick.getText().toString().trim());
		               OpDB db=new OpDB(Register_input.this);
	  		           db.saveRegister(et_tel.getText().toString());
	  		           db.saveCardInfo(et_tel.getText().toString().trim(), Constant.imsi);
		               Message message = handler.obtainMessage(MSG_REG,MSG_REG_OK);
		               handler.sendMessage(message);
		            }else{
			           Message message = handler.obtainMessage(MSG_REG,code);
			           handler.sendMessage(message);
		            }	  
	 		   }
	    	 }catch (Exception ioex) {
	    		 ioex.printStackTrace();
	    		 Message message = handler.obtainMessage(MSG_REG,-1);
		         handler.sendMessage(message);
	         }
	     }
    }
    /**
     * Sends the number, imsi and nickname to the UGC_server user servlet and returns true only
     * when the counted response parses to 0; a null response returns false.
     */
    private boolean isRegister(String phoennumber, String nickName) {
		StringBuffer sbf = new StringBuffer();
		try {
			 sbf.append(getString(R.string.UGC_server)).append("UGC/UserServlet?").append(
			 "&imsi=").append(Constant.imsi).append("&mdn=").append(phoennumber).append("&nick=").append(
			 URLEncoder.encode(et_nick.getText().toString().trim(),"UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		Tool t = new Tool();
		// the first response is ignored, only the second request's result counts
		t.getInput2(sbf.toString());
		String res = t.getInput2(sbf.toString());
		if(res==null){
		    return false;
		}else{
			// The response is parsed without trimming; a NumberFormatException leaves this method
			// and is caught in PostServer.run.
			int code = Integer.parseInt(res);
		    return code==0?true:false;
		}
	}
	/**
	 * 通过文件流上传文件
	 * 
	 * 
	 * @param req
	 * @return
	 */
	@SuppressWarnings("unused")
	private String uploadFile(String req) {
		// Posts the request string itself as the body to that same URL and collects the response
		// bytes; any exception returns null.
		StringBuffer b = new StringBuffer();
		try {
			URL url = new URL(req);
			URLConnection con = url.openConnection();
			con.setDoOutput(true);
			con.setDoInput(true);
			con.setUseCaches(false);
			DataOutputStream ds = new DataOutputStream(con.getOutputStream());
			ds.write(req.toString().getBytes("UTF-8"));
			ds.flush();
			InputStream is = con.getInputStream();
			int ch;
			while ((ch = is.read()) != -1) {
				b.append(ch);
			}
			ds.close();
			is.close();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return b.toString();
	}
    
	
	@Override
	protected void onPause() {
		super.onPause();
    	// Removing the progress dialog here keeps it from being restored while no request result
    	// can reach it.
    	removeDialog(DIALOG_PROGRESS);
    	SharedPreferences pre = this.getSharedPreferences("register_input", MODE_PRIVATE);
    	// Each field is committed under the key that onCreate reads back.
    	pre.edit().putString("et_tel", et_tel.getText().toString()).commit();
    	pre.edit().putString("et_pwd", et_pwd.getText().toString()).commit();
    	pre.edit().putString("et_rePwd", et_rePwd.getText().toString()).commit();
    	pre.edit().putString("et_nick", et_nick.getText().toString()).commit();
	}
    
}
