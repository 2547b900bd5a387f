/*
 * Shows a help menu in which the first entry asks a remote server for a newer app package and the
 * other entries open separate screens. The check runs on a worker thread through
 * TPInterface.checkUpdate, and its reply string is posted to handler. handler parses the
 * semicolon-separated NAME=VALUE pairs into the shared fields apk, name, version, key, pack and
 * all_size. When both KEY and PACK are present, a WebView dialog is shown first, and its page
 * answers through the "message" JavaScript bridge into webHandler, which opens the download
 * dialog. Otherwise the download dialog opens directly, with progress arriving by the "DOWNLOAD"
 * broadcast and result codes arriving through updateHandler.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.HttpAuthHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.navi.update.Utils;
import com.evleria.navi.update.netcheck.TPInterface;

import java.io.File;
import java.util.HashMap;

public class Help extends NavitoListActivity {

	ListView lv;
	private SelectItemArrayAdapter adapter;
	private String[] arrs;
	private String[] desc;
	private Utils tools;
	/**
	 * Row positions in the list, used by the click switch; when shouldExit is set only position 0
	 * (UPDATE) exists.
	 */
	private static final int UPDATE = 0;
	private static final int VERSION = 1;
	private static final int ANNOUNCE = 2;
	private static final int QUESTION = 3;
	private static final int ABOUT = 4;
	/**
	 * Dialog ids share one space with NO_DATA, DATA_LOAD and NEW_VERSION in onCreateDialog, so all
	 * of them must stay distinct.
	 */
	private static final int DIALOG_INSTALL = 11;
	private static final int DIALOG_UPDATE = 10;

	private static final int DIALOG_UPDATE_WEB = 12;
	private TextView percent;
	private Button down_state;
	private TextView already_size;
	private TextView total_size;
	private TextView path_text;
	private Button atonce_up;
	private Button atonce_start;
	private TPInterface tp;
	private final int NO_DATA = 5;
	private final int NEW_VERSION = 7;
	private final int DATA_LOAD = 6;

	/**
	 * Written on the UI thread and read on the check thread, hence volatile; together they let a
	 * finished check be dropped if its progress dialog was cancelled or a newer check was started
	 * after it.
	 */
	private volatile boolean m_bCancle = false;
	private volatile int m_nCheckId = 0;
	
	private String apk = null;
	private String name;
	private String key = null;
	private String pack = null;
	private WebView webView;
	private String simInfo = null;
	private ProgressBar bar = null;
	private boolean shouldExit = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.uisinglelist);
		// In exit mode the menu holds only the update entry, the installed version is sent as "0",
		// and Back shows an exit dialog instead of leaving.
		shouldExit = getIntent().getBooleanExtra("exit", false);
		
		((TextView) findViewById(R.id.title)).setText("帮助关于");
		// 配置SIM信息
		simInfo = MainInfo.GetInstance().getSimInfo(this);
		
		// arrs and desc are parallel arrays: the loop below indexes desc with arrs' length, so
		// both must have the same number of entries.
		if (shouldExit) {
			
			arrs = new String[] { "检查更新" };

			desc = new String[] { "通过网络检查是否有更新" };
			
		} else {
			arrs = new String[] { "检查更新", "版本信息", "免责声明", "常见问题",
					"关于" };
					
			desc = new String[] { "通过网络检查是否有更新", "软件版本和地图数据版本信息",
					"对免责事项的具体说明", "使用中可能遇到的问题和解答", "软件供应商和地图数据供应商信息" };

		}

		adapter = new SelectItemArrayAdapter(this);

		for (int i = 0; i < arrs.length; i++) {

			adapter.addItem(new SelectItem(getResources().getDrawable(
					R.drawable.ui_lefticon), arrs[i], desc[i], false));

		}
		lv = getListView();
		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				switch (position) {
				case UPDATE:
					if (tools == null) {
						tools = new Utils(Help.this);
					}
					// Checking needs mounted external storage and a non-empty result from
					// CheckFiles; otherwise only the NO_DATA warning is shown.
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)
							&& !tools.CheckFiles().equals("")) {

						m_bCancle = false;
						// Captured per click so the worker can later compare it with m_nCheckId; a
						// second click bumps the counter and silences the first thread.
						final int nCheckId = ++m_nCheckId;
						showDialog(DATA_LOAD);

						new Thread() {

							public void run() {

								// This local tp is separate from the download field tp, but it
								// reports to the same updateHandler.
								TPInterface tp = new TPInterface(updateHandler);
								String apk_name;
								// Dots in the installed version become underscores, e.g. "2.1.3"
								// is sent as "2_1_3"; the flags and sysVersion are sent as their
								// string forms.
								apk_name = tp.checkUpdate(
										"",

										shouldExit ? "0" : tools
												.getInstalledVersion()
												.replace(".", "_"),

										Utils.type, tools.Translate(tools
												.Getdisplaly()), ""
												+ Utils.sysVersion,

										MainInfo.GetInstance()
												.IsFunctionWork_SingedType()
												+ "",
										MainInfo.GetInstance()
												.GetMapDataVersionString(),
										getString(R.string.update_server),
										MainInfo.GetInstance()
												.IsFunctionWork_Register()
												+ "", simInfo);
								// A default Message has what 0, so a reply from the server goes to
								// handler's parsing branch; a null reply is marked what 1 and
								// carries the network message instead.
								Message msg = new Message();
								if (apk_name != null) {
									msg.obj = apk_name;
								} else {
									msg.what = 1;
									msg.obj = "当前网络不可用，请检查网络";
								}

								// The result is dropped if the user cancelled the progress dialog
								// or a newer check has started since.
								if (!m_bCancle && nCheckId == m_nCheckId)
									handler.sendMessage(msg);

								super.run();
							}

						}.start();
					} else {
						showDialog(NO_DATA);
					}
					break;
				case VERSION:
					Intent myIntent0 = new Intent();
					myIntent0.setClass(Help.this, Edition.class);
					startActivity(myIntent0);
					break;
				case ANNOUNCE:
					Intent myIntent = new Intent();
					myIntent.setClass(Help.this, AboutAnnounce.class);
					startActivity(myIntent);
					break;
				case QUESTION:
					Intent myIntent2 = new Intent();
					myIntent2.setClass(Help.this, Problems.class);
					startActivity(myIntent2);
					break;
				case ABOUT:
					Intent myIntent3 = new Intent();
					myIntent3.setClass(Help.this, About.class);
					startActivity(myIntent3);
					break;
				}
			}

		});
		// A launch with an "apk" extra skips the check and goes straight to the web or download
		// dialog, using the same fields handler would fill.
		Bundle bundle = getIntent().getExtras();
		if (bundle != null && bundle.containsKey("apk")) {
			apk = bundle.getString("apk");
			// name is the last path segment, e.g. "pkg/v2/navi.apk" gives "navi.apk"; simInfo is
			// appended afterwards so it only affects the download URL, not the file name.
			String[] temp = apk.split("/");
			name = temp[temp.length-1];
			apk = apk + simInfo;
			version = bundle.getString("version");
			key = bundle.getString("key");
			pack = bundle.getString("pack");
			if (bundle.getString("all_size") != null)
				all_size = Integer.parseInt(bundle.getString("all_size"));

			if (key != null && pack != null) {
				initWebView();
				// Removing first forces onCreateDialog to run again, so the dialog wraps the
				// WebView just created rather than a cached one.
				removeDialog(DIALOG_UPDATE_WEB);
				showDialog(DIALOG_UPDATE_WEB);
			} else
			{
				showDialog(DIALOG_UPDATE);
			}
		}
	}

	protected Dialog onCreateDialog(int id) {
		Dialog LoadDialog = null;
		switch (id) {
		case NO_DATA:

			AlertDialog.Builder dialog = new AlertDialog.Builder(this);
			dialog.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dialog.setMessage("SD卡下找不到导航文件数据");
			dialog.setTitle("警告");
			LoadDialog = dialog.create();
			break;

		case NEW_VERSION:

			AlertDialog.Builder dg = new AlertDialog.Builder(this);
			dg.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.cancel();
						}
					});
			dg.setMessage("已是最新版本,不需要更新");
			dg.setTitle("提示");
			LoadDialog = dg.create();
			break;

		case DATA_LOAD:

			ProgressDialog load = new ProgressDialog(this);
			load.setMessage("请稍候,正在检查新版本.....");
			load.setIndeterminate(true);
			load.setCancelable(true);
			// Cancelling sets m_bCancle, so a result that arrives later is not delivered and no
			// update dialog pops up.
			load.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					m_bCancle = true;
				}

			});
			LoadDialog = load;
			break;

		case DIALOG_UPDATE:

			LayoutInflater layoutInflater = LayoutInflater.from(this);
			View view = layoutInflater.inflate(getResources().getLayout(
					R.layout.tools_netupdate_page), null);
			// These view fields are rebound every time the dialog is rebuilt; state_listener and
			// updateHandler update whichever set is current.
			textview_net = (TextView) view.findViewById(R.id.textview_net);
			atonce_up = (Button) view.findViewById(R.id.atonce_up);
			bar = (ProgressBar) view.findViewById(R.id.progressbar);
			percent = (TextView) view.findViewById(R.id.percent);
			down_state = (Button) view.findViewById(R.id.down_state);
			already_size = (TextView) view.findViewById(R.id.already_size);
			total_size = (TextView) view.findViewById(R.id.total_size);
			path_text = (TextView) view.findViewById(R.id.path);
			atonce_start = (Button) view.findViewById(R.id.atonce_start);
			atonce_up.setEnabled(true);
			atonce_start.setEnabled(true);

			textview_net.append(version);
			tp = new TPInterface(updateHandler);
			// Downloads go into an "apk" folder under the data path, created if absent; after
			// setData, tp.getCount reports the bytes already on disk, which drives resuming.
			file = new File(MainInfo.GetInstance().GetDataPath() + "apk");
			if (!file.exists())
				file.mkdirs();
			tp.setData(this, file, name);

			// 0 and -1 mean the size is unknown, so the bar is left alone; otherwise, e.g., 512000
			// of 2048000 bytes gives 25%.
			if (all_size != 0 && all_size != -1) {

				int per = (int) (tp.getCount() * 100 / all_size);
				bar.setProgress(per);
				percent.setText(per + "%");

			}

			// The label follows the bytes on disk: all of them means install, some means continue,
			// none means start.
			if (tp.getCount() == all_size && all_size != 0) {
				atonce_up.setText("安装");
			} else if (tp.getCount() > 0) {
				atonce_up.setText("继续");
			} else {
				atonce_up.setText("开始");
			}

			total_size.setText("文件总大小：" + all_size + " bytes");
			path_text.setText("下载存放目录：\n" + file.getAbsolutePath());
			already_size.setText("已下载大小：" + tp.getCount() + " bytes");
			atonce_up.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Only the bytes still missing, all_size minus the count, must fit in free
					// space.
					if (!tp.checkAvailable(
							MainInfo.GetInstance().GetDataPath(), all_size
									- tp.getCount())) {
						Toast.makeText(Help.this, "T卡空间不足，请清理空间后再下载",
								Toast.LENGTH_LONG).show();
					} else {
						// Both buttons stay disabled until updateHandler receives any message from
						// the download.
						atonce_up.setEnabled(false);
						atonce_start.setEnabled(false);
						// With an unknown or zero size nothing is started here.
						if (all_size > 0) {
							if (tp.getCount() == all_size) {
								removeDialog(DIALOG_UPDATE);
								if (file != null && file.exists()) {
									Utils tools = new Utils(Help.this);

									tools.install(name, file.getAbsolutePath());
								}
							} else if (tp.getCount() == 0) {
								tp.start(apk);
							} else if (tp.getCount() > 0
									&& tp.getCount() < all_size) {
								tp.continued(apk);
							} else if (tp.getCount() > all_size) {

								Toast.makeText(Help.this, "继续下载出错，请重新下载",
										Toast.LENGTH_LONG).show();
								atonce_start.setEnabled(true);
							}
						}
					}
				}
			});
			atonce_start.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {

					// Restarting discards progress, so space for the whole file is checked before
					// pausing and starting again from zero.
					if (tp.checkAvailable(MainInfo.GetInstance().GetDataPath(),
							all_size)) {
						tp.pause();
						tp.start(apk);
						atonce_up.setText("继续");
						atonce_up.setEnabled(false);
						atonce_start.setEnabled(false);
					} else {
						Toast.makeText(Help.this, "T卡空间不足，请清理空间后再下载",
								Toast.LENGTH_LONG).show();
					}

				}
			});
			down_state.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {

					// Pausing before removal stops the transfer; removing the dialog makes the
					// next show rebuild it with fresh counts.
					tp.pause();

					removeDialog(DIALOG_UPDATE);

				}
			});
			// Cancelling with Back also pauses the download and discards the dialog, just like the
			// stop button.
			LoadDialog = new AlertDialog.Builder(this).setIcon(
					R.drawable.ui_lefticon).setView(view).setTitle(
					"下载新版本").setOnCancelListener(
					new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							tp.pause();
							removeDialog(DIALOG_UPDATE);
						}
					}).create();
			break;

		case DIALOG_INSTALL:
			LoadDialog = new AlertDialog.Builder(this).setTitle("提示").setMessage(
					"文件已下载完毕，是否立即安装?").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {

							// Installs the file under the name taken from the last FILENAME
							// segment.
							if (file != null && file.exists()) {
								Utils tools = new Utils(Help.this);

								tools.install(name, file.getAbsolutePath());
							}

						}
					}).setNegativeButton("取消",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int arg1) {
							dialog.cancel();
						}
					}).create();
			break;

		case DIALOG_UPDATE_WEB:
			// Cancelling destroys the WebView, so initWebView must run again before this dialog is
			// shown next time.
			LoadDialog = new AlertDialog.Builder(this).setView(webView)
					.setInverseBackgroundForced(true).setOnCancelListener(
							new DialogInterface.OnCancelListener() {
								@Override
								public void onCancel(DialogInterface dialog) {
									removeDialog(DIALOG_UPDATE_WEB);
									webView.destroy();
								}

							}).create();
			break;
		}
		return LoadDialog;
	}

	protected void onStop() {
		unregisterReceiver(state_listener);
		super.onStop();
	}

	/**
	 * The progress receiver listens for the "DOWNLOAD" action from onResume onward and is
	 * unregistered in onStop.
	 */
	public void onResume() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("DOWNLOAD");
		registerReceiver(state_listener, filter);
		super.onResume();
	}

	private BroadcastReceiver state_listener = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts with flag true refresh the bar; the refresh is posted to the UI
			// thread because it touches views.
			if (intent.getBooleanExtra("flag", false)) {
				runOnUiThread(new Runnable() {

					public void run() {
						// tp is null until the download dialog has been built once, so early
						// broadcasts change nothing.
						if (tp != null) {

							long cur = tp.getCount();
							if (all_size != 0 && all_size != -1) {
								int per = (int) (cur * 100 / all_size);
								bar.setProgress(per);
								percent.setText(per + "%");
							}
							already_size.setText("已下载大小：" + cur + " bytes");
						}
					}

				});

			}
		}

	};
	private String version = null;
	private TextView textview_net;
	private String strUrl = "";

	/**
	 * Builds a new WebView for each web dialog; JavaScript is enabled and WebViewInterface is
	 * exposed to the page as "message".
	 */
	private void initWebView() {
		webView = new WebView(this);		
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLoadWithOverviewMode(false);
		setting.setSupportZoom(true);
		webView.addJavascriptInterface(new WebViewInterface(), "message");
		
		String old_version;
		if (tools == null) {
			tools = new Utils(this);
		}
		// Same underscore form of the installed version as the network check sends.
		old_version = tools.getInstalledVersion().replace(".", "_");
		
		// The overrides only log and defer to the default WebViewClient behaviour.
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				Log.d("freeze", "" + errorCode + " : " + description + " ; "
						+ failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}

			@Override
			public void onPageFinished(WebView view, String url) {// 载入完毕后调用
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Log.d("freeze", "onPageStarted");
				super.onPageStarted(view, url, favicon);
			}

			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				Log.d("freeze", "onReceivedHttpAuthRequest");
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		});
		webView.setMinimumHeight(getResources().getDisplayMetrics().heightPixels / 2);
		// simInfo is appended directly after the KEY value with no separator of its own.
		webView.loadUrl(getString(R.string.update_server) + "?OLDVERSION="
				+ old_version 
				+ "&PACK=" + pack + "&KEY=" 
				+ key + simInfo);
	}

	/**
	 * The page calls load with a reply in the same NAME=VALUE format; load only forwards it to
	 * webHandler, whose handleMessage removes the dialog and parses it.
	 */
	public class WebViewInterface {
		public void load(String msg) {
			Message message = new Message();
			message.obj = msg;
			webHandler.sendMessage(message);
		}
	}

	/**
	 * Created during construction, so messages are handled on the UI thread.
	 */
	Handler webHandler = new Handler() {
		public void handleMessage(Message msg) {
			// The web dialog and its WebView are torn down before parsing, whatever the reply
			// holds.
			removeDialog(DIALOG_UPDATE_WEB);
			webView.destroy();

			String sRes = null;
			if (msg.obj != null)
				sRes = msg.obj.toString();
			int nRes;
			if (sRes != null && !sRes.equals("")) {

				String[] pstrRes = sRes.split(";");
				HashMap<String, String> hMap = new HashMap<String, String>();
				for (int i = 0; i < pstrRes.length; i++) {
					if (pstrRes[i] != null) {
						// Splitting with limit 2 keeps any '=' inside the value, e.g.
						// "FILENAME=a=b.apk" maps to "a=b.apk"; pieces without '=' are ignored.
						String[] pstrT = pstrRes[i].split("=", 2);
						if (pstrT != null && pstrT.length == 2) {
							hMap.put(pstrT[0], pstrT[1]);
						}
					}
				}

				String strTemp = hMap.get("RES");
				// With no RES pair the reply is silently ignored.
				if (strTemp == null) {
					return;
				}

				nRes = Integer.parseInt(strTemp);

				if (nRes == 0) {
					apk = hMap.get("FILENAME");
					String[] temp = apk.split("/");
					name = temp[temp.length-1];
					apk = apk + simInfo;
					version = hMap.get("VER");
					key = hMap.get("KEY");
					pack = hMap.get("PACK");

					if (hMap.get("FILESIZE") != null) {
						all_size = Integer.parseInt(hMap.get("FILESIZE"));
					}

					// Unlike handler, this goes straight to the download dialog without checking
					// KEY and PACK, so the web step is not entered again.
					showDialog(DIALOG_UPDATE);

				} else {
					// A non-zero RES is shown to the user only if REASON is present.
					if (hMap.get("REASON") != null) {
						Toast.makeText(Help.this, hMap.get("REASON"),
								Toast.LENGTH_LONG).show();
					}
				}

			} else {
				Toast.makeText(Help.this, "代码开发ing...", Toast.LENGTH_LONG)
						.show();
			}

			super.handleMessage(msg);
		}

	};

	private int all_size = 0;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is removed and the previous download URL cleared before the
			// reply is read.
			removeDialog(DATA_LOAD);
			apk = null;

			if (msg.what != 1) {

				String[] pstrRes = msg.obj.toString().split(";");

				HashMap<String, String> hMap = new HashMap<String, String>();
				for (int i = 0; i < pstrRes.length; i++) {
					if (pstrRes[i] != null) {
						String[] pstrT = pstrRes[i].split("=", 2);
						if (pstrT != null && pstrT.length == 2) {
							hMap.put(pstrT[0], pstrT[1]);
						}
					}
				}

				String strTemp = hMap.get("RES");
				if (strTemp == null) {
					return;
				}

				int nRes = Integer.parseInt(strTemp);

				// RES 0 means an update is offered; the fields are filled in the same way as from
				// the launch extras.
				if (nRes == 0) {
					apk = hMap.get("FILENAME");
					String[] temp = apk.split("/");
					name = temp[temp.length-1];
					apk = apk + simInfo;
					version = hMap.get("VER");
					key = hMap.get("KEY");
					pack = hMap.get("PACK");

					if (hMap.get("FILESIZE") != null) {
						all_size = Integer.parseInt(hMap.get("FILESIZE"));
					}

					// KEY and PACK together route through the web page; otherwise the download
					// dialog opens at once.
					if (key != null && pack != null) {
						initWebView();

						removeDialog(DIALOG_UPDATE_WEB);
						showDialog(DIALOG_UPDATE_WEB);
					}
					else {
						showDialog(DIALOG_UPDATE);
					}

				} else {
					if (hMap.get("REASON") != null) {
						Toast.makeText(Help.this, hMap.get("REASON"),
								Toast.LENGTH_LONG).show();
					}
				}
			} else {
				// what 1 means the check returned nothing; the network message is shown.
				Toast.makeText(Help.this, msg.obj.toString(), Toast.LENGTH_LONG)
						.show();
			}

			super.handleMessage(msg);
		}

	};

	private File file = null;
	/**
	 * Shared by both TPInterface instances; any message re-enables the two buttons first. Code 1
	 * means the download completed and swaps to the install prompt, and codes 0, 2, 5 and 6 show
	 * errors. Returning false lets Handler's own handleMessage run too.
	 */
	Handler updateHandler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {
			atonce_up.setEnabled(true);
			atonce_start.setEnabled(true);
			switch (msg.what) {
			case 0:
				Toast.makeText(Help.this, "链接错误", Toast.LENGTH_LONG).show();
				break;
			case 1:
				removeDialog(DIALOG_UPDATE);
				showDialog(DIALOG_INSTALL);
				break;
			case 2:
				Toast.makeText(Help.this, "下载失败，请检查网络", Toast.LENGTH_LONG).show();
				break;
			case 5:
				Toast.makeText(Help.this, "继续下载出错，请重新下载", Toast.LENGTH_LONG)
						.show();
				break;
			case 6:
				Toast.makeText(Help.this, "下载文件出错，请重新下载", Toast.LENGTH_LONG)
						.show();
				break;
			}
			return false;
		}
	});

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean bRet = false;
		// Only in exit mode is Back taken over, showing the exit dialog and consuming the key;
		// every other key goes to the default handling.
		if (shouldExit && keyCode == KeyEvent.KEYCODE_BACK) {
			Constant c = new Constant();

			AlertDialog dlg = (AlertDialog) c.getExitDialog(this);
			dlg.show();

			bRet = true;
		} else {
			bRet = super.onKeyDown(keyCode, event);
		}

		return bRet;
	}
}
