/*
 * Shows the signed-in user's profile. onCreateView inflates the layout, binds every view field,
 * sets the update button to open UserUpdateFragment through MainActivity.addFragment, and then
 * starts LoadThongtinCaNhanTask. That task fetches the profile off the UI thread, using a URL
 * built from Constant.SERVER_DOMAIN and the domain and ID of the User singleton. Back on the UI
 * thread it parses the JSON, fills the text views, copies several values into the User singleton
 * and loads the photo through ImageLoader. A Progress dialog stays open from onPreExecute until
 * the end of onPostExecute.
 */
package vn.lanleno.vasc.qlvbdh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class ProfileFragment extends BaseFragment{
	/**
	 * These view fields are assigned in onCreateView and written later by the task's
	 * onPostExecute, so they must be bound before the task finishes.
	 */
	ImageView imgUser;
	TextView txtTen, txtDiaChi, txtQueQuan, txtCodinh, txtDidong, txtEmail,
			txtCMT, txtNoisinh, txtChucVu, txtNgaySinh, txtDonVi, txtDanToc,
			txtTonGiao, txtTrinhDo, txtDangVien, txtDoanVien, txtFullName,
			txtSex;
	Button btnUpdateInfor;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_user_info, container, false);
		
		imgUser = (ImageView) v.findViewById(R.id.imgUserInfor);
		txtTen = (TextView) v.findViewById(R.id.txtName);
		txtDiaChi = (TextView) v.findViewById(R.id.txtDiaChi);
		txtQueQuan = (TextView) v.findViewById(R.id.txtQueQuan);
		txtCodinh = (TextView) v.findViewById(R.id.txtCodinh);
		txtDidong = (TextView) v.findViewById(R.id.txtDidong);
		txtEmail = (TextView) v.findViewById(R.id.txtEmail);
		txtCMT = (TextView) v.findViewById(R.id.txtCMT);
		txtNoisinh = (TextView) v.findViewById(R.id.txtNoiSinh);
		txtChucVu = (TextView) v.findViewById(R.id.txtChucVu);
		txtNgaySinh = (TextView) v.findViewById(R.id.txtNgaySinh);
		txtDonVi = (TextView) v.findViewById(R.id.txtDonVi);
		txtDanToc = (TextView) v.findViewById(R.id.txtDanToc);
		txtTonGiao = (TextView) v.findViewById(R.id.txtTonGiao);
		txtTrinhDo = (TextView) v.findViewById(R.id.txtTrinhDo);
		txtDiaChi = (TextView) v.findViewById(R.id.txtDiaChi);
		txtDangVien = (TextView) v.findViewById(R.id.txtDangVien);
		txtDoanVien = (TextView) v.findViewById(R.id.txtDoanVien);
		txtFullName = (TextView) v.findViewById(R.id.txtFullName);
		txtSex = (TextView) v.findViewById(R.id.txtSex);
		btnUpdateInfor = (Button) v.findViewById(R.id.btnUpdateUserInfor);
		
		// The button only pushes a new UserUpdateFragment. It does not refresh this screen.
		btnUpdateInfor.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				MainActivity.addFragment(new UserUpdateFragment());
			}
		});
		
		// The task starts after every view is bound, because onPostExecute writes to them. The
		// query takes D from User.getInstance().domain and uid from User.getInstance().ID.
		new LoadThongtinCaNhanTask().execute(Constant.SERVER_DOMAIN + "user.jsp?D="+User.getInstance().domain+"&uid=" + User.getInstance().ID);
		
		return v;
	}

	/**
	 * This is a non-static inner class, so it can reach the fragment's view fields and
	 * getActivity().
	 */
	class LoadThongtinCaNhanTask extends AsyncTask<String, Void, String>
	{
		Progress progress;
		@Override
		protected void onPreExecute()
		{
			progress = Progress.show(getActivity());
		}
		@Override
		protected String doInBackground(String... urls)
		{
			// This runs off the UI thread. Only the first URL passed to execute is fetched.
			String res = Util.httpGet(urls[0]);
			Log.i("Profile", urls[0]);
			return res;
		}

		@Override
		protected void onPostExecute(String result)
		{
			try
			{
				// getJSONObject and getString throw when a key is missing. The throw jumps to the
				// catch, so every view and User field after the failing key keeps its old value.
				// For example, a response without "Table" sets nothing.
				JSONObject Sections	= new JSONObject(result).getJSONObject("Sections");
				User user = User.getInstance();
				JSONObject json = Sections.getJSONObject("THONG_TIN_CAN_BO").getJSONObject("Table");

				txtCodinh.setText(" : "+json.getString("DIEN_THOAI"));
				txtDidong.setText(" : "+json.getString("DI_DONG"));
				txtCMT.setText(" : " + json.getString("CMND"));
				txtNoisinh.setText(" : " + json.getString("NOI_SINH"));
				txtEmail.setText(" : " + json.getString("EMAIL"));
				txtTen.setText(" : " + json.getString("TEN"));
				txtDiaChi.setText(" : " + json.getString("DIA_CHI"));
				txtQueQuan.setText(" : " + json.getString("QUE_QUAN"));
				txtDonVi.setText(" : " + json.getString("TEN_DON_VI"));
				txtDanToc.setText(" : " + json.getString("TEN_DAN_TOC"));
				txtTonGiao.setText(" : " + json.getString("TEN_TON_GIAO"));
				txtTrinhDo.setText(" : " + json.getString("TEN_TRINH_DO"));
				txtChucVu.setText(" : " + json.getString("TEN_CHUC_VU"));
				txtNgaySinh.setText(" : " + json.getString("NGAY_SINH"));
				txtFullName.setText(" : " + json.getString("HO_TEN"));
				
				// The same values are stored on the shared User singleton. NGAY_CAP, NOI_CAP,
				// NGAY_VAO_DANG, NGAY_VAO_NGANH and MA_DAN_TOC are stored but not displayed.
				user.noiSinh = json.getString("NOI_SINH");
				user.diaChi = json.getString("DIA_CHI");
				user.queQuan = json.getString("QUE_QUAN");
				user.dienThoai = json.getString("DIEN_THOAI");
				user.diDong = json.getString("DI_DONG");
				user.email = json.getString("EMAIL");
				user.CMT = json.getString("CMND");
				user.ngayCapCMT = json.getString("NGAY_CAP");
				user.noiCapCMT = json.getString("NOI_CAP");
				user.ngayVaoDang = json.getString("NGAY_VAO_DANG");
				user.ngayVaoNganh = json.getString("NGAY_VAO_NGANH");
				user.maDanToc = json.getString("MA_DAN_TOC");
				
				// optInt returns 0 when the key is absent or not numeric, so those cases get the
				// first label. A value of "1", as a string or a number, parses to 1 and gets the
				// second label. DANG_VIEN and DOAN_VIEN below follow the same rule.
				if (json.optInt("GIOI_TINH", 0) == 0) {
					txtSex.setText(" : Nam");
				} else
					txtSex.setText(" : Nữ");

				if (json.optInt("DANG_VIEN", 0) == 0) {
					txtDangVien.setText(" : Không");
				} else
					txtDangVien.setText(" : Có");

				if (json.optInt("DOAN_VIEN", 0) == 0) {
					txtDoanVien.setText(" : Không");
				} else
					txtDoanVien.setText(" : Có");

				ImageLoader imageLoader = ImageLoader.getInstance();

				// optString gives an empty name when HINH_ANH is absent, so the request is still
				// made with name= left blank.
				final String url = Constant.SERVER_DOMAIN +"getfile.jsp?uid="+user.ID+"&D="+user.domain+"&name="+json.optString("HINH_ANH")+"&type=image";
				Log.i("IMG", url);
				imageLoader.displayImage(url, imgUser);

			}catch (Exception e)
			{
				Log.e("User Infor", e.toString());
			}
			// The dismiss sits after the try/catch, so the dialog closes whether or not parsing
			// threw.
			progress.dismiss();
		}
	}
}
