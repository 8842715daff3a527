/*
 * List item for a person parsed from JSON, showing name as primary text and viewStatus as
 * secondary text. The type constant picks which keys the constructor reads, and getList applies it
 * to each element of an array or to a single object.
 */
package vn.lanleno.vasc.bean;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Person extends AdapterItem {

    public String ID, name, viewStatus;
    public String parentId;
    public String lienThong; //true or false
    public String maDinhDanh;
    public String maDonVi;
    public boolean noiLuuBanChinh; //true or false
    public boolean xuLyChinh; //true or false

    public static final int TYPE_TTDH_RECEIVE = 0;
    public static final int TYPE_TTDH_SEND = 1;

    @Override
    public String getText1() {
        return name;
    }

    @Override
    public String getText2() {
        return viewStatus;
    }

    public Person() {
    }

    /**
     * Any type other than the two constants leaves ID, name and viewStatus null. The receive type
     * never sets viewStatus, so getText2 returns null for it.
     */
    public Person(JSONObject jsonObject, int type) {

        switch (type) {
            case TYPE_TTDH_RECEIVE:
                ID = jsonObject.optString("MA_NN");
                name = jsonObject.optString("NGUOI_NHAN");
                break;
            case TYPE_TTDH_SEND:
                ID = jsonObject.optString("MA_NGUOI_NHAN");
                name = jsonObject.optString("HO_TEN");
                viewStatus = jsonObject.optString("STATUS_XEM");
            default:
                break;
        }
    }

    /**
     * A single JSONObject is wrapped into a one-element array and other inputs yield an empty
     * list. An element that is not an object throws JSONException.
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
            Person person = new Person(jaData.getJSONObject(i), type);
            result.add(person);
        }
        return result;
    }

    @Override
    public String toString() {
        return name;
    }
}
