/*
 * Shows one sent message with its recipients, fetching the body and attachments for one recipient
 * at a time. onCreateView starts a JSON request for the recipients. When it returns at least one,
 * loadPersonList starts LoadDetailByUserReceive for the first, and tapping any recipient starts
 * the task again for that person. Each run parses its XML reply into the same TTDH, so the body,
 * title and attachment lists show the most recently finished request. Attachments and related
 * documents download through a filled-in URL template.
 */
package vn.lanleno.vasc.ttdh;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import vn.lanleno.vasc.adapter.FileAttachAdapter;
import vn.lanleno.vasc.adapter.TextAdapter;
import vn.lanleno.vasc.bean.Attach;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Progress;
import vn.lanleno.vasc.util.Util;

public class TTDHSendFragment extends BaseFragment {
  final String TAG = getClass().getSimpleName();
  TTDH ttdh;
  TextView txtTieude,txtNoiDung,lablel, txtTapTin;
  PersonViewAdapter adapterPerson;
  TextAdapter adapterDoc;
  FileAttachAdapter adapterFile;
  /**
   * Recipients appended by loadPersonList; adapterPerson displays this list and click positions
   * index into it.
   */
  List listPerson = new ArrayList();
  ListView lstMember;
  User user = User.getInstance();
  
  public static TTDHSendFragment newInstance(TTDH ttdh) {
    TTDHSendFragment fragment = new TTDHSendFragment();
    Bundle args = new Bundle();
    args.putSerializable("ttdh", ttdh);
    fragment.setArguments(args);
    return fragment;
  }
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
  Bundle savedInstanceState) {
    // The fragment must be built with newInstance, or getArguments() is null here.
    ttdh = (TTDH) getArguments().getSerializable("ttdh");
    View v = inflater.inflate(R.layout.fragment_ttdh_send, container,false);
    lablel = (TextView)v.findViewById(R.id.text_menu_title);
    lablel.setText(getResources().getString(R.string.ttdh_tieude)+" > Chi tiết ");
    // Load view
    txtTieude =(TextView)v.findViewById(R.id.ttdh_detail_tieude);
    txtTapTin =(TextView)v.findViewById(R.id.ttdh_detail_taptindinhkem);
    txtNoiDung =(TextView)v.findViewById(R.id.ttdh_detail_noidung);
    lstMember  = (ListView)v.findViewById(R.id.ttdh_detail_danhsachnguoinhan);
    // Created before the JSON request starts because the callback notifies this adapter.
    adapterPerson = new PersonViewAdapter(getActivity(), listPerson);
    lstMember .setAdapter(adapterPerson);
    lstMember.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position,
      long id) {
        // Each tap starts a new detail task for that recipient's ID. Earlier tasks are not
        // cancelled, so the reply that finishes last sets the shown content.
        Person person = (Person) listPerson.get(position);
        new LoadDetailByUserReceive().execute(person.ID);
      }
    });
    // Recipient list for this sent message, keyed by domain, message code and the user's ID; the
    // reply goes to loadPersonList.
    new LoadJsonTask(getActivity(), loadPersonList).execute(Constant.SERVER_DOMAIN + "listNguoiNhanThongDiepDiep.jsp?D="+user.domain+"&ma_td="+ttdh.getMaThongDiep()+"&uid="+user.ID);
   
    ListView listViewFile = (ListView) v.findViewById(R.id.listDocument);
    // Bound to ttdh's own list, refreshed after each parseXml in the detail task.
    adapterFile = new FileAttachAdapter(getActivity(), ttdh.listAttachFile);
    listViewFile.setAdapter(adapterFile);
    
    ListView listViewDoc = (ListView) v.findViewById(R.id.listRelativeDocument);
    adapterDoc = new TextAdapter(getActivity(), ttdh.listAttachDoc);
    listViewDoc.setAdapter(adapterDoc);
    listViewDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent,
                              View view,
                              int position,
                              long id) {
        Attach item = (Attach) ttdh.listAttachDoc.get(position);
        // Every {TEN_FILE} becomes item.source and every {DOMAIN} becomes user.domain, e.g.
        // "a.pdf" and "d".
        String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", item.source).replace("{DOMAIN}", user.domain);
        String fileName = item.name;
        
        Util.downLoad(getActivity(), serviceLink, fileName);
      }
    });

    listViewFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent,
                              View view,
                              int position,
                              long id) {
        Attach item = (Attach) ttdh.listAttachFile.get(position);
        String serviceLink = Constant.DOCUMENT_LEAD_DOWNLOAD.replace("{TEN_FILE}", item.source).replace("{DOMAIN}", user.domain);
        String fileName = item.name;
        // An empty link or file name shows the empty_file message instead of starting a download.
        if(serviceLink.length()==0 || fileName.length()==0){
          Util.showMessage(getActivity(), R.string.empty_file );
        } else {
          Util.downLoad(getActivity(), serviceLink, fileName);
        }
      }
    });
    
    return v;
  }
  /**
   * Reads the Table value under LIST_NGUOI_NHAN and parses it with TYPE_TTDH_SEND. Exceptions are
   * logged, and notifyDataSetChanged runs anyway.
   */
  LoadCallBack loadPersonList = new LoadCallBack() {
    @Override public void success(JSONObject json) {
      try {
        Object object = json.getJSONObject("LIST_NGUOI_NHAN").get("Table");
        listPerson.addAll(Person.getList(object,Person.TYPE_TTDH_SEND));
        //neu có dữ liệu
        if (listPerson.size() > 0) {
          Person personFist = (Person) listPerson.get(0);
          new LoadDetailByUserReceive().execute(personFist.ID);
        }
      } catch (Exception e) {
        Log.e(TAG, e.toString());
      }
      adapterPerson.notifyDataSetChanged();
    }
  };
  /**
   * params[0] is the recipient ID, sent as ma_nguoi_nhan so each recipient's detail is fetched
   * separately.
   */
  class LoadDetailByUserReceive extends AsyncTask<String, Void, String> {
    @Override protected void onPreExecute() {
      progress = Progress.show(getActivity());
    }
    @Override protected String doInBackground(String... params) {
      String manguoinhan = params[0].toString();
      return Util.httpGet(Constant.SERVER_DOMAIN + "thongDiepGuiDetail.jsp?D=" + user.domain + "&uid="
              + user.ID + "&ma_td=" + ttdh.getMaThongDiep() + "&extype=xml&ma_nguoi_nhan="
              + manguoinhan);
    }
    @Override protected void onPostExecute(String result) {
      // Stops before getResources() and view updates when the fragment is no longer attached.
      if (!isAdded()) return;
      // Overwrites ttdh's fields in place, replacing what an earlier recipient's reply set.
      ttdh.parseXml(result);
      String noiDung =  Util.replateToHtml(ttdh.getNoiDung());
      txtNoiDung.setText("- "+getResources().getString(R.string.ttdh_noidung)+":"
          +Html.fromHtml(noiDung));
      txtTieude.setText(ttdh.getTieuDe());
      adapterFile.notifyDataSetChanged();
      adapterDoc.notifyDataSetChanged();
      progress.dismiss();
    }
  }
}
