/*
 * Stand-in for com.navdrawer.SimpleSideDrawer, a third-party jar that no registry serves: only the
 * members the app calls. The drawer's layout is inflated into the activity's content frame, so its
 * views stay in the activity's view tree, and it shows as a panel over the right side of the content.
 */
package com.navdrawer;

import android.app.Activity;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

public class SimpleSideDrawer {
    private final Activity activity;
    private final FrameLayout content;
    private View rightDrawer;

    public SimpleSideDrawer(Activity activity) {
        this.activity = activity;
        this.content = (FrameLayout) activity.findViewById(android.R.id.content);
    }

    public View setRightBehindContentView(int layoutId) {
        rightDrawer = activity.getLayoutInflater().inflate(layoutId, content, false);
        int width = (int) (280 * activity.getResources().getDisplayMetrics().density);
        rightDrawer.setLayoutParams(new FrameLayout.LayoutParams(width, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.END));
        rightDrawer.setBackgroundColor(Color.WHITE);
        rightDrawer.setClickable(true);
        rightDrawer.setVisibility(View.GONE);
        content.addView(rightDrawer);
        return rightDrawer;
    }

    public void toggleRightDrawer() {
        if (isClosed()) {
            rightDrawer.setVisibility(View.VISIBLE);
            rightDrawer.bringToFront();
        } else {
            closeRightSide();
        }
    }

    public void closeRightSide() {
        if (rightDrawer != null) {
            rightDrawer.setVisibility(View.GONE);
        }
    }

    public boolean isClosed() {
        return rightDrawer == null || rightDrawer.getVisibility() != View.VISIBLE;
    }
}
