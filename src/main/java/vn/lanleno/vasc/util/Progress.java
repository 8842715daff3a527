/*
 * A title-less dialog on a transparent background that shows the progress layout. The static
 * show() builds and displays it, and dismiss() closes it only while it is showing; exceptions from
 * showing or dismissing are swallowed.
 */
package vn.lanleno.vasc.util;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

import vn.lanleno.vasc.qlvbdh.R;

public class Progress extends Dialog {
	public static Progress show(Context context, boolean cancelable) {
		Progress dialog = new Progress(context);
		try {
			dialog.setCancelable(cancelable);
			dialog.show();
		} catch (Exception ex) {
		}
		return dialog;
	}

	public static Progress show(Context context) {
		// Cancelable by default.
		return show(context, true);
	}

	@Override
	public void dismiss() {
		try {
			if (isShowing()) {
				super.dismiss();
			}
		} catch (Exception ex) {
		}
	}

	public Progress(Context context) {
		super(context);
		// Must run before setContentView, since a window feature cannot be requested once content
		// is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		setContentView(R.layout.layout_progress);
	}
}
