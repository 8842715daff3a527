/*
 * Shows two approval-flow pickers, one for flows inside the unit (request TYPE 0) and one for
 * flows outside it (TYPE 1). onCreateView wires a spinner of flows and a checkbox list of people
 * for each side, clears the shared lists and starts one LoadJsonTask per side. Each callback turns
 * a flat table of rows into flows, each with its people, and refreshes its spinner. Picking a flow
 * copies that flow's people into the checkbox list. Callers then read the checked people through
 * getLuong, getDsLuong or getSelected.
 */
package vn.lanleno.vasc.vanban;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.adapter.CheckBoxAdapter;
import vn.lanleno.vasc.bean.Luong;
import vn.lanleno.vasc.bean.Person;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;

public class TreeDuyetLuongFragment extends BaseFragment {
	final String TAG = getClass().getSimpleName();
	CheckBoxAdapter adapterPersonTrongDV, adapterPersonNgoaiDV;
	ArrayAdapter adapterLuongTrongDV, adapterLuongNgoaiDV;
	/**
	 * Flows for each side, filled by the load callbacks. Each spinner adapter wraps the same list
	 * instance, so the list is changed in place and never reassigned.
	 */
	List<Luong> listLuongTrongDV = new ArrayList();
	List<Luong> listLuongNgoaiDV = new ArrayList();
	/**
	 * People of the flow now picked in each spinner. These raw lists are the exact instances given
	 * to the CheckBoxAdapters, so they are only cleared and refilled. They hold only Person
	 * objects, which getSelected casts.
	 */
	List listPersonTrongDV = new ArrayList();
	List listPersonNgoaiDV = new ArrayList();
	/**
	 * strID and strDomain fill the {UID} and {MA_DINH_DANH} placeholders of the request URL.
	 */
	String madv, maldv, id, strID, strDomain;
	
	/**
	 * thiết lập view
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_tree_vbden_luong, container, false);
		// User data is read again each time the view is built, so a new view uses the current
		// user.
		madv = User.getInstance().maDonVi;
		maldv = User.getInstance().maLoaiDonVi;
		strID = User.getInstance().ID;
		strDomain = User.getInstance().domain;
		ListView listViewTrongDV = (ListView) v.findViewById(R.id.listAssign);
		ListView listViewNgoaiDV = (ListView) v.findViewById(R.id.listAssignNgoai);
		
		//Khởi tạo adapter luồng trong đơn vị
		adapterPersonTrongDV = new CheckBoxAdapter(getActivity(), listPersonTrongDV);
		listViewTrongDV.setAdapter(adapterPersonTrongDV);				
		adapterLuongTrongDV = new ArrayAdapter<Luong>(getActivity(), R.layout.spinner_item, listLuongTrongDV);
		adapterLuongTrongDV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spinnerLuongTrongDV = (Spinner) v.findViewById(R.id.ddProvince);
		spinnerLuongTrongDV.setAdapter(adapterLuongTrongDV);
		
		spinnerLuongTrongDV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				// Position indexes listLuongTrongDV directly, because the spinner's adapter wraps
				// that same list.
				Luong item = listLuongTrongDV.get(position);					
				listPersonTrongDV.clear();
				// addAll puts the flow's own Person objects into the checkbox list, not copies. A
				// Person's checked state therefore stays with the flow when another flow is
				// picked.
				listPersonTrongDV.addAll(item.listPerson);	
				adapterPersonTrongDV.notifyDataSetChanged();
			}
			public void onNothingSelected(AdapterView<?> parent) {
				
			}
		});
		
		//Khởi tạo adapter luồng ngoài đơn vị
		adapterPersonNgoaiDV = new CheckBoxAdapter(getActivity(), listPersonNgoaiDV);
		listViewNgoaiDV.setAdapter(adapterPersonNgoaiDV);				
		adapterLuongNgoaiDV = new ArrayAdapter<Luong>(getActivity(), R.layout.spinner_item, listLuongNgoaiDV);
		adapterLuongNgoaiDV.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		final Spinner spinnerLuongNgoaiDV = (Spinner) v.findViewById(R.id.ddProvince01);
		spinnerLuongNgoaiDV.setAdapter(adapterLuongNgoaiDV);
		spinnerLuongNgoaiDV.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent,View view, int position, long id) {
				Luong item = listLuongNgoaiDV.get(position);					
				listPersonNgoaiDV.clear();
				listPersonNgoaiDV.addAll(item.listPerson);	
				adapterPersonNgoaiDV.notifyDataSetChanged();
			}
			public void onNothingSelected(AdapterView<?> parent) {				
			}
		});
		
		// A view built again loads the flows again, so the lists start empty.
		listLuongTrongDV.clear();
		listLuongNgoaiDV.clear();
		listPersonTrongDV.clear();
		listPersonNgoaiDV.clear();
		// Both requests use the same template and differ only in TYPE: "0" fills the in-unit side
		// through loadTreeTrongDV, "1" fills the outside side through loadTreeNgoaiDV.
		new LoadJsonTask(getActivity(), loadTreeTrongDV).execute(new String[]{Constant.VB_DEN_DUYET_CHUYEN_LUONG.replace("{UID}", strID).replace("{TYPE}", "0").replace("{MA_DINH_DANH}", strDomain)});
		new LoadJsonTask(getActivity(), loadTreeNgoaiDV).execute(new String[]{Constant.VB_DEN_DUYET_CHUYEN_LUONG.replace("{UID}", strID).replace("{TYPE}", "1").replace("{MA_DINH_DANH}", strDomain)});
		
		return v;
	}
		
	/**
	 * Load luồng trong đơn vị
	 */
	LoadCallBack loadTreeTrongDV = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			// Any JSON error is only logged. Flows already added stay in the list, but the spinner
			// is not notified.
			try {
				JSONObject jsonTree = json.getJSONObject("TREE_DUYET_DEN_LUONG");
				// "Table" may be an array or a single object. A single row is wrapped in a
				// one-element array so both shapes go through the same loops. Any other value
				// leaves JA empty, which ends in the no-flow toast.
				Object object = jsonTree.get("Table");
				JSONArray JA = new JSONArray();
				if(object instanceof JSONArray){
					JA = (JSONArray) object;
				}else if(object instanceof JSONObject){
					JA.put(object);
				}
				int length = JA.length();
				
				// lấy danh sách luồng
				for (int i = 0; i < length; i++) {
					JSONObject JO = JA.getJSONObject(i);
					// A PARENT_ID of "0" marks a top-level flow. getString throws when PARENT_ID
					// is missing, which aborts the whole parse. Example: rows {ITEM_ID 5,
					// PARENT_ID 0} and {ITEM_ID 9, PARENT_ID 5} give flow 5 containing person 9.
					if("0".equals(JO.getString("PARENT_ID"))) {
							Luong item = new Luong();
							item.ID = JO.optString("ITEM_ID");
							item.name = JO.optString("ITEM_NAME");
							item.listPerson.clear();							
							// Flows are appended, not replaced. The lists start empty only because
							// onCreateView clears them before the request.
							listLuongTrongDV.add(item);	
					}					
				}
				
				// lấy danh sách người dùng của từng luồng
				// Pass two attaches people one level deep, matching each row's PARENT_ID to a flow
				// ID. A row whose parent is not a top-level flow is dropped. The cost is flows ×
				// rows.
				for (Luong itemLuong : listLuongTrongDV) {
					for (int i = 0; i < length; i++) {
						JSONObject JO = JA.getJSONObject(i);
						if(itemLuong.ID.equals(JO.optString("PARENT_ID"))) {
							Person person = new Person();
							person.ID = JO.optString("ITEM_ID");
							person.name = JO.optString("ITEM_NAME");
							person.maDonVi = JO.optString("MA_DON_VI");
							itemLuong.listPerson.add(person);	
						}	
					}
				}
				if(listLuongTrongDV.isEmpty()) {
					Toast.makeText(getActivity().getBaseContext(), "Không có luồng được tạo", Toast.LENGTH_SHORT).show();
				}
				// Only the spinner is refreshed here. The checkbox list is filled by the selection
				// listener when a flow becomes selected.
				adapterLuongTrongDV.notifyDataSetChanged();
				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			
		}
		
	};
	
	
	/**
	 * Load luồng ngoài đơn vị
	 */
	LoadCallBack loadTreeNgoaiDV = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			// Same parse as loadTreeTrongDV, but it writes to the outside-unit list and spinner.
			try {
				JSONObject jsonTree = json.getJSONObject("TREE_DUYET_DEN_LUONG");
				Object object = jsonTree.get("Table");
				JSONArray JA = new JSONArray();
				if(object instanceof JSONArray){
					JA = (JSONArray) object;
				}else if(object instanceof JSONObject){
					JA.put(object);
				}
				int length = JA.length();
				
				// lấy danh sách luồng
				for (int i = 0; i < length; i++) {
					JSONObject JO = JA.getJSONObject(i);
					if("0".equals(JO.getString("PARENT_ID"))) {
							Luong item = new Luong();
							item.ID = JO.optString("ITEM_ID");
							item.name = JO.optString("ITEM_NAME");
							item.listPerson.clear();							
							listLuongNgoaiDV.add(item);	
					}					
				}
				
				// lấy danh sách người dùng của từng luồng
				for (Luong itemLuong : listLuongNgoaiDV) {
					for (int i = 0; i < length; i++) {
						JSONObject JO = JA.getJSONObject(i);
						if(itemLuong.ID.equals(JO.optString("PARENT_ID"))) {
							Person person = new Person();
							person.ID = JO.optString("ITEM_ID");
							person.name = JO.optString("ITEM_NAME");
							person.maDonVi = JO.optString("MA_DON_VI");
							itemLuong.listPerson.add(person);	
						}	
					}
				}
				if(listLuongNgoaiDV.isEmpty()) {
					Toast.makeText(getActivity().getBaseContext(), "Không có luồng được tạo", Toast.LENGTH_SHORT).show();
				}
				adapterLuongNgoaiDV.notifyDataSetChanged();
				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
			
		}
		
	};	
	
	/**
	 * getLuong
	 * trả về chuỗi id các lãnh đạo được chọn, phân cách bởi ";"
	 */
	public String getLuong () {
		// Joins the IDs of every checked person with ";" and no leading separator. isFirst is
		// shared by both loops, so the separator is correct across the boundary. Example: checked
		// 3 inside and 7 outside gives "3;7"; with nothing checked it returns "".
		String str = "";
		boolean isFirst = true;
		// Walks every flow, not only the one shown, so people checked under a flow that is no
		// longer selected are still included. Checked Person objects from two flows that share an
		// ID give that ID twice.
		for (Luong itemLuong : listLuongTrongDV) {		
			List<Person> listPerson = itemLuong.listPerson;
			for (Person item : listPerson) {
				if(item.isChecked()) {
					str += isFirst ? item.ID : (";" + item.ID);	
					isFirst = false;
				}
			}
		}
		for (Luong itemLuong : listLuongNgoaiDV) {		
			List<Person> listPerson = itemLuong.listPerson;
			for (Person item : listPerson) {
				if(item.isChecked()) {
					str += isFirst ? item.ID : (";" + item.ID);	
					isFirst = false;
				}
			}
		}
		Log.i("luongid", str);
		return str;
	}
	
	/**
	 * getDsLuong
	 * trả về luồng được chọn
	 */
	public List<Person> getDsLuong () {
		// Same walk as getLuong, but returns the checked Person objects themselves: in-unit first,
		// then outside, each in flow and row order.
		List<Person> listPersonResult = new ArrayList<Person>();
		for (Luong itemLuong : listLuongTrongDV) {		
			List<Person> listPerson = itemLuong.listPerson;
			for (Person item : listPerson) {
				if(item.isChecked()) {
					listPersonResult.add(item);
				}
			}
		}
		for (Luong itemLuong : listLuongNgoaiDV) {		
			List<Person> listPerson = itemLuong.listPerson;
			for (Person item : listPerson) {
				if(item.isChecked()) {
					listPersonResult.add(item);
				}
			}
		}
		return listPersonResult;
	}
	
	/**
	 * getSelected
	 * lấy đối tượng được chọn
	 */
	public List getSelected() {
		// Unlike getDsLuong, this reads only the people of the two flows now selected, so checks
		// left under other flows are not returned.
		List result = new ArrayList();
		
		for (int i = 0; i < listPersonTrongDV.size(); i++) {
			Person item = (Person) listPersonTrongDV.get(i);
			if (item.isChecked()) {
				result.add(item);
			}
		}
		
		for (int i = 0; i < listPersonNgoaiDV.size(); i++) {
			Person item = (Person) listPersonNgoaiDV.get(i);
			if (item.isChecked()) {
				result.add(item);
			}
		}
		
		return result;
	}
	
}
