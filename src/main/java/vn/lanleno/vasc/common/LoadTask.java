/*
 * Shows a progress indicator and fetches the URL passed first to execute with Util.httpGet off the
 * UI thread. It passes the unparsed result to the callback before dismissing the progress.
 */
package vn.lanleno.vasc.common;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import vn.lanleno.vasc.util.Util;

public class LoadTask extends AsyncTask<String, Void, String> {
    Context context;
    String TAG = "LoadTask";
    SuccessCallBack successCallBack;
    vn.lanleno.vasc.util.Progress progress;

    public LoadTask(Context context, SuccessCallBack successCallBack) {
        this.context = context;
        this.successCallBack = successCallBack;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        progress = vn.lanleno.vasc.util.Progress.show(context);
    }

    @Override
    protected String doInBackground(String... params) {
        Log.i("LoadTask", TAG);
        String result = Util.httpGet(params[0]);
        Log.i("LoadTask", result);
        return result;
    }

    @Override
    protected void onPostExecute(String s) {
        // The string goes to the callback exactly as Util.httpGet returned it; unlike
        // LoadJsonTask, nothing is parsed.
        successCallBack.success(s);
        progress.dismiss();
    }
}
