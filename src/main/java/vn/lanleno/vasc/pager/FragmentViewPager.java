package vn.lanleno.vasc.pager;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * ViewPager for the tabbed screens. Callers read and fill pages that are not on screen, so every
 * page is kept alive once the adapter is set.
 */
public class FragmentViewPager extends ViewPager {

    public FragmentViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setAdapter(android.support.v4.view.PagerAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter != null && adapter.getCount() > 1) {
            setOffscreenPageLimit(adapter.getCount() - 1);
        }
    }
}
