/*
 * Shows a detail screen for one point of interest (POI), assembled entirely in code, and lets the
 * user act on it from there. The POI comes from the launching intent or from the shared MainInfo,
 * and its name, coordinates and local id feed every server request the screen makes. Map and route
 * actions publish the POI to MainInfo, hand control to the navigation controller, then finish the
 * activity. Photo upload chains several activity results: camera or gallery, then a 64x64 crop,
 * then saving to the data directory. After that the shared photoItem goes to a PoiUpPhotoThread,
 * whose messages to handler drive the progress, success and failure dialogs.
 */
package com.evleria.ugc.poi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.evleria.maplet.MapCityData;
import com.evleria.maplet.trafinfo.ChannelManager;
import com.evleria.navi.Constant;
import com.evleria.navi.MainInfo;
import com.evleria.navi.OpDB;
import com.evleria.navi.R;
import com.evleria.navi.SelectItem;
import com.evleria.navi.SelectItemArrayAdapter;
import com.evleria.navi.maper.panels.DialogManager;
import com.evleria.navi.obj.PoiBase;
import com.evleria.personal.AmountTools;
import com.evleria.tts.SoundPlayerControler;
import com.evleria.ugc2.adapter.UGCImageListAdapter;
import com.evleria.ugc2.data.UGCPhotoItem;
import com.evleria.ugc2.logic.UGCPubDate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.net.URLEncoder;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;

public class PoiBrowseDetail extends Activity {
	// 上传图片到服务器
	private static Uri uri;
	/**
	 * Dialog id for the camera-or-gallery chooser built by getChoiceDialog.
	 */
	private static final int DIALOG_PHOTO_CHOICES = 770;
	/**
	 * MIME type used both for the gallery pick and for the crop request.
	 */
	private static String IMAGE_UNSPECIFIED = "image/*";
	/**
	 * Timestamped file name of the last camera shot; set in doTakePhoto.
	 */
	private String strNewPhotoName;
	/**
	 * The POI shown; never null once onCreate gets past its early finish.
	 */
	private PoiBase poi;
	/**
	 * Address/phone column kept so the async lookup in getPoiInfo can append views to it after
	 * onCreate returns.
	 */
	LinearLayout add_tel;
	/**
	 * Replaced by the list delivered to photoHandler, then passed to PoiImageSwitcher by the "more
	 * photos" link.
	 */
	private ArrayList<UGCPhotoItem> imageList = new ArrayList<UGCPhotoItem>();
	/**
	 * Dialog id for the multi-number dial list; it is always removed before being shown so getTel
	 * rebuilds it from the current tel string.
	 */
	private static final int DIALOG_TEL = 769;
	private static final int DIALOG_UP_FAIL = 771;
	/**
	 * Message codes the upload thread sends to handler, which answers with dialog 11 on success or
	 * DIALOG_UP_FAIL on failure.
	 */
	static final int MSG_UP_SUCCESS = 773;
	static final int MSG_UP_FAIL = 774;
	
	/**
	 * Request codes for onActivityResult: camera and gallery both lead to a crop, and only the
	 * crop result leads to saving and uploading.
	 */
	private static final int REQUESTCODE_CAMERA = 3;
	private static final int REQUESTCODE_GALLERY = 4;
	private static final int REQUESTCODE_CROP = 5;
	
	/**
	 * Top-right image slot, filled by GetPoiGridViewAsyncTask along with the grid.
	 */
	private ImageView topImage;
	/**
	 * One item reused by every upload: setPhotoInfo overwrites it, so a retry from a failure
	 * dialog resends the most recently cropped photo.
	 */
	private UGCPhotoItem photoItem;
	/**
	 * Target file the camera writes into; read back in onActivityResult because the camera result
	 * carries no image data when EXTRA_OUTPUT is set.
	 */
	private File mCurrentPhotoFile;
	/**
	 * Photo query URL built once in onCreate and reused when the grid is refreshed after a
	 * successful upload.
	 */
	private String m_StrServerURL;
	/**
	 * Current upload thread; every retry or cancel path calls Stop on it before replacing or
	 * abandoning it.
	 */
	private PoiUpPhotoThread thread = null;
	/**
	 * Shared by the first photo load and the refresh after upload, so both update the "more
	 * photos" link the same way.
	 */
	private Handler photoHandler;
	private GridView gridView;
	private CheckBox mCheckBox;
	
	/**
	 * Created at construction with this activity; it backs the favourite checkbox through
	 * checkBoxState and dialog 257.
	 */
	final OpDB db = new OpDB(this);
	// 返回在地图界面
	private MainInfo returnMap() {
		// Finishes first, then makes this POI the current one and shows it on the map; the
		// returned MainInfo lets button handlers chain further map calls.
		this.finish();
		MainInfo mf = MainInfo.GetInstance();
		mf.setPoiBase(poi);
		mf.getNaviControler().ShowPOIForMap(poi);
		return mf;
	}

	/**
	 * Fetches address and phone only when both are missing (null or empty). Because viewAddress and viewTel skip
	 * null or blank values, the views added during onCreate were empty, so appending them here
	 * does not duplicate anything.
	 */
	private void getPoiInfo(LinearLayout ll){		
		add_tel = ll;
		if((poi.address == null || poi.address.equals("")) && (poi.tel == null || poi.tel.equals(""))){			
			Handler poiHandler = new Handler(){
				@Override
				public void handleMessage(Message msg) {
					// A null result leaves the POI and the layout unchanged.
					if(msg.obj != null){
						PoiBase p = (PoiBase)msg.obj;
						poi.address = p.address;
						poi.tel = p.tel;
						viewAddress(add_tel);
						viewTel(add_tel);
						
					}
				}
				
			};
			PoiInfomationAsyncTask task = new PoiInfomationAsyncTask(this, poiHandler);
			task.execute(null, poi, 1);
		}
	}
	
	/**
	 * Discards navigation-controller dialog 265; every map-bound button calls this before leaving.
	 */
	private void setSearchButton() {
		MainInfo.GetInstance().getNaviControler().removeDialog(265);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature must run before setContentView, which happens only at the end of
		// this method.
		super.onCreate(savedInstanceState);
		MainInfo.GetInstance().setScreenOn(getWindow());

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		Intent intent = getIntent();
		// The intent extra wins; MainInfo's current POI is the fallback, and with neither the
		// screen closes before building any view.
		if (intent.getSerializableExtra("poi") != null) {
			poi = (PoiBase) intent.getSerializableExtra("poi");
		}
		if(poi == null){
			poi = MainInfo.GetInstance().getPoi();
		}
		if(poi == null){
			this.finish();
			return ;
		}
		// From here the POI is also reachable through MainInfo.GetInstance().getPoi(), which the
		// dial and route handlers read instead of the field.
		MainInfo.GetInstance().setPoiBase(poi);
		OpDB opDB = new OpDB(this);
		opDB.addCol(poi,false);
		
		// 获取对应的mapId
		long mapid = getMapId(poi.x, poi.y);
		// 初始化UGC服务器的url地址
		m_StrServerURL = new StringBuffer().append(
				this.getString(R.string.UGC_server)).append(
				"UGC/ShowPoiPictureServlet?").append("&version=2")
				.append("&mdn=").append(Constant.mdn).append(
				"&imsi=").append(URLEncoder.encode(Constant.Acount_imsi))
				.append("&mapid=").append(mapid).append("&localid=").append(
						poi.id).append("&x=").append(poi.x).append("&y=")
				.append(poi.y).toString();

		// Kept across later calls so the upload thread always receives a non-null item.
		if (photoItem == null)
			photoItem = new UGCPhotoItem();

		LinearLayout ll = null;
		LinearLayout.LayoutParams ll_para;
		ViewGroup.MarginLayoutParams ll_mp;
		LinearLayout mLinearLayout = new LinearLayout(this);	// 最外层Layout
		{
			mLinearLayout.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
			mLinearLayout.setOrientation(LinearLayout.VERTICAL);
			
			mLinearLayout.setBackgroundColor(Color.WHITE);
			
			// In landscape the height is the shorter side, so margins stay the same as in
			// portrait: on a 480x800 screen nViewWidth is 480 either way, giving side margins of
			// 480/36 = 13 and vertical margins of 480/54 = 8.
			int nViewWidth = this.getResources().getDisplayMetrics().widthPixels;
			int nViewHeight = this.getResources().getDisplayMetrics().heightPixels;
			
			if (this.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
					nViewWidth = nViewHeight;
			
			LayoutParams rl_para;
			RelativeLayout name_rl;

			{
				ScrollView scroll = new ScrollView(this);	// 可滚动屏
				scroll.setLayoutParams(new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

				{
					ll = new LinearLayout(this);		// 第二层LinearLayout，竖向的，里面有RelativeLayout与LinearLayout
					ll.setOrientation(LinearLayout.VERTICAL);
					ll.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

					// These shared parameters are reused by every section added to ll, giving all
					// of them the same margins.
					ll_mp = new ViewGroup.MarginLayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
					ll_mp.setMargins(nViewWidth / 36, nViewWidth / 54, nViewWidth / 36, nViewWidth / 54);
					ll_para = new LinearLayout.LayoutParams(ll_mp);
				}

				{
					// Fixed view ids (100, 200, 300, 500) exist only so RelativeLayout rules can
					// refer to siblings, and each id must be unique within its RelativeLayout.
					int mCheckBoxId = 100;
					name_rl = new RelativeLayout(this);		// 第3层RelativeLayout,scroll下面，里面有CheckBox与TextView
					name_rl.setGravity(Gravity.CENTER_VERTICAL);
					{
						// CheckBox
						mCheckBox = new CheckBox(this, null, android.R.attr.starStyle);
						// checkBoxState needs mCheckBox assigned, so the stored favourite state is
						// applied only after the box exists.
						mCheckBox.setId(mCheckBoxId);
						checkBoxState();
						mCheckBox.setOnClickListener(new OnClickListener() {
							public void onClick(View arg0) {
								// A CheckBox toggles itself before onClick runs, so re-reading the
								// database puts the mark back to the stored state. A POI not yet
								// stored opens the add-favourite dialog instead; the mark becomes
								// checked only in onCreateDialog case 257.
								if(!checkBoxState()){
									Dialog dlg = DialogManager.getDlgPOICOL(PoiBrowseDetail.this);
									dlg.show();
								}
							}
						});
						rl_para = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						rl_para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						name_rl.addView(mCheckBox, rl_para);

						// POI名称TextView
						TextView poiName = new TextView(this, null,
								android.R.attr.textAppearanceLarge);
						poiName.setTextColor(Color.BLACK);
						poiName.setText(poi.name);
						// Tapping the name leaves for the map centred on this POI.
						poiName.setOnClickListener(new OnClickListener() {
							public void onClick(View v) {
								setSearchButton();
								MainInfo.GetInstance().getNaviControler().ShowPOIForMap(poi);
								finish();
							}
						});
						rl_para = new RelativeLayout.LayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						rl_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
						// LEFT_OF the checkbox keeps a long name from running under the star.
						rl_para.addRule(RelativeLayout.LEFT_OF, mCheckBoxId);
						name_rl.addView(poiName, rl_para);
						name_rl.setPadding(0, nViewWidth / 54, 0, 0);
						ll.addView(name_rl, ll_para);
					}
				}

				// relativelayout，里面有右侧图片与左侧文本
				{
					RelativeLayout rl2 = new RelativeLayout(this);	// 第3层RelativeLayout
					rl2.setGravity(Gravity.LEFT);

					// 图标ImageView
					topImage = new ImageView(this);
					// The text column below is laid out LEFT_OF this id, so the image always keeps
					// its 100x100 pixel slot on the right.
					int imageID = 200;
					topImage.setId(imageID);
					rl_para = new RelativeLayout.LayoutParams(100, 100);
					rl_para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					rl2.addView(topImage, rl_para);
					
					TextView line0 = new TextView(this);
					{
						line0.setMaxHeight(1);
						line0.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
					}
					ll.addView(line0, new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

					LinearLayout addLeft_ll = new LinearLayout(this);
					{	// 第四层LinearLayout
						addLeft_ll.setOrientation(LinearLayout.VERTICAL);
					}
					// Both views are added only for non-blank values; getPoiInfo may append them
					// later if the POI arrived with neither.
					viewAddress(addLeft_ll);
					viewTel(addLeft_ll);
					
					getPoiInfo(addLeft_ll);
					addLeft_ll.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							// With no phone number the click only discards any cached dial dialog
							// and shows nothing.
							if(poi.tel == null || poi.tel.trim().equals(""))
								PoiBrowseDetail.this.removeDialog(DIALOG_TEL);
							else
							{	
								// A single number is dialled at once with ACTION_CALL. A value
								// holding "/" contains several numbers, so the cached dialog is
								// discarded and rebuilt by getTel from the current string.
								if (poi.tel.indexOf("/") == -1) 
								{
									Intent dial_intent = new Intent(
											Intent.ACTION_CALL, Uri
													.parse(new StringBuffer()
															.append("tel:")
															.append(
																	MainInfo
																			.GetInstance()
																			.getPoi().tel)
															.toString()));
									startActivity(dial_intent);
								}
								else
								{
									PoiBrowseDetail.this
									.removeDialog(DIALOG_TEL);
								
									showDialog(DIALOG_TEL);
								}
							}
						}
					});

					rl_para = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					rl_para.addRule(RelativeLayout.LEFT_OF, imageID);
					rl_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rl2.addView(addLeft_ll, rl_para);
					ll.addView(rl2, ll_para);
				}

				TextView line = new TextView(this);
				{
					line.setMaxHeight(1);
					line.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
				}
				ll.addView(line, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				{
					LinearLayout ll3 = new LinearLayout(this);	// 第二层LinearLayout
					{
						ll3.setOrientation(LinearLayout.VERTICAL);
						// The controller status decides which route buttons are usable: status 1
						// disables both "navigate here" and "set start", status 2 only "navigate
						// here".
						int state = MainInfo.GetInstance()
								.getNaviControler().getM_iCurStatus();

						LinearLayout naviToHereLayout = new LinearLayout(this);		// 第三层LinearLayout
						{
							naviToHereLayout.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams btn_para = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT, 1.0f);
							Button naviToHereButton = new Button(this);
							naviToHereButton.setText("导航到这里");

							if (state == 1
									|| state == 2) {
								naviToHereButton.setEnabled(false);
							} else {
								naviToHereButton.setEnabled(true);
							}
							
							naviToHereButton.setOnClickListener(new View.OnClickListener( ) {
								public void onClick(View v) {
									// Makes this POI the end point, then opens controller dialog
									// 282.
									finish();
									MainInfo.GetInstance().GetMapAddons().SetEndPointbyPOI(poi);
									MainInfo.GetInstance().getNaviControler().showDialog(282);
									setSearchButton();
									
								}
							});
							naviToHereLayout.addView(naviToHereButton, btn_para);
							ll3.addView(naviToHereLayout);

						}

						LinearLayout startPointLayout = new LinearLayout(this);	// 第三层LinearLayout
						{
							startPointLayout.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams btn_llpara = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, 1.0f);
							Button startPointBtn = new Button(this);
							startPointBtn.setText("设置出发地");
							if (state == 1) {
								startPointBtn.setEnabled(false);
							} else {
								startPointBtn.setEnabled(true);
							}

							startPointBtn.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									// returnMap already finishes and shows the POI; its MainInfo
									// is reused for the route edits that follow.
									MainInfo mf = returnMap();
									
									setSearchButton();
									
									mf.GetMapAddons().ClearCurPOI();
									finish();
									// While the status is 1 the start point is left untouched, but
									// the reset and database clean-up below still run.
									if (mf.getNaviControler()
											.getM_iCurStatus() != 1) {
										mf.GetMapAddons().SetShowRoute(true);
										// If a start, an end and a non-empty path list already
										// exist, the old start is deleted, isPOIEndStart is set to
										// 0 and dialog 306 takes over instead of placing the start
										// directly.
										if (mf.GetMapAddons()
												.GetStartPoint() != null
												&& mf.GetMapAddons()
														.GetEndPoint() != null
												&& mf.GetVNavi()
														.VNInterfacePathList() != null
												&& mf.GetVNavi()
														.VNInterfacePathList()
														.size() != 0) {
											
											MainInfo.GetInstance().GetMapAddons().DeleteStartPoint();
											
											DialogManager.isPOIEndStart = 0;
											mf.getNaviControler()
											.showDialog(306);
										} else {
											mf.GetMapAddons().SetStartPointbyPOI(MainInfo.GetInstance().getPoi());
										}
									}
									// Every start change resets the MP manager and clears the
									// stored destination and via points (delNaviDestPoint,
									// delNaviPOJ).
									mf.getNaviControler()
											.getMPManager().ReSet();
									OpDB oDB = new OpDB(null);
									oDB.delNaviDestPoint();
									oDB.delNaviPOJ();
								}
							});
							startPointLayout.addView(startPointBtn, btn_llpara);

							Button endPointBtn = new Button(this);
							endPointBtn.setText("设置目的地");
							endPointBtn.setEnabled(true);
							endPointBtn.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									finish();
									MainInfo mf = returnMap();
									setSearchButton();
									
									// Without a start point the end is set and dialog 282 opens;
									// with one, route display is switched on before the end is
									// set.
									if(mf.GetMapAddons().GetStartPoint() == null){	
										mf.GetMapAddons().SetEndPointbyPOI(MainInfo.GetInstance().getPoi());
										mf.getNaviControler().showDialog(282);
									}
									else{
										mf.GetMapAddons().SetShowRoute(true);
										mf.GetMapAddons().SetEndPointbyPOI(MainInfo.GetInstance().getPoi());
									}
									
									// Same reset and database clean-up as the start button, so
									// both buttons leave stored route data cleared.
									mf.getNaviControler().getMPManager().ReSet();
									OpDB oDB = new OpDB(null);
									oDB.delNaviDestPoint();
									oDB.delNaviPOJ();
								}
							});
							startPointLayout.addView(endPointBtn, btn_llpara);
							ll3.addView(startPointLayout);
						}
						LinearLayout aroundLayout = new LinearLayout(this);	// 第三层LinearLayout
						{
							aroundLayout.setOrientation(LinearLayout.HORIZONTAL);
							Button aroundBtn = new Button(this);
							aroundBtn.setText("查找周边点");
							aroundBtn.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									finish();
									MainInfo mf = returnMap();
									setSearchButton();
									// Remove then show forces the controller to rebuild dialog 269
									// for the POI just made current.
									mf.getNaviControler().removeDialog(269);
									mf.getNaviControler().showDialog(269);
								}
							});

							Button midPointBtn = new Button(this);
							midPointBtn.setText("设为途经点");
							midPointBtn.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									setSearchButton();
									finish();
									
									// Two checks run in order before dialog 290: a via point equal
									// to this POI is refused first, then one too close to an
									// existing via point, each with a spoken toast.
									if (MainInfo.GetInstance().GetMapAddons().existPoj(MainInfo.GetInstance().getPoi())) {
										SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 1, "设置途经点失败，已存在该途经点", -1, false);
									} else if (MainInfo.GetInstance().GetMapAddons()
											.existPojDis(MainInfo.GetInstance().getPoi()))
										{
										SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 1, "设置途经点失败，两个途经点之间的距离过近", -1, false);
										
									} else {
										MainInfo.GetInstance().getNaviControler()
												.removeDialog(290);
										MainInfo.GetInstance().getNaviControler()
												.showDialog(290);
									}
								}
							});
							
							LinearLayout.LayoutParams btn_llpara = new LinearLayout.LayoutParams(
									LayoutParams.WRAP_CONTENT,
									LayoutParams.WRAP_CONTENT, 1.0f);
							aroundLayout.addView(aroundBtn,btn_llpara);
							aroundLayout.addView(midPointBtn,btn_llpara);
							
							ll3.addView(aroundLayout);
						}
						
						LinearLayout roadLayout = new LinearLayout(this);
						{
							roadLayout.setOrientation(LinearLayout.HORIZONTAL);
							Button roadButton = new Button(this);
							roadButton.setText("设置为路况频道");
							roadButton.setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									// 设置为路况频道之前进行判断当前关注频道是否超过最大限制
									ChannelManager mChannelMgr;
									mChannelMgr = new ChannelManager(PoiBrowseDetail.this);
									
									// Adding is refused once more than 63 channels exist: with 63
									// the dialog still opens, with 64 it does not.
									if (mChannelMgr.getChannelList().size() > 63){
										SoundPlayerControler.getInstance().playInThread(MainInfo.GetInstance().getToastHander(), 1, "当前关注频道数已满，请先删除", -1, false);
									} else {
										// The POI is stored in DialogManager.poi before the
										// add-channel dialog is built.
										DialogManager.poi = poi;
										Dialog dlg = DialogManager.getAddChannelDialog(PoiBrowseDetail.this);
										dlg.show();
									}
								}
							});

							LinearLayout.LayoutParams btn_roadRoadLayout = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT,
									LayoutParams.WRAP_CONTENT, 1.0f);
							
							roadLayout.addView(roadButton,btn_roadRoadLayout);
							
							ll3.addView(roadLayout);
						}
						ll.addView(ll3, ll_para);
					}
				}
				{
					
					TextView line2 = new TextView(this);
					{
						line2.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
						line2.setMaxHeight(1);
					}
					ll.addView(line2, new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));

					// 添加右侧gridView和addPhoto按钮
					// 第3层RelativeLayout
					RelativeLayout ll4 = new RelativeLayout(this);
					{
						ViewGroup.MarginLayoutParams ll4_mp = new ViewGroup.MarginLayoutParams(
								new LinearLayout.LayoutParams(
										LayoutParams.WRAP_CONTENT,
										LayoutParams.WRAP_CONTENT));
						ll4_mp.setMargins(0, nViewWidth / 36, 0, 0);
						RelativeLayout.LayoutParams ll4_para = new RelativeLayout.LayoutParams(ll4_mp);
						ll4_para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
						ll4_para.addRule(RelativeLayout.CENTER_VERTICAL);

						LinearLayout morePhotoLayout = new LinearLayout(this);
						{	// 第3层LinearLayout
							morePhotoLayout.setOrientation(LinearLayout.HORIZONTAL);
							LinearLayout.LayoutParams more_ll4para = new LinearLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);

							gridView = new GridView(this);
							{
								// Three photos per row; the grid and the top image are both filled
								// by the task started below.
								gridView.setNumColumns(3);
							}
							
							// 创建“更多照片”的字样
							final TextView m_otMorePhoto = new TextView(this, null,
									android.R.attr.textAppearanceSmall);
							m_otMorePhoto.setText("更多照片");
							m_otMorePhoto.setTextColor(Color.CYAN);
							// 处理更多照片逻辑
							photoHandler = new Handler() {
								@Override
								public void handleMessage(Message msg) {
									// The link appears only for a non-null list with what above 3.
									// Otherwise it stays hidden, and a refresh that sends fewer
									// hides it again.
									if (msg.obj != null && msg.what > 3) {
										imageList = (ArrayList<UGCPhotoItem>) msg.obj;
										// 显示更多照片字样
										m_otMorePhoto.setVisibility(View.VISIBLE);
										m_otMorePhoto
												.setOnClickListener(new OnClickListener() {
													public void onClick(View v) {
														Intent intent = new Intent();
														intent.putExtra("poiName",
																poi.name);
														intent.putExtra("imageList",
																imageList);
														// 进入到photoswitcher
														intent.setClass(PoiBrowseDetail.this,
																PoiImageSwitcher.class);
														PoiBrowseDetail.this.startActivity(intent);
													}
												});
									} else {
										// 隐藏更多照片字样
										m_otMorePhoto.setVisibility(View.GONE);
									}
								}

							};
						
							// 显示照片在gridView上
							GetPoiGridViewAsyncTask getPictureTask = new GetPoiGridViewAsyncTask(this, photoHandler);
							// Runs in the background; results reach the grid and topImage, and the
							// photo list reaches photoHandler.
							getPictureTask.execute(gridView, m_StrServerURL, topImage);

							gridView.setOnItemClickListener(new OnItemClickListener() {

								public void onItemClick(AdapterView<?> parent,
										View view, int position, long id) {
									// 点击进入到该item放大显示图片
									UGCImageListAdapter ugcImageAdapter = (UGCImageListAdapter) gridView
											.getAdapter();
									// The adapter is set by the async task, so a tap before
									// loading finishes finds null and does nothing.
									if (ugcImageAdapter != null) {
										UGCPhotoItem item = (UGCPhotoItem) ugcImageAdapter
												.getItem(position);
										if (item != null) {
											Intent intent = new Intent();
											intent.putExtra("poiName", poi.name);
											intent.putExtra("imageItem", item);
											// 跳转到新界面,也就是PoiImageSwitcher
											// activity
											intent
													.setClass(PoiBrowseDetail.this,
															PoiImageSwitcher.class);
											PoiBrowseDetail.this.startActivityForResult(intent,0);
										}
									}
								}
							});
							// Hidden until photoHandler decides otherwise; id 500 lets the grid
							// sit LEFT_OF it.
							m_otMorePhoto.setVisibility(View.GONE);
							int id = 500;
							m_otMorePhoto.setId(id);

							ll4.addView(m_otMorePhoto, ll4_para);

							rl_para = new RelativeLayout.LayoutParams(
									LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
							rl_para.addRule(RelativeLayout.LEFT_OF, id);
							ll4.addView(gridView, rl_para);

							Button m_obUpPhoto = new Button(this);
							m_obUpPhoto.setText("添加照片");
							// 在摄影或从相册中获取图片
							m_obUpPhoto
									.setOnClickListener(new OnClickListener() {
										public void onClick(View v) {
											showDialog(DIALOG_PHOTO_CHOICES);
										}
									});
							// Opens DIALOG_PHOTO_CHOICES, the start of the camera/gallery → crop →
							// save → upload chain in onActivityResult.
							morePhotoLayout.addView(m_obUpPhoto, more_ll4para);
						}
						
						ll.addView(ll4, ll_para);
						ll.addView(morePhotoLayout);
					}

				}

				// 最下面添加评论
				
				TextView line3 = new TextView(this);
				{
					line3
							.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
					line3.setMaxHeight(1);
				}
				ll.addView(line3, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				
				RelativeLayout rl5 = new RelativeLayout(this);
				{
					rl5.setGravity(Gravity.CENTER_HORIZONTAL);
					RatingBar Rbtn2 = new RatingBar(this, null,
							android.R.attr.ratingBarStyleIndicator);
					int ratingBar2Id = 300;
					Rbtn2.setId(ratingBar2Id);
					Rbtn2.setNumStars(5);
					// Starts from the caller's rate_count extra (0 when absent) and is replaced
					// once the comment count arrives.
					Rbtn2.setRating(getIntent().getFloatExtra("rate_count", 0));
					Handler m_Handler = new Handler() {
						public void handleMessage(Message msg) {
							// The count comes in msg.what and is divided by 8, capped at five
							// stars: 24 gives 3.0 stars, 48 would give 6.0 and is shown as 5.
							if (msg.obj != null && msg.obj.equals("commentNum")) {
								if (msg.what/8f > 5)
									Rbtn2.setRating(5);
								else
									Rbtn2.setRating(msg.what/8f);
							}
						}
					};

					PoiCommentItem m_PoiItem = new PoiCommentItem();
					{
						m_PoiItem.setPoiName(poi.name);
						m_PoiItem.setX(poi.x);
						m_PoiItem.setY(poi.y);
						m_PoiItem.setLocalId(poi.id);
						// The map id uses the same getMapId formula as the photo URL, so comment
						// and photo requests address the POI identically.
						m_PoiItem.setMapId(getMapId(poi.x, poi.y));
					}
					(new GetPoiCommentsAsyncTask(this, m_Handler)).execute(
							null, m_PoiItem, 1);
					{
						ViewGroup.MarginLayoutParams Rbtn2_mp = new ViewGroup.MarginLayoutParams(
								LayoutParams.WRAP_CONTENT,
								LayoutParams.WRAP_CONTENT);
						Rbtn2_mp.setMargins(0, 0, 0, 0);
						rl_para = new RelativeLayout.LayoutParams(Rbtn2_mp);
						rl_para.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
					}
					rl5.addView(Rbtn2, rl_para);
					TextView comment = new TextView(this, null,
							android.R.attr.textAppearanceMedium);
					comment.setTextColor(Color.BLACK);
					comment.setGravity(Gravity.CENTER_VERTICAL);
					comment.setText("评论和热度");
					rl_para = new RelativeLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT,
							LayoutParams.WRAP_CONTENT);
					rl_para.addRule(RelativeLayout.LEFT_OF, ratingBar2Id);
					rl_para.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					rl_para.addRule(RelativeLayout.CENTER_VERTICAL);
					rl5.addView(comment, rl_para);
					// Tapping the whole row opens the full comment list for this POI.
					rl5.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra("poi", poi);
							intent.setClass(PoiBrowseDetail.this,
									ShowPoiCommentActivity.class);
							PoiBrowseDetail.this.startActivity(intent);
						}
					});
					ll.addView(rl5, ll_para);
					TextView line4 = new TextView(this);
					{
						line4.setBackgroundResource(android.R.drawable.divider_horizontal_bright);
						line4.setMaxHeight(1);
					}
					ll.addView(line4, new LinearLayout.LayoutParams(
							LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
				}
				
				scroll.addView(ll);
				mLinearLayout.addView(scroll, new LinearLayout.LayoutParams(
						LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			}
		}
		// Everything above was built off screen; this single call shows the scroll view inside the
		// white root layout.
		this.setContentView(mLinearLayout);
	}

	private void viewAddress(LinearLayout addLeft_ll) {
		// A null, empty or whitespace-only address adds no view; a shown address always takes two
		// lines.
		if (poi.address != null && !poi.address.trim().equals("")) {
			TextView address = new TextView(this, null,
					android.R.attr.textAppearance);
			address.setLines(2);
			address.setTextColor(Color.BLACK);
			{
				address.setText(poi.address);
			}
			addLeft_ll.addView(address);
		}
	}

	private void viewTel(LinearLayout addLeft_ll) {
		// 电话
		if (poi.tel != null && !poi.tel.trim().equals("")) {
			// The number is underlined through Html.fromHtml to look like a link, and a click
			// behaves the same as a click on the surrounding column.
			TextView tel = new TextView(this, null,
					android.R.attr.textAppearance);
			tel.setTextColor(Color.BLUE);
			tel.setLines(2);
			tel.getPaint().setFakeBoldText(true);
			tel.setText(Html.fromHtml("<u>" + poi.tel + "</u>"));
			if (poi.tel != null && poi.tel.equals("") == false) {
				tel.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Same split as the column click: one number dials directly, several
						// joined by "/" go through the rebuilt DIALOG_TEL list.
						if (poi.tel.indexOf("/") == -1) {
							Intent dial_intent = new Intent(Intent.ACTION_CALL,
									Uri.parse(new StringBuffer().append("tel:")
											.append(
													MainInfo.GetInstance()
															.getPoi().tel)
											.toString()));
							
							startActivity(dial_intent);
							
						} else {
							PoiBrowseDetail.this
							.removeDialog(DIALOG_TEL);
						
							showDialog(DIALOG_TEL);
						}
					}
				});
			}
			addLeft_ll.addView(tel);
		}
	}
	
	private boolean checkBoxState(){
		// The favourite lookup is by POI name only, so two POIs sharing a name share the star
		// state.
		boolean b = db.isExitInPoiCol(poi.name);
		if(b)
			mCheckBox.setChecked(true);
		else
			mCheckBox.setChecked(false);
		return b;
	}
	
	/**
	 * Adds no key handling of its own and passes every key-up to Activity.
	 */
	public boolean onKeyUp(int keyCode, KeyEvent event) {

		return super.onKeyUp(keyCode, event);
	}
	
	public static long getMapId(long lon, long lat){
		long lonind,latind;
		// Both coordinates are shifted by a fixed offset and divided with integer truncation. For
		// lon = lat = 0: lonind = 648000000 / 20000 = 32400, latind = 324000000 / 10000 = 32400,
		// mapid = 32400 * 65536 + 32400 = 2123398800.
		lonind = (648000000L + lon)/20000L;
		latind = (324000000L + lat)/10000L;
		// The longitude index goes into the bits above 16 and is added to the latitude index, so
		// the two stay separable only while latind is below 65536.
		long mapid = (lonind<<16) + latind;
		return mapid;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		// onCreateDialog runs only the first time an id is shown unless removeDialog discards it,
		// so side effects in these cases (notably 257) run once per cached dialog.
		switch (id) {
		// Network-failure dialog; retry stops any running upload and starts a new thread with the
		// same shared photoItem and the POI's map id.
		case 10:
			dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("提示")
					.setMessage("网络连接失败，请稍后再试。")
					
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							
							if (thread != null)
								thread.Stop();
							
							thread = new PoiUpPhotoThread(handler,
									PoiBrowseDetail.this, photoItem, poi.id, getMapId(poi.x, poi.y));
							thread.start();
						}
					}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (thread != null)
										thread.Stop();
								}
							}).create();
			break;
		// Built fresh each time because the tel click paths always remove this id before showing
		// it.
		case DIALOG_TEL:
			dialog = getTel(this);
			break;
			
		case DIALOG_PHOTO_CHOICES:
			dialog = getChoiceDialog();
			break;
		// Upload-failure dialog, shown by handler on MSG_UP_FAIL; its buttons match those of case
		// 10.
		case DIALOG_UP_FAIL:
			dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("提示")
					.setMessage("上传失败。")
					.setPositiveButton("重试", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							if (thread != null)
								thread.Stop();
							thread = new PoiUpPhotoThread(handler,
									PoiBrowseDetail.this, photoItem, poi.id,
									getMapId(poi.x, poi.y));
							thread.start();
						}
					}).setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (thread != null)
										thread.Stop();
								}
							}).create();
			break;
		case 103:
			// Kept in Constant.progressDialog so handler case 4 can dismiss it from outside this
			// method.
			Constant.progressDialog = new ProgressDialog(this);
			Constant.progressDialog
					.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			Constant.progressDialog.setTitle("请稍等");
			Constant.progressDialog.setMessage("正在上传...");
			Constant.progressDialog
					.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface arg0) {
							if (thread != null)
								thread.Stop();
							// Cancelling stops the upload and discards the dialog so the next
							// upload gets a new one.
							removeDialog(103);
						}
					});
			dialog = Constant.progressDialog;
			break;
		// Upload-success dialog shown for MSG_UP_SUCCESS; confirming reloads the grid with the
		// same URL and photoHandler so the new photo and the "more photos" link update.
		case Constant.DIALOG_UP_SUCCESS:
			dialog = new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("提示")
					.setMessage("上传成功。")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog,
								int whichButton) {
							//更新POI的图片
							GetPoiGridViewAsyncTask getPictureTask = new GetPoiGridViewAsyncTask(PoiBrowseDetail.this, photoHandler);
							getPictureTask.execute(gridView, m_StrServerURL, topImage);
						}
					})
					.setOnCancelListener(new OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
						}
					})
					.create();
			break;
		case 257:
			// Creating this dialog marks the star, stores the POI name and id locally and starts
			// the server upload before the confirmation text is shown.
			mCheckBox.setChecked(true);
			db.addPoiCol(poi.name,poi.id);
			uploadCollection();
			dialog = DialogManager.getDialog(this, "收藏成功");
			break;
		case 258:
			dialog = DialogManager.getDialog(this, "已经收藏");
			break;
		case 282:
			dialog = DialogManager.getNaviMenu(getParent());
			break;
		// Any other id stops the running upload and reports that uploading was stopped.
		default:
			if (thread != null)
				thread.Stop();
			dialog = Constant.getDialog(this, "上传终止！");
		}
		return dialog;
	}
	
	private void uploadCollection(){
		// Runs on a new thread because the request is a blocking network call; it has no result
		// and is never awaited.
		new Thread() {
			public void run() {
				// -1 is sent as the city code when no area data is found for the coordinates.
				int code = -1;
				MapCityData cityData = MainInfo.GetInstance().GetMap()
						.MapGetAreaCode(poi.x, poi.y, 2);
				if (cityData != null) {
					code = cityData.m_iAreaCode;
				}
				String req = new StringBuffer().append(
						PoiBrowseDetail.this.getString(R.string.UGC_server))
						.append("UGC/PoiCommentServlet?").append(
								"&flag=4&version=2")
						.append("&mdn=").append(Constant.mdn).append("&imsi=")
						.append(URLEncoder.encode(Constant.Acount_imsi))
						.append(
								"&name=" + URLEncoder.encode(poi.name)).append(
								"&city=" + code).append(
								"&mapid="
										+ getMapId(poi.x, poi.y)).append(
								"&localid=" + poi.id).append(
								"&x=" + poi.x).append("&y=" + poi.y).toString();
				// Any failure of the request is dropped silently, so the local favourite stays
				// even if the server never hears of it.
				try {
					
					PoiNetTools.getInput2(req);
				} catch (Exception e) {
				}
			}
		}.start();
	}
	

	private Dialog getTel(Activity act) {
		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(act);
		String tels = poi.tel;
		// StringTokenizer skips empty pieces: "a/b" gives two entries and "a//b" also gives two,
		// never an empty number.
		StringTokenizer stk = new StringTokenizer(tels, "/");
		final Vector<String> vecTel = new Vector<String>();
		while (stk.hasMoreTokens()) {
			String tel = stk.nextToken();
			vecTel.add(tel);
			// Items are added in the same order as vecTel, so the adapter position passed as which
			// indexes the matching number.
			adapter
					.addItem(new SelectItem(act.getResources().getDrawable(
							R.drawable.ui_menu_sistant), new StringBuffer()
							.append("拨打:").append(tel).toString(), null,
							false, -1, Color.BLACK));
		}
		return new AlertDialog.Builder(act).setIcon(
				android.R.drawable.ic_dialog_dialer).setTitle("拨打电话")
				.setAdapter(adapter, new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						Intent dial_intent = new Intent(Intent.ACTION_CALL, Uri
								.parse(new StringBuffer().append("tel:").append(
										vecTel.get(which)).toString()));
						act.startActivity(dial_intent);
						// Every exit (pick, cancel button, back) removes the dialog, so the next
						// opening rebuilds it from the current phone string.
						act.removeDialog(DIALOG_TEL);
					}

				}).setNegativeButton(R.string.ui_cancel,
						new DialogInterface.OnClickListener() {

							public void onClick(
									DialogInterface dialog,
									int which) {
								act.removeDialog(DIALOG_TEL);
							}
						}).setOnCancelListener(new OnCancelListener() {
					public void onCancel(DialogInterface dialog) {
						act.removeDialog(DIALOG_TEL);
					}
				}).create();
	}

	private Dialog getChoiceDialog() {
		String[] choices = new String[2];
		choices[0] = "拍照"; // 拍照
		choices[1] = "从相册中选择"; // 从相册中选择

		Dialog dialog = new AlertDialog.Builder(this)
		.setIcon(android.R.drawable.ic_dialog_alert)
		.setTitle("请选择添加照片方式")
		.setSingleChoiceItems(choices, -1,
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						// The chooser is dismissed before starting the chosen flow so it is not
						// left over the camera or gallery activity.
						dialog.dismiss();
						switch (which) {
						case 0:
							// The camera flow needs mounted external storage because the photo is
							// written to DCIM/Camera; the gallery flow has no such check.
							if (Environment.getExternalStorageState().equals(
									Environment.MEDIA_MOUNTED)) {
								doTakePhoto(); // 用户点击了从照相机获取
							} else {
								SoundPlayerControler.getInstance().playInThread(
										MainInfo.GetInstance().getToastHander(),
										1, "SD不存在，请检查SD卡状态!", -1, false);
							}
							break;
						
						case 1:
							doPickPhotoFromGallery(); // 从相册中去获取
							break;

						}
					}
				}).setNegativeButton("返回",
				new DialogInterface.OnClickListener() {
					
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();

		return dialog;
	}
	/**
	 * 拍照获取图片
	 */
	protected void doTakePhoto() {
		// The directory is created if missing; ActivityNotFoundException from
		// startActivityForResult, meaning no camera app, becomes a spoken toast.
		try {
			File PHOTO_DIR = new File(Environment
					.getExternalStorageDirectory()
					+ "/DCIM/Camera");
			if (!PHOTO_DIR.exists()) {
				PHOTO_DIR.mkdirs();
			}
			strNewPhotoName = getPhotoFileName();
			// Stored in the field because the camera result does not return the path;
			// onActivityResult reads it back.
			mCurrentPhotoFile = new File(PHOTO_DIR, strNewPhotoName);
			
			Intent intent = getTakePickIntent(mCurrentPhotoFile);
			startActivityForResult(intent, REQUESTCODE_CAMERA);
		} catch (ActivityNotFoundException e) {
			SoundPlayerControler.getInstance().playInThread(
					MainInfo.GetInstance().getToastHander(), 1,
					"未检测到手机拍照功能!", -1, false);
		}

	}
	
	/**
	 * 利用系统自带的相机应用:拍照
	 */
	public static Intent getTakePickIntent(File f) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// With EXTRA_OUTPUT the camera writes the full image into f instead of returning it in the
		// result intent.
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
		return intent;
	}
	
	/**
	 * 用当前时间给图片命名
	 */
	private String getPhotoFileName() {
		Date date = new Date(System.currentTimeMillis());
		// Names follow year_month_day_hourminutesecond.jpg, so two calls within the same second
		// return the same name.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HHmmss");
		return dateFormat.format(date) + ".jpg";
	}
	
	/**
	 * 从相册中取图片
	 */
	protected void doPickPhotoFromGallery() {
		try {
			// The picked image comes back as a content URI in the result's data, which is passed
			// on to the crop step.
			Intent intent = new Intent(Intent.ACTION_PICK, null);
			intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					IMAGE_UNSPECIFIED);
			startActivityForResult(intent, REQUESTCODE_GALLERY);
		} catch (ActivityNotFoundException e) {
			SoundPlayerControler.getInstance().playInThread(
					MainInfo.GetInstance().getToastHander(), 1,
					"未检测到手机相册!", -1, false);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		AmountTools at = new AmountTools();
		// Cancelled or failed results fall through doing nothing; super is called only for
		// successful ones.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case REQUESTCODE_CAMERA:
				// Camera and gallery both end in the same crop request, so only REQUESTCODE_CROP
				// ever saves and uploads.
				startPhotoZoom(Uri.fromFile(mCurrentPhotoFile));
				Log.d("dazzling", "Camera = " + mCurrentPhotoFile);
				break;
			case REQUESTCODE_GALLERY:
				startPhotoZoom(data.getData());
				break;
			// Saving fills photoItem before the confirmation dialog appears, so the thread started
			// from it sends the photo just cropped.
			case REQUESTCODE_CROP:
				savePhoto(data, at);
				
				break;
			}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

		/**
		 * Uploading starts only after the user confirms; declining keeps the saved file and
		 * photoItem for a later retry.
		 */
		private void uploadPhoto() {
			/*
			 * 添加照片后确认是否上传
			 */
			new AlertDialog.Builder(this)
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("提示")
					.setMessage("请确定是否添加照片？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									thread = new PoiUpPhotoThread(handler,PoiBrowseDetail.this, photoItem, poi.id, getMapId(
											poi.x, poi.y));
									thread.start();
								}
							})
					.setNegativeButton("取消",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							}).create().show();
		}

		private void savePhoto(Intent data, AmountTools at) {
			Bitmap photo2 = null;
			String imgName = null;
			String imgPath = null;
			try {
				// With return-data set in startPhotoZoom, the crop returns its small bitmap under
				// the "data" extra instead of a file.
				photo2 = data.getExtras().getParcelable("data");
				imgName = getPhotoFileName();
				// Photos are saved under the app's data path in albums/, created on first use.
				imgPath = MainInfo.GetInstance().GetDataPath() + "albums/";
				if (!new File(imgPath).exists()) {
					new File(imgPath).mkdirs();
				}
				imgPath = imgPath + imgName;
				File file2 = new File(imgPath);
				FileOutputStream out = new FileOutputStream(file2);

				// JPEG quality 100; the stream is flushed and closed only when compress reports
				// success.
				if (photo2.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
					out.flush();
					out.close();
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			} catch (Exception e) {
				// Any error other than a missing file, such as a result without a bitmap, shows
				// the "check photo type" alert.
				crateAletDialog().show();
				return;
			}

			setPhotoInfo(imgName, imgPath, at);
			uploadPhoto();

		}

		private AlertDialog crateAletDialog() {
			return new AlertDialog.Builder(this).setIcon(
					android.R.drawable.ic_dialog_alert).setTitle("提示").setMessage(
					"请确定照片类型!").setPositiveButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
						}
					}).create();
		}

		private void setPhotoInfo(String imgName, String imgPath, AmountTools at) {
			/*
			 * 昵称跟评论人的昵称一致
			 */
			
			photoItem.setImgTitle(poi.name);
			// Fills the shared photoItem with the POI's name and coordinates, the saved file, the
			// current publication date and the registered user name as nickname.
			photoItem.setX(poi.x);
			photoItem.setY(poi.y);
			photoItem.setLocalFileName(imgName);
			photoItem.setLocalPath(imgPath);
			photoItem.setPublication_date(UGCPubDate.getPubDate());
			photoItem.setImgDescribe("Poi照片");
			photoItem.setNickName(at.getRegisterName());
		}

		private void startPhotoZoom(Uri uri) {
			// Asks the platform crop activity for a square crop, scaled to 64x64 pixels and
			// returned inline, with the result arriving as REQUESTCODE_CROP.
			Intent intent = new Intent("com.android.camera.action.CROP");
			intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
			intent.putExtra("crop", "true");
			intent.putExtra("aspectX", 1); // 裁剪框比例
			intent.putExtra("aspectY", 1);
			intent.putExtra("outputX", 64); // 输出图片大小
			intent.putExtra("outputY", 64);
			intent.putExtra("return-data", true);
			startActivityForResult(intent, REQUESTCODE_CROP);
		}
	
	/**
	 * Receives messages from PoiUpPhotoThread and runs on the thread that created the activity, so
	 * showing dialogs here is allowed.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// 4 closes the upload progress dialog if one was ever created.
			case 4:
				if (Constant.progressDialog != null)
					Constant.progressDialog.dismiss();
				break;
			// 103 discards and recreates the progress dialog, so each upload gets a fresh cancel
			// listener tied to the current thread.
			case 103:
				removeDialog(103);
				showDialog(103);
				break;
			case MSG_UP_SUCCESS:
				showDialog(Constant.DIALOG_UP_SUCCESS);
				break;
			case MSG_UP_FAIL:
				showDialog(DIALOG_UP_FAIL);
				break;
			
			}
		}
	};
}
