/*
 * Lets the user write a message title and body, then hands both on for contact selection. Both
 * fields must be non-blank before anything is sent. If so, the trimmed texts go into a Bundle for
 * a new ContactFragment, which MainActivity.addFragment shows. The cancel button only goes back
 * through the activity. Nothing is saved here, so leaving the screen drops the text.
 */
package vn.lanleno.vasc.sendSms;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class EditorSMSFragment extends BaseFragment {
	final String TAG = getClass().getSimpleName();
	private EditText edTitleMessage;
	private EditText edContentMessage;
	private TextView btnHuy;
	public int type;
	private TextView btnChooseContact;

	User user = User.getInstance();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_editor_sms, container, false);

		/* ANH XA */
		btnHuy = (TextView) view.findViewById(R.id.btnHuy);
		edTitleMessage = (EditText) view.findViewById(R.id.edTitleMessage);
		edContentMessage = (EditText) view.findViewById(R.id.edContentMessage);

		btnHuy = (TextView) view.findViewById(R.id.btnHuy);
		btnChooseContact = (TextView) view.findViewById(R.id.btnChooseContact);

		/* BUTTON CHOOSE CONTACT */
		btnChooseContact.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Each value is trimmed before the length check, so a field with only spaces
				// counts as empty. The title is checked first, so only one toast appears per tap,
				// even when both fields are blank.
				if (edTitleMessage.getText().toString().trim().length() == 0) {
					Toast.makeText(getActivity(), "Tiêu đề tin nhắn không được trống!", Toast.LENGTH_SHORT).show();
					} else if (edContentMessage.getText().toString().trim().length() == 0) {
						Toast.makeText(getActivity(), "Nội dung tin nhắn không được trống!", Toast.LENGTH_SHORT).show();
					} else {
						// The Bundle carries the same trimmed strings that were checked, under the
						// keys "message" and "title".
						Bundle bundle = new Bundle();
						bundle.putString("message", edContentMessage.getText().toString().trim());
						bundle.putString("title", edTitleMessage.getText().toString().trim());
						
						ContactFragment contactFragment = new ContactFragment();
						contactFragment.setArguments(bundle);

						MainActivity.addFragment(contactFragment);
					}
			}
		});

		/* BUTTON HUY */
		btnHuy.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Cancel does not clear the fields. It just pops back through the activity's
				// normal back handling.
				getActivity().onBackPressed();
			}
		});

		return view;
	}
}
