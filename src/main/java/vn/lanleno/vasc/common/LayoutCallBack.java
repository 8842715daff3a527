package vn.lanleno.vasc.common;

/**
 * Callback that receives an int value named resource.
 */
public interface LayoutCallBack {
    void updateHeight(int resource);
}
