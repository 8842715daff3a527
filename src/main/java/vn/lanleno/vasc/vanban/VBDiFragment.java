/*
 * Builds the screen for outgoing items: a title, a search button that opens a SearchFragment of
 * type VB_DI, and a tabbed pager whose tabs depend on the user's role flags. A user who has
 * neither isLanhDao nor isVanThu gets four tabs, and any other user gets five. Titles and page
 * fragments are added in the same order, so index i pairs a title with a page type. The public
 * tabIndex, if set before the view is built, chooses the first tab shown. onVisible(param) can
 * later switch tabs and passes visibility on to the chosen page.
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

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.pager.FragmentViewPager;
import vn.lanleno.vasc.pager.PagerSlidingTabStrip;
import vn.lanleno.vasc.pager.TabPagerAdapter;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.MainActivity;
import vn.lanleno.vasc.qlvbdh.R;

public class VBDiFragment extends BaseFragment {

    /**
     * Read once when the fragment is constructed; its role flags choose both the title texts and
     * the page types.
     */
    User user = User.getInstance();
    FragmentViewPager pager;
    /**
     * Filled in onCreateView in the same order as the tab titles; both onVisible methods cast its
     * entries to VBPagerFragment.
     */
    List<Fragment> fragments = new ArrayList<>();
    private ImageButton btSearch;

    private TabPagerAdapter adapter;
    /**
     * Read only when the posted runnable runs, so a caller sets it right after construction; for
     * example, 2 opens the third tab.
     */
    public int tabIndex = 0;


    final String TAG = getClass().getSimpleName();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_vbdi, container, false);
        TextView title = (TextView) v.findViewById(R.id.VBDiTitle);
        btSearch = (ImageButton) v.findViewById(R.id.bt_search_vbdi);
        btSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchFragment f = new SearchFragment();
                f.type = SearchFragment.VB_DI;
                MainActivity.addFragment(f);
            }
        });

        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
        pager = (FragmentViewPager) v.findViewById(R.id.pager);
        List<String> tabTitles = new ArrayList<>();
        // The same role test is repeated at the fragment loop below, and both branches must stay
        // paired: four titles with four types, or five with five.
        if (!user.isLanhDao && !user.isVanThu) {
            title.setText("Xử lý văn bản đi");
            tabTitles.add(getString(R.string.vb_cho_xuly));
            tabTitles.add(getString(R.string.vb_da_xuly));
            tabTitles.add(getString(R.string.vb_cho_vt_phathanh));
            tabTitles.add(getString(R.string.vb_da_phathanh));
        } else {
            title.setText("Duyệt văn bản đi");
            tabTitles.add(getString(R.string.vb_cho_duyet));
            tabTitles.add(getString(R.string.vb_cho_cv_xuly));
            tabTitles.add(getString(R.string.vb_cho_ld_duyet));
            tabTitles.add(getString(R.string.vb_cho_vt_phathanh));
            tabTitles.add(getString(R.string.vb_da_phathanh));
        }
        if (!user.isLanhDao && !user.isVanThu) {
            int[] types = {VBPagerFragment.VB_DI_CHO_XL, VBPagerFragment.VB_DI_DA_XL, VBPagerFragment.VB_DI_CHO_PHAT_HANH, VBPagerFragment.VB_DI_DA_PHAT_HANH};
            // The bound 4 matches the length of this branch's types array.
            for (int i = 0; i < 4; i++) {

                fragments.add(VBPagerFragment.newInstance(types[i]));
            }

        } else {
            int[] types = {VBPagerFragment.VB_DI_CHO_DUYET, VBPagerFragment.VB_DI_CHO_CV_XL, VBPagerFragment.VB_DI_CHO_LD_DUYET, VBPagerFragment.VB_DI_LD_CHO_PHAT_HANH, VBPagerFragment.VB_DI_LD_DA_PHAT_HANH};
            for (int i = 0; i < 5; i++) {

                fragments.add(VBPagerFragment.newInstance(types[i]));
            }
        }

        // The adapter pairs titles and fragments by position, which is why both lists are built in
        // matching order.
        adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles, fragments);

        pager.setAdapter(adapter);
        // Converts 4 dp to pixels for the current screen; at density 2.0 this gives 8 px.
        final int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
                .getDisplayMetrics());
        pager.setPageMargin(pageMargin);
        tabs.setViewPager(pager);
        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        // Posted to run after the view is attached, so the chosen tab replaces the pager's default
        // first page.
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
    public void onVisible(Object param) {
        Log.i(TAG, "resume:" + param);
        // param must be an Integer; any other type throws ClassCastException, and null fails on
        // unboxing.
        int tabIndex = (Integer) param;
        Log.i("tabIndex", ":" + tabIndex);
        Log.i("fragments size", ":" + fragments.size());
        // An index past the last page is ignored; for example, 4 does nothing for a four-tab user.
        if (tabIndex < fragments.size()) {
            pager.setCurrentItem(tabIndex);
            VBPagerFragment f = (VBPagerFragment) fragments.get(tabIndex);
            f.onVisible();
        }
    }

    @Override
    public void onVisible() {
        // Uses the page the pager is showing now, so pager must already be set by onCreateView.
        int tabIndex = pager.getCurrentItem();
        VBPagerFragment f = (VBPagerFragment) fragments.get(tabIndex);
        f.onVisible();
    }

}
