/*
 * Screen for picking SMS recipients from two lists, departments and message groups, and sending a
 * message whose title and content arrive in the fragment arguments. On creation it starts two JSON
 * loads whose callbacks fill the two lists. One ContactsAdapter shows whichever tab is active, and
 * currentTypeChooseContact decides which list the select-all button and the callbacks act on. The
 * items are shared objects, so a toggle in the adapter and a select-all loop here change the same
 * selection flags. Sending gathers the selected items of both lists, whichever tab is shown, into
 * comma-joined IDs and names and runs SendSmsTask, which opens the sent-messages screen on an OK
 * reply.
 */
package vn.lanleno.vasc.sendSms;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.ContactSendSms;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class ContactFragment extends BaseFragment implements View.OnClickListener,ListenerSelectContact {

    public int type;
    private TextView btnContactHuy, btnContactSend;
    private ImageView imgSelectAll;
    private ListView lvContact;

    private TextView tvSelectAll;

    private ContactsAdapter contactAdapter;

    private ArrayList<ContactSendSms> contactSendListDipart;
    private ArrayList<ContactSendSms> contactSendListGroup;
    private TextView tvChooseDipart,tvChooseGroup;
    /**
     * Tab markers compared with equals. currentTypeChooseContact holds one of them, and every
     * check treats any value other than STR_DIPART as the group tab.
     */
    final String STR_DIPART="STR_DIPART";
    final String STR_GROUP="STR_GROUP";
    final String TAG=getClass().getSimpleName();
    private String currentTypeChooseContact=STR_DIPART;
    /**
     * Per-tab select-all state, kept apart so switching tabs restores each tab's icon. Deselecting
     * a single item clears it through Select, but selecting every item by hand never sets it.
     */
    private boolean selectAllDipart=false;
    private boolean selectAllGroup=false;
    User user=User.getInstance();
    private String titleMessage="";
    private String contentMessage="";
    /**
     * Rebuilt by sendSms on each send: the comma-joined codes and names of the selected groups and
     * departments.
     */
    private String stringNhomID="";
    private String stringTenNhom="";
    private String stringPhongBanID="";
    private String stringTenPhongBan="";
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Title and content come from the fragment arguments and are only read at send time, where
        // they are URL-encoded into the request.
        contentMessage = getArguments().getString("message");
        titleMessage = getArguments().getString("title");
        View view = inflater.inflate(R.layout.fragment_contact_sms, container, false);
        contactSendListDipart=new ArrayList<>();
        contactSendListGroup=new ArrayList<>();
        // The adapter must exist before initView, which attaches it to the list view. Both JSON
        // loads start after the view is ready, and their callbacks may arrive in either order.
        contactAdapter = new ContactsAdapter(getActivity(),this);
        initView(view);
        loadDataPhong();
        loadDataNhom();
        return view;
    }

    /**
     * Wires the views and starts on the department tab. Both lists are still empty here, so
     * nothing is shown until loadListPhong hands the filled list to the adapter.
     */
    private void initView(View view) {
        tvSelectAll = (TextView) view.findViewById(R.id.tvSelectAll);
        imgSelectAll = (ImageView) view.findViewById(R.id.imgSelectAll);
        imgSelectAll.setOnClickListener(this);
        lvContact = (ListView) view.findViewById(R.id.lvContact);
        lvContact.setAdapter(contactAdapter);
        btnContactHuy = (TextView) view.findViewById(R.id.btnContactHuy);
        btnContactSend = (TextView) view.findViewById(R.id.btnContactSend);
        btnContactSend.setOnClickListener(this);
        btnContactHuy.setOnClickListener(this);
        tvChooseDipart = (TextView) view.findViewById(R.id.tvChooseDipart);
        tvChooseGroup = (TextView) view.findViewById(R.id.tvChooseGroup);
        tvChooseDipart.setOnClickListener(chooseSendClick);
        tvChooseGroup.setOnClickListener(chooseSendClick);
        tvChooseDipart.setBackground(getResources().getDrawable(R.drawable.bg_solid_left));
        tvChooseGroup.setBackground(getResources().getDrawable(R.drawable.bg_solid_right_unfor));
        tvChooseDipart.setTextColor(getResources().getColor(R.color.chooseselect));
        tvChooseGroup.setTextColor(getResources().getColor(R.color.chooseunselect));
        // setList copies the entries into the adapter, so later changes to this list's membership
        // are not seen until setList is called again.
        contactAdapter.setList(contactSendListDipart);
        contactAdapter.notifyDataSetChanged();
        if(selectAllDipart){
            imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
        }else{
            imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnContactHuy:
                // Cancel goes back through the main activity without sending anything.
                MainActivity.mMainActivity.onBackPressed();
                break;
            case R.id.btnContactSend:
                sendSms();
                break;
            // Flips the select-all flag of the shown tab only and sets every item of that tab's
            // list. The adapter holds the same item objects, so notifyDataSetChanged redraws the
            // new marks without another setList.
            case R.id.imgSelectAll:
                if(currentTypeChooseContact.equals(STR_DIPART)){
                    if(selectAllDipart){
                        selectAllDipart=false;
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                        for(int i=0;i<contactSendListDipart.size();i++){
                            contactSendListDipart.get(i).setSelect(false);
                        }
                        contactAdapter.notifyDataSetChanged();
                    }else {
                        selectAllDipart=true;
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
                        for(int i=0;i<contactSendListDipart.size();i++){
                            contactSendListDipart.get(i).setSelect(true);
                        }
                        contactAdapter.notifyDataSetChanged();
                    }
                }else{
                    if(selectAllGroup){
                        selectAllGroup=false;
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                        for(int i=0;i<contactSendListGroup.size();i++){
                            contactSendListGroup.get(i).setSelect(false);
                        }
                        contactAdapter.notifyDataSetChanged();
                    }else {
                        selectAllGroup=true;
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
                        for(int i=0;i<contactSendListGroup.size();i++){
                            contactSendListGroup.get(i).setSelect(true);
                        }
                        contactAdapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }
    /**
     * Switches tabs: highlights the chosen one, gives the adapter that tab's list, and restores
     * its select-all label and icon from its own flag. Selections in the hidden tab are kept and
     * still go into the send.
     */
    private View.OnClickListener chooseSendClick = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.tvChooseDipart:
                    currentTypeChooseContact=STR_DIPART;
                    tvChooseDipart.setBackground(getResources().getDrawable(R.drawable.bg_solid_left));
                    tvChooseGroup.setBackground(getResources().getDrawable(R.drawable.bg_solid_right_unfor));
                    tvChooseDipart.setTextColor(getResources().getColor(R.color.chooseselect));
                    tvChooseGroup.setTextColor(getResources().getColor(R.color.chooseunselect));
                    contactAdapter.setList(contactSendListDipart);
                    contactAdapter.notifyDataSetChanged();
                    tvSelectAll.setText(getResources().getString(R.string.lable_select_all_dipart));
                    if(selectAllDipart){
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
                    }else{
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                    }
                    break;
                case R.id.tvChooseGroup:
                    currentTypeChooseContact=STR_GROUP;
                    tvChooseDipart.setBackground(getResources().getDrawable(R.drawable.bg_solid_left_unfor));
                    tvChooseGroup.setBackground(getResources().getDrawable(R.drawable.bg_solid_right));
                    tvChooseGroup.setTextColor(getResources().getColor(R.color.chooseselect));
                    tvChooseDipart.setTextColor(getResources().getColor(R.color.chooseunselect));
                    contactAdapter.setList(contactSendListGroup);
                    contactAdapter.notifyDataSetChanged();
                    tvSelectAll.setText(getResources().getString(R.string.lable_select_all_group));
                    if(selectAllGroup){
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_select));
                    }else{
                        imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                    }
                    break;

            }
        }
    };
    /**
     * Fills the department list from the DM_PHONG response. Each row keeps TEN_TO as the shown
     * name and MA_TO as the code later sent as a department ID.
     */
    LoadCallBack loadListPhong=new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            try{
                JSONObject jsonObject = json.getJSONObject("DM_PHONG");
                // "Table" is either a single object or an array of objects
                Object object = jsonObject.get("Table");
                JSONArray jsonArray = new JSONArray();
                if (object instanceof JSONArray) {
                    jsonArray = (JSONArray) object;
                } else if (object instanceof JSONObject) {
                    jsonArray.put(object);
                }
                ContactSendSms contactSendSms;
                JSONObject item;
                // Cleared before the refill so a repeated load does not duplicate rows. A failure
                // partway through leaves only the rows parsed so far.
                contactSendListDipart.clear();
                for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                    item = jsonArray.getJSONObject(i);
                    contactSendSms = new ContactSendSms();
                    // optString gives a default instead of throwing on a missing key, so a row
                    // with absent fields is still added rather than aborting the load.
                    contactSendSms.name = item.optString("TEN_TO");
                    contactSendSms.ma = item.optString("MA_DON_VI");
                    contactSendSms.code = item.optString("MA_TO");
                    contactSendSms.tenKhongDau = item.optString("TEN_TO_NOSIGN");
                    contactSendListDipart.add(contactSendSms);
                }
            }catch (Exception ex){
                Log.e(TAG,ex.toString());
            }
            // Outside the try, so the adapter is refreshed even after a parse failure, but only
            // while its tab is shown.
            if (currentTypeChooseContact.equals(STR_DIPART)) contactAdapter.setList(contactSendListDipart);
        }
    };
    private void loadDataPhong() {
        // The URL template gets the user's unit code, unit type code and domain substituted, and
        // the response reaches loadListPhong.
        new LoadJsonTask(getActivity(), loadListPhong).execute(Constant.LIST_PHONG_TO
                .replace("{MA_DV}",user.maDonVi)
                .replace("{MA_LOAI_DV}",user.maLoaiDonVi)
                .replace("{MA_DINH_DANH}",user.domain));
    }
    /**
     * Fills the Group list. MA_NHOM_TN goes into both ma and code. The Group list reaches the
     * adapter here if its tab is shown, else when its tab is chosen.
     */
    LoadCallBack loadListNhom=new LoadCallBack(){
        @Override
        public void success(JSONObject json) {
            try{
                JSONObject jsonObject = json.getJSONObject("SELECT_NHOM_TIN_NHAN");
                // "Table" is either a single object or an array of objects
                Object object = jsonObject.get("Table");
                JSONArray jsonArray = new JSONArray();
                if (object instanceof JSONArray) {
                    jsonArray = (JSONArray) object;
                } else if (object instanceof JSONObject) {
                    jsonArray.put(object);
                }
                ContactSendSms contactSendSms;
                JSONObject item;
                contactSendListGroup.clear();
                for (int i = 0, count = jsonArray.length(); i < count; ++i) {
                    item = jsonArray.getJSONObject(i);
                    contactSendSms = new ContactSendSms();
                    contactSendSms.name = item.optString("TEN_NHOM_TN");
                    contactSendSms.ma = item.optString("MA_NHOM_TN");
                    contactSendSms.code = item.optString("MA_NHOM_TN");
                    contactSendListGroup.add(contactSendSms);
                }
            }catch (Exception ex){
                Log.e(TAG,ex.toString());
            }
            if (!currentTypeChooseContact.equals(STR_DIPART)) contactAdapter.setList(contactSendListGroup);
        }
    };
    private void loadDataNhom() {
        // Only the domain is substituted into the group list URL, and the response reaches
        // loadListNhom.
        new LoadJsonTask(getActivity(), loadListNhom).execute(Constant.DANH_SACH_NHOM_NHAN_TIN
                .replace("{MA_DINH_DANH}",user.domain));
    }
    /**
     * Collects selections from both lists regardless of the shown tab. Each selected item adds a
     * leading comma, which is then cut off: codes A and B give ",A,B" and then "A,B". With nothing
     * selected in either list a toast is shown and no request is made. One selected group or
     * department is enough to send.
     */
    private void sendSms(){
        stringNhomID = "";
        stringTenNhom = "";
        for (int i = 0; i < contactSendListGroup.size(); i++) {
            if (contactSendListGroup.get(i).isSelect()) {
                stringNhomID+=","+contactSendListGroup.get(i).code;
                stringTenNhom+=","+contactSendListGroup.get(i).name;
            }

        }

        stringPhongBanID = "";
        stringTenPhongBan="";
        for (int i = 0; i < contactSendListDipart.size(); i++) {
            if (contactSendListDipart.get(i).isSelect()) {
                stringPhongBanID+=","+contactSendListDipart.get(i).code;
                stringTenPhongBan+=","+contactSendListDipart.get(i).name;
            }
        }
        if(stringNhomID.length()>0&&stringNhomID.contains(","))
            stringNhomID = stringNhomID.substring(1);
        if(stringPhongBanID.length()>0&&stringPhongBanID.contains(","))
            stringPhongBanID = stringPhongBanID.substring(1);
        if(stringTenNhom.length()>0&&stringTenNhom.contains(","))
            stringTenNhom = stringTenNhom.substring(1);
        if(stringTenPhongBan.length()>0&&stringTenPhongBan.contains(","))
            stringTenPhongBan = stringTenPhongBan.substring(1);
        // Only the ID strings decide emptiness. The name strings are built from the same selected
        // items, so they are empty exactly when the IDs are.
        if(stringNhomID.length()==0&&stringPhongBanID.length()==0){
            Toast.makeText(getActivity(),R.string.mess_empty_receive,Toast.LENGTH_SHORT).show();
        }else{
            try{
                // Title, content and both name lists are URL-encoded as UTF-8 before substitution,
                // while the ID lists are inserted as they are. An exception while building the URL
                // lands in the catch, and nothing is sent.
                new SendSmsTask(getActivity()).execute(Constant.GUI_TIN_NHAN_SMS
                        .replace("{MA_DINH_DANH}",user.domain)
                        .replace("{TIEU_DE}",URLEncoder.encode(titleMessage,"UTF-8"))
                        .replace("{NOI_DUNG}", URLEncoder.encode(contentMessage,"UTF-8"))
                        .replace("{NHOM_ID}", stringNhomID)
                        .replace("{PHONG_BAN_ID}", stringPhongBanID)
                        .replace("{TEN_NHOM}", URLEncoder.encode(stringTenNhom,"UTF-8"))
                        .replace("{TEN_PHONG_BAN}", URLEncoder.encode(stringTenPhongBan,"UTF-8")));
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void Select(boolean isSelect) {
        if(isSelect==false){
            if(currentTypeChooseContact.equals(STR_DIPART)){
                if(selectAllDipart){
                    selectAllDipart=false;
                    imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                }
            }else{
                if(selectAllGroup){
                    selectAllGroup=false;
                    imgSelectAll.setImageDrawable(getResources().getDrawable(R.drawable.ic_contact_unselect));
                }
            }
        }
    }
    /**
     * Sends the request built by sendSms on a background thread, with a progress indicator shown
     * from onPreExecute until onPostExecute ends.
     */
    public class SendSmsTask extends AsyncTask<String, Void, String> {
        Progress progress;
        String TAG="SendSmsTask";
        Context context;
        public SendSmsTask(Context context){
            this.context=context;
        }
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progress=Progress.show(context);
        }

        @Override
        protected String doInBackground(String... value) {
            // TAG is replaced by the request URL here, so the error log in onPostExecute uses the
            // URL as its tag.
            TAG = value[0];
            Log.i("SendSmsTask",TAG);
            return Util.httpGet(value[0]);
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            try{
                Log.i("SendSmsTask", "result->" + result);
                // A null or non-JSON reply throws here and ends in the same error toast as a reply
                // whose Sections is not OK.
                JSONObject objectJson = new JSONObject(result.trim());
                if (objectJson.getString("Sections").equals("OK")) {
                    MainActivity.mMainActivity.currentFragment = new ManagerSmsSentFragment();
                    MainActivity.replaceFragment(new ManagerSmsSentFragment());
                }else{
                    Toast.makeText(getActivity(),R.string.mess_sendsms_error,Toast.LENGTH_SHORT).show();
                }
            }catch (Exception ex){
                Log.e(TAG,ex.toString());
                Toast.makeText(getActivity(),R.string.mess_sendsms_error,Toast.LENGTH_SHORT).show();
            }
            // Placed outside the try so the progress indicator is dismissed on success, on a
            // failure reply and on a parse error alike.
            progress.dismiss();
        }

    }
}
