/*
 * Shows an editable profile form filled from the shared User instance and sends the changes to the
 * server. onCreateView binds the views and starts four LoadSpinner tasks, which fetch lookup lists
 * and preselect the user's current codes. It also wires an image picker whose reply, handled in
 * onActivityResult, sets imgPath and imageFileName on the fragment. Pressing the update button
 * runs UpdateTask: it reads every field on the UI thread and builds a GET query, then in the
 * background uploads the picked image, if any, before sending the profile update. On an OK reply
 * it copies the sent values back into User.
 */
package vn.lanleno.vasc.qlvbdh;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.Nullable;
import android.util.Base64;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.Status;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class UserUpdateFragment extends BaseFragment {
    final String TAG = getClass().getSimpleName();
    /**
     * Shared instance: the form takes its starting values from it, and UpdateTask writes the saved
     * values back into it.
     */
    User user = User.getInstance();
    ImageView imgUser;
    Button btnUpdate;
    EditText txtName, txtFullName, txtMobile, txtEmail, txtDiaChi,
            txtNoiSinh, txtQueQuan,
            txtNgaySinh, txtCMT, txtNgayCapCMT, txtNoiCap, txtNgayVaoDang, txtNgayVaoNganh;

    CheckBox chkDoanVien, chkDangVien;
    Spinner spinnerGender, spinnerChucVu, spinnerTonGiao, spinnerDanToc, spinnerTrinhDo;
    /**
     * The selected position, 0 or 1, is the gender code that is sent and stored, so reordering
     * these entries changes the codes.
     */
    String[] itemsSex = new String[]{"Nam", "Nữ"};

    /**
     * Request code that onActivityResult checks to recognise the picker's reply.
     */
    private static int RESULT_LOAD_IMG = 1;
    /**
     * Both stay null until an image is picked; UpdateTask uploads the file only when imgPath is
     * non-empty and sends the name as hinhanh.
     */
    private String imgPath, imageFileName;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user_update, container, false);

        imgUser = (ImageView) view.findViewById(R.id.imgUser_Update);
        imgUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Lets the user choose an image from external media; the choice comes back through
                // onActivityResult under RESULT_LOAD_IMG.
                Intent pic = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                startActivityForResult(pic, RESULT_LOAD_IMG);

            }
        });

        txtNgaySinh = (EditText) view.findViewById(R.id.txtNgaySinh_update);
        // Input type 0 stops the soft keyboard from typing into this date field; the other date
        // fields get the same setting.
        txtNgaySinh.setInputType(0);
        txtFullName = (EditText) view.findViewById(R.id.txtFullName_update);
        txtNgayVaoNganh = (EditText) view.findViewById(R.id.txtNgayVaoNganh_update);
        txtNgayVaoNganh.setInputType(0);
        txtCMT = (EditText) view.findViewById(R.id.txtCMTND_update);
        txtNoiCap = (EditText) view.findViewById(R.id.txtCMTND_Add);
        txtDiaChi = (EditText) view.findViewById(R.id.txtDiaChi_update);
        txtNgayVaoDang = (EditText) view.findViewById(R.id.txtNgayVaoDang_update);
        txtNgayVaoDang.setInputType(0);
        txtNgayCapCMT = (EditText) view.findViewById(R.id.txtCMTND_Ngay_update);
        txtNgayCapCMT.setInputType(0);
        chkDangVien = (CheckBox) view.findViewById(R.id.chkDangVien_Update);
        chkDoanVien = (CheckBox) view.findViewById(R.id.chkDoanVien_Update);
        txtQueQuan = (EditText) view.findViewById(R.id.txtQueQuan_update);
        txtMobile = (EditText) view.findViewById(R.id.txtMobile_update);
        txtEmail = (EditText) view.findViewById(R.id.txtEmail_update);
        txtName = (EditText) view.findViewById(R.id.txtName_update);
        txtNoiSinh = (EditText) view.findViewById(R.id.txtNoiSinh_update);

        btnUpdate = (Button) view.findViewById(R.id.btnUpdateUserInfor);
        btnUpdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A lookup list that has not loaded (or failed to) leaves its spinner without a
                // selected item, whose code the update needs, so nothing is sent then.
                if (spinnerDanToc.getSelectedItem() == null || spinnerTonGiao.getSelectedItem() == null
                        || spinnerTrinhDo.getSelectedItem() == null || spinnerChucVu.getSelectedItem() == null) return;
                // The task reads the views in onPreExecute, so the values sent are the ones on
                // screen at the moment of the click.
                new UpdateTask().execute();
            }
        });

        // fill user info
        txtFullName.setText(user.hoTen);
        txtName.setText(user.name);
        txtNgaySinh.setText(user.ngaySinh);
        txtNoiSinh.setText(user.noiSinh);
        txtDiaChi.setText(user.diaChi);
        txtQueQuan.setText(user.queQuan);
        txtMobile.setText(user.diDong);
        txtCMT.setText(user.CMT);
        txtNgayCapCMT.setText(user.ngayCapCMT);
        txtNoiCap.setText(user.noiCapCMT);
        txtNgayVaoDang.setText(user.ngayVaoDang);
        txtNgayVaoNganh.setText(user.ngayVaoNganh);
        txtEmail.setText(user.email);
        chkDoanVien.setChecked(user.isDoanVien);
        chkDangVien.setChecked(user.isDangVien);

        // spiner
        spinnerChucVu = (Spinner) view.findViewById(R.id.ddChucVu);
        spinnerTonGiao = (Spinner) view.findViewById(R.id.ddTonGiao);
        spinnerTrinhDo = (Spinner) view.findViewById(R.id.ddTrinhDo);
        spinnerDanToc = (Spinner) view.findViewById(R.id.ddDanToc);
        spinnerGender = (Spinner) view.findViewById(R.id.ddGioTinh);

        // init spiner gender item
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(getActivity(), R.layout.spinner_item, itemsSex);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinnerGender.setAdapter(adapter);
        // A gioiTinh of "1" selects "Nữ" at position 1; any other value, null included, leaves
        // position 0.
        if ("1".equals(user.gioiTinh)) {
            spinnerGender.setSelection(1);
        }

        // Each list loads in its own task with its own progress indicator, and these may finish in
        // any order. The second argument is the code to select once that list arrives.
        new LoadSpinner(spinnerChucVu, user.maChucVu).execute(Constant.SERVER_DOMAIN + "list.jsp?D=" + user.domain + "&ltype=chucvu");
        new LoadSpinner(spinnerDanToc, user.maDanToc).execute(Constant.SERVER_DOMAIN + "list.jsp?D=" + user.domain + "&ltype=dantoc");
        new LoadSpinner(spinnerTonGiao, user.maTonGiao).execute(Constant.SERVER_DOMAIN + "list.jsp?D=" + user.domain + "&ltype=tongiao");
        new LoadSpinner(spinnerTrinhDo, user.maTrinhDo).execute(Constant.SERVER_DOMAIN + "list.jsp?D=" + user.domain + "&ltype=trinhdo");

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful picker reply that carries data is handled; a cancelled pick leaves
        // imgPath and imageFileName as they were.
        if (requestCode == RESULT_LOAD_IMG && resultCode == getActivity().RESULT_OK && null != data) {
            Uri selectedImage = data.getData();
            String[] filePathColumn = {MediaStore.Images.Media.DATA};

            // The content URI is turned into a file path through the DATA column, because both the
            // preview and the later upload decode the image from a path.
            Cursor cursor = getActivity().getContentResolver().query(selectedImage, filePathColumn, null, null, null);
            cursor.moveToFirst();

            int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
            imgPath = cursor.getString(columnIndex);
            cursor.close();

            imgUser.setImageBitmap(BitmapFactory.decodeFile(imgPath));
            // The last path segment is the file name, so /sdcard/DCIM/a.jpg gives a.jpg.
            String[] arr = imgPath.split("/");
            imageFileName = arr[arr.length - 1];


        }


    }

    /**
     * Fetches one lookup list, fills the given spinner with Status items and selects the item
     * whose code equals current.
     */
    class LoadSpinner extends AsyncTask<String, Void, String> {
        Spinner spinner;
        Progress progress;
        /**
         * Code to preselect; when it is null or matches no item, the spinner keeps its first item
         * selected.
         */
        String current;

        LoadSpinner(Spinner spinner, String current) {
            this.spinner = spinner;
            this.current = current;

        }

        @Override
        protected void onPreExecute() {

            progress = Progress.show(getActivity());
        }

        @Override
        protected String doInBackground(String... args) {
            // Runs off the UI thread, so the blocking HTTP call doesn't freeze the form.
            Log.i("Link", args[0]);
            return Util.httpGet(args[0]);

        }

        @Override
        protected void onPostExecute(String json) {
            // Stays empty when the reply can't be parsed. The spinner then gets no items, and the
            // update button does nothing.
            List<vn.lanleno.vasc.bean.Status> details = new ArrayList();
            try {
                // The rows sit under Sections, then DM, then Table in the reply.
                Object obj = new JSONObject(json).getJSONObject("Sections").
                        getJSONObject("DM").get("Table");
                JSONArray table = new JSONArray();

                // Table may hold an array or a single object. Both end up in a JSONArray, so a
                // lone {"MA":..} row becomes a one-element array, and any other type leaves it
                // empty.
                if (obj instanceof JSONArray) table = (JSONArray) obj;
                else if (obj instanceof JSONObject) table.put((JSONObject) obj);

                JSONObject item;
                int len = table.length();
                vn.lanleno.vasc.bean.Status status;
                for (int i = 0; i < len; i++) {
                    item = table.getJSONObject(i);

                    status = new vn.lanleno.vasc.bean.Status();
                    // optString returns "" for a missing key, so ma is never null and the
                    // equalsIgnoreCase call below cannot throw on it.
                    status.ma = item.optString("MA");
                    status.ten = item.optString("TEN");
                    status.tenKhongDau = item.optString("TEN_NOSIGN");

                    details.add(status);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

            // ArrayAdapter shows each Status through its toString.
            ArrayAdapter<String> adapter = new ArrayAdapter(getActivity(), R.layout.spinner_item, details);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            vn.lanleno.vasc.bean.Status status;

            for (int i = 0; i < details.size(); i++) {
                status = details.get(i);
                String ma = status.ma;
                // The match ignores case, and a null current never matches, so the first item
                // stays selected.
                if (ma.equalsIgnoreCase(this.current)) {
                    spinner.setSelection(i);
                    break;
                }
            }
            // Closes the indicator this task opened in onPreExecute; it also runs when parsing
            // failed.
            progress.dismiss();
        }
    }

    /**
     * Sends the form to the server and updates User when the server answers OK.
     */
    class UpdateTask extends AsyncTask<Void, Void, String> {
        String updateUrl = "";
        String hoten, ten, noisinh, diachi, quequan, didong, email, cmnd, ngaycap, noiCap, ngayvaodang, ngayvaonganh;

        String ngaysinh, dantoc, tongiao, trinhdo, chucvu;
        Spinner spinnerView;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread, so every view is read here rather than in
            // doInBackground.
            progress = Progress.show(getActivity());
            hoten = txtFullName.getText().toString();
            ten = txtName.getText().toString();
            noisinh = txtNoiSinh.getText().toString();
            diachi = txtDiaChi.getText().toString();
            quequan = txtQueQuan.getText().toString();
            didong = txtMobile.getText().toString();
            email = txtEmail.getText().toString();
            ngaysinh = txtNgaySinh.getText().toString();
            cmnd = txtCMT.getText().toString();
            ngaycap = txtNgayCapCMT.getText().toString();
            noiCap = txtNoiCap.getText().toString();
            ngayvaodang = txtNgayVaoDang.getText().toString();
            ngayvaonganh = txtNgayVaoNganh.getText().toString();
            vn.lanleno.vasc.bean.Status status = null;
            spinnerView = spinnerDanToc;
            // The click handler only starts this when every lookup spinner has a selected item.
            status = (vn.lanleno.vasc.bean.Status) spinnerView.getSelectedItem();
            dantoc = status.ma;

            spinnerView = spinnerTonGiao;
            status = (vn.lanleno.vasc.bean.Status) spinnerView.getSelectedItem();
            tongiao = status.ma;

            spinnerView = spinnerTrinhDo;
            status = (vn.lanleno.vasc.bean.Status) spinnerView.getSelectedItem();
            trinhdo = status.ma;

            spinnerView = spinnerChucVu;
            status = (vn.lanleno.vasc.bean.Status) spinnerView.getSelectedItem();
            chucvu = status.ma;

            // The landline number has no field on the form, so the stored value is sent unchanged.
            String dienthoai = user.dienThoai;

            try {
                // If building the query throws, updateUrl keeps only this base, with no query
                // attached.
                updateUrl = Constant.SERVER_DOMAIN + "user.jsp";

                StringBuilder builder = new StringBuilder();
                builder.append("?D=").append(user.domain);
                builder.append("&uid=").append(user.ID);

                builder.append("&type=").append("update");
                // hinhanh is added only after an image was picked. It is the file's own name, sent
                // in the same request that follows the upload.
                if ((imageFileName != null) && (imageFileName.length() > 0))
                    builder.append("&hinhanh=").append(URLEncoder.encode(imageFileName, "UTF-8"));
                // Free-text fields are UTF-8 URL-encoded, so spaces, '&' or Vietnamese letters
                // cannot break the query.
                builder.append("&hoten=").append(URLEncoder.encode(hoten, "UTF-8"));
                builder.append("&ten=").append(URLEncoder.encode(ten, "UTF-8"));
                builder.append("&noisinh=").append(URLEncoder.encode(noisinh, "UTF-8"));
                builder.append("&diachi=").append(URLEncoder.encode(diachi, "UTF-8"));
                builder.append("&quequan=").append(URLEncoder.encode(quequan, "UTF-8"));
                builder.append("&dienthoai=").append(URLEncoder.encode(dienthoai, "UTF-8"));
                builder.append("&didong=").append(URLEncoder.encode(didong, "UTF-8"));
                builder.append("&email=").append(URLEncoder.encode(email, "UTF-8"));
                builder.append("&ngaysinh=").append(URLEncoder.encode(ngaysinh, "UTF-8"));
                builder.append("&cmnd=").append(URLEncoder.encode(cmnd, "UTF-8"));
                builder.append("&ngaycap=").append(URLEncoder.encode(ngaycap, "UTF-8"));
                builder.append("&noicap=").append(URLEncoder.encode(noiCap, "UTF-8"));
                builder.append("&ngayvaodang=").append(URLEncoder.encode(ngayvaodang, "UTF-8"));
                builder.append("&ngayvaonganh=").append(URLEncoder.encode(ngayvaonganh, "UTF-8"));
                // Lookup codes are appended exactly as they came from the list replies.
                builder.append("&dantoc=").append(dantoc);
                builder.append("&tongiao=").append(tongiao);
                builder.append("&trinhdo=").append(trinhdo);
                builder.append("&chucvu=").append(chucvu);
                // Position 0 or 1 in itemsSex, the same code that the form reads back from
                // gioiTinh.
                builder.append("&gioitinh=").append("" + spinnerGender.getSelectedItemPosition());
                // Checkbox states are sent as "1" for checked and "0" for unchecked.
                builder.append("&doanvien=").append(chkDoanVien.isChecked() ? "1" : "0");
                builder.append("&dangvien=").append(chkDangVien.isChecked() ? "1" : "0");

                updateUrl = updateUrl + builder.toString();
                Log.i(TAG, updateUrl);
            } catch (Exception e) {
                Log.e(TAG, e.toString());
            }

        }

        @Override
        protected String doInBackground(Void... voids) {

            String json = "";
            // upload image
            if ((imgPath != null) && (imgPath.length() > 0)) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size above 1 decodes a smaller bitmap, which shortens the Base64 text
                // that travels in the URL.
                options.inSampleSize = 3;
                Bitmap bitmap = BitmapFactory.decodeFile(imgPath, options);

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                // JPEG at quality 100; the size reduction comes only from the subsampling above.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
                byte[] imageBytes = baos.toByteArray();
                // NO_WRAP leaves out the line breaks, which a URL may not hold.
                String encodedimage = Base64.encodeToString(imageBytes, Base64.NO_WRAP);

                String strUrl = Constant.SERVER_DOMAIN + "uploadimage.jsp";
                try {
                    imageFileName = URLEncoder.encode(imageFileName, "UTF-8");
                    // Base64 holds '+' and '/', which a query string must carry escaped.
                    encodedimage = URLEncoder.encode(encodedimage, "UTF-8");
                } catch (Exception e) {
                    Log.e(TAG, e.toString());
                }
                // Name, image data, domain and uid all travel in a single GET query string.
                String url = strUrl + "?name=" + imageFileName + "&encodedstr=" + encodedimage
                        + "&D=" + user.domain + "&uid=" + user.ID;
                Log.i(TAG, url);
                String result = Util.httpGet(url);
                Log.i(TAG, result);

            }

            // update infomation
            json = Util.httpGet(updateUrl);


            return json;
        }

        @Override
        protected void onPostExecute(String json) {

            try {
                // On success the reply's Sections value, once trimmed, is "OK". A null or non-JSON
                // reply lands in the catch and shows the generic error message.
                JSONObject obj = new JSONObject(json);
                String msg = obj.optString("Sections").trim();

                if ("OK".equalsIgnoreCase(msg)) {
                    Util.showMessage(getActivity(), R.string.save_success);
                    // Every field the form sent is written back to the shared User, so the form
                    // opened again shows, and resends, the saved values.
                    user.ngaySinh = ngaysinh;
                    user.maChucVu = chucvu;
                    user.isDangVien = chkDangVien.isChecked();
                    user.maDanToc = dantoc;
                    user.isDoanVien = chkDoanVien.isChecked();
                    user.hoTen = hoten;
                    user.name = ten;
                    // Stored as the position string, so the check in onCreateView selects the same
                    // entry next time.
                    user.gioiTinh = "" + spinnerGender.getSelectedItemPosition();
                    user.maTonGiao = tongiao;
                    user.maTrinhDo = trinhdo;
                    user.noiSinh = noisinh;
                    user.diaChi = diachi;
                    user.queQuan = quequan;
                    user.diDong = didong;
                    user.email = email;
                    user.CMT = cmnd;
                    user.ngayCapCMT = ngaycap;
                    user.noiCapCMT = noiCap;
                    user.ngayVaoDang = ngayvaodang;
                    user.ngayVaoNganh = ngayvaonganh;

                } else {
                    Util.showMessage(getActivity(), R.string.save_error);
                }
            } catch (Exception e) {
                Log.e(TAG, e.toString());
                Util.showMessage(getActivity(), R.string.error);
            }

            // Sits after the try, so the indicator closes on success, on a refusal and on a parse
            // failure.
            progress.dismiss();
        }
    }

}
