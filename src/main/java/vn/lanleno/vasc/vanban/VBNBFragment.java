/*
 * Builds the internal-document screen as two tabs, one VBPagerFragment for VB_NB_NHAN and one for
 * VB_NB_GUI, shown through a TabPagerAdapter on a FragmentViewPager with a PagerSlidingTabStrip on
 * top. The search button opens a SearchFragment set to VB_NB. onVisible forwards visibility to
 * whichever tab is currently shown.
 */
package vn.lanleno.vasc.vanban;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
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

public class VBNBFragment extends BaseFragment {

    private TabPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    FragmentViewPager pager;

    /**
     * Indices match pager positions, which onVisible relies on; the order of the fragments added
     * here must match the order of tabTitles.
     */
    List<Fragment> fragments = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View v = inflater.inflate(R.layout.fragment_vbdi, container, false);
        // The layout is shared with another screen, so the title text is set here in code.
        TextView title = (TextView) v.findViewById(R.id.VBDiTitle);
        title.setText("Văn bản nội bộ");
        ImageButton btSearch = (ImageButton) v.findViewById(R.id.bt_search_vbdi);
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment f = new SearchFragment();
                // The type is set before the fragment is pushed so that the search opens for
                // internal documents.
                f.type = SearchFragment.VB_NB;
                MainActivity.addFragment(f);
            }
        });

        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);
        pager = (FragmentViewPager) v.findViewById(R.id.pager);

        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.vb_nb_nhan));
        tabTitles.add(getString(R.string.vb_nb_gui));

        fragments.add(VBPagerFragment.newInstance(VBPagerFragment.VB_NB_NHAN)); //Văn bản nội bộ: Nhận
        fragments.add(VBPagerFragment.newInstance(VBPagerFragment.VB_NB_GUI)); //Văn bản nội bộ: Gửi

        adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);
        pager.setAdapter(adapter);
        // Converts 4 dp into pixels for the current screen density, so a density of 2.0 gives 8
        // px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // Called after pager.setAdapter, so the strip attaches to a pager whose pages already
        // exist.
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));
        return v;
    }

    @Override
    public void onVisible() {
        // Must run after onCreateView, since pager is null before then; the cast holds because
        // both entries in fragments are VBPagerFragment instances.
        int pos = pager.getCurrentItem();
        VBPagerFragment f = (VBPagerFragment) fragments.get(pos);
        f.onVisible();
    }
}
