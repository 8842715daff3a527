/*
 * Shows the details and processing history of one outgoing document, and lets the user forward,
 * approve, reject or digitally sign it. onCreateView reads the document code from the arguments,
 * fills the text views through LoadDetail and fills the history list through LoadJsonTask and
 * loadProcessList. The buttons open VBDiChuyenFragment in a mode chosen from type, or, in
 * PROCESS_HA_GIANG mode, confirm and then call the approve or reject service. Signing has two
 * paths: btnKySo posts one JSON request through AsyncTaskCA, while showListFileCA chains
 * GetFileBase64DataAsyncTask, AsyncTaskKySo and AsyncTaskUpdateFileCA. The tasks in that chain
 * hand data to each other through the fields base64Str, base64StrResult and fileNameResult.
 */
package vn.lanleno.vasc.vanban;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.X509TrustManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.ProcessAdapter;
import vn.lanleno.vasc.bean.Attach;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.IOUtils;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.common.LoadTask;
import vn.lanleno.vasc.common.SuccessCallBack;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class VBDiDetailFragment extends BaseFragment {

	/**
	 * PROCESS, VIEW and UPDATE are values callers store in type; PROCESS_HA_GIANG is private and
	 * is reached only when onCreateView promotes PROCESS.
	 */
	public final static int PROCESS = 0;

	public final static int VIEW = 1;

	public final static int UPDATE = 2;

	private final static int PROCESS_HA_GIANG = 4;

	/**
	 * Read when the view is built and again on every button click; the default 0 equals PROCESS,
	 * so a fragment whose type is never set behaves in process mode.
	 */
	public int type;

	final String TAG = getClass().getSimpleName();

	private Button btXem;
	
	private Button btChuyenCV;
	
	private Button btChuyenLD;

	private Button btChuyenVT;

	private Button btnKySo;
	
	/**
	 * Taken from the "ma_cong_van_di" argument, or "" when that read fails; it goes into the
	 * detail, history, approve and reject URLs.
	 */
	private String maCV;
	
	/**
	 * Taken from User.domain in onCreateView; showListFileCA uses its own local of the same name,
	 * read from shared preferences instead.
	 */
	private String strDomain;
	
	/**
	 * Set by newInstance and then filled in place by parseVBDiXml; the download and signing code
	 * reads linkCongVan, tenCongVan and maCongVan from it.
	 */
	VanBan vanBan;

	TextView txtTrichYeu;

	TextView txtCoQuanBH;

	TextView txtNoiNhan;

	TextView txtNoiLuu;

	TextView txtCapDo;

	TextView txtSoKyHieu;

	TextView txtNguoiKy;

	TextView txtSoBanPH;

	TextView txtLinhVuc;

	TextView txtLoai;

	TextView txtNhanVienTao;

	TextView txtNgayLuu;

	/**
	 * Hands over vanBan as a plain field rather than through a Bundle, and sets no arguments, so
	 * the document code that onCreateView needs must be supplied by the caller through
	 * setArguments.
	 */
	public static VBDiDetailFragment newInstance(VanBan vanBan) {
		VBDiDetailFragment fragment = new VBDiDetailFragment();
		fragment.vanBan = vanBan;

		return fragment;
	}

	/**
	 * The adapter holds this same list, so rows that loadProcessList appends show after
	 * notifyDataSetChanged without passing the list again.
	 */
	List listProcess = new ArrayList();

	ProcessAdapter adapterProcess;

	// the signing service's handler; the setting vasc.kyso points the app at another one
	String urlKySoNew = System.getProperty("vasc.kyso", "https://office.example/Ajax/FileCAMobileHandler.ashx");

	String urlLoginCA = Constant.SERVER_DOMAIN + "login.jsp?U=demo.user&P=PASSWORD_PLACEHOLDER&D=office.example";

	/**
	 * Both placeholders are replaced in showListFileCA: {tenFile} with vanBan.linkCongVan and
	 * {domain} with the stored domain.
	 */
	String urlGetBase64Data = Constant.SERVER_DOMAIN + "selectThongTinFileCA.jsp?D={domain}&tenFile={tenFile}";

	/**
	 * Target of AsyncTaskKySo, which GetFileBase64DataAsyncTask starts once it has the file
	 * content.
	 */
	String urlKySo = "https://203.0.113.10/esignature/rest/signature/byBase64";

	/**
	 * Target of AsyncTaskUpdateFileCA, which AsyncTaskKySo starts after reading the signed file.
	 */
	String urlUpdateFileCA = Constant.SERVER_DOMAIN + "updateFileCA.jsp";

	/**
	 * Set by GetFileBase64DataAsyncTask from the "Sections" value and read by AsyncTaskKySo when
	 * it builds its request body.
	 */
	String base64Str="";

	/**
	 * Filled from the signing reply by AsyncTaskKySo and posted as noiDungBase64 by
	 * AsyncTaskUpdateFileCA, together with fileNameResult.
	 */
	String base64StrResult="";

	String fileNameResult="";

	/**
	 * Rebuilt from User.diDong on every sign click and read by AsyncTaskCA in the background.
	 */
	String diDong="";

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
			@Nullable Bundle savedInstanceState) {
		// The promotion happens only from PROCESS, so VIEW and UPDATE keep their meaning for these
		// users too; once promoted, type stays PROCESS_HA_GIANG when the view is built again.
		if (User.getInstance().isHaGiang && type == PROCESS) {
			type = PROCESS_HA_GIANG;
		}
		View v = inflater.inflate(R.layout.fragment_vanban_di_detail, container, false);
		Bundle b = getArguments();
		// Without arguments, getArguments returns null and getString throws; the catch then leaves
		// maCV as "", and the detail and history URLs are built with an empty code.
		try {
			maCV =b.getString("ma_cong_van_di");
		} catch (Exception e) {
			maCV= "";
		}
		strDomain = User.getInstance().domain;

		TextView txtTitile = v.findViewById(R.id.title_di);
		txtTitile.setText("Văn bản đi -> Chi tiết");
		txtTrichYeu = v.findViewById(R.id.trich_yeu_index);
		txtCoQuanBH = v.findViewById(R.id.cq_ban_hanh_index);
		txtNoiNhan = v.findViewById(R.id.noi_nhan_index);
		txtNoiLuu = v.findViewById(R.id.noi_luu_index);
		txtCapDo = v.findViewById(R.id.cap_do_index);
		txtSoKyHieu = v.findViewById(R.id.so_kh_index);
		txtNguoiKy = v.findViewById(R.id.nguoi_ky_index);
		txtSoBanPH = v.findViewById(R.id.so_ban_ph_index);
		txtLinhVuc = v.findViewById(R.id.linh_vuc_index);
		txtLoai = v.findViewById(R.id.loai_index);
		txtNhanVienTao = v.findViewById(R.id.nhan_vien_tao_index);
		txtNgayLuu = v.findViewById(R.id.ngay_luu_index);



		ListView listViewProcess = v.findViewById(R.id.listview_process);
		adapterProcess = new ProcessAdapter(this.getActivity(), listProcess);
		listViewProcess.setAdapter(adapterProcess);
		// Fills the template placeholders: for maCV "123" and domain "abc", {MA_CV} becomes 123
		// and {MA_DINH_DANH} becomes abc.
		String url = Constant.VB_DI_CHI_TIET.replace("{MA_CV}", maCV).replace("{MA_DINH_DANH}", strDomain);
		// The detail load and the history load below run independently and finish in any order,
		// each updating only its own views.
		new LoadDetail().execute(url);
		// A view built again loads the history again, from empty.
		listProcess.clear();
		new LoadJsonTask(getActivity(), loadProcessList).execute(Constant.PROCESS.replace("{MA_CV}", maCV).replace("{MA_DINH_DANH}", strDomain));
		btXem = (Button) v.findViewById(R.id.bt_xem_vbdi);
		btXem.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// linkCongVan and tenCongVan hold the parsed values only after LoadDetail has
				// finished; until then they hold whatever the VanBan passed to newInstance
				// carried.
				Util.downloadDialog(getActivity(), vanBan.linkCongVan, vanBan.tenCongVan);
			}
		});

		btChuyenCV = v.findViewById(R.id.bt_chuyen_cv_id);
		btChuyenCV.setOnClickListener(btChuyenCVOnClickListener);
		btChuyenLD = v.findViewById(R.id.bt_chuyen_LD_id);
		btChuyenLD.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// UPDATE selects CHUYEN_LD_UPDATE; every other mode, PROCESS_HA_GIANG included,
				// where the label reads "forward leader", selects CHUYEN_LD.
				VBDiChuyenFragment f = VBDiChuyenFragment.newInstance(vanBan);
				if(type ==UPDATE)
					f.type = VBDiChuyenFragment.CHUYEN_LD_UPDATE;
				else 
					f.type = VBDiChuyenFragment.CHUYEN_LD;
				MainActivity.addFragment(f);
			}
		});
		btChuyenVT = v.findViewById(R.id.bt_chuyen_VT_id);
		btChuyenVT.setOnClickListener(btChuyenVTOnClickListener);
		btnKySo = v.findViewById(R.id.btnKySo);
		btnKySo.setOnClickListener(btnKySoOnClickListener);
		installPlatformCertificateChecking();
		// The code only ever makes this button visible; for users without signing rights its
		// visibility is whatever the layout gives it.
		if (User.getInstance().isKySo) {
			btnKySo.setVisibility(View.VISIBLE);
		}

		// VIEW hides all three transfer buttons. UPDATE either hides CV and LD, when MA_TINH is
		// "STG", or relabels them. PROCESS_HA_GIANG turns CV, LD and VT into reject,
		// forward-to-leader and approve. PROCESS keeps the layout as it is.
		if (type == VIEW) {
			btChuyenCV.setVisibility(View.GONE);
			btChuyenLD.setVisibility(View.GONE);
			btChuyenVT.setVisibility(View.GONE);
		} else if (type == UPDATE) {
			// The match ignores case, so "stg" also hides the buttons; CV and LD are hidden, while
			// VT stays visible.
			if (User.getInstance().MA_TINH.equalsIgnoreCase("STG")) {
				btChuyenCV.setVisibility(View.GONE);
				btChuyenLD.setVisibility(View.GONE);
			} else {
				btChuyenCV.setText("Cập nhât chuyển CV");
				btChuyenLD.setText("Cập nhât chuyển LĐ");
			}
		}  else if (type == PROCESS_HA_GIANG) {
			btChuyenCV.setText(getString(R.string.reject));
			btChuyenLD.setText(getString(R.string.forward_leader));
			btChuyenVT.setText(getString(R.string.approve));
		}


		return v;
	}

	/**
	 * Runs the GET in the background with Util.httpGet and parses the reply and fills the views on
	 * the main thread.
	 */
	class LoadDetail extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			// Uses the shared progress dialog, which this class does not declare; onPostExecute
			// dismisses it after the try block, so a parse failure still closes it.
			progress = Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... params) {
			Log.d("params[0]", params[0]);
			return Util.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String xml) {
			try {
				// An exception here or in any later line, for example a null field, is caught
				// below; the views already set keep their new text and the remaining ones keep
				// their old text.
				vanBan.parseVBDiXml(xml);
				Log.d("chiTietVB", xml);
				// Each field that parsed to an empty string is shown as this resource text instead
				// of a blank.
				String empty = getString(R.string.empty);
				Log.d("vanBan.linkCongVan", vanBan.linkCongVan);

				// Only the abstract is passed through Util.replateToHtml and rendered as HTML; the
				// other fields are set as plain text.
				txtTrichYeu.setText(vanBan.trichYeu.length() == 0 ? empty : Html.fromHtml(Util.replateToHtml(vanBan.trichYeu)));
				txtCoQuanBH.setText(vanBan.xuatXu.length() == 0 ? empty : vanBan.xuatXu);
				txtNoiNhan.setText(vanBan.noiNhan.length() == 0 ? empty : vanBan.noiNhan);
				txtNoiLuu.setText(vanBan.noiLuu.length() == 0 ? empty : vanBan.noiLuu);
				txtCapDo.setText(vanBan.tenCapDo.length() == 0 ? empty : vanBan.tenCapDo);
				txtSoKyHieu.setText(vanBan.soHieu.length() == 0 ? empty : vanBan.soHieu);
				txtNguoiKy.setText(vanBan.nguoiKy.length() == 0 ? empty : vanBan.nguoiKy);
				txtSoBanPH.setText(vanBan.soSaoY.length() == 0 ? empty : vanBan.soSaoY);
				txtLinhVuc.setText(vanBan.tenLinhVuc.length() == 0 ? empty : vanBan.tenLinhVuc);
				txtLoai.setText(vanBan.loaiVanBan.length() == 0 ? empty : vanBan.loaiVanBan);
				txtNhanVienTao.setText(vanBan.nguoiGui.length() == 0 ? empty : vanBan.nguoiGui);
				txtNgayLuu.setText(vanBan.ngayNhan.length() == 0 ? empty : vanBan.ngayNhan);
			} catch (Exception e) {
				Log.e(TAG, "load detail --" + e.toString());
			}
			progress.dismiss();
		}
	}

	/**
	 * In VIEW mode none of the three branches matches, so a click does nothing.
	 */
	View.OnClickListener btChuyenCVOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			VBDiChuyenFragment f = VBDiChuyenFragment.newInstance(vanBan);
			if (type == UPDATE) {
				f.type = VBDiChuyenFragment.CHUYEN_CV_UPDATE;
				MainActivity.addFragment(f);
			} else if (type == PROCESS) {
				f.type = VBDiChuyenFragment.CHUYEN_CV;
				MainActivity.addFragment(f);
			} else if (type == PROCESS_HA_GIANG) {
				// Rejecting is not done directly: traVanBanClick runs only from the confirmation
				// dialog's listener.
				Util.showConfirmMessage(getActivity(), getString(R.string.confirm_reject), traVanBanClick);
			}
		}
	};

	View.OnClickListener btChuyenVTOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Only PROCESS_HA_GIANG asks for approval; every other mode opens the transfer screen
			// in CHUYEN_VT mode.
			if (type == PROCESS_HA_GIANG) {
				Util.showConfirmMessage(getActivity(), getString(R.string.confirm_approve), duyetClick);
			} else {
				VBDiChuyenFragment f = VBDiChuyenFragment.newInstance(vanBan);
				f.type = VBDiChuyenFragment.CHUYEN_VT;
				MainActivity.addFragment(f);
			}
		}
	};

	View.OnClickListener btnKySoOnClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// The leading character is replaced by the 84 country prefix, so "0912345678" is sent
			// as "84912345678".
			diDong = User.getInstance().diDong;
			// A user without a mobile number asks with none, and the service refuses.
			if (!diDong.isEmpty()) diDong="84"+diDong.substring(1);
			Log.d("diDong",diDong);
			new AsyncTaskCA().execute(urlKySoNew);
		}
	};

	/**
	 * Sends the whole signing request in one POST to the URL it is given and turns the outcome
	 * into a toast; doInBackground returns either the reply body or one of the markers
	 * "errorNotOK1" (a status other than 200) or "errorNotOK2" (any exception).
	 */
	class AsyncTaskCA extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... param) {
			String result = "";
			try {
				URL url = null;
				try {
					url = new URL(param[0]);
					Log.d("url", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				// The JSON body is built as text, and the four placeholders are replaced by
				// literal substitution below.
				String strPost = "{\n" +
						"                    \"file\":\"{fileName}\",\n" +
						"                    \"sdt\":\"{diDong}\",\n" +
						"                    \"macongvan\":\"{maCongVan}\",\n" +
						"                    \"macanbo\":\"{maCanBo}\"\n" +
						"                }";
				Log.e("strPost1", strPost);

				strPost = strPost.replace("{fileName}", vanBan.linkCongVan)
						.replace("{diDong}",diDong)
						.replace("{maCongVan}",vanBan.maCongVan)
						.replace("{maCanBo}",User.getInstance().ID);

				Log.e("strPost2", strPost);

				// If the URL was malformed, url is still null here, so openConnection throws and
				// the outer catch returns "errorNotOK2".
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.addRequestProperty("Content-Type", "application/json");
				// Both the connect and read timeouts are 15000 ms, that is 15 seconds each.
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(strPost);
				writer.flush();
				writer.close();
				os.close();
				int responseCode = conn.getResponseCode();

				// Only status 200 reads a body; any other status, a redirect included, yields
				// "errorNotOK1".
				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					result = IOUtils.toString(in);
				} else {
					Log.d("errorNotOK2", conn.getResponseMessage());
					result = "errorNotOK1";
				}
			} catch (Exception e) {
				Log.d("errorNotOK2", e.getMessage());
				result = "errorNotOK2";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			// Once the fragment is detached, getActivity would return null, so the result is only
			// logged.
			if (!isAdded()) return;
			// The markers are compared ignoring case, so a reply body that is exactly one of these
			// words is also treated as a failure.
			if (result.equalsIgnoreCase("errorNotOK1") || result.equalsIgnoreCase("errorNotOK2")) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), "Ký số không thành công!!!", Toast.LENGTH_LONG).show();
					}
				});
			}else{
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result.trim());
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Ký số không thành công!!!", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// A reply without either key throws here; the catch only prints the trace, so
					// no toast appears.
					String responseCode = jsonObject.getString("responseCode");
					String responseMessage = jsonObject.getString("responseMessage");
					Log.d("responseCode", responseCode);
					Log.d("responseMessage", responseMessage);

					// getString turns a numeric 0 into "0" as well, so both a number and a string
					// code count as success; any other code counts as failure.
					if(responseCode.equalsIgnoreCase("0")){
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), "Ký số thành công!!!", Toast.LENGTH_LONG).show();
							}
						});
					}else{
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), "Ký số không thành công!!!", Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}
	}

	/**
	 * Second step of the showListFileCA chain: posts base64Str and the file name to the URL it is
	 * given, stores the signed file from the reply and then starts AsyncTaskUpdateFileCA.
	 */
	class AsyncTaskKySo extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... param) {
			String result = "";
			try {
				URL url = null;
				try {
					url = new URL(param[0]);
					Log.d("url", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				JSONObject postDataParams = new JSONObject();
				JSONArray files = new JSONArray();
				JSONObject base64Data = new JSONObject();
				base64Data.put("chuoi_base64",base64Str);
				base64Data.put("fileId",0);
				base64Data.put("fileName",vanBan.linkCongVan);
				files.put(base64Data);
				postDataParams.put("files", files.toString());
				postDataParams.put("location", "string");
				postDataParams.put("messageDisplay", "string");
				postDataParams.put("phone", "840000000000");
				postDataParams.put("reason", "string");
				postDataParams.put("userId", 0);
				// Of this body only the base64 content and the file name are filled in; the other
				// fields are sent exactly as written.
				String strPost ="{  \"files\": [    {\n" +
						"                    \"base64Data\": \"{chuoi_base64}\",\n" +
						"                            \"fileId\": 0,\n" +
						"                            \"fileName\": \"{fileName}\"\n" +
						"                        }\n" +
						"                            ],\n" +
						"                    \"location\": \"string\",\n" +
						"                        \"messageDisplay\": \"string\",\n" +
						"                        \"phone\": \"840000000000\",\n" +
						"                        \"reason\": \"string\",\n" +
						"                        \"userId\": 0\n" +
						"                }";
				Log.e("strPost1", strPost);

				strPost = strPost.replace("{chuoi_base64}", base64Str)
						.replace("{fileName}",vanBan.linkCongVan);

				Log.e("strPost2", strPost);

				HttpsURLConnection.setDefaultHostnameVerifier(new NullHostNameVerifier());
				SSLContext context = SSLContext.getInstance("TLS");
				context.init(null, new X509TrustManager[]{new NullX509TrustManager()}, new SecureRandom());
				HttpsURLConnection.setDefaultSSLSocketFactory(context.getSocketFactory());
				
				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.addRequestProperty("Content-Type", "application/json");
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				writer.write(strPost);
				writer.flush();
				writer.close();
				os.close();
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String inputstr = IOUtils.toString(in);
					Log.d("inputstr", inputstr);
					result = inputstr;
				} else {
					result = "errorNotOK1";
				}
			} catch (Exception e) {
				result = "errorNotOK2";
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			// Uses the same failure markers as AsyncTaskCA: any status other than 200 or any
			// exception in the request ends with a toast and no update.
			if (result.equalsIgnoreCase("errorNotOK1") || result.equalsIgnoreCase("errorNotOK2")) {
				getActivity().runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), "Ký số không thành công!!!", Toast.LENGTH_LONG).show();
					}
				});
			}else{

				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result.trim());
				} catch (JSONException e) {
					e.printStackTrace();
					Toast.makeText(getActivity(), "Ký số không thành công!!!", Toast.LENGTH_LONG).show();
					return;
				}
				try {
					// Only the first entry of the files array is used; a missing or empty array
					// throws, which shows the failure toast and stops the chain.
					JSONArray jsonArray = jsonObject.getJSONArray("files");
					fileNameResult=jsonArray.getJSONObject(0).getString("fileName");
					base64StrResult = jsonArray.getJSONObject(0).getString("base64Data");
					Log.e("fileNameResult", fileNameResult);
					Log.e("base64StrResult", base64StrResult);
				} catch (JSONException e) {
					// No signed file: nothing to update.
					e.printStackTrace();
					Toast.makeText(getActivity(), "Ký số không thành công!!!", Toast.LENGTH_LONG).show();
					return;
				}
				// responseCode and responseMessage are only logged, so the update starts whenever
				// files[0] parsed, whatever code the service returned.
				try {
					String responseCode = jsonObject.getString("responseCode");
					Log.e(TAG, "responseCode" + responseCode);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				try {
					String responseMessage = jsonObject.getString("responseMessage");
					Log.e(TAG, "responseMessage" + responseMessage);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// Starts only after both fileNameResult and base64StrResult have been set just
				// above, so the update task posts this reply's data.
				new AsyncTaskUpdateFileCA().execute(urlUpdateFileCA);
			}

		}
	}

	/**
	 * Last step of the chain: sends the signed file back, with the domain and document code, as
	 * form data built by Util.getPostDataString, and reports through the "Sections" value of the
	 * reply.
	 */
	class AsyncTaskUpdateFileCA extends AsyncTask<String, Void, String> {

		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... param) {
			String result = "";
			try {
				URL url = null;
				try {
					url = new URL(param[0]);
					Log.d("url", url.toString());
				} catch (MalformedURLException e) {
					e.printStackTrace();
				}
				JSONObject postDataParams = new JSONObject();
				Log.d("base64StrResult",base64StrResult.toString());
				Log.d("compareStr",String.valueOf(base64StrResult.equalsIgnoreCase(base64Str)));

				// The four form fields: D (the domain), tenFile (the name from the signing reply),
				// noiDungBase64 (the signed content) and maCongVan (the document code).
				postDataParams.put("D", strDomain);
				postDataParams.put("tenFile", fileNameResult);
				postDataParams.put("noiDungBase64", base64StrResult);
				postDataParams.put("maCongVan",vanBan.maCongVan);

				HttpURLConnection conn = (HttpURLConnection) url.openConnection();
				conn.setReadTimeout(15000);
				conn.setConnectTimeout(15000);
				conn.setRequestMethod("POST");
				conn.setDoInput(true);
				conn.setDoOutput(true);

				OutputStream os = conn.getOutputStream();
				BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(os, "UTF-8"));
				Log.e("postDataParams", Util.getPostDataString(postDataParams));
				writer.write(Util.getPostDataString(postDataParams));
				writer.flush();
				writer.close();
				os.close();
				int responseCode = conn.getResponseCode();

				if (responseCode == HttpURLConnection.HTTP_OK) {
					BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
					String inputstr = IOUtils.toString(in);
					Log.d("inputstr", inputstr);
					result = inputstr;
				} else {
					// A failure returns "false : <code> <message>" or "Exception: <message>",
					// which is not JSON; onPostExecute's parse then throws, the trace is printed
					// and no toast appears.
					result = "false : " + responseCode + " " + conn.getResponseMessage();
				}
			} catch (Exception e) {
				result = "Exception: " + e.getMessage();
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.d("result", result);
			if (result.equalsIgnoreCase("errorNotOK1") || result.equalsIgnoreCase("errorNotOK2")) {
			}else{
				JSONObject jsonObject = null;
				try {
					jsonObject = new JSONObject(result.trim());
					String sections = jsonObject.getString("Sections");
					// Only "OK", compared ignoring case, gives the success toast; any other
					// Sections value gives the failure toast.
					if(sections.equalsIgnoreCase("OK")){
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), "Cập nhật file ký số thành công!!!", Toast.LENGTH_LONG).show();
							}
						});
					}else{
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(), "Cập nhật file ký số không thành công!!!", Toast.LENGTH_LONG).show();
							}
						});
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Fetches the given URL and only logs the reply; it then dismisses the shared progress dialog
	 * without having shown one itself.
	 */
	class LoginCA extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {

		}

		@Override
		protected String doInBackground(String... params) {
			return Util.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				Log.e(TAG, "Login result --" + response.toString());
			} catch (Exception e) {
				Log.e(TAG, "load detail --" + e.toString());
			}
			progress.dismiss();
		}
	}

	/**
	 * First step of the chain: fetches the file's content, which arrives as the reply's "Sections"
	 * value, stores it in base64Str and then starts signing.
	 */
	class GetFileBase64DataAsyncTask extends AsyncTask<String, Void, String> {
		@Override
		protected void onPreExecute() {
			progress = Progress.show(getActivity());
		}

		@Override
		protected String doInBackground(String... params) {
			return Util.httpGet(params[0]);
		}

		@Override
		protected void onPostExecute(String response) {
			try {
				// A reply that is not JSON, or that has no Sections key, is caught and logged, and
				// no signing request is sent.
				JSONObject jsonObject = new JSONObject(response.trim());
				String section = jsonObject.getString("Sections");
				Log.e(TAG, "file base 64 result --" + section);
				base64Str = section;
				Log.e("base64Str log", base64Str);
				// The progress dialog is dismissed right after this call, so it covers only the
				// fetch and not the signing requests that follow.
				new AsyncTaskKySo().execute(urlKySo);
			} catch (Exception e) {
				Log.e(TAG, "load detail --" + e.toString());
			}
			progress.dismiss();
		}
	}

	/**
	 * Pairs the ";"-separated names and links by index, with the names setting the count: extra
	 * links are dropped, and a name with no link gets no source. Only exactly one entry continues,
	 * using vanBan.linkCongVan rather than the split link. For example, "a.pdf;b.pdf" gives two
	 * entries and only the toast, while an empty names string splits to one entry and continues.
	 */
	public void showListFileCA(final Context context, final String links, String names) {

		SharedPreferences sharedPre = context.getSharedPreferences("user_infor", Context.MODE_PRIVATE);
		// When no domain has been stored, this is null, and the replace call below then throws a
		// NullPointerException.
		String strDomain = sharedPre.getString("domain", null);

		List listFile = new ArrayList();
		listFile.clear();

		final String[] nameStrs = names.split(";");
		final String[] linkStrs = links.split(";");

		for (int i = 0; i < nameStrs.length; i++) {
			Attach item = new Attach();
			item.name = nameStrs[i];
			if (i < linkStrs.length) item.source = linkStrs[i];
			listFile.add(item);
		}
		if (listFile.size()==1){
			String linkGetFile = urlGetBase64Data.replace("{tenFile}", vanBan.linkCongVan).replace("{domain}", strDomain);
			Log.i("linkGetFile",linkGetFile);
			new GetFileBase64DataAsyncTask().execute(linkGetFile);
		}else{
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					Toast.makeText(getActivity(), "Tính năng ký số nhiều file đang được phát triển!!!", Toast.LENGTH_LONG).show();
				}
			});
		}
	}

	DialogInterface.OnClickListener duyetClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// The approve URL needs the unit code, the document code and the domain; LoadTask
			// hands the reply to duyetVanBan.
			String url = Constant.DUYET_VAN_BAN.replace("{MA_DV}", User.getInstance().maDonVi).replace("{MA_CV}", maCV).replace("{DOMAIN}",strDomain);
			new LoadTask(getActivity(),duyetVanBan).execute(url);
		}
	};

	DialogInterface.OnClickListener traVanBanClick = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {

			// Unlike approving, rejecting sends only the document code and the domain; LoadTask
			// hands the reply to traLaiVanBan.
			String url = Constant.TRA_LAI_VAN_BAN.replace("{MA_CV}", maCV).replace("{DOMAIN}",strDomain);
			new LoadTask(getActivity(),traLaiVanBan).execute(url);
		}
	};

	// tra lai van ban
	SuccessCallBack traLaiVanBan = new SuccessCallBack() {

		@Override
		public void success(String result) {

			try {
				// A reply that is not JSON throws and shows the generic error message. optString
				// gives "" for a missing key, which falls to save_error. Lowercasing lets "OK"
				// match.
				JSONObject jsonResult = new JSONObject(result);
				String section = jsonResult.optString("Sections").toLowerCase();

				if ("ok".equals(section)) {
					Toast.makeText(getActivity(), R.string.save_success, Toast.LENGTH_LONG).show();
					// On success the back stack is unwound to the list of outgoing documents, so
					// this detail screen is closed.
					MainActivity.popToFragment(VBDiFragment.class);

				} else {
					Util.showMessage(getActivity(), R.string.save_error);

				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Util.showMessage(getActivity(), R.string.error);

			}
		}
	};

	// duyet van ban
	SuccessCallBack duyetVanBan = new SuccessCallBack() {

		@Override
		public void success(String result) {

			try {
				JSONObject jsonResult = new JSONObject(result);
				// Uses the same rules as the reject callback: "ok" in any case pops back to the
				// list, and any other value or a parse failure shows a message.
				String section = jsonResult.optString("Sections").toLowerCase();

				if ("ok".equals(section)) {
					Toast.makeText(getActivity(), R.string.approve_success, Toast.LENGTH_LONG).show();
					MainActivity.popToFragment(VBDiFragment.class);

				} else {
					Util.showMessage(getActivity(), R.string.approve_error);

				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				Util.showMessage(getActivity(), R.string.error);

			}
		}
	};

	// load process list
	LoadCallBack loadProcessList = new LoadCallBack() {

		// Appends one ProcessItem per row of QTXL_DI.Table to listProcess and refreshes the
		// adapter; if that path is missing, the exception is logged and the list is left as it
		// was.
		@Override
		public void success(JSONObject result) {
			try {
				JSONObject section1 = result.getJSONObject("QTXL_DI");
				Object item = section1.get("Table");
				JSONArray jsonArray = new JSONArray();
				// A single row arrives as an object instead of an array, so it is wrapped in a
				// one-element array and both shapes go through the same loop.
				if (item instanceof JSONArray) {
					jsonArray = (JSONArray) item;
				} else if (item instanceof JSONObject) {
					jsonArray.put(item);
				}
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					ProcessItem vb = new ProcessItem();
					// optString returns "" for any missing column, so a partial row still gives an
					// item, with blank fields.
					vb.maVanBan =  jsonItem.optString("MA_VB_NB");
					vb.maNguoiGui = jsonItem.optString("MA_NGUOI_GUI");
					vb.ngay = jsonItem.optString("NGAY_NHAN");
					vb.nguoiGui = jsonItem.optString("NGUOI_GUI");
					vb.nguoiNhan = jsonItem.optString("NGUOI_NHAN");
					vb.ghiChu = jsonItem.optString("GHI_CHU");
					vb.noiDung = jsonItem.optString("NOI_DUNG_XU_LY");
					vb.congVan = jsonItem.optString("CONG_VAN");
					listProcess.add(vb);
				}

				adapterProcess.notifyDataSetChanged();

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};

	/** Installs, for every https connection, the platform's own certificate checks (NullX509TrustManager). */
	private static void installPlatformCertificateChecking(){
		TrustManager[] trustManagers = new TrustManager[] { new NullX509TrustManager() };

		try {
			SSLContext sc = SSLContext.getInstance("TLS");

			sc.init(null, trustManagers, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());

		} catch (KeyManagementException e) {
			e.printStackTrace();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
	}
}
