/*
 * Shows a searchable list of work records for the current user. onCreateView binds the views,
 * fills the importance and status spinners from string arrays, and then requests both the work
 * types and the full work list from the server. The loadWork callback parses each reply into
 * listWork, which is the same list that adapterWork shows. Because of this, the first load,
 * onVisible and findWork all replace the rows on screen. Tapping a row opens a detail fragment for
 * that Work.
 */
package vn.lanleno.vasc.work;

import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.WorkAdapter;
import vn.lanleno.vasc.bean.Status;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class WorkListFragment extends BaseFragment {
	final String TAG =getClass().getSimpleName();
	

	WorkAdapter adapterWork;
	
	/**
	 * Each spinner list holds Status entries, with an "all" entry at index 0, which the reset
	 * button selects.
	 */
	List listLoaiCongViec = new ArrayList();
	List listDoQuanTrong = new ArrayList();
	List listTrangThai = new ArrayList();
	/**
	 * This list is shared with adapterWork, so changes only appear on screen after
	 * notifyDataSetChanged is called.
	 */
	List listWork = new ArrayList();
	
	EditText txtTieuDe;
	EditText txtDateCreate,txtDateEnd,txtDateExpired;
	Spinner spinnerTrangThai,spinnerLoaiCongViec,spinnerDoQuanTrong;
	Button btnFind,btnReset;
	/**
	 * The user's domain and ID go into every request URL built below.
	 */
	User user = User.getInstance();
	TextView lblFindTitle,lablel;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View view = inflater.inflate(R.layout.fragment_work_list, container, false);
		lablel = (TextView)view.findViewById(R.id.text_title_find);
		lablel.setText(getString(R.string.w_work) +" > Danh sách hồ sơ công việc ");

		lblFindTitle = (TextView)view.findViewById(R.id.text_title);
		lblFindTitle.setText(getString(R.string.w_work) +" > Thông tin tìm kiếm ");
		
		lblFindTitle.setText("Thông tin tìm kiếm ");
		
		txtTieuDe = (EditText)view.findViewById(R.id.work_txtTitle);
		spinnerTrangThai = (Spinner)view.findViewById(R.id.work_ddTrangThai);
		spinnerLoaiCongViec = (Spinner)view.findViewById(R.id.work_ddLoaiCongViec);
		spinnerDoQuanTrong = (Spinner)view.findViewById(R.id.work_ddDoQuanTrong);
		String [] st = getResources().getStringArray(R.array.work_list_dqt);
		int i;
		// The "all" entry has code "-1". Each string-array item becomes a Status whose code and
		// label are both the item's text.
		Status status0 = new Status();
		status0.ma = "-1";
		status0.ten ="Tất cả";
		listDoQuanTrong.add(status0);
		for(i=0;i<st.length;i++)
		{
			Status status = new Status();
			status.ma = st[i];
			status.ten = st[i];
			listDoQuanTrong.add(status);
		}
		
		
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
				R.layout.spinner_item, listDoQuanTrong);
		
		// The adapter variable is reused for the status spinner below, but each spinner gets its
		// own adapter instance.
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerDoQuanTrong.setAdapter(adapter);		
		st = getResources().getStringArray(R.array.work_list_status);
		
		Status status_t = new Status();
		status_t.ma = "-1";
		status_t.ten ="Tất cả";
		listTrangThai.add(status_t);
		for(i=0;i<st.length;i++)
		{
			Status status = new Status();
			status.ma = st[i];
			status.ten = st[i];
			listTrangThai.add(status);
		}
		adapter = new ArrayAdapter<String>(getActivity(), 
				R.layout.spinner_item, listTrangThai);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		spinnerTrangThai.setAdapter(adapter);
		
		btnFind = (Button)view.findViewById(R.id.work_btnfind);
		btnFind.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				findWork();
			}
		});
		
		btnReset =(Button)view.findViewById(R.id.work_btnReset);
		// Reset puts every spinner back to index 0, the "all" entry, and clears the text fields.
		// The date fields it clears are looked up further down, and that lookup is done before any
		// click can run this.
		btnReset.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				txtTieuDe.setText("");
				spinnerDoQuanTrong.setSelection(0);
				spinnerLoaiCongViec.setSelection(0);
				spinnerTrangThai.setSelection(0);
				txtDateCreate.setText("");
				txtDateEnd.setText("");
				txtDateExpired.setText("");
			}
		});
		txtDateCreate = (EditText)view.findViewById(R.id.work_txtNgayTao);
		// With TYPE_NULL these date fields are not typed into as text.
		txtDateCreate.setInputType(InputType.TYPE_NULL);
		txtDateExpired = (EditText)view.findViewById(R.id.work_txtExpired);
		txtDateExpired.setInputType(InputType.TYPE_NULL);
		txtDateEnd = (EditText)view.findViewById(R.id.work_txtNgayHoanThanh);
		txtDateEnd.setInputType(InputType.TYPE_NULL);
		
		ListView listViewWork =(ListView)view.findViewById(R.id.listWork);
		adapterWork = new WorkAdapter(getActivity().getBaseContext(), listWork, R.layout.work_list_item);
		listViewWork.setAdapter(adapterWork);
		
		// position indexes listWork directly, and adapterWork shows that same list, so the tapped
		// row and the Work always match.
		listViewWork.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Work work = (Work) listWork.get(position);
				MainActivity.addFragment(WorkDetailFragment.newInstance(work));
			}
		});
		
		// Two loads start here. The work types fill the type spinner, and the list with status=-1
		// fills the rows. Until the types arrive, findWork returns without searching.
		new LoadJsonTask(getActivity(), loaiCongViec)
		.execute(Constant.SERVER_DOMAIN+"listTypeOfWork.jsp?D="+user.domain+"&uid="+user.ID);
		
		new LoadJsonTask(getActivity(), loadWork)
		.execute(Constant.SERVER_DOMAIN+"listWork.jsp?D="+user.domain+"&uid="+user.ID+"&status=-1");
		
		return view;}
	/**
	 * Reloads the full list with status=-1 whenever onVisible is called, so any search results on
	 * screen are replaced.
	 */
	@Override
	public void onVisible() {
		new LoadJsonTask(getActivity(), loadWork)
		.execute(Constant.SERVER_DOMAIN+"listWork.jsp?D="+user.domain+"&uid="+user.ID+"&status=-1");
	}
	
	/**
	 * Builds a query from the form and sends it to searchListWork.jsp with the same loadWork
	 * callback, so the results replace the list. Example: title "abc", no dates and every spinner
	 * on "all" gives
	 * D=..&nguoi_tao=..&tieu_de=abc&ngay_mo=01/01/0001&ngay_dong=01/01/0001&hanXL=01/01/0001&vbLK=-1&do_QT=-1&trang_thai=-1&ma_loai=0.
	 */
	private void findWork()
	{
		String param = "D="+user.domain+"&nguoi_tao="+user.ID;
		String tieu_de = txtTieuDe.getText().toString().trim();
		// An empty date field is sent as the fixed value 01/01/0001. A filled one is sent exactly
		// as typed, without trimming.
		String ngay_mo = "01/01/0001";
		if(txtDateCreate.getText().toString().trim().length()>0)
		{
			ngay_mo = txtDateCreate.getText().toString();
		}
		
		String ngay_dong = "01/01/0001";
		if(txtDateEnd.getText().toString().trim().length()>0)
		{
			ngay_dong = txtDateEnd.getText().toString();
		}
		String hanXL = "01/01/0001";
		if(txtDateExpired.getText().toString().trim().length()>0)
		{
			hanXL = txtDateExpired.getText().toString();
		}
		// vbLK is not taken from the form; it is always sent as -1.
		String vbLK = "-1";
		
		
		Status itemDQT = (Status) spinnerDoQuanTrong.getSelectedItem();
		String do_QT = itemDQT.ma;
		// An importance code of "0" is sent as "-1", the same code that the "all" entry carries.
		if(do_QT.equals("0"))
		do_QT = "-1";
		
		
		Status itemTT = (Status) spinnerTrangThai.getSelectedItem();
		String trang_thai = itemTT.getMa();
		
		
		// The chosen work type; its "all" entry is 0. Before the types load the search does nothing.
		if (spinnerLoaiCongViec.getSelectedItem() == null) return;
		String ma_loai = ((Status) spinnerLoaiCongViec.getSelectedItem()).getMa();
		
		
		// If encoding throws, the error is logged and param keeps only D and nguoi_tao, so the
		// search still runs with just those two values.
		try {
			param +="&tieu_de="+URLEncoder.encode(tieu_de,"UTF-8")
					+"&ngay_mo="+ngay_mo
					+"&ngay_dong="+ngay_dong
					+"&hanXL="+hanXL
					+"&vbLK="+vbLK
					+"&do_QT="+URLEncoder.encode(do_QT,"UTF-8")
					+"&trang_thai="+URLEncoder.encode(trang_thai,"UTF-8")
					+"&ma_loai="+URLEncoder.encode(ma_loai,"UTF-8");
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
		
		
		new LoadJsonTask(getActivity(), loadWork)
		.execute(Constant.SERVER_DOMAIN+"searchListWork.jsp?"+param);
	}
	
	/**
	 * Clears listWork first so each reply replaces the rows. DM_CV.Table may be an array, or a
	 * single object for one record; a single object is wrapped so the loop handles both cases. Any
	 * other value leaves the list empty. optString turns a missing key into an empty string.
	 */
	LoadCallBack loadWork = new LoadCallBack() {
		
		@Override
		public void success(JSONObject jsonObj) {
			listWork.clear();
			try {
				Object obiects = jsonObj.getJSONObject("DM_CV").get("Table");
				JSONArray jsonArray =  new JSONArray();
				if(obiects instanceof JSONArray)
				{
					jsonArray = (JSONArray) obiects;
				}
				else if(obiects instanceof JSONObject)
				{
					jsonArray.put(obiects);
				}
				int i = 0;
				int n = jsonArray.length();
				for(i=0;i<n;i++)
				{
					Work work = new Work();
					JSONObject jsonObject = jsonArray.getJSONObject(i);
					work.maCongViec = jsonObject.optString("MA_CONG_VIEC");
					work.tieuDe = jsonObject.optString("TIEU_DE");
					work.noiDung = jsonObject.optString("NOI_DUNG");
					work.nguoiTao = jsonObject.optString("NGUOI_TAO");
					work.ngayTao = jsonObject.optString("NGAY_TAO");
					work.ngayDong = jsonObject.optString("NGAY_DONG");
					work.hanXuLy = jsonObject.optString("HAN_XU_LY");
					work.tenFile = jsonObject.optString("TEN_FILE");
					work.srcFile = jsonObject.optString("SRC_FILE");
					work.tenLienKet = jsonObject.optString("TEN_LIEN_KET");
					work.srcLienKet = jsonObject.optString("SRC_LIEN_KET");
					work.mucDoQuanTrong = jsonObject.optString("MUC_DO_QUAN_TRONG");
					work.trangThaiXuLy = jsonObject.optString("TRANG_THAI_XU_LY");
					work.maLoaiCongViec = jsonObject.optString("MALOAI_CONGVIEC");
					work.tyLeHoanThanh = jsonObject.optString("TY_LE_HOAN_THANH");
					work.maCongViecCha = jsonObject.optString("MA_CONG_VIEC_CHA");
					work.tenCongViec = jsonObject.optString("TEN_CONG_VIEC");
					work.tyLeHoanThanh2 = jsonObject.optString("TY_LE_HOAN_THANH2");
					work.haveFile = jsonObject.optString("HAVE_FILE");
					listWork.add(work);
				}
				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			// The adapter is notified even after a parse error, so it shows the rows parsed before
			// the error, or none.
			adapterWork.notifyDataSetChanged();
		}
	};
	/**
	 * Fills the type spinner. An "all" entry with code "0" comes first, then one Status per record
	 * built from MA_CONG_VIEC and TEN_CONG_VIEC. Table is read as an array or a single object, the
	 * same way loadWork does.
	 */
	LoadCallBack loaiCongViec = new LoadCallBack() {
		
		@Override
		public void success(JSONObject jsonObj) {
			// Add all
			Status work = new Status();
			work.ma="0";
			work.ten ="Tất cả";
			listLoaiCongViec.add(work);
			try {
				Object obiects = jsonObj.getJSONObject("DM_CV").get("Table");
				JSONArray jsonArray =  new JSONArray();
				if(obiects instanceof JSONArray)
				{
					jsonArray = (JSONArray) obiects;
				}
				else if(obiects instanceof JSONObject)
				{
					jsonArray.put(obiects);
				}
				int i = 0;
				int n = jsonArray.length();
				for(i=0;i<n;i++)
				{
					Status work1 = new Status();
					
					work1.ma = jsonArray.getJSONObject(i).optString("MA_CONG_VIEC");
					work1.ten = jsonArray.getJSONObject(i).optString("TEN_CONG_VIEC");
					listLoaiCongViec.add(work1);
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), 
					R.layout.spinner_item, listLoaiCongViec);
			adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			// The spinner is set even if parsing fails, in which case it offers only "all".
			// Setting a non-empty adapter selects position 0, which gives findWork the selection
			// it needs before it will search.
			spinnerLoaiCongViec.setAdapter(adapter);
		}
	};
}
