/*
 * Selectable province or organization entry built from JSON by getList and shown by its name
 * through toString.
 */
package vn.lanleno.vasc.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactSendSms {

    /**
     * Selection flag kept for the caller; getList leaves it false.
     */
    public boolean select = false;
    public List listOrg;
    public List listPerson;
    public String tenKhongDau, name;
    public String ma, code;
    public String parentId;

    public static int TYPE_PROVINCE = 0;
    public static int TYPE_ORGANIZATION = 1;

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    /**
     * Accepts a JSONArray, or a single JSONObject wrapped as a one-element array; any other object
     * yields an empty list. An array element that is not an object makes getJSONObject throw
     * JSONException. Missing keys become empty strings through optString.
     */
    public static List getList(Object object, int type) throws JSONException {

        List result = new ArrayList();
        JSONArray jaData = new JSONArray();

        if (object instanceof JSONArray) {
            jaData = (JSONArray) object;
        } else if (object instanceof JSONObject) {
            jaData.put(object);
        }

        int length = jaData.length();
        for (int i = 0; i < length; i++) {

            ContactSendSms item = new ContactSendSms();
            if (type == TYPE_PROVINCE) {
                item.code = jaData.getJSONObject(i).optString("MA_TINH");
                item.name = jaData.getJSONObject(i).optString("TEN_TINH");
            } else {
                item.code = jaData.getJSONObject(i).optString("LINK_SERVICE");
                item.name = jaData.getJSONObject(i).optString("TEN_DON_VI");
            }
            result.add(item);
        }
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
