/*
 * Receives the raw response text that LoadTask fetched, on the UI thread.
 */
package vn.lanleno.vasc.common;

public interface SuccessCallBack {
    void success(String result);
}
