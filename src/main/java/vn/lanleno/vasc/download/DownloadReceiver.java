/*
 * Shows a status-bar notification with a progress bar for a single download and keeps it updated
 * as progress results arrive. The constructor builds the notification, takes an id from a static
 * counter and prepares a view intent for the file in the public Downloads directory.
 * onReceiveResult then re-posts the same notification by that id. A negative progress marks
 * failure, 100 switches the tap action to open the file, and the current field suppresses repeats
 * of the same value.
 */
package vn.lanleno.vasc.download;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.ResultReceiver;
import android.util.Log;
import android.widget.RemoteViews;

import java.io.File;

import vn.lanleno.vasc.qlvbdh.R;

public class DownloadReceiver extends ResultReceiver {

	private int current;
	private NotificationManager notificationManager;
	private Notification notification;
	private PendingIntent resultPendingIntent;
	private static int uniqueId = 1020;
	private int notificationId;
	public static final String TYPE_PDF = "application/pdf";
	public static final String TYPE_IMAGE = "image/*";
	public static final String TYPE_VIDEO = "video/*";
	public static final String TYPE_AUDIO = "audio/*";
	public static final String TYPE_DOC = "application/msword";
	private String fileName;

	public DownloadReceiver(Handler handler, Activity activity, String fileName) {
		super(handler);
		this.fileName = fileName;
		// From here the lowercased name drives type detection, the log, the file path and the
		// first status text, while the field keeps the original case for later messages.
		fileName = fileName.toLowerCase();
		String type = TYPE_PDF;
		// Any name containing ".doc" opens with the Word type, "report.docx" included; every other
		// name defaults to PDF.
		if (fileName.contains(".doc") || fileName.contains(".docx"))
			type = TYPE_DOC;
		Log.i("Download", "Start download-" + fileName);
		Intent resultIntent = new Intent(Intent.ACTION_VIEW);
		File file = new File(Environment.getExternalStorageDirectory() + "/"
				+ Environment.DIRECTORY_DOWNLOADS + "/" + fileName);
		resultIntent.setDataAndType(Uri.fromFile(file), type);

		// Held back until progress reaches 100, when it becomes the notification's tap action.
		resultPendingIntent = PendingIntent.getActivity(activity, 0,
				resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		/***** Get The Notification Manager ****/
		notificationManager = (NotificationManager) activity
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Create a new Notification
		notification = new Notification();
		// A placeholder tap action with an empty intent, used while the download is running.
		notification.contentIntent = PendingIntent.getActivity(activity, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		notification.icon = R.drawable.ic_launcher;
		notification.tickerText = "Start download";
		notification.when = System.currentTimeMillis();

		notification.contentView = new RemoteViews(activity
				.getApplicationContext().getPackageName(), R.layout.download_progress);
		notification.contentView.setImageViewResource(R.id.status_icon,
				R.drawable.ic_launcher);
		notification.contentView.setTextViewText(R.id.status_text,
				"Downloading... - " + fileName);
		notification.contentView.setProgressBar(R.id.status_progress, 100, 0,
				false);

		// The static counter gives each receiver its own id, counting up from 1020, so
		// simultaneous downloads show as separate notifications instead of overwriting one
		// another.
		notificationId = uniqueId++;
		notificationManager.notify(notificationId, notification);

	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		// Only results with this code carry progress; results with any other code are ignored.
		if (resultCode == 8344) {
			int progress = resultData.getInt("progress");// get the progress
			if (progress < 0) {
				notification.contentView.setTextViewText(R.id.status_text,
						"Dowload failed - " + fileName);
				// update the notification
				notificationManager.notify(notificationId, notification);
				return;
			} else if (progress != current) {
				if (progress % 5 == 0)
					Log.i("Download", "Dowload progress - " + progress);
				if (progress == 100) {
					notification.contentView.setTextViewText(R.id.status_text,
							"Download completed - " + fileName);
					notification.contentView.setProgressBar(R.id.status_progress,
							100, progress, false);
					notification.contentIntent = resultPendingIntent;
				} else
					notification.contentView.setProgressBar(R.id.status_progress,
							100, progress, false);
				// update the notification
				notificationManager.notify(notificationId, notification);
				current = progress;
			}
		}
	}
}
