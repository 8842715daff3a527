/*
 * Callbacks that receive a picked date or time as text.
 */
package vn.lanleno.vasc.util;

public interface DateAndTimeListenner{
    void onSetDateListerner(String date);
    void onSetTimeListerner(String time);
}
