/*
 * Static helpers for the app: HTTP GET and POST that return the response text, alert and confirm
 * dialogs, downloading attachments into external storage's Download folder and opening them, a
 * network check, scroll and list-height measurement, text-to-HTML conversion and form encoding.
 * The attachment path runs from downloadDialog, showListFileCA or downloadDialogNew, which split
 * semicolon-separated names and links into Attach items and fill a URL template with the domain
 * saved in preferences, to downLoad, which starts a DownLoadTask. That task shows a Progress
 * spinner, writes the file in the background and then opens it in a viewer app. A static
 * initializer installs one process-wide cookie store that both HTTP helpers share.
 */
package vn.lanleno.vasc.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.support.v4.content.FileProvider;
import android.support.v4.view.ViewCompat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

import vn.lanleno.vasc.adapter.TextAdapter;
import vn.lanleno.vasc.bean.Attach;
import vn.lanleno.vasc.qlvbdh.R;

/**
 * Every method is static; extending FileProvider makes the class a provider type, while the
 * download code calls FileProvider.getUriForFile statically.
 */
public class Util extends FileProvider {
    static {
        // Runs when Util is first loaded and sets a JVM-wide default cookie handler, so
        // HttpURLConnection keeps session cookies from one httpGet or httpPost call to the next;
        // requests made before Util loads get none.
        CookieManager cookieManager = new CookieManager();
        CookieHandler.setDefault(cookieManager);
    }

    /**
     * Returns the body with each line followed by the platform line separator, so a trailing
     * separator is always added; on any failure the error is logged and whatever was read so far,
     * often "", is returned rather than null.
     */
    public static String httpGet(String link) {
        StringBuffer sb = new StringBuffer();
        InputStream is = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(link);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setReadTimeout(Constant.SOCKET_TIMEOUT);
            urlConnection.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
            urlConnection.setRequestMethod("GET");
            urlConnection.setDoInput(true);
            urlConnection.connect();

            is = urlConnection.getInputStream();
            // InputStreamReader uses the platform default charset, which is UTF-8 on Android.
            BufferedReader rd = new BufferedReader(new InputStreamReader(is));
            String line;
            String NL = System.getProperty("line.separator");
            while ((line = rd.readLine()) != null) {
                // Example: a body "a\nb" with no final newline comes back as "a", separator, "b",
                // separator.
                sb.append(line + NL);
            }
        } catch (Exception ex) {
            Log.e("GET", link + ":" + ex.toString());
        }
        // Runs after success or failure alike; any exception here, including is still being null
        // when the request failed before a stream was opened, is ignored.
        try {
            is.close();
            urlConnection.disconnect();
        } catch (Exception e) {
        }
        return sb.toString();
    }

    /**
     * Same as httpGet, but POSTs body, a URL-encoded UTF-8 form, to link, so its values stay out of
     * the URL. Never returns null.
     */
    public static String httpPost(String link, String body) {
        StringBuffer sb = new StringBuffer();
        try {
            HttpURLConnection urlConnection = (HttpURLConnection) new URL(link).openConnection();
            urlConnection.setReadTimeout(Constant.SOCKET_TIMEOUT);
            urlConnection.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            urlConnection.setDoOutput(true);
            // getOutputStream connects implicitly, so no explicit connect() is needed before
            // writing.
            OutputStream os = urlConnection.getOutputStream();
            // body must be non-null and is sent as-is, so it must already be encoded, for example
            // by getPostDataString.
            os.write(body.getBytes("UTF-8"));
            os.close();
            BufferedReader rd = new BufferedReader(new InputStreamReader(urlConnection.getInputStream()));
            String line;
            while ((line = rd.readLine()) != null) {
                sb.append(line + System.getProperty("line.separator"));
            }
            rd.close();
            urlConnection.disconnect();
        } catch (Exception ex) {
            Log.e("POST", link + ":" + ex.toString());
        }
        return sb.toString();
    }

    /**
     * Shows nothing and returns null when msg is null or empty; otherwise an alert titled with the
     * app name whose single button only closes it.
     */
    public static Dialog showMessage(Context ctx, String msg) {
        Dialog dialog = null;
        if (msg != null && msg.length() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(R.string.app_name));
            builder.setMessage(msg);
            builder.setPositiveButton(ctx.getString(R.string.ok), null);
            dialog = builder.create();
            dialog.show();
        }
        return dialog;
    }

    /**
     * getString resolves the resource first, then the same empty check decides whether anything is
     * shown.
     */
    public static Dialog showMessage(Context ctx, int msgId) {
        Dialog dialog = null;
        String msg = ctx.getString(msgId);
        if (msg != null && msg.length() != 0) {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            builder.setTitle(ctx.getString(R.string.app_name));
            builder.setMessage(msg);
            builder.setPositiveButton(ctx.getString(R.string.ok), null);
            dialog = builder.create();
            dialog.show();
        }
        return dialog;
    }

    /**
     * Not cancelable, so back or an outside tap cannot close it; only the agree button does,
     * running onOk if it is non-null. msg is not checked for empty here.
     */
    public static Dialog showMessage(Context ctx, String msg, DialogInterface.OnClickListener onOk) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setCancelable(false);
        builder.setPositiveButton(ctx.getString(R.string.agree), onOk);
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Two-button confirm; either listener may be null, in which case that button only closes the
     * dialog.
     */
    public static Dialog showConfirmMessage(Context ctx, String msg, DialogInterface.OnClickListener onYes, DialogInterface.OnClickListener onNo) {
        AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
        builder.setTitle(ctx.getString(R.string.app_name));
        builder.setMessage(msg);
        builder.setPositiveButton(ctx.getString(R.string.agree), onYes);
        builder.setNegativeButton(ctx.getString(R.string.ignore), onNo);
        Dialog dialog = builder.create();
        dialog.show();
        return dialog;

    }

    /**
     * Discards the returned dialog, and the ignore button only closes it.
     */
    public static void showConfirmMessage(Context ctx, String msg, DialogInterface.OnClickListener onYes) {
        showConfirmMessage(ctx, msg, onYes, null);
    }

    /**
     * German grouping uses dots: 1234567 gives "1.234.567".
     */
    public static String formatPrice(int price) {
        return NumberFormat.getNumberInstance(Locale.GERMAN).format(price);
    }

    /**
     * Both arguments must be non-null; an empty URL or name shows the empty-file message instead
     * of starting a download.
     */
    public static void downLoad(Context ctx, String url, String saveName) {
        Log.i("Download:", url + " -> " + saveName);
        if (url.length() == 0 || saveName.length() == 0) {
            showMessage(ctx, R.string.empty_file);
        } else {
            new DownLoadTask(ctx).execute(url, saveName);
        }
    }

    /**
     * Names and links are parallel semicolon-separated lists matched by position; a name with no
     * matching link keeps Attach's default source. Example: names "a.pdf;b.doc" with links "x;y"
     * give two items and a chooser, while a single name downloads at once.
     */
    public static void downloadDialog(final Context ctx, String listLinkFile, String listNameFile) {

        // The domain comes from the "user_infor" preferences and fills the {DOMAIN} placeholder of
        // each link.
        SharedPreferences sharedPref = ctx.getSharedPreferences("user_infor", Context.MODE_PRIVATE);
        final String strDomain = sharedPref.getString("domain", null);
        final List<Attach> listFile = new ArrayList<>();
        listFile.clear();
        // String.split drops trailing empty strings, so "a;b;" yields two names; an empty
        // listNameFile yields one empty name, which goes straight to downLoad and shows the
        // empty-file message.
        final String[] nameStrs = listNameFile.split(";");
        final String[] linkStrs = listLinkFile.split(";");
        for (int i = 0; i < nameStrs.length; i++) {
            Attach item = new Attach();
            item.name = nameStrs[i];
            if (i < linkStrs.length) {
                item.source = linkStrs[i];
            }
            listFile.add(item);
        }
        // Exactly one entry skips the chooser and downloads straight away.
        if (listFile.size() == 1) {
            Attach item = listFile.get(0);
            // {TEN_FILE} takes the item's link and {DOMAIN} the saved domain, both by plain text
            // replacement.
            String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", item.source).replace("{DOMAIN}", strDomain);
            String fileName = item.name;
            Log.d("serviceLink", serviceLink);
            Log.d("fileName", fileName);
            downLoad(ctx, serviceLink, fileName);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View view = inflater.inflate(R.layout.dialog_download, null);
            builder.setView(view);
            final Dialog dialog = builder.create();
            dialog.show();
            // The dialog's views exist only after show(), which is why it is called before
            // findViewById.
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ListView listView = (ListView) dialog.findViewById(R.id.listDownloadFile);
            final TextAdapter adapterFile = new TextAdapter(ctx, listFile);
            listView.setAdapter(adapterFile);
            // Each tap starts its own download and does not close the chooser, so several files
            // can be fetched in turn; only the cancel button closes it.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Attach item = listFile.get(position);
                    String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", item.source).replace("{DOMAIN}", strDomain);
                    String fileName = item.name;
                    Log.d("serviceLink", serviceLink);
                    Log.d("fileName", fileName);
                    downLoad(ctx, serviceLink, fileName);
                }
            });


        }
    }



    /**
     * Same parsing, template and chooser as downloadDialog, without the debug logging.
     */
    public static void showListFileCA(final Context ctx, String listLinkFile, String listNameFile) {
        SharedPreferences sharedPref = ctx.getSharedPreferences("user_infor", Context.MODE_PRIVATE);
        final String strDomain = sharedPref.getString("domain", null);
        final List<Attach> listFile = new ArrayList<>();
        listFile.clear();
        final String[] nameStrs = listNameFile.split(";");
        final String[] linkStrs = listLinkFile.split(";");
        for (int i = 0; i < nameStrs.length; i++) {
            Attach item = new Attach();
            item.name = nameStrs[i];
            if (i < linkStrs.length) {
                item.source = linkStrs[i];
            }
            listFile.add(item);
        }
        if (listFile.size() == 1) {
            Attach item = listFile.get(0);
            String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", item.source).replace("{DOMAIN}", strDomain);
            String fileName = item.name;
            downLoad(ctx, serviceLink, fileName);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View view = inflater.inflate(R.layout.dialog_download, null);
            builder.setView(view);
            final Dialog dialog = builder.create();
            dialog.show();
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ListView listView = (ListView) dialog.findViewById(R.id.listDownloadFile);
            final TextAdapter adapterFile = new TextAdapter(ctx, listFile);
            listView.setAdapter(adapterFile);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Attach item = listFile.get(position);
                    String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", item.source).replace("{DOMAIN}", strDomain);
                    String fileName = item.name;
                    downLoad(ctx, serviceLink, fileName);
                }
            });


        }
    }


    /**
     * Same parsing and chooser as downloadDialog, but a single file is fetched through
     * DOCUMENT_LEAD_DOWNLOAD, while a file picked in the chooser uses RElATIVE_DOCUMENT_DOWNLOAD.
     */
    public static void downloadDialogNew(final Context ctx, String listLinkFile, String listNameFile) {

        SharedPreferences sharedPref = ctx.getSharedPreferences("user_infor", Context.MODE_PRIVATE);
        final String strDomain = sharedPref.getString("domain", null);
        final List<Attach> listFile = new ArrayList<>();
        listFile.clear();
        final String[] nameStrs = listNameFile.split(";");
        final String[] linkStrs = listLinkFile.split(";");
        for (int i = 0; i < nameStrs.length; i++) {
            Attach item = new Attach();
            item.name = nameStrs[i];
            if (i < linkStrs.length) {
                item.source = linkStrs[i];
            }
            listFile.add(item);
        }
        if (listFile.size() == 1) {
            Attach item = listFile.get(0);
            String fileName = item.name;
            String serviceLink = Constant.DOCUMENT_LEAD_DOWNLOAD.replace("{TEN_FILE}", item.source).replace("{DOMAIN}", strDomain);
            downLoad(ctx, serviceLink, fileName);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(ctx);
            LayoutInflater inflater = LayoutInflater.from(ctx);
            View view = inflater.inflate(R.layout.dialog_download, null);
            builder.setView(view);
            final Dialog dialog = builder.create();
            dialog.show();
            Button btnCancel = (Button) dialog.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            ListView listView = (ListView) dialog.findViewById(R.id.listDownloadFile);
            final TextAdapter adapterFile = new TextAdapter(ctx, listFile);
            listView.setAdapter(adapterFile);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    Attach item = listFile.get(position);
                    String serviceLink = Constant.RElATIVE_DOCUMENT_DOWNLOAD.replace("{TEN_FILE}", item.source).replace("{DOMAIN}", strDomain);
                    String fileName = item.name;
                    downLoad(ctx, serviceLink, fileName);
                }
            });


        }
    }




    /**
     * params[0] is the URL and params[1] the file name inside external storage's Download folder.
     * Returns 1 on success and -1 otherwise. On success the file is opened in a viewer app, if one
     * views its type.
     */
    static class DownLoadTask extends AsyncTask<String, Void, Integer> {
        /**
         * ctx is used on the UI thread to show the spinner, build the viewer intent and show the
         * failure message.
         */
        Context ctx;
        Progress pDialog;
        /**
         * Set in doInBackground and read in onPostExecute; AsyncTask runs these in order, so the
         * value is set before it is read.
         */
        String fileName;

        DownLoadTask(Context ctx) {
            this.ctx = ctx;
        }

        @Override
        protected void onPreExecute() {
            // Not cancelable, so the spinner stays until onPostExecute dismisses it.
            pDialog = Progress.show(ctx, false);
        }

        @Override
        protected Integer doInBackground(String... params) {
            int ret = -1;
            InputStream input;
            OutputStream output;
            fileName = params[1];
            try {
                File downloadDir = new File(Environment.getExternalStorageDirectory(), "Download");
                File outFile = new File(downloadDir, params[1]);
                // Canonical paths resolve ".." and links, so a name like "../x" that would land
                // outside Download, or an empty name that resolves to the folder itself, is
                // refused with -1 before any network access.
                if (!outFile.getCanonicalPath().startsWith(downloadDir.getCanonicalPath() + File.separator)) {
                    return ret;
                }
                URL url = new URL(params[0]);
                // connect() applies the connect timeout to this connection; the bytes themselves
                // are read through url.openStream(), which opens a second connection with default
                // timeouts.
                URLConnection connection = url.openConnection();
                connection.setConnectTimeout(Constant.CONNECTION_TIMEOUT);
                connection.connect();

                // input stream to read file - with 8k buffer
                input = new BufferedInputStream(url.openStream());

                // output stream to write file
                output = new FileOutputStream(outFile);

                // Each pass reads up to 1024 bytes and writes exactly count of them, since the
                // last read is usually short.
                byte data[] = new byte[1024];

                int count;
                while ((count = input.read(data)) != -1) {
                    // writing data to file
                    output.write(data, 0, count);
                }

                // flushing output
                output.flush();

                // closing streams
                output.close();
                input.close();
                ret = 1;
            } catch (IOException ex) {
                Log.e("Download error", ex.toString());
                // Any IOException, such as a missing Download folder or a network failure, yields
                // -1 and so the failure message.
                return ret;
            }
            return ret;

        }

        @Override
        protected void onPostExecute(Integer result) {
            // Dismissed first, so the spinner goes away on both success and failure.
            pDialog.dismiss();
            if (result == 1) {
                Intent resultIntent = new Intent(Intent.ACTION_VIEW);
                // Built from the same storage root, folder and name as outFile, so it points at
                // the file just written.
                File file = new File(Environment.getExternalStorageDirectory() + "/Download/" + fileName);
                String type = "";
                if (fileName.contains(".doc")) {

                } else if (fileName.contains(".docx")) {

                }
                Log.d("file la: ", file.toString());
                Log.d("ten goi: ", ctx.getApplicationContext().getPackageName());
                MimeTypeMap mime = MimeTypeMap.getSingleton();
                // The extension is the text after the last dot: "report.v2.pdf" gives "pdf". With
                // no dot, lastIndexOf returns -1 and the whole name is used; an unknown extension
                // leaves type null.
                String ext = file.getName().substring(file.getName().lastIndexOf(".") + 1);
                type = mime.getMimeTypeFromExtension(ext);

                if (Build.VERSION.SDK_INT >= 24) {
                    resultIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    // The authority must match a provider declared in the manifest that covers
                    // this path, or getUriForFile throws IllegalArgumentException.
                    Uri contentUri = FileProvider.getUriForFile(ctx, "vn.vnptit.ucmiofficev3.fileProvider", file);
                    resultIntent.setDataAndType(contentUri, type);


                } else {
                    resultIntent.setDataAndType(Uri.fromFile(file), type);
                }
                try {
                    ctx.startActivity(resultIntent);
                } catch (ActivityNotFoundException e) {
                    // No app views this type (or an unknown extension): the file stays in Download.
                }
            } else {
                showMessage(ctx, ctx.getString(R.string.dơwnload_failed));
            }
        }
    }

    /**
     * True as soon as any network reported by getAllNetworkInfo is CONNECTED; a null context, a
     * missing service or any exception gives false.
     */
    public static boolean isNetworkAvailable(Context ctx) {
        if (ctx != null) {
            try {
                ConnectivityManager connec = (ConnectivityManager) ctx.getSystemService(Context.CONNECTIVITY_SERVICE);
                if (connec != null) {
                    NetworkInfo[] info = connec.getAllNetworkInfo();

                    if (info != null) {
                        for (int i = 0; i < info.length; i++) {
                            if (info[i].getState() == NetworkInfo.State.CONNECTED) {
                                return true;
                            }
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("NET", ex.getMessage());
            }
        }
        return false;
    }

    /**
     * Hit-tests the children at (x, y), topmost first since later children draw on top, and
     * recurses into each hit child with coordinates moved into its space; checkV decides whether v
     * itself counts, and the recursion always passes true.
     */
    public static boolean canScroll(View v, boolean checkV, int dy, int x, int y) {
        if (v instanceof ViewGroup) {
            final ViewGroup group = (ViewGroup) v;
            final int scrollX = v.getScrollX();
            final int scrollY = v.getScrollY();
            final int count = group.getChildCount();
            for (int i = count - 1; i >= 0; i--) {
                final View child = group.getChildAt(i);
                // Example: x 50 with scrollX 20 and a child whose left is 60 hits that child at
                // local x 10.
                if (x + scrollX >= child.getLeft() && x + scrollX < child.getRight()
                        && y + scrollY >= child.getTop() && y + scrollY < child.getBottom()
                        && canScroll(child, true, dy, x + scrollX - child.getLeft(),
                        y + scrollY - child.getTop())) {
                    return true;
                }
            }
        }
        // canScrollVertically(v, -dy) asks whether v can scroll against the drag: a positive dy, a
        // finger moving down, tests whether v can scroll up.
        return checkV && ViewCompat.canScrollVertically(v, -dy);
    }

    /**
     * Sums each row's height measured with no limit, since measure(0, 0) is UNSPECIFIED in both
     * directions, plus one divider between each pair of rows. Example: three rows of 40 with
     * divider 1 give 120 + 2 = 122; with no rows the divider term is the divider height times -1.
     */
    public static int getListViewHeight(ListView lv) {
        ListAdapter adapter = lv.getAdapter();
        int myHeight = 0;
        if (adapter != null) {
            for (int idx = 0; idx < adapter.getCount(); idx++) {
                // Passing null as the recycled view makes the adapter create every row fresh, so
                // the cost grows with the item count.
                View itemView = adapter.getView(idx, null, lv);
                itemView.measure(0, 0);
                myHeight += itemView.getMeasuredHeight();
            }
            myHeight += lv.getDividerHeight() * (adapter.getCount() - 1);
        }
        return myHeight;
    }

    /**
     * The brackets are escaped before "<br>" is inserted, so the new tags are not escaped
     * themselves. "&" is left alone, so existing entities pass through. Example: "a<b\nc" gives
     * "a&lt;b<br>c".
     */
    public static String replateToHtml(String source) {
        String htmlString = source;
        // The contains checks only skip work; replace alone gives the same result.
        if (htmlString.contains("<")){
            htmlString = htmlString.replace("<", "&lt;");
        }
        if (htmlString.contains(">")){
            htmlString = htmlString.replace(">", "&gt;");
        }
        if (htmlString.contains("\n")){
            htmlString = htmlString.replace("\n", "<br>");
        }
        if (htmlString.contains("\t")){
            // A tab becomes three non-breaking spaces with an ordinary space between each, so HTML
            // does not collapse the run to one space.
            htmlString = htmlString.replace("\t", "&nbsp; &nbsp; &nbsp;");
        }

        return htmlString;
    }
    /**
     * Joins key=value pairs with "&", both URL-encoded as UTF-8 so a space becomes "+", in the
     * order params.keys() yields them; an empty object gives "". Example: {"a":"x y"} gives
     * "a=x+y".
     */
    public static String getPostDataString(JSONObject params) throws Exception {

        StringBuilder result = new StringBuilder();
        boolean first = true;

        Iterator<String> itr = params.keys();

        while (itr.hasNext()) {

            String key = itr.next();
            Object value = params.get(key);

            if (first)
                first = false;
            else
                result.append("&");

            result.append(URLEncoder.encode(key, "UTF-8"));
            result.append("=");
            // value.toString() turns a nested object or array into its JSON text, and JSON null
            // into "null".
            result.append(URLEncoder.encode(value.toString(), "UTF-8"));

        }
        return result.toString();
    }
}
