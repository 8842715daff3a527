/*
 * Shows a progress indicator and fetches the URL passed first to execute with Util.httpGet on a
 * background thread. Then, on the UI thread, it parses the body and hands its Sections object to
 * the callback.
 */
package vn.lanleno.vasc.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import org.json.JSONObject;

import vn.lanleno.vasc.util.Util;

public class LoadJsonTask extends AsyncTask<String, Void, String> {
    Context context;
    String TAG = "SendSmsTask";
    LoadCallBack loadCallBack;
    vn.lanleno.vasc.util.Progress progress;

    public LoadJsonTask(Context context, LoadCallBack loadCallBack) {
        this.context = context;
        this.loadCallBack = loadCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = vn.lanleno.vasc.util.Progress.show(context);
    }

    @Override
    protected String doInBackground(String... params) {
        // TAG becomes the URL, so a failure below is logged under it.
        TAG = params[0];
        Log.i("SendSmsTask", TAG);
        return Util.httpGet(params[0]);
    }

    @Override
    protected void onPostExecute(String s) {
        super.onPostExecute(s);
        try {
            Log.i("SendSmsTask", "result->" + s);
            // A null body, invalid JSON, a missing Sections key or an exception from the callback
            // is only logged, and the progress is still dismissed.
            JSONObject section = new JSONObject(s.trim()).getJSONObject("Sections");
            loadCallBack.success(section);
        } catch (Exception e) {
            Log.e(TAG, e.toString());
        }
        progress.dismiss();
    }
}
