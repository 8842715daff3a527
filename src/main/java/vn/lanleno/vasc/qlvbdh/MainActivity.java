/*
 * Runs the app's main screen, which has a header row of five tab buttons, a right-hand slide-out
 * menu of shortcut rows with count badges, and one fragment container that every screen is placed
 * into. onCreate sets the static fragmentManager and mMainActivity, so the static helpers
 * attachFragment, replaceFragment, addFragment and popToFragment work only after that call. A
 * header tap clears the back stack and adds a fresh tab fragment. A menu row either pops back to
 * an existing fragment of the wanted class or pushes a new one. LoadReminder fetches counts over
 * HTTP and writes them into the badges picked by the user's role flags, while onResume opens a
 * screen chosen by a flagAction extra.
 */
package vn.lanleno.vasc.qlvbdh;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.navdrawer.SimpleSideDrawer;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.lichct.LichCTFragment;
import vn.lanleno.vasc.meeting.MeetingSheduleListFragment;
import vn.lanleno.vasc.news.NewsFragment;
import vn.lanleno.vasc.sendSms.ManagerSmsSentFragment;
import vn.lanleno.vasc.sendSms.SendSMSFragment;
import vn.lanleno.vasc.ttdh.TTDHFragment;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;
import vn.lanleno.vasc.vanban.VBDenFragment;
import vn.lanleno.vasc.vanban.VBDiFragment;
import vn.lanleno.vasc.vanban.VBFragment;
import vn.lanleno.vasc.vanban.VBNBFragment;
import vn.lanleno.vasc.work.WorkFragment;
import vn.lanleno.vasc.work.WorkListFragment;

public class MainActivity extends FragmentActivity {
	private static final int MY_REQUEST_CODE=100;
	SimpleSideDrawer slide_me;
	static final String TAG = "MainActivity";
	/**
	 * ExitTimerTask runs on this timer's own thread to clear backPressed 2500 ms after the first
	 * back press at the root screen.
	 */
	Timer myTimer = new Timer();
	Bundle intentKey;

	/**
	 * The position of each id is the tab index used by buttonClick's switch and by
	 * onBackStackChangedListener (0 HomeFragment, 1 VBFragment, 2 TTDHFragment, 3 WorkFragment, 4
	 * LichCTFragment). buttonBgIds[i] is the background painted for buttonIds[i], so both arrays
	 * must keep the same length and order.
	 */
	static final int[] buttonIds = { R.id.header_btnHome,
			R.id.header_btnVanBan, R.id.header_btnDieuHanh,
			R.id.header_btnCongViec, R.id.header_btnLich };
	static final int[] buttonBgIds = { R.id.header_btnHome_background,
			R.id.header_btnVanBan_background, R.id.header_btnDieuHanh_background,
			R.id.header_btnCongViec_background, R.id.header_btnLich_background };
	private TextView txtChuaXuLyVb,txtDangXLVb,txtVBDiChoXuLy,txtVBDiDaPhatHanh,txtVBNoiBoChuaXem,txtVBNoiBoDcCap,txtThongDiepMoi,txtCongViecMoiTao,txtCVTheoDoi,txtThuMoiChuaXem,txtChoDuyetVb,txt12,txtChuaChuyenVb,txtVBDiChoPhatHanh, txtVBNoiBoChoCapSo, txtThuMoiChoChuyen, lblVBDiChoXuLy, txtUserName;
	TextView txtTinChoDuyet,txtTinChoDang,txtTinChoSua;
	/**
	 * Set in each onCreate, so it points at the most recently created instance.
	 */
	public static MainActivity mMainActivity;
	/**
	 * Static and reassigned on every onCreate, so the static fragment helpers always act on the
	 * latest activity's manager.
	 */
	private static FragmentManager fragmentManager;

	private View userText,userLogOut;

	private View rVBNoiBo,rVBNoiBoChuaXem,rVBNoiBoDcCap,rChoDuyetVb, rVBDi, rVBDiChoXuLy, rVBDiChoPhatHanh, rVBDiDaPhatHanh, rVBNoiBoChoCapSo, rThuMoiChoChuyen, rChuaChuyenVb, r8, rChuaXuLyVb, rDangXLVb;
	private View new_work;
	private View work_allow;
	private View cvText;
	private View r2,chuXem_thu,thuMoi,choChuyen_Thu;
	View header;
	private View ttDH,ttDHDetail;

	private View rHome;
	/**
	 * True only during the 2500 ms window after a first back press at the root, when a second
	 * press finishes the activity.
	 */
	boolean backPressed;
	/**
	 * The user singleton is read once when the activity is built. Its role flags (isLanhDao,
	 * isVanThu, isBienTap and others) decide which menu rows show and which counts fill them.
	 */
	User user = User.getInstance();

	private NotificationManager notifManager;
	private String keyintent= "";
	private String keyFCM = "";
	View viewTin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Sets up the shared image loader with the default configuration before any fragment is
		// shown that might load images.
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getBaseContext()));
		// These statics must be assigned before initRightMenu and attachFragment below, because
		// both go through fragmentManager.
		fragmentManager = getSupportFragmentManager();
		mMainActivity = this;
		setContentView(R.layout.activity_main);
		header = findViewById(R.id.layout_header);
		slide_me = new SimpleSideDrawer(this);
		// The drawer's right-hand panel is inflated here, so the menu rows looked up after this
		// line exist in the view tree.
		slide_me.setRightBehindContentView(R.layout.layout_slidemenu);
		txtChuaXuLyVb = (TextView) findViewById(R.id.chua_xl_index);
		txtDangXLVb = (TextView) findViewById(R.id.dang_xl_index);
		txtVBDiChoXuLy = (TextView) findViewById(R.id.choxl_vbdi_index);
		txtVBDiDaPhatHanh = (TextView) findViewById(R.id.daph_vbdi_index);
		txtVBNoiBoChuaXem = (TextView) findViewById(R.id.chuaxem_vbnb_index);
		txtVBNoiBoDcCap = (TextView) findViewById(R.id.capso_vbnb_index);
		txtThongDiepMoi = (TextView) findViewById(R.id.ttdd_id_index);
		txtCongViecMoiTao = (TextView) findViewById(R.id.new_work_index);
		txtCVTheoDoi = (TextView) findViewById(R.id.follow_work_index);
		txtThuMoiChuaXem = (TextView) findViewById(R.id.chuXem_thu_index);
		txtChoDuyetVb = (TextView) findViewById(R.id.choDuyet_index);
		txtChuaChuyenVb = (TextView) findViewById(R.id.choPhatHanh_vb_index);
		txtVBDiChoPhatHanh = (TextView) findViewById(R.id.choph_vbdi_index);
		txtVBNoiBoChoCapSo = (TextView) findViewById(R.id.chocapso_vbnb_index);
		txtThuMoiChoChuyen = (TextView) findViewById(R.id.choChuyen_Thu_index);
		lblVBDiChoXuLy = (TextView) findViewById(R.id.choxl_vbdi_text);
		txtUserName = (TextView) findViewById(R.id.user_name_id);
		cv = findViewById(R.id.cv);
		cv1 = findViewById(R.id.cv1);
		tm = findViewById(R.id.tm);
		tm1 = findViewById(R.id.tm1);
		rChoDuyetVb = findViewById(R.id.choDuyet_vbd);
		rVBDiChoPhatHanh = findViewById(R.id.choph_vbdi);
		rVBDiDaPhatHanh = findViewById(R.id.daph_vbdi);
		rVBNoiBoChoCapSo = findViewById(R.id.chocapso_vbnb);
		rThuMoiChoChuyen = findViewById(R.id.choChuyen_Thu);
		rChuaChuyenVb = findViewById(R.id.choPhatHanh_vbd);
		ttDH = findViewById(R.id.ttdh);

		ttDHDetail = findViewById(R.id.ttdd_id);

		rVBNoiBo = findViewById(R.id.vbnb);
		rVBNoiBoChuaXem = findViewById(R.id.chuaxem_vbnb);
		rVBNoiBoDcCap = findViewById(R.id.capso_vbnb);
		rChuaXuLyVb = findViewById(R.id.chuaxl_vbd);
		rDangXLVb = findViewById(R.id.dangxl_vbd);
		rVBDi = findViewById(R.id.vbdi);
		rVBDiChoXuLy = findViewById(R.id.choxl_vbdi);

		rHome = findViewById(R.id.trangChu);
		ImageView right_button = (ImageView) findViewById(R.id.menu_id);
		// Each tap toggles the drawer and starts a new LoadReminder, so the badges are fetched
		// again whenever the menu is opened or closed.
		right_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				slide_me.toggleRightDrawer();
				new LoadReminder().execute();
			}
		});

		viewTin = findViewById(R.id.layout_news);
		txtTinChoDang = (TextView) findViewById(R.id.txt_news_cho_dang);
		txtTinChoSua = (TextView) findViewById(R.id.txt_news_cho_sua);
		txtTinChoDuyet = (TextView) findViewById(R.id.txt_news_cho_duyet);
		// This must run after every findViewById above and after the drawer layout is set, because
		// it reads those views and installs their listeners.
		initRightMenu();

		// header buttons: home, van ban, dieu hanh, cong viec, lich
		// define onclick
		for (int i = 0; i < MainActivity.buttonIds.length; i++) {
			// A final copy of the loop index is captured by the listener, so each button passes
			// its own tab position to buttonClick.
			final int index = i;
			ImageButton v = (ImageButton) header.findViewById(MainActivity.buttonIds[i]);
			v.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					buttonClick(index, header);
				}
			});
		}

		// The home screen is added with no back-stack entry. A back-stack count of zero therefore
		// means the root screen is showing, which onBackPressed relies on.
		attachFragment(new HomeFragment());
		fragmentManager.addOnBackStackChangedListener(onBackStackChangedListener );
	}

	/**
	 * After any push or pop, this looks at the fragment now in the container and highlights the
	 * matching header tab. For example, popping back to a VBFragment paints index 1. Other
	 * fragment classes leave index at -1, so the current highlight stays.
	 */
	private FragmentManager.OnBackStackChangedListener onBackStackChangedListener = new FragmentManager.OnBackStackChangedListener() {
		@Override
		public void onBackStackChanged() {
			Fragment fragment = fragmentManager.findFragmentById(R.id.fragment_container);
			int index = -1;
			if (fragment instanceof HomeFragment) index = 0;
			else if (fragment instanceof VBFragment) index = 1;
			else if (fragment instanceof TTDHFragment) index = 2;
			else if (fragment instanceof WorkFragment) index = 3;
			else if (fragment instanceof LichCTFragment) index = 4;
			if (index >= 0) hightlightIndex(index);
		}
	};

	/**
	 * Returns false when the app's package is found in a process marked IMPORTANCE_FOREGROUND
	 * (releases after KITKAT_WATCH), or when it owns the top activity of the single running task
	 * requested on older releases. It returns true otherwise. For example, with a foreground
	 * process whose pkgList holds this package, isInBackground becomes false.
	 */
	public static boolean isAppIsInBackground(Context context) {
		boolean isInBackground = true;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT_WATCH) {
			List<RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
			for (RunningAppProcessInfo processInfo : runningProcesses) {
				if (processInfo.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					for (String activeProcess : processInfo.pkgList) {
						if (activeProcess.equals(context.getPackageName())) {
							isInBackground = false;
						}
					}
				}
			}
		} else {
			List<RunningTaskInfo> taskInfo = am.getRunningTasks(1);
			ComponentName componentInfo = taskInfo.get(0).topActivity;
			if (componentInfo.getPackageName().equals(context.getPackageName())) {
				isInBackground = false;
			}
		}

		return isInBackground;
	}

	/**
	 * Paints the background of slot index with blue_light and every other slot with bg_header. An
	 * index outside 0 to 4 leaves all five slots at bg_header.
	 */
	private void hightlightIndex(int index) {
		View v;
		for (int i = 0; i < buttonIds.length; i++) {
			v = header.findViewById(buttonBgIds[i]);
			if (i == index) {
				v.setBackgroundColor(getResources().getColor(R.color.blue_light));
			}else{
				v.setBackgroundColor(getResources().getColor(R.color.bg_header));
			}
		}
	}

	/**
	 * Highlights the tapped slot, then queues a pop of every back-stack entry. The pops run before
	 * the add that follows, since fragment transactions run in the order they are queued. The new
	 * tab fragment is then added with its own back-stack entry on top of the root fragment, so one
	 * back press returns to the root.
	 */
	private void buttonClick(int index, View view) {
		View v;
		// highlight index
		for (int i = 0; i < buttonIds.length; i++) {
			v = view.findViewById(buttonBgIds[i]);
			if (i == index) {
				v.setBackgroundColor(getResources().getColor(R.color.blue_light));
			}else{
				v.setBackgroundColor(getResources().getColor(R.color.bg_header));
			}
		}
		int backStackCount = getSupportFragmentManager().getBackStackEntryCount();
		for (int i = 0; i < backStackCount; i++) {
			int backStackId = getSupportFragmentManager().getBackStackEntryAt(i).getId();
			getSupportFragmentManager().popBackStack(backStackId, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
		}
		switch (index) {
			case 0:
				addFragment(new HomeFragment());
				break;
			case 1://văn bản
				addFragment(new VBFragment());
				break;
			case 2://trang thông tin điều hành
				addFragment(new TTDHFragment());
				break;
			case 3://công việc
				addFragment(new WorkFragment());
				break;
			case 4://lịch công tác
				addFragment(new LichCTFragment());
				break;
		}
	}
	/**
	 * Clears both stored preference files, so the saved login and user details are gone, then
	 * opens LoginActivity. CLEAR_TASK with NEW_TASK removes this activity's task. If anything
	 * throws, the error is only logged and the user stays on this screen.
	 */
	private  void doLogOut(){
		try
		{
			SharedPreferences spLogin;
			spLogin = getBaseContext().getSharedPreferences("rememberlogin", getBaseContext().MODE_PRIVATE);
			SharedPreferences.Editor editor = spLogin.edit();
			editor.clear();
			editor.commit();
			spLogin = getBaseContext().getSharedPreferences("user_infor", getBaseContext().MODE_PRIVATE);
			editor = spLogin.edit();
			editor.clear();
			editor.commit();
			Intent myIntent = new Intent(getBaseContext(), LoginActivity.class);

			myIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK
					| Intent.FLAG_ACTIVITY_NEW_TASK);
			startActivity(myIntent);
		}
		catch(Exception e)
		{
			Log.w("Logout",e.getMessage());
		}
	}
	public void doViewDetailProfile() {
		ProfileFragment userInfor = new ProfileFragment();
		// The profile screen gets the same extras this activity was launched with as its
		// arguments.
		userInfor.setArguments(getIntent().getExtras());
		addFragment(userInfor);
	}

	View cv; View cv1; View tm; View tm1;
	/**
	 * Fetches the reminder counts. doInBackground runs the HTTP GET off the UI thread, with the
	 * user's ID and domain in the query. onPostExecute runs on the UI thread and fills the shared
	 * reminder object, then the badges. A new task is started from initRightMenu and on every
	 * menu-button tap.
	 */
	class LoadReminder extends AsyncTask<Void,Void,String> {

		@Override
		protected String doInBackground(Void... params) {
			return Util.httpGet(Constant.ALARM_WORK + "uid=" + user.ID + "&D=" + user.domain);
		}

		@Override
		protected void onPostExecute(String result) {
			Log.i(TAG, result);
			try {
				// The counts sit three levels deep: Sections, then NHAC_VIEC, then Table. If any
				// key is missing, the JSONException goes to the catch below, and every badge keeps
				// its previous text.
				JSONObject reminderObject = new JSONObject(result).getJSONObject("Sections").getJSONObject("NHAC_VIEC");

				reminder.parseJson(reminderObject.getJSONObject("Table"));
				txtChuaXuLyVb.setText(" [" + reminder.vbDenChuaXuLy + "]");
				// These four badges turn red for every role. Which of them also get a number
				// depends on the branch below.
				txtChuaXuLyVb.setTextColor(getResources().getColor(R.color.red_light));
				txtDangXLVb.setText(" [" + reminder.vbDenDangXuLy + "]");
				txtVBDiChoXuLy.setTextColor(getResources().getColor(R.color.red_light));
				txtVBNoiBoChuaXem.setTextColor(getResources().getColor(R.color.red_light));
				txtThuMoiChuaXem.setTextColor(getResources().getColor(R.color.red_light));
				// isLanhDao is checked before isVanThu, so a user with both flags gets the leader
				// layout. Each badge is written as " [n]", for example " [3]" for a count of 3.
				if (user.isLanhDao) {
									txtChoDuyetVb.setText(" [" + reminder.vbDenChoDuyet + "]");
									// For a leader, the outgoing-document row's caption is changed
									// and its badge shows vbDiChoDuyet instead of vbDiChoXuLy.
									lblVBDiChoXuLy.setText("Chờ duyệt");
									txtVBDiChoXuLy.setText(" [" + reminder.vbDiChoDuyet + "]");
									txtVBDiDaPhatHanh.setText(" [" + reminder.vbDiDaPhatHanhCB + "]");
									txtVBNoiBoChuaXem.setText(" [" + reminder.vbNoiBoMoi + "]");
									txtVBNoiBoDcCap.setText(" [" + reminder.vbNoiBoChoPH + "]");
									txtThongDiepMoi.setText(" [" + reminder.thongDiepMoi + "]");
									txtCongViecMoiTao.setText(" [" + reminder.congViecMoiTao + "]");
									txtCVTheoDoi.setText(" [" + reminder.cvTheoDoi + "]");
									txtThuMoiChuaXem.setText(" [" + reminder.thuMoiChuaXem + "]");
				}else if(user.isVanThu){
									txtChuaChuyenVb.setText(" [" + reminder.vbDenChuaChuyen + "]");
									txtVBDiChoXuLy.setText(" [" + reminder.vbDiChoXuLy + "]");
									txtVBDiDaPhatHanh.setText(" [" + reminder.vbDiDaPhatHanhCB + "]");
									txtVBDiChoPhatHanh.setText(" [" + reminder.vbDiChoPhatHanh + "]");
									txtVBNoiBoChuaXem.setText(" [" + reminder.vbNoiBoMoi + "]");
									txtVBNoiBoDcCap.setText(" [" + reminder.vbNoiBoChoPH + "]");
									txtVBNoiBoChoCapSo.setText(" [" + reminder.vbNoiBoChoXuLy + "]");
									txtThongDiepMoi.setText(" [" + reminder.thongDiepMoi + "]");
									txtCongViecMoiTao.setText(" [" + reminder.congViecMoiTao + "]");
									txtCVTheoDoi.setText(" [" + reminder.cvTheoDoi + "]");
									txtThuMoiChuaXem.setText(" [" + reminder.thuMoiChuaXem + "]");
									txtThuMoiChoChuyen.setText(" [" + reminder.thuMoiChoChuyen + "]");
				}else {//người dùng bình thường
									txtVBDiChoXuLy.setText(" [" + reminder.vbDiChoXuLy + "]");
									txtVBDiDaPhatHanh.setText(" [" + reminder.vbDiDaPhatHanhCB + "]");
									txtVBNoiBoChuaXem.setText(" [" + reminder.vbNoiBoMoi + "]");
									txtVBNoiBoDcCap.setText(" [" + reminder.vbNoiBoChoPH + "]");
									txtThongDiepMoi.setText(" [" + reminder.thongDiepMoi + "]");
									txtCongViecMoiTao.setText(" [" + reminder.congViecMoiTao + "]");
									txtCVTheoDoi.setText(" [" + reminder.cvTheoDoi + "]");
									txtThuMoiChuaXem.setText(" [" + reminder.thuMoiChuaXem + "]");
								}
								// The three news counts are written for every role, even when the
								// news block stays hidden.
								txtTinChoDuyet.setText(" [" + reminder.tinBaiChoDuyet + "]");
								txtTinChoSua.setText(" [" + reminder.tinBaiChoSua + "]");
								txtTinChoDang.setText(" [" + reminder.tinBaiChoDang + "]");
							}
			catch (Exception e) {
				// The raw response is logged next to the exception, to show which payload failed
				// to parse.
				Log.e(TAG,e.toString());
				Log.e(TAG,result);
			}
		}
	}

	/**
	 * Builds the menu for the current user's role. reminder is created before LoadReminder starts,
	 * so onPostExecute always has an object to fill. Rows tied to a tab use one pattern:
	 * popToFragment first reuses an existing fragment of that class and passes it the tab index,
	 * and only if none is found is a new fragment pushed with tabIndex preset. The drawer is
	 * closed after each row tap.
	 */
	private void initRightMenu() {
		
		txtUserName.setText(user.name);
		reminder = new Reminder();
		new LoadReminder().execute();
		if(user.isLanhDao){
				// The leader-only row opens VBDenFragment at tab 0. The "chưa xử lý" and "đang xử
				// lý" rows below use tabs 1 and 2.
				rChoDuyetVb.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean exist = MainActivity.popToFragment(VBDenFragment.class, 0);
					if (!exist) {
						VBDenFragment f = new VBDenFragment();
						f.tabIndex = 0;
						addFragment(f);
					}
					slide_me.closeRightSide();
				}
			});
			rVBDi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addFragment(new VBDiFragment());
					slide_me.closeRightSide();
				}
			});
			rVBDiChoXuLy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addFragment(new VBDiFragment());
					slide_me.closeRightSide();
				}
			});
			rVBDiDaPhatHanh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean exist = MainActivity.popToFragment(VBDiFragment.class, 4);
					if (!exist) {
						VBDiFragment f = new VBDiFragment();
						f.tabIndex = 4;
						addFragment(f);
					}
					slide_me.closeRightSide();
				}
			});
			
			// Leaders do not see these four rows. Ordinary users hide the same four plus the
			// approve row, and the van thu branch hides only the approve row.
			rVBDiChoPhatHanh.setVisibility(View.GONE);
			rVBNoiBoChoCapSo.setVisibility(View.GONE);
			rThuMoiChoChuyen.setVisibility(View.GONE);
			rChuaChuyenVb.setVisibility(View.GONE);
		}else if(user.isVanThu){
			rVBDi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// For this role the outgoing-documents row shows a long toast instead of
					// opening a screen.
					Toast.makeText(getApplicationContext(), "Không hỗ trợ cho Văn Thư", Toast.LENGTH_LONG).show();
					slide_me.closeRightSide();
				}
			});
			rChoDuyetVb.setVisibility(View.GONE);
		}else {
			rVBDi.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addFragment(new VBDiFragment());
					slide_me.closeRightSide();
				}
			});
			rVBDiChoXuLy.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					addFragment(new VBDiFragment());
					slide_me.closeRightSide();
				}
			});
			rVBDiDaPhatHanh.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean exist = MainActivity.popToFragment(VBDiFragment.class, 3);
					if (!exist) {
						VBDiFragment f = new VBDiFragment();
						f.tabIndex = 3;
						addFragment(f);
					}
					slide_me.closeRightSide();
				}
			});
			rChoDuyetVb.setVisibility(View.GONE);
			rVBDiChoPhatHanh.setVisibility(View.GONE);
			rVBNoiBoChoCapSo.setVisibility(View.GONE);
			rThuMoiChoChuyen.setVisibility(View.GONE);
			rChuaChuyenVb.setVisibility(View.GONE);
		}
		View txtVBden = findViewById(R.id.vbden);
		txtVBden.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// This pop uses the one-argument form, so an existing VBDenFragment gets
				// onVisible() with no tab.
				boolean exist = MainActivity.popToFragment(VBDenFragment.class);
				if (!exist) {
					addFragment(new VBDenFragment());
				}
				slide_me.closeRightSide();
			}
		});

		rChuaXuLyVb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean exist = MainActivity.popToFragment(VBDenFragment.class, 1);
				if (!exist) {
					VBDenFragment f = new VBDenFragment();
					f.tabIndex = 1;
					addFragment(f);
				}
				slide_me.closeRightSide();
			}
		});

		rDangXLVb.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean exist = MainActivity.popToFragment(VBDenFragment.class, 2);
				if (!exist) {
					VBDenFragment f = new VBDenFragment();
					f.tabIndex = 2;
					addFragment(f);
				}
				slide_me.closeRightSide();
			}
		});

		cvText = findViewById(R.id.work);
		thuMoi = findViewById(R.id.thuMoi);
		choChuyen_Thu = findViewById(R.id.choChuyen_Thu);
		chuXem_thu = findViewById(R.id.chuXem_thu);
		cvText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new WorkFragment());
				slide_me.closeRightSide();
			}
		});

		new_work = findViewById(R.id.new_work);
		new_work.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new WorkListFragment());
				slide_me.closeRightSide();
			}
		});

		work_allow = findViewById(R.id.follow_work);
		work_allow.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				addFragment(new WorkListFragment());
				slide_me.closeRightSide();
			}
		});
		// These rows are hidden for every role, after their listeners have been set.
		new_work.setVisibility(View.GONE);
		thuMoi.setVisibility(View.GONE);
		choChuyen_Thu.setVisibility(View.GONE);
		chuXem_thu.setVisibility(View.GONE);
		userText = findViewById(R.id.rlProfile);
		userText.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				doViewDetailProfile();
				slide_me.closeRightSide();
			}
		});
		ttDH.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new TTDHFragment());
				slide_me.closeRightSide();
			}
		});
		ttDHDetail.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new TTDHFragment());
				slide_me.closeRightSide();
			}
		});

		rVBNoiBo.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new VBNBFragment());
				slide_me.closeRightSide();
			}
		});
		rVBNoiBoChuaXem.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new VBNBFragment());
				slide_me.closeRightSide();
			}
		});
		rVBNoiBoDcCap.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				addFragment(new VBNBFragment());
				slide_me.closeRightSide();
			}
		});
		// Pops every back-stack entry. Only the fragment added without back-stack tracking,
		// normally the home screen, stays, and this row adds nothing new.
		rHome.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				int backStackCount = MainActivity.this.getSupportFragmentManager().getBackStackEntryCount();
				for (int i = 0; i < backStackCount; i++) {
					int backStackId = MainActivity.this.getSupportFragmentManager().getBackStackEntryAt(i).getId();
					MainActivity.this.getSupportFragmentManager().popBackStack(backStackId, android.support.v4.app.FragmentManager.POP_BACK_STACK_INCLUSIVE);
				}
				slide_me.closeRightSide();
			}
		});
		userLogOut = findViewById(R.id.logout);
		userLogOut.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				doLogOut();
				slide_me.closeRightSide();
			}
		});

		// The news block appears only for editors, posters or senders, and all three of its rows
		// share menuClickListener.
		if(user.isBienTap || user.isDangTin || user.isGuiTin) {
			viewTin.setVisibility(View.VISIBLE);
			viewTin.findViewById(R.id.layout_news_cho_sua).setOnClickListener(menuClickListener);
			viewTin.findViewById(R.id.layout_news_cho_duyet).setOnClickListener(menuClickListener);
			viewTin.findViewById(R.id.layout_news_cho_dang).setOnClickListener(menuClickListener);
		}
		// A secretary keeps the edit and approve rows with a relabelled first caption. A poster
		// keeps only the edit row. An editor keeps all three, as the news screen shows an editor's tabs.
		if(user.isThuKy && !user.isBienTap){
			((TextView)viewTin.findViewById(R.id.txt_news_1)).setText(R.string.chochuyen);
			viewTin.findViewById(R.id.layout_news_cho_dang).setVisibility(View.GONE);
		}else if(user.isDangTin){
			((TextView)viewTin.findViewById(R.id.txt_news_1)).setText(R.string.cho_dang);
			viewTin.findViewById(R.id.layout_news_cho_duyet).setVisibility(View.GONE);
			viewTin.findViewById(R.id.layout_news_cho_dang).setVisibility(View.GONE);
		}

	}

	/**
	 * Maps the tapped news row to a NewsFragment tab: edit is 0, approve is 1 and publish is 2. An
	 * id outside these three keeps tab 0.
	 */
	View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int tab = 0;
			switch (v.getId()) {
				case R.id.layout_news_cho_sua: tab = 0; break;
				case R.id.layout_news_cho_duyet: tab = 1; break;
				case R.id.layout_news_cho_dang: tab = 2; break;
			}
			boolean exist = MainActivity.popToFragment(NewsFragment.class, tab);
			if (!exist) {
				NewsFragment f = new NewsFragment();
				f.tabIndex = tab;
				addFragment(f);
			}
			slide_me.closeRightSide();
		}
	};

	/**
	 * Clears the whole back stack, then shows f as a root fragment with no back-stack entry. A
	 * detached fragment is re-attached. A fragment not yet added is added, tagged with its simple
	 * name plus the count read before the pops ran, for example "HomeFragment0" from onCreate. A
	 * fragment that is already added and attached gets no transaction. A null argument does
	 * nothing.
	 */
	public static void attachFragment(Fragment f) {
		if (f != null) {
			int backStackCount = fragmentManager.getBackStackEntryCount();
			for (int i = 0; i < backStackCount; i++) {
				int backStackId = fragmentManager.getBackStackEntryAt(i).getId();
				fragmentManager.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (f.isDetached()) {
				fragmentTransaction.attach(f);
				fragmentTransaction.commit();
			} else {
				if (!f.isAdded()) {
					fragmentTransaction.add(R.id.fragment_container, f, f.getClass().getSimpleName() + backStackCount);
					fragmentTransaction.commit();
				}
			}
		}
	}

	/**
	 * Scans the manager's fragment list from the last index down to index 1, counting each
	 * non-matching entry, and stops at the first fragment whose exact class is c. Index 0 is never
	 * checked. For example, with [Home, VBFragment, VBDenFragment, WorkFragment] and c =
	 * VBFragment, the scan counts 2 and pops 2 entries. The match must extend BaseFragment, or the
	 * cast throws.
	 */
	public static boolean popToFragment(Class c) {
		List<Fragment> list = fragmentManager.getFragments();
		int length = list.size();
		int count = 0;
		Fragment fragment = null;
		for (int i = length - 1; i > 0; i--) {
			Fragment f = list.get(i);
			if (f != null && f.getClass() == c) {
				fragment = f;
				break;
			}
			count++;
		}
		// When nothing matches, the count is reset so that no entry is popped and the method
		// returns false.
		if (fragment == null) count = 0;
		for (int i = 0; i < count; i++) fragmentManager.popBackStack();
		if (fragment != null) {
			((BaseFragment) fragment).onVisible();
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Works like popToFragment(Class) but hands param to onVisible(param). The callers in this
	 * class pass a tab index there.
	 */
	public static boolean popToFragment(Class c, Object param) {
		List<Fragment> list = fragmentManager.getFragments();
		int length = list.size();
		int count = 0;
		Fragment fragment = null;
		for (int i = length - 1; i > 0; i--) {
			Fragment f = list.get(i);
			if (f != null && f.getClass() == c) {
				fragment = f;
				break;
			}
			count++;
		}
		Log.i(TAG, count + " fragment on top");
		if (fragment == null) count = 0;
		for (int i = 0; i < count; i++) fragmentManager.popBackStack();
		if (fragment != null) {
			((BaseFragment) fragment).onVisible(param);
			return true;
		} else {
			return false;
		}
	}
	/**
	 * Set by code outside this class. onBackPressed reads it to step back through the SMS screens.
	 */
	public Fragment currentFragment = null;

	/**
	 * Works like attachFragment, except that a detached fragment is put in with replace instead of
	 * attach. The result is again a root fragment with an empty back stack.
	 */
	public static void replaceFragment(Fragment f) {
		if (f != null) {
			int backStackCount = fragmentManager.getBackStackEntryCount();
			for (int i = 0; i < backStackCount; i++) {
				int backStackId = fragmentManager.getBackStackEntryAt(i).getId();
				fragmentManager.popBackStack(backStackId, FragmentManager.POP_BACK_STACK_INCLUSIVE);
			}

			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
			fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
			if (f.isDetached()) {
				fragmentTransaction.replace(R.id.fragment_container, f);
				fragmentTransaction.commit();
			} else {
				if (!f.isAdded()) {
					fragmentTransaction.add(R.id.fragment_container, f, f.getClass().getSimpleName() + backStackCount);
					fragmentTransaction.commit();
				}
			}
		}
	}

	/**
	 * Pushes the fragment on top of the container with a back-stack entry. The tag uses the full
	 * class name and the back-stack name uses the simple name, both followed by the entry count
	 * read before this commit. For example, the first push of a VBFragment from an empty stack is
	 * named "VBFragment0".
	 */
	public static void addFragment(Fragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.add(R.id.fragment_container, fragment, fragment.getClass().getName() + fragmentManager.getBackStackEntryCount());
		fragmentTransaction.addToBackStack(fragment.getClass().getSimpleName() + fragmentManager.getBackStackEntryCount());
		fragmentTransaction.commit();
	}

	/**
	 * Same as addFragment, but the back-stack entry has no name.
	 */
	public static void addFragmentAfterSendSms(Fragment fragment) {
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		fragmentTransaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		fragmentTransaction.add(R.id.fragment_container, fragment, fragment.getClass().getName() + fragmentManager.getBackStackEntryCount());
		fragmentTransaction.addToBackStack(null);
		fragmentTransaction.commit();
	}

	/**
	 * Opens the screen requested by the launch extras. "VB", "TTDH", "CV" and "TM" each push their
	 * own fragment, and other values push nothing. flagAction is then removed, so a later resume
	 * with the same intent does not open it again. With no extras or no flagAction, the null
	 * access throws and is only logged. NOTIFY_ID is only logged.
	 */
	@Override
	public void onResume(){
		super.onResume();
		try{
			intentKey = getIntent().getExtras();
			keyFCM = intentKey.getString("flagAction");
			String NOTIFY_ID = intentKey.getString("NOTIFY_ID");
			Log.d(TAG, "VBDEN:" + keyFCM);
			Log.d(TAG, "NOTIFY_ID key:" + NOTIFY_ID);
			if (keyFCM.equals("VB")) {
				addFragment(new VBFragment());
			} else if (keyFCM.equals("TTDH")) {
				addFragment(new TTDHFragment());
			} else if (keyFCM.equals("CV")) {
				addFragment(new WorkListFragment());
			} else if (keyFCM.equals("TM")) {
				addFragment(new MeetingSheduleListFragment());
			}
			getIntent().removeExtra("flagAction");
			keyFCM = "";
		}catch (Exception e) {
			Log.d(TAG, "ERROR VBDEN:" + e.getMessage());
		}

	}

	// reminder counts (VB/CV/TT) loaded from server
	Reminder reminder;

	@Override
	public void onBackPressed() {
		// The SMS screens step back by hand: the manager screen goes back to the send screen, and
		// the send screen goes back to home. Both are shown with replaceFragment, which clears the
		// back stack. This only applies while currentFragment has been set to one of them and no
		// screen is open on top of it.
		if (currentFragment != null && fragmentManager.getBackStackEntryCount() == 0) {
			if (currentFragment instanceof ManagerSmsSentFragment) {
				currentFragment = new SendSMSFragment();
				replaceFragment(currentFragment);
				return;
			} else if (currentFragment instanceof SendSMSFragment) {
				currentFragment = new HomeFragment();
				replaceFragment(currentFragment);
				return;
			}
		}
		// An open drawer takes the first back press and closes, without leaving the screen.
		if (!slide_me.isClosed()) {
			slide_me.closeRightSide();
		} else {
			// At the root, the first press shows the exit toast and arms backPressed for 2500 ms.
			// A second press inside that window finishes through super.onBackPressed. For example,
			// presses at 0 s and 1 s exit, while presses at 0 s and 3 s show the toast twice.
			if (fragmentManager.getBackStackEntryCount() == 0) {
				if (backPressed) {
					Log.i(TAG, "finish");
					super.onBackPressed();
				} else {
					Toast.makeText(this, getString(R.string.exit), Toast.LENGTH_SHORT).show();
					backPressed = true;
					myTimer.schedule(new ExitTimerTask(), 2500);
				}
			} else {
				// If the back stack is not empty, the default handling pops the top entry, and
				// onBackStackChangedListener then updates the header highlight.
				super.onBackPressed();
			}
		}
	}

	/**
	 * Runs on myTimer's thread and writes backPressed there, which ends the exit window.
	 */
	class ExitTimerTask extends TimerTask {
		@Override
		public void run() {
			backPressed = false;
		}
	}

	/**
	 * Builds a cancelable dialog with a fixed message. The positive button opens a store page
	 * through an ACTION_VIEW intent, and the negative button dismisses the dialog. The dialog
	 * stays open after the positive button is used, because only the negative button cancels it.
	 */
	public void showThongBaoCapNhatDialog() {
		final AlertDialog.Builder builder1 = new AlertDialog.Builder(MainActivity.this);
		builder1.setTitle("Thông báo!!!");
		String tb= "Từ ngày 01/09/2018, người dùng vui lòng tải bản ứng dụng DocDesk 3.0 của nhà phát triển Example Telecom trên Google Play để nhận được bản cập nhật mới nhất. Phiên bản hiện tại sẽ ngừng hỗ trợ sau 01/09/2018. Xin cảm ơn.";
		builder1.setMessage(tb);
		builder1.setCancelable(true);

		builder1.setPositiveButton(
				"Tải ngay",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						String url_chplay = "https://play.google.com/store/apps/details?id=YOUR_APP_PACKAGE_ID";
						Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url_chplay));
						startActivity(browserIntent);

					}
				});

		builder1.setNegativeButton(
				"Đóng",
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});

		builder1.create().show();
	}
}
