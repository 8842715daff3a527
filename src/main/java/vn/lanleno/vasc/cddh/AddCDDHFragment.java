/*
 * Builds a three-tab pager of directive document lists. Each tab is a CDDHPagerFragment made by
 * newInstance with one of the VBCD_DI_* codes, paired by index with a title string. The titles and
 * fragments go to a TabPagerAdapter on the child fragment manager. The tab strip is bound to the
 * pager once the adapter and page margin are set.
 */
package vn.lanleno.vasc.cddh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.pager.FragmentViewPager;
import vn.lanleno.vasc.pager.PagerSlidingTabStrip;
import vn.lanleno.vasc.pager.TabPagerAdapter;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;

public class AddCDDHFragment extends BaseFragment {

    private TabPagerAdapter adapter;
    private PagerSlidingTabStrip tabs;
    FragmentViewPager pager;


    /**
     * Cleared and refilled on each onCreateView, so a recreated view holds three fragments, not
     * six. Index i here matches index i in tabTitles.
     */
    List<Fragment> fragments = new ArrayList();

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_them_cddh, container, false);

        TextView title = (TextView) v.findViewById(R.id.VBDiTitle);
        title.setText("Văn bản chỉ đạo");

        tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);

        tabs.setShouldExpand(true);
        pager = (FragmentViewPager) v.findViewById(R.id.pager);

        List<String> tabTitles = new ArrayList<>();
        tabTitles.add(getString(R.string.vb_cd_di_cxl));
        tabTitles.add(getString(R.string.vb_cd_di_dxl));
        tabTitles.add(getString(R.string.vb_cd_di_dht));

        fragments.clear();
        fragments.add(CDDHPagerFragment.newInstance(CDDHPagerFragment.VBCD_DI_CXL));
        fragments.add(CDDHPagerFragment.newInstance(CDDHPagerFragment.VBCD_DI_DXL));
        fragments.add(CDDHPagerFragment.newInstance(CDDHPagerFragment.VBCD_DI_DHT));

        // getChildFragmentManager makes the tab fragments children of this fragment rather than of
        // the activity.
        adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);
        pager.setAdapter(adapter);

        // Converts 4 dp to pixels for this screen's density. For example, at density 2.0 the
        // margin is 8 px, and the int cast drops any fraction.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);

        // The strip is bound to the pager after the adapter is set. It then gets blue_light for
        // both its indicator and its tab text.
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));


        return v;
    }


    @Override
    public void onVisible(){
        int position = pager.getCurrentItem();
    }
}
