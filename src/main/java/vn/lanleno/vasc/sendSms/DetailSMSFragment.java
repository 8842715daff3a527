/*
 * Shows one sent message. The title and content from the SmsSentItem passed under SmsSent are
 * displayed at once, and then a JSON request for that message's detail fills in the recipients and
 * refreshes the title and content. Cancel returns through the main activity's back handling.
 */
package vn.lanleno.vasc.sendSms;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONObject;

import vn.lanleno.vasc.bean.ContactSendSms;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class DetailSMSFragment extends BaseFragment {

    public int type;
    final String TAG=getClass().getSimpleName();

    private TextView tvTitleMessage;
    private TextView tvContentMessage;
    private TextView tvReceive;
    private TextView tvCancel;

    private SmsSentItem smsSentItem;

    private ArrayList<ContactSendSms> contactReceive = new ArrayList<>();
    User user = User.getInstance();
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_detail_sms, container, false);
        // Must run before the setText calls and getListUserReceive, which read the item. Without
        // an SmsSent argument, smsSentItem is null and those uses fail.
        smsSentItem = (SmsSentItem) getArguments().getSerializable("SmsSent");
        tvCancel = (TextView) view.findViewById(R.id.tvCancel);
        tvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MainActivity.mMainActivity.onBackPressed();
            }
        });
        tvReceive = (TextView) view.findViewById(R.id.tvReceive);
        tvTitleMessage = (TextView) view.findViewById(R.id.tvTitleMessage);
        tvContentMessage = (TextView) view.findViewById(R.id.tvContentMessage);
        tvTitleMessage.setText(smsSentItem.getTIEU_DE());
        tvContentMessage.setText(smsSentItem.getNOI_DUNG());
        getListUserReceive();
        return view;
    }
    LoadCallBack loadGetDetailSms=new LoadCallBack() {
        @Override
        public void success(JSONObject json) {
            try{
                JSONObject obj = json.getJSONObject("SELECT_CHI_TIET_TN");
                // Table must be a single object here. getJSONObject throws if it is an array, and
                // that failure is only logged, leaving the values shown from the item.
                JSONObject items = obj.getJSONObject("Table");
                String name = items.getString("NOI_NHAN");
                String title = items.getString("TIEU_DE");
                String content = items.getString("NOI_DUNG");
                // The send date is read but not shown. Because getString throws on a missing key,
                // a reply without NGAY_GUI skips all three updates below.
                items.getString("NGAY_GUI");

                tvTitleMessage.setText(title);
                tvContentMessage.setText(content);
                tvReceive.setText(name);
            }catch (Exception e){
                Log.e(TAG,e.toString());
            }
        }
    };
    private void getListUserReceive() {
        try{
            // The message code from the item selects whose detail is fetched, and the domain comes
            // from the user.
            new LoadJsonTask(getActivity(), loadGetDetailSms).execute(Constant.GET_DETAIL_SMS
                    .replace("{MA_DINH_DANH}",user.domain)
                    .replace("{MA_TIN_NHAN}",smsSentItem.getMA_TIN_NHAN()));
        }catch (Exception e){
            e.printStackTrace();
        }
    }

}
