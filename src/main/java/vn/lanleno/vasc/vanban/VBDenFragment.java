/*
 * Shows incoming documents in four tabs, each a VBPagerFragment for one processing status, inside
 * a FragmentViewPager driven by a PagerSlidingTabStrip. It also has a search button that opens
 * SearchFragment in incoming-document mode. tabIndex records which tab to return to: onVisible
 * saves the current page and forwards to that tab's fragment, and the runnable posted in
 * onCreateView selects tabIndex once the view is laid out, so a rebuilt view reopens the same tab.
 * onVisible(Object) jumps to a given tab and refreshes it.
 */
package vn.lanleno.vasc.vanban;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.pager.FragmentViewPager;
import vn.lanleno.vasc.pager.PagerSlidingTabStrip;
import vn.lanleno.vasc.pager.TabPagerAdapter;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class VBDenFragment extends BaseFragment{

    final String TAG = getClass().getSimpleName();

    private TabPagerAdapter adapter;

    private PagerSlidingTabStrip tabs;

    private ImageButton btSearch;

    FragmentViewPager pager;

    /**
     * The list is kept in the same order as tabTitles, so index i in either list refers to the
     * same tab. onVisible casts its entries to VBPagerFragment.
     */
    List<Fragment> fragments = new ArrayList<Fragment>();

    public int tabIndex = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_vbdi, container, false);

        TextView title = (TextView) v.findViewById(R.id.VBDiTitle);
        title.setText(getResources().getString(R.string.vb_den));

        btSearch = (ImageButton) v.findViewById(R.id.bt_search_vbdi);

        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment f = new SearchFragment();
                f.type = SearchFragment.VB_DEN;
                MainActivity.addFragment(f);
            }
        });

        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);

        pager = (FragmentViewPager) v.findViewById(R.id.pager);

        List<String> tabTitles = new ArrayList<String>();
        tabTitles.add(getString(R.string.vb_cho_duyet));
        tabTitles.add(getString(R.string.vb_chua_xuly));
        tabTitles.add(getString(R.string.vb_dang_xuly));
        tabTitles.add(getString(R.string.vb_da_xuly));

        fragments.add(VBPagerFragment.newInstance(VBPagerFragment.VB_DEN_CHO_DUYET));
        fragments.add(VBPagerFragment.newInstance(VBPagerFragment.VB_DEN_CHUA_XL));
        fragments.add(VBPagerFragment.newInstance(VBPagerFragment.VB_DEN_DANG_XL));
        fragments.add(VBPagerFragment.newInstance(VBPagerFragment.VB_DEN_DA_XL));

        adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);
        pager.setAdapter(adapter);
        // Converts 4 dp to pixels for the screen density, for example 8 px at a density of 2.0.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        // Posting to the view delays setCurrentItem until after the view is attached and the tabs
        // are bound to the pager.
        v.post(new Runnable() {
            @Override
            public void run() {
                pager.setCurrentItem(tabIndex);
                Log.i(TAG, "tab index-->" + tabIndex);
            }
        });

        return v;
    }


    @Override
    public void onVisible() {
        // The page the user is on is saved first, so a later rebuild of the view restores it.
        tabIndex = pager.getCurrentItem();
        VBPagerFragment f = (VBPagerFragment) fragments.get(tabIndex);
        f.onVisible();
    }


    @Override
    public void onVisible(Object tabid) {
        Log.i(TAG, "resume:"+ tabid);
        // tabid must be an Integer, or the cast throws ClassCastException. An index at or beyond
        // fragments.size() is ignored.
        int index = (Integer) tabid;
        if(index < fragments.size()){
            pager.setCurrentItem(index);
            VBPagerFragment f = (VBPagerFragment) fragments.get(index);
            f.onVisible();
        }
    }


}
