/*
 * Lists sent SMS messages from the server, filtered by a keyword and a start/end date range.
 * initView sets the default range to the last seven days, and onCreateView loads the list right
 * after. A reload runs on an editor action, clearing the keyword, tapping Show, or picking a date.
 * Each reload is an async LoadJsonTask whose callback rebuilds smsSentList in place, and the
 * adapter shares that list. Date picks come back through onSetDateListerner. typeTime decides
 * whether a pick sets the start or the end, and setDisplayDate rejects a start later than the end.
 * Tapping a row opens DetailSMSFragment with that item.
 */
package vn.lanleno.vasc.sendSms;

import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.common.LoadCallBack;
import vn.lanleno.vasc.common.LoadJsonTask;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;
import vn.lanleno.vasc.util.Constant;
import vn.lanleno.vasc.util.DateAndTimeListenner;
import vn.lanleno.vasc.util.DateAndTimePicker;

public class ManagerSmsSentFragment extends BaseFragment implements View.OnClickListener, DateAndTimeListenner {

	final String TAG = getClass().getSimpleName();
	private ListView listview_sms_sender;
	SmsSentAdapter smsSentAdapter;
	/**
	 * The adapter wraps this same list object. Callbacks clear and refill it in place, then notify
	 * the adapter, instead of replacing it.
	 */
	private List smsSentList = new ArrayList();
	private TextView tvBeginTime, tvEndTime, tvShow, tvCancel;
	private LinearLayout layoutChooseBegin, layoutChooseEnd;
	private RelativeLayout layoutHeader;
	private EditText edSearch;
	private DateAndTimePicker dialogDateAndTime;
	/**
	 * 0 means the next picked date applies to the start field, and 1 means it applies to the end
	 * field.
	 */
	private int typeTime = 0;
	private String strChooseDate;
	private ImageView imgDeleteKey;
	/**
	 * Starts empty, so the first query sends an empty keyword.
	 */
	private String strSearch = "";
	/**
	 * The range actually sent to the server. It changes only when a pick passes the
	 * start-not-after-end check.
	 */
	private String strChooseStart, strChooseEnd;
	private String PARTERN = "dd/MM/yyyy";
	private SimpleDateFormat sdf = new SimpleDateFormat(PARTERN);

	private User user = User.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_manager_sms_sender, container, false);
		initView(view);
		// initView must run first. setTextDate fills strChooseStart and strChooseEnd, which the
		// query substitutes into the URL.
		getListSms();
		return view;
	}

	private void initView(View view) {
		layoutHeader = (RelativeLayout) view.findViewById(R.id.layoutHeader);

		tvBeginTime = (TextView) view.findViewById(R.id.tvBeginTime);
		tvEndTime = (TextView) view.findViewById(R.id.tvEndTime);
		layoutChooseEnd = (LinearLayout) view.findViewById(R.id.layoutChooseEnd);
		layoutChooseBegin = (LinearLayout) view.findViewById(R.id.layoutChooseBegin);
		tvShow = (TextView) view.findViewById(R.id.tvShow);
		tvShow.setOnClickListener(this);
		tvCancel = (TextView) view.findViewById(R.id.tvCancel);
		tvCancel.setOnClickListener(this);
		layoutChooseEnd.setOnClickListener(this);
		layoutChooseBegin.setOnClickListener(this);

		setTextDate();

		listview_sms_sender = (ListView) view.findViewById(R.id.listview_sms_sender);
		smsSentAdapter = new SmsSentAdapter(getActivity(), smsSentList);
		listview_sms_sender.setAdapter(smsSentAdapter);
		listview_sms_sender.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes smsSentList directly, because the adapter shows that same list
				// in the same order.
				SmsSentItem smsSentItem = (SmsSentItem) smsSentList.get(position);
				Bundle bundle = new Bundle();
				bundle.putSerializable("SmsSent", smsSentItem);

				DetailSMSFragment detailSMSFragment = new DetailSMSFragment();
				detailSMSFragment.setArguments(bundle);

				MainActivity.addFragment(detailSMSFragment);

			}

		});

		imgDeleteKey = (ImageView) view.findViewById(R.id.imgDeleteKey);
		imgDeleteKey.setOnClickListener(this);

		edSearch = (EditText) view.findViewById(R.id.edSearch);
		edSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (s.length() == 0) {
					imgDeleteKey.setVisibility(View.INVISIBLE);
				} else {
					imgDeleteKey.setVisibility(View.VISIBLE);
				}

				// Typing only records the keyword. No request is sent until the editor action, the
				// clear icon, Show, or a date change.
				strSearch = s.toString();
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		edSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				getListSms();
				// Returning false leaves the keyboard's default action handling in place after the
				// reload starts.
				return false;
			}
		});
	}

	private void setTextDate() {
		Calendar cal = Calendar.getInstance();
		Date today = cal.getTime();
		String strToday = sdf.format(today);
		// Calendar arithmetic rolls across month and year boundaries. The default start is always
		// exactly 7 days before today.
		cal.add(Calendar.DAY_OF_MONTH, -7);
		Date dateBegin = cal.getTime();
		String strDayBegin = sdf.format(dateBegin);
		tvBeginTime.setText(strDayBegin);
		tvEndTime.setText(strToday);
		strChooseStart = strDayBegin;
		strChooseEnd = strToday;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.imgDeleteKey:
			// setText("") fires onTextChanged synchronously, so strSearch is already "" and the
			// clear icon hidden before getListSms builds the URL.
			edSearch.setText("");
			getListSms();
			break;
		case R.id.layoutChooseBegin:
			// One picker is created on first use and reused for both fields.
			if (dialogDateAndTime == null) {
				dialogDateAndTime = new DateAndTimePicker(getActivity(), this);
			}
			dialogDateAndTime.openDatePicker();
			// Setting typeTime after opening is enough. The chosen date arrives later through
			// onSetDateListerner, which reads typeTime then.
			typeTime = 0;
			break;
		case R.id.layoutChooseEnd:
			if (dialogDateAndTime == null) {
				dialogDateAndTime = new DateAndTimePicker(getActivity(), this);
			}
			dialogDateAndTime.openDatePicker();
			typeTime = 1;
			break;
		case R.id.tvCancel:
			MainActivity.mMainActivity.onBackPressed();
			break;
		case R.id.tvShow:
			getListSms();
			break;
		default:
			break;
		}
	}

	@Override
	public void onSetDateListerner(String stringDate) {
		// The reload runs even when setDisplayDate rejects the date. In that case it repeats the
		// query with the previous range, since strChooseStart and strChooseEnd are unchanged.
		strChooseDate = stringDate;
		setDisplayDate();
		getListSms();

	}

	@Override
	public void onSetTimeListerner(String stringTime) {

	}

	private void setDisplayDate() {
		if (typeTime == 0) {
			// A new start date is compared with the displayed end date. Date.before is strict, so
			// start and end on the same day are accepted, while a start one day after the end is
			// rejected.
			String strEnd = tvEndTime.getText().toString().trim();
			String strStart = strChooseDate;
			Date dateEnd = convertStringToDate(strEnd, PARTERN);
			Date dateStart = convertStringToDate(strStart, PARTERN);

			if (dateEnd.before(dateStart)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(true);
				builder.setTitle("");
				builder.setMessage("Thời gian bắt đầu không được lớn hơn thời gian kết thúc. Vui lòng chọn lại.");
				builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// typeTime is untouched, so the reopened picker's result is again applied
						// to the same field.
						dialogDateAndTime.openDatePicker();
					}
				});

				final AlertDialog dialog = builder.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface arg) {
						// Button styling is done in onShow, after the dialog's buttons exist.
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.AliceBlue));
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					}
				});
				dialog.show();
			} else {
				tvBeginTime.setText(strChooseDate);
				strChooseStart = strChooseDate;
			}

		} else {
			// Mirror case: the new end date is compared with the displayed start date.
			String strEnd = strChooseDate;
			String strStart = tvBeginTime.getText().toString().trim();
			Date dateEnd = convertStringToDate(strEnd, PARTERN);
			Date dateStart = convertStringToDate(strStart, PARTERN);

			if (dateEnd.before(dateStart)) {
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setCancelable(true);
				builder.setTitle("");
				builder.setMessage("Thời gian bắt đầu không được lớn hơn thời gian kết thúc. Vui lòng chọn lại.");
				builder.setPositiveButton("Đồng ý", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						dialogDateAndTime.openDatePicker();
					}
				});

				final AlertDialog dialog = builder.create();
				dialog.setOnShowListener(new DialogInterface.OnShowListener() {
					@Override
					public void onShow(DialogInterface arg) {
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(getActivity().getResources().getColor(R.color.AliceBlue));
						dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					}
				});
				dialog.show();
			} else {
				tvEndTime.setText(strChooseDate);
				strChooseEnd = strChooseDate;
			}

		}
	}

	/**
	 * Returns null when the text does not match the pattern, after printing the stack trace. A
	 * fresh formatter is built for each call.
	 */
	public Date convertStringToDate(String strDate, String partern) {
		SimpleDateFormat sdf = new SimpleDateFormat(partern);
		Date date = null;
		try {
			date = sdf.parse(strDate);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}
	private void getListSms( ) {
		LoadJsonTask load = null;
		try {
			load = new LoadJsonTask(getActivity(), loadGetListSms);
			// Each placeholder in the URL template is replaced with plain text. Only the keyword
			// is URL-encoded as UTF-8, so "a b" becomes "a+b". The dates go in as dd/MM/yyyy text.
			// Any exception here is printed and no request is sent.
			load.execute(Constant.GET_LIST_SMS
					.replace("{MA_DINH_DANH}", user.domain)
					.replace("{TU_KHOA}", URLEncoder.encode(strSearch, "UTF-8"))
					.replace("{TU_NGAY}", strChooseStart)
					.replace("{DEN_NGAY}", strChooseEnd));

		} catch (Exception e) {
			e.printStackTrace();
		}
	}	
	/**
	 * Expects the rows under SEARCH_TIN_NHAN.Table. Any exception while reading is only logged.
	 */
	LoadCallBack loadGetListSms = new LoadCallBack() {

		@Override
		public void success(JSONObject json) {
			try {
				Object object = json.getJSONObject("SEARCH_TIN_NHAN").get("Table");
				
				JSONArray jsonArray = new JSONArray();
				// The server may send one row as a bare object instead of an array. This step
				// turns either form into an array. Any other value leaves the array empty, so the
				// list is cleared.
				if (object instanceof JSONArray) {
					// It's an array
					jsonArray = (JSONArray) object;
				} else if (object instanceof JSONObject) {
					jsonArray.put(object);
				}
				smsSentList.clear();
				int length = jsonArray.length();
				for (int i = 0; i < length; i++) {
					JSONObject jsonItem = jsonArray.getJSONObject(i);
					SmsSentItem smsSentItem = new SmsSentItem();

					// optString returns an empty string for a missing key, so every field of an
					// item is non-null.
					smsSentItem.setMA_TIN_NHAN(jsonItem.optString("MA_TIN_NHAN"));
					smsSentItem.setTRANG_THAI(jsonItem.optString("TRANG_THAI"));
					smsSentItem.setTIEU_DE(jsonItem.optString("TIEU_DE"));
					smsSentItem.setNOI_DUNG(jsonItem.optString("NOI_DUNG"));
					smsSentItem.setNGAY_GUI(jsonItem.optString("NGAY_GUI"));

					smsSentList.add(smsSentItem);

				}

				smsSentAdapter.notifyDataSetChanged();

			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	};
}
