package vn.lanleno.vasc.common;

/**
 * Callback that receives a height, in pixels.
 */
public interface LayoutCallBack {
    void updateHeight(int height);
}
