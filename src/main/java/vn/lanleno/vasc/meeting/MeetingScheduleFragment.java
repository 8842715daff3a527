/*
 * Shows one meeting's details and attendee list, and downloads files attached to the meeting, to
 * its related documents or to an attendee. onCreateView reads the meeting id and the user's domain
 * and builds three adapters over the field lists. bodyProcess then binds the views and attaches
 * click handlers. Each onResume starts two AsyncTasks that fill these from the Constant URL
 * templates, with ID and DOMAIN substituted: one for the meeting detail, one for the attendees.
 * Each task fetches with Util.httpGet in the background, then parses the nested "Sections" JSON on
 * the main thread into the TextViews and adapters. The click handlers read rows from the lists
 * given to the adapter constructors, while the tasks add rows through the adapters, so a tapped
 * position maps to a row only if each adapter writes into its list.
 */
package vn.lanleno.vasc.meeting;

import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.Util;

public class MeetingScheduleFragment extends BaseFragment{
	
	public static final String TAG = MeetingScheduleFragment.class.getSimpleName();
	/**
	 * Meeting id taken from the fragment arguments in onCreateView; static, so both tasks read it
	 * when they put it in place of {MEETING_ID}.
	 */
	public static int ID = 0;
	/**
	 * Last detail URL built by JSONAsyncTask on its background thread; kept only for logging.
	 */
	public static String URL = "";
	/**
	 * Last attendee URL built by ATTENDAsyncTask on its background thread.
	 */
	public static String URL_ATTEND = "";
	
	TextView label;
	TextView labelRollCall;
	private ListView lvMeetingAttend;
	private MeetingScheduleAttendAdapter adapterMeetingAttend;
	private RelativeDocumentAdapter adapterRelativeDocument;
	private RelativeDocumentAdapter adapterDocumentMeeting;
	private ListView lvRelativeDocument;
	private ListView lvDocumentMeeting;
	/**
	 * Backing lists handed to the three adapters; the click handlers index into them by list
	 * position.
	 */
	List<MeetingScheduleAttend> listMeetingScheduleAttend = new ArrayList<MeetingScheduleAttend>();
	List<RelativeDocument> listRelativeDocument = new ArrayList<RelativeDocument>();
	List<RelativeDocument> listDocumentMeeting = new ArrayList<RelativeDocument>();
	
	private TextView txtNameMeetingIt;
	private TextView txtFormalMeetingIt;
	private TextView txtAddressMeetingIt;
	private TextView txtFieldMeetingIt;
	private TextView txtPersonalMeetingIt;
	private TextView txtContentMeetingIt;
	private TextView txtMainUnitMeetingIt;
	private TextView txtOtherMemberMeetingIt;
	private TextView txtTimeMeetingIt;
	private TextView txtCategoryMeetingIt;
	private TextView txtReportMeetingIt;
	private TextView txtNoteMeetingIt;
	private TextView txtInviterMeetingIt;
	private TextView txtRollCalledMeetingIt;
	private TextView txtMeetingTotalIt;
	private TextView txtMeetingStatisticIt;
	
	private String strNameMeetingIt;
	private String strFormalMeetingIt;
	private String strAddressMeetingIt;
	private String strFieldMeetingIt;
	private String strPersonalMeetingIt;
	private String strContentMeetingIt;
	private String strMainUnitMeetingIt;
	private String strOtherMemberMeetingIt;
	private String strTimeMeetingIt;
	private String strCategoryMeetingIt;
	
	/**
	 * Parsed detail values are kept in fields so both parse branches in JSONAsyncTask can fill and
	 * display them the same way.
	 */
	private String strRelativeDocumentMeetingIt = "";
	private String strReportMeetingIt;
	private String strNoteMeetingIt;
	private String strInviterMeetingIt;
	private String strRollCalledMeetingIt;
	private String strMeetingStatisticIt;
	private String strDocumentMeetingIt;
	
	private long lastDownload = -1L;
	
	private String strSRCDocumentMeetingIt = "";
	private String strSRCRelativeDocumentMeetingIt = "";
	
	/**
	 * Host put in place of every {DOMAIN} placeholder, in request URLs and download links alike;
	 * copied from the User singleton in each onCreateView.
	 */
	String DOMAIN = "";
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_meeting_schedule, container, false);
		// getArguments() must not be null here. If the bundle has no "id" key, getInt returns 0.
		ID = getArguments().getInt("id");
		
		DOMAIN = User.getInstance().domain;
		
		// Adapters must exist before bodyProcess, which attaches them to the list views.
		adapterMeetingAttend = new MeetingScheduleAttendAdapter(getActivity(), listMeetingScheduleAttend);
		adapterRelativeDocument = new RelativeDocumentAdapter(getActivity(), listRelativeDocument);
		adapterDocumentMeeting = new RelativeDocumentAdapter(getActivity(), listDocumentMeeting);
		bodyProcess(view);
		return view;
	}

	/**
	 * Looks up each view once and keeps it in a field for the async tasks to fill. The click
	 * handlers are then added, which needs the three list views to be bound first.
	 */
	private void bodyProcess(View view) {	
		label = (TextView)view.findViewById(R.id.lblDetailMeeting);
		// Header text is two string resources joined by " > ", giving a breadcrumb.
		label.setText(getResources().getString(R.string.lblMeeting) + " > " + getResources().getString(R.string.lblMeetingDetail));
		labelRollCall = (TextView)view.findViewById(R.id.lblMeetingAttend);
		labelRollCall.setText(getResources().getString(R.string.lblMeeting) + " > " + getResources().getString(R.string.txtMeetingAttend));
		txtNameMeetingIt = (TextView)view.findViewById(R.id.txtNameMeetingIt);
		
		txtAddressMeetingIt = (TextView)view.findViewById(R.id.txtAddressMeetingIt);
		txtFieldMeetingIt = (TextView)view.findViewById(R.id.txtFieldMeetingIt);
		txtPersonalMeetingIt = (TextView)view.findViewById(R.id.txtPersonalMeetingIt);
		// Shows whatever the field held when the view was created; the detail task overwrites it
		// once its data arrives.
		txtPersonalMeetingIt.setText(strPersonalMeetingIt);
		txtContentMeetingIt = (TextView)view.findViewById(R.id.txtContentMeetingIt);
		txtMainUnitMeetingIt = (TextView)view.findViewById(R.id.txtMainUnitMeetingIt);
		txtOtherMemberMeetingIt = (TextView)view.findViewById(R.id.txtOtherMemberMeetingIt);
		txtTimeMeetingIt = (TextView)view.findViewById(R.id.txtTimeMeetingIt);
		txtFormalMeetingIt = (TextView)view.findViewById(R.id.txtFormalMeetingIt);
		txtCategoryMeetingIt = (TextView)view.findViewById(R.id.txtCategoryMeetingIt);
		txtReportMeetingIt = (TextView)view.findViewById(R.id.txtReportMeetingIt);
		txtReportMeetingIt.setText(strReportMeetingIt);
		txtNoteMeetingIt = (TextView)view.findViewById(R.id.txtNoteMeetingIt);
		txtInviterMeetingIt = (TextView)view.findViewById(R.id.txtInviterMeetingIt);
		txtRollCalledMeetingIt = (TextView)view.findViewById(R.id.txtRollCalledMeetingIt);
		txtMeetingTotalIt = (TextView)view.findViewById(R.id.txtMeetingTotal);
		txtMeetingStatisticIt = (TextView)view.findViewById(R.id.txtMeetingStatistic);

		lvMeetingAttend = (ListView)view.findViewById(R.id.listMeetingAttender);
		lvMeetingAttend.setAdapter(adapterMeetingAttend);
		lvRelativeDocument = (ListView)view.findViewById(R.id.listRelativeDocumentMeeting);
		lvRelativeDocument.setAdapter(adapterRelativeDocument);
		lvDocumentMeeting = (ListView)view.findViewById(R.id.listDocumentMeeting);
		lvDocumentMeeting.setAdapter(adapterDocumentMeeting);
		clickAndDownload(view);
	}
	
	/**
	 * Every handler builds a URL and a display name, then passes both to Util.downLoad.
	 */
	private void clickAndDownload(View v) {
		lvRelativeDocument.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The stored link replaces {TEN_FILE} before {DOMAIN} is replaced, so a link that
				// itself contains the text "{DOMAIN}" also gets the host.
				String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", listRelativeDocument.get(position).getLink()).replace("{DOMAIN}", DOMAIN);
				String fileName = listRelativeDocument.get(position).getName();
				Util.downLoad(getActivity(), serviceLink, fileName);
			}
		});
		
		lvDocumentMeeting.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Meeting documents use the DOCUMENT_MEETING_DOWNLOAD template, whose file
				// placeholder is {FILE}, not {TEN_FILE}.
				String serviceLink = Constant.DOCUMENT_MEETING_DOWNLOAD.replace("{FILE}", listDocumentMeeting.get(position).getLink()).replace("{DOMAIN}", DOMAIN);
				String fileName = listDocumentMeeting.get(position).getName();
				Util.downLoad(getActivity(), serviceLink, fileName);
			}
		});
		
		lvMeetingAttend.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The attendee link was already made absolute by ATTENDAsyncTask, or set to ""
				// when there is no document, so it is passed on unchanged.
				String serviceLink = listMeetingScheduleAttend.get(position).getDocumentLink();
				String fileName = listMeetingScheduleAttend.get(position).getDocument();
				Util.downLoad(getActivity(), serviceLink, fileName);
			}
		});
	}
	
	@Override
	public void onResume() {
		// Both tasks run on every resume, so the data reloads when the user comes back. They may
		// finish in either order; each writes only its own views and adapter.
		new ATTENDAsyncTask().execute();
		new JSONAsyncTask().execute();
		super.onResume();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
	}
	
	// Loads the meeting details
	class JSONAsyncTask extends AsyncTask<String, Void, String> {

        /**
         * Any exception is swallowed, so s stays "" and onPostExecute skips parsing.
         */
        @Override
        protected String doInBackground(String... urls) {
        	String s = "";
        	try {
				// For example, with ID 42 the {MEETING_ID} placeholder becomes "42", and {DOMAIN}
				// becomes the stored domain.
				URL = Constant.MEETING_DETAIL.replace("{MEETING_ID}", ID+"").replace("{DOMAIN}", DOMAIN);
				Log.i("URL JSONAsyncTask", URL);
				Log.i("ID JSONAsyncTask", ID+"");
				s = Util.httpGet(URL);
			} catch (Exception e) {}
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
            	// An empty body, whether from a failed request or an empty response, leaves the
            	// screen as it is.
            	if (result.length() > 0){
					JSONObject jObject = new JSONObject(result);
					// Data sits under Sections, then DETAIL_HOP, then Table, each read back as
					// text and parsed again. optString gives "" for a missing key, and parsing ""
					// throws, which the outer catch logs.
					String Sections	= jObject.optString("Sections");
					JSONObject JObjectSection = new JSONObject(Sections);
					String strDM	= JObjectSection.optString("DETAIL_HOP");
					JSONObject jTable = new JSONObject(strDM);
					String strTable	= jTable.optString("Table");
					// First tries Table as an array. A JSONException from that constructor sends
					// control to the catch below, and so does any exception thrown later in this
					// block.
					try {
						//List Array
						JSONArray jArray = new JSONArray(strTable);
						// Only the first row is used. An empty array leaves every view unchanged.
						if (jArray.length() > 0) {
							JSONObject jElement = jArray.getJSONObject(0);
							strNameMeetingIt = jElement.optString("TEN_CUOC_HOP", "");
							strAddressMeetingIt = jElement.optString("TEN_PHONG_HOP", "");
							strFieldMeetingIt = jElement.optString("TEN_LINH_VUC_HOP", "");
							strDocumentMeetingIt = jElement.optString("TEN_TAI_LIEU");
							strSRCDocumentMeetingIt = jElement.optString("SRC_TAI_LIEU", "");
							strPersonalMeetingIt = jElement.optString("SRC_TLCANHAN", "");
							strContentMeetingIt = jElement.optString("NOI_DUNG_CUOC_HOP", "");
							strMainUnitMeetingIt = jElement.optString("TEN_DON_VI", "");
							strOtherMemberMeetingIt = jElement.optString("THANH_PHAN_THAM_DU_TEXT1");
							strTimeMeetingIt = jElement.optString("NGAY_BAT_DAU");
							strFormalMeetingIt = jElement.optString("TEN_HINH_THUC_HOP");
							strCategoryMeetingIt = jElement.optString("TEN_HINH_HOP");
							strRelativeDocumentMeetingIt = jElement.optString("TEN_LIEN_KET");
							strSRCRelativeDocumentMeetingIt = jElement.optString("SRC_LIEN_KET");
							strNoteMeetingIt = jElement.optString("GHI_CHU");
							strInviterMeetingIt = jElement.optString("CB_MOI");
							strRollCalledMeetingIt = jElement.optString("CB_DD");
							
							txtNameMeetingIt.setText(strNameMeetingIt);
							txtAddressMeetingIt.setText(strAddressMeetingIt);
							txtFieldMeetingIt.setText(strFieldMeetingIt);
							txtPersonalMeetingIt.setText(strPersonalMeetingIt);
							// Names and sources are both ';'-separated and paired by index. For
							// example, "A.pdf;B.doc" with "a1;b1" gives rows A.pdf→a1 and
							// B.doc→b1. An empty string splits to one empty element, so it still
							// adds one blank row.
							String[] arrDocumentMeetingIt = strDocumentMeetingIt.split(";");
							String[] arrSRCDocumentMeetingIt = strSRCDocumentMeetingIt.split(";");
							// Clearing first keeps repeated resumes from adding the same rows
							// again.
							if(adapterDocumentMeeting.getCount() > 0) adapterDocumentMeeting.clear();
							for (int i = 0; i < arrDocumentMeetingIt.length; i++) {
								RelativeDocument tmp = new RelativeDocument();
								tmp.setName(arrDocumentMeetingIt[i]);
								tmp.setLink(arrSRCDocumentMeetingIt[i]);
								adapterDocumentMeeting.add(tmp);
							}
							adapterDocumentMeeting.notifyDataSetChanged();
							txtContentMeetingIt.setText(strContentMeetingIt);
							txtMainUnitMeetingIt.setText(strMainUnitMeetingIt);
							txtOtherMemberMeetingIt.setText(strOtherMemberMeetingIt);
							txtTimeMeetingIt.setText(strTimeMeetingIt);
							txtFormalMeetingIt.setText(strFormalMeetingIt);
							txtCategoryMeetingIt.setText(strCategoryMeetingIt);
							// Related-document names and sources are split and paired by index in
							// the same way as the meeting documents above.
							String[] arrRelativeDocument = strRelativeDocumentMeetingIt.split(";");
							String[] arrSRCRelativeDocument = strSRCRelativeDocumentMeetingIt.split(";");
							if(adapterRelativeDocument.getCount() > 0) adapterRelativeDocument.clear();
							for (int i = 0; i < arrRelativeDocument.length; i++) {
								RelativeDocument tmp = new RelativeDocument();
								tmp.setName(arrRelativeDocument[i]);
								tmp.setLink(arrSRCRelativeDocument[i]);
								adapterRelativeDocument.add(tmp);
							}
							adapterRelativeDocument.notifyDataSetChanged();
							txtReportMeetingIt.setText(strReportMeetingIt);
							txtNoteMeetingIt.setText(strNoteMeetingIt);
							txtInviterMeetingIt.setText(strInviterMeetingIt);
							txtRollCalledMeetingIt.setText(strRollCalledMeetingIt);
						}
					} catch (Exception e) {
						// Table is a single object rather than an array
						JSONObject jElement = new JSONObject(strTable);
						// Same mapping as the array branch, except that "" is given as the default
						// for most keys. optString without a default also returns "" for a missing
						// key, so the visible result is the same.
						strNameMeetingIt = jElement.optString("TEN_CUOC_HOP");
						strAddressMeetingIt = jElement.optString("TEN_PHONG_HOP", "");
						strFieldMeetingIt = jElement.optString("TEN_LINH_VUC_HOP", "");
						strDocumentMeetingIt = jElement.optString("TEN_TAI_LIEU", "");
						strSRCDocumentMeetingIt = jElement.optString("SRC_TAI_LIEU", "");
						strPersonalMeetingIt = jElement.optString("SRC_TLCANHAN", "");
						strContentMeetingIt = jElement.optString("NOI_DUNG_CUOC_HOP", "");
						strMainUnitMeetingIt = jElement.optString("TEN_DON_VI", "");
						strOtherMemberMeetingIt = jElement.optString("THANH_PHAN_THAM_DU_TEXT1", "");
						strTimeMeetingIt = jElement.optString("NGAY_BAT_DAU", "");
						strFormalMeetingIt = jElement.optString("TEN_HINH_THUC_HOP", "");
						strCategoryMeetingIt = jElement.optString("TEN_HINH_HOP", "");
						strRelativeDocumentMeetingIt = jElement.optString("TEN_LIEN_KET", "");
						strSRCRelativeDocumentMeetingIt = jElement.optString("SRC_LIEN_KET", "");
						strNoteMeetingIt = jElement.optString("GHI_CHU", "");
						strInviterMeetingIt = jElement.optString("CB_MOI", "");
						strRollCalledMeetingIt = jElement.optString("CB_DD", "");
						
						txtNameMeetingIt.setText(strNameMeetingIt);
						txtAddressMeetingIt.setText(strAddressMeetingIt);
						txtFieldMeetingIt.setText(strFieldMeetingIt);
						txtPersonalMeetingIt.setText(strPersonalMeetingIt);
						String[] arrDocumentMeetingIt = strDocumentMeetingIt.split(";");
						String[] arrSRCDocumentMeetingIt = strSRCDocumentMeetingIt.split(";");
						// In this branch the adapter is cleared whether or not it has rows.
						adapterDocumentMeeting.clear();
						if (arrDocumentMeetingIt.length > 0) {
							for (int i = 0; i < arrDocumentMeetingIt.length; i++) {
								RelativeDocument tmp = new RelativeDocument();
								tmp.setName(arrDocumentMeetingIt[i]);
								tmp.setLink(arrSRCDocumentMeetingIt[i]);
								adapterDocumentMeeting.add(tmp);
							}
						}
						adapterDocumentMeeting.notifyDataSetChanged();
						txtContentMeetingIt.setText(strContentMeetingIt);
						txtMainUnitMeetingIt.setText(strMainUnitMeetingIt);
						txtOtherMemberMeetingIt.setText(strOtherMemberMeetingIt);
						txtTimeMeetingIt.setText(strTimeMeetingIt);
						txtFormalMeetingIt.setText(strFormalMeetingIt);
						txtCategoryMeetingIt.setText(strCategoryMeetingIt);
						String[] arrRelativeDocument = strRelativeDocumentMeetingIt.split(";");
						String[] arrSRCRelativeDocument = strSRCRelativeDocumentMeetingIt.split(";");
						adapterRelativeDocument.clear();
						if (arrRelativeDocument.length > 0) {
							for (int i = 0; i < arrRelativeDocument.length; i++) {
								RelativeDocument tmp = new RelativeDocument();
								tmp.setName(arrRelativeDocument[i]);
								tmp.setLink(arrSRCRelativeDocument[i]);
								adapterRelativeDocument.add(tmp);
							}
						}
						adapterRelativeDocument.notifyDataSetChanged();
						txtReportMeetingIt.setText(strReportMeetingIt);
						txtNoteMeetingIt.setText(strNoteMeetingIt);
						txtInviterMeetingIt.setText(strInviterMeetingIt);
						txtRollCalledMeetingIt.setText(strRollCalledMeetingIt);
					}
            	}
            } catch (Exception e) {		
                // A failure at any level of parsing is only logged; fields and views set before
                // the failure keep their new values.
                e.printStackTrace(); 
            }
        }
    }
	
	// Loads the list of meeting attendees
	class ATTENDAsyncTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... urls) {
        	// Same pattern as the detail task: any failure leaves s as "", and the parse below
        	// then throws and is logged.
        	String s = "";
        	try {
    			URL_ATTEND = Constant.LIST_MEMBER_MEETING.replace("{MEETING_ID}", ID+"").replace("{DOMAIN}", DOMAIN);
    			Log.i("URL_ATTEND", URL_ATTEND);
    			Log.i("ID", ID+"");
				s = Util.httpGet(URL_ATTEND);
			} catch (Exception e) {}
            return s;
        }

        @Override
        protected void onPostExecute(String result) {
            try {

				// Clearing before parsing means a failed parse leaves an empty list. The
				// notifyDataSetChanged at the end still runs, so the list view shows that empty
				// state.
				if(adapterMeetingAttend.getCount() > 0) adapterMeetingAttend.clear();
				JSONObject jObject = new JSONObject(result);
				String Sections	= jObject.optString("Sections");
				JSONObject JObjectSection = new JSONObject(Sections);
				// Attendees sit under Sections, then LIST_THAM_DU, then Table, each read back as
				// text and parsed again, as in the detail task.
				String strDM	= JObjectSection.optString("LIST_THAM_DU");
				JSONObject jTable = new JSONObject(strDM);
				String strTable	= jTable.optString("Table");
				// If Table is not an array, the list stays empty and the count and statistic views
				// keep their old text.
				try {
					//List Array
					JSONArray jArray = new JSONArray(strTable);
					// Relative hrefs are made absolute by turning each "../" into this prefix with
					// DOMAIN filled in.
					String LINK = "http://{DOMAIN}/";
					// Counters for the three TRANG_THAI groups that feed the statistic line.
					int countAttend_0 = 0, countAttend_1 = 0, countAttend_2 = 0;
					if(jArray.length() > 0){
						for (int i = 0; i < jArray.length(); i++) {
							JSONObject jElement = jArray.getJSONObject(i);
							// getInt throws when MA_CAN_BO is missing or not a number. The loop
							// then stops, the rows already added stay, and the total and statistic
							// views are not updated.
							int id = jElement.getInt("MA_CAN_BO");
							jElement.optString("LOAI_CB");
							String status = jElement.optString("TRANG_THAI_TEXT");
							
							// 0 = attending, 1 = substituted, anything else = absent
							int iStatus = jElement.optInt("TRANG_THAI");
							// Worked example: statuses 0, 1, 0, 3 give counts 2, 1, 1.
							if(iStatus == 0){
								countAttend_0 = countAttend_0 + 1;
							}else if(1 == iStatus){
								countAttend_1 = countAttend_1 + 1;
							}else{
								countAttend_2 = countAttend_2 + 1;
							}
							
							String role = jElement.optString("CHUC_VU");
							jElement.optString("TEN_DON_VI");
							String name = jElement.optString("CB_TDU");
							
							// When TAI_LIEU is an object, optString returns its JSON text, which
							// is parsed again below.
							String document = jElement.optString("TAI_LIEU");
							
							MeetingScheduleAttend tmp = new MeetingScheduleAttend();
							tmp.setId(id);
							tmp.setName(name);
							tmp.setRole(role);
							tmp.setStatus(status);

							// get throws when TAI_LIEU is absent, with the same effect on the loop
							// as a missing MA_CAN_BO.
							Object oDocument = jElement.get("TAI_LIEU");
							// An object value is expected to hold an "a" object whose href and
							// content become the link and the file name. Any other value is shown
							// as plain text with no link.
							if(oDocument instanceof JSONObject){
								JSONObject jObjectDocument	= new JSONObject(document);
								String atag	= jObjectDocument.optString("a");
								JSONObject jObjectAtag = new JSONObject(atag);
								jObjectAtag.optString("target");
								String href = jObjectAtag.optString("href");
								String content = jObjectAtag.optString("content");
								// Without content the row gets an empty name and link, and a tap
								// passes these empty values to Util.downLoad.
								if(content.length()>0){
									tmp.setDocument(content);
									String LINK_WITH_DOMAIN	= LINK.replace("{DOMAIN}", DOMAIN);
									// replace changes every "../". For example, "../files/x.pdf"
									// becomes the prefix with the domain, followed by
									// "files/x.pdf".
									String href_new = href.replace("../", LINK_WITH_DOMAIN);
									tmp.setDocumentLink(href_new);
								}else{
									tmp.setDocument("");
									tmp.setDocumentLink("");
								}
							}else{
								tmp.setDocument(document);
								tmp.setDocumentLink("");
							}
							adapterMeetingAttend.add(tmp);
						}
						// Produces "( <attend>: 2 - <change>: 1 - <absence>: 1 )", with the labels
						// taken from string resources.
						strMeetingStatisticIt = "( "+getResources().getString(R.string.txtAttend)+": " + countAttend_0 + " - "+getResources().getString(R.string.txtChange)+": " + countAttend_1 + " - "+getResources().getString(R.string.txtAbsence)+": " + countAttend_2 + " )";
						txtMeetingStatisticIt.setText(strMeetingStatisticIt);
						// The total is the array length, which equals the sum of the three
						// counters when every row parses.
						txtMeetingTotalIt.setText(" " + jArray.length());
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
            } catch (Exception e) {
				e.printStackTrace();
			}
            // Runs whether parsing succeeded or not, so the list shows whatever rows were added,
            // possibly none after the clear.
            adapterMeetingAttend.notifyDataSetChanged();
        }
    }
	
	
}
