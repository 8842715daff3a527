/*
 * Shows one received message: the sender, title, date and type lines come straight from the TTDH
 * in the fragment arguments, and two requests start together from onCreateView.
 * LoadDetailReceiveTask fetches the message detail as XML and passes it to ttdh.parseXml. It then
 * refreshes the body text and both attachment lists, whose adapters hold ttdh's own lists.
 * LoadJsonTask fetches the recipient list as JSON into listPerson through the loadPersonList
 * callback. Tapping an attachment or related document fills a download URL template and passes it
 * to Util.downLoad.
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

/**
 * Detail screen for a received message; needs a TTDH put in its arguments through newInstance.
 */
public class TTDHReceiveFragment extends BaseFragment {
  /**
   * Log tag taken from the runtime class name, so a subclass logs under its own name.
   */
  final String TAG = getClass().getSimpleName();
  TTDH ttdh;
  TextView txtNguoigui, txtTieude,txtNgayGui, txtMaLoaiThongTinDieuHanh,txtNoiDung,lablel;
  TextAdapter adapterPerson;
  FileAttachAdapter adapterFile;
  TextAdapter adapterDoc;
  /**
   * Recipients shown by adapterPerson; it starts empty and only grows through addAll in
   * loadPersonList, so a second successful load would append rather than replace.
   */
  List listPerson = new ArrayList();
  User user = User.getInstance();
  
  /**
   * The TTDH travels in the arguments Bundle, so a fragment the system recreates still has it.
   */
  public static TTDHReceiveFragment newInstance(TTDH ttdh) {
    TTDHReceiveFragment fragment = new TTDHReceiveFragment();
    Bundle args = new Bundle();
    args.putSerializable("ttdh", ttdh);
    fragment.setArguments(args);
    return fragment;
  }
  @Override public View onCreateView(LayoutInflater inflater, ViewGroup container,
  Bundle savedInstanceState) {
    // Precondition: the fragment was built with newInstance; otherwise getArguments() returns null
    // and this line throws.
    ttdh = (TTDH) getArguments().getSerializable("ttdh");
    View v = inflater.inflate(R.layout.fragment_ttdh_receive, container,false);
    lablel = (TextView)v.findViewById(R.id.text_menu_title);
    lablel.setText(getResources().getString(R.string.ttdh_tieude)+" > Chi tiết ");
    txtNguoigui =(TextView)v.findViewById(R.id.ttdh_detail_nguoigui);
    txtTieude =(TextView)v.findViewById(R.id.ttdh_detail_tieude);
    txtNgayGui =(TextView)v.findViewById(R.id.ttdh_detail_ngaygui);
    txtMaLoaiThongTinDieuHanh =(TextView)v.findViewById(R.id.ttdh_detail_loaithongdiep);
    txtNoiDung =(TextView)v.findViewById(R.id.ttdh_detail_noidung);
    
    txtNguoigui.setText(getResources().getString(R.string.ttdh_nguoigui)+": "+ttdh.getHoTen());
    txtTieude.setText(getResources().getString(R.string.ttdh_tieudettdh)+": "+ttdh.getTieuDe());
    txtNgayGui.setText(getResources().getString(R.string.ttdh_ngaygui)+": "+ttdh.getNgayGui());
    txtMaLoaiThongTinDieuHanh.setText(getResources().getString(R.string.ttdh_loai)+": "+ttdh.getTenDieuHanh());
    // Load NGUOI NHAN
    ListView listViewPerson= (ListView) v.findViewById(R.id.ttdh_detail_danhsachnguoinhan);
    // The adapter wraps listPerson itself, so items appended later appear once
    // notifyDataSetChanged is called; it must exist before the JSON request starts because the
    // callback uses it.
    adapterPerson = new TextAdapter(getActivity(), listPerson);
    adapterPerson.setShowIndex(true);
    listViewPerson.setAdapter(adapterPerson);
    // Runs at the same time as the recipient request below; neither waits for the other.
    new LoadDetailReceiveTask().execute();
    
    
    // Recipient list keyed by the user's domain and the message code; the JSON reply goes to
    // loadPersonList.
    new LoadJsonTask(getActivity(), loadPersonList).execute(Constant.SERVER_DOMAIN + "listNhanThongDiep.jsp?D="+user.domain+"&ma_td="+ttdh.getMaThongDiep());
    
    // Load Attach File
    ListView listViewFile = (ListView) v.findViewById(R.id.listDocument);
    // Bound to ttdh's own list, so it shows what the list holds now and is refreshed after
    // parseXml in the detail task.
    adapterFile = new FileAttachAdapter(getActivity(), ttdh.listAttachFile);
    listViewFile.setAdapter(adapterFile);
    // Load related documents
    ListView listViewDoc = (ListView) v.findViewById(R.id.listRelativeDocument);
    adapterDoc = new TextAdapter(getActivity(), ttdh.listAttachDoc);
    listViewDoc.setAdapter(adapterDoc);
    listViewDoc.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent,

      View view, int position, long id) {
        // position indexes ttdh.listAttachDoc directly, matching the adapter built on that same
        // list.
        Attach item = (Attach) ttdh.listAttachDoc.get(position);
        // String.replace substitutes every occurrence: with item.source "a.pdf" and domain "d",
        // each {TEN_FILE} becomes a.pdf and each {DOMAIN} becomes d. Related documents use this
        // template, attached files use DOCUMENT_LEAD_DOWNLOAD below.
        String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD
            .replace("{TEN_FILE}", item.source).replace("{DOMAIN}", user.domain);
        String fileName = item.name;
        Util.downLoad(getActivity(), serviceLink, fileName);
      }
    });
    listViewFile.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent,
      View view, int position, long id) {
        Attach item = (Attach) ttdh.listAttachFile.get(position);
        String serviceLink = Constant.DOCUMENT_LEAD_DOWNLOAD.replace("{TEN_FILE}", item.source)
            .replace("{DOMAIN}", user.domain);
        String fileName = item.name;
        Util.downLoad(getActivity(), serviceLink, fileName);
      }
    });
    return v;
  }
  /**
   * The Table value under LIST_NGUOI_NHAN goes to Person.getList as a plain Object. A missing key
   * or any other exception is only logged, and notifyDataSetChanged still runs after the catch, so
   * the list shows whatever was added.
   */
  LoadCallBack loadPersonList = new LoadCallBack() {
    @Override public void success(JSONObject json) {
      try {
        Object object = json.getJSONObject("LIST_NGUOI_NHAN").get("Table");
        listPerson.addAll(Person.getList(object,Person.TYPE_TTDH_RECEIVE));  
      } catch (Exception e) {
        Log.e(TAG, e.toString());
      }
      adapterPerson.notifyDataSetChanged();
    }
  };
  
  /**
   * Fetches the received message's detail on a background thread; the URL carries domain, user ID
   * and message code, with extype=xml asking for XML.
   */
  private class LoadDetailReceiveTask extends android.os.AsyncTask<String, Void, String> {

    @Override protected void onPreExecute() {
      progress = Progress.show(getActivity());
    }

    @Override protected String doInBackground(String... params) {
      Log.i(TAG, Constant.SERVER_DOMAIN+"thongDiepNhanDetail.jsp?D="+user.domain+"&uid="+user.ID+"&ma_td="+ttdh.getMaThongDiep()+"&extype=xml");
      return Util.httpGet(Constant.SERVER_DOMAIN+"thongDiepNhanDetail.jsp?D="+user.domain+"&uid="+user.ID+"&ma_td="+ttdh.getMaThongDiep()+"&extype=xml");
    }

    @Override protected void onPostExecute(String result) {
      // The reply can arrive after the fragment is detached; returning early skips getResources()
      // and view updates, which need an attached fragment.
      if (!isAdded()) return;
      // parseXml updates ttdh in place, so the body, title and attachment lists read below come
      // from this reply.
      ttdh.parseXml(result);
      // The body passes through Util.replateToHtml and is then rendered by Html.fromHtml.
      String noiDung =  Util.replateToHtml(ttdh.getNoiDung());
      txtNoiDung.setText("- "+getResources().getString(R.string.ttdh_noidung)+":"+ Html.fromHtml(noiDung));
      // Replaces the labelled title set in onCreateView with the bare parsed title.
      txtTieude.setText(ttdh.getTieuDe());
      adapterFile.notifyDataSetChanged();
      adapterDoc.notifyDataSetChanged();
      progress.dismiss();
    }
  }
}
