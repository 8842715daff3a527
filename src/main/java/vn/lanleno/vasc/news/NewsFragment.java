/*
 * Builds a tabbed pager of news lists whose pages depend on the current User's role: five for
 * isBienTap, six for isThuKy, otherwise three. Each page is a NewsPagerFragment of one list type,
 * with titles taken from a matching string array. The selected tab lives in tabIndex: onVisible
 * sets it and selects that page at once when it exists, and onCreateView re-applies it in a
 * Runnable posted to the new view.
 */
package vn.lanleno.vasc.news;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.pager.FragmentViewPager;
import vn.lanleno.vasc.pager.PagerSlidingTabStrip;
import vn.lanleno.vasc.pager.TabPagerAdapter;
import vn.lanleno.vasc.qlvbdh.BaseFragment;
import vn.lanleno.vasc.qlvbdh.R;

/**
 * Tin tức
 */
public class NewsFragment extends BaseFragment
{
    private static final String TAG = "NewsFragment";
    FragmentViewPager pager;
    List<Fragment> fragments = new ArrayList<>();
    /**
     * Kept across view re-creation, so the tab chosen through onVisible is restored by the
     * Runnable posted in onCreateView.
     */
    public int tabIndex;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState)
    {
        View view = inflater.inflate(R.layout.fragment_pager, container, false);
        TextView textViewTitle = (TextView) view.findViewById(R.id.text_title);
        textViewTitle.setText(getString(R.string.qltb_tieude));
        // Titles follow the pages built below: bien tap first, then thu ky, else dang tin.
        String[] titleArray = getResources().getStringArray(R.array.news_title_array_bien_tap);
        if (!User.getInstance().isBienTap)
        {
            titleArray = getResources().getStringArray(R.array.news_title_array_dang_tin);
        }
        // Applied after the dang tin check, so a user who is both isBienTap and isThuKy keeps the
        // bien tap titles, matching the five bien tap pages built below.
        if (User.getInstance().isThuKy && !User.getInstance().isBienTap)
        {
            titleArray = getResources().getStringArray(R.array.news_title_array_thu_ky);
        }
        List<String> tabTitles = new ArrayList<>();
        for (String s : titleArray)
        {
            tabTitles.add(s);
        }

        // Titles and pages are paired by index, so each role's title array lists as many entries
        // as pages built here (5, 6 or 3). A view built again starts from an empty page list.
        fragments.clear();
        // Same role order as the titles: isBienTap wins over isThuKy, and a user with neither gets
        // the three dang tin pages.
        if (User.getInstance().isBienTap)
        {
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_SUA));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DUYET));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DANG));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_DANG));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_HUY));
        }
        else if (User.getInstance().isThuKy)
        {
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_CHUYEN_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_KIEM_DUYET_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DUYET_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DANG_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_DANG_USER_THU_KY));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_HUY_USER_THU_KY));
        }
        else
        {
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_CHO_DANG_USER_DANG_TIN));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_DANG_USER_DANG_TIN));
            fragments.add(NewsPagerFragment.newInstance(NewsPagerFragment.TIN_DA_HUY_USER_DANG_TIN));
        }
        PagerSlidingTabStrip tabs = (PagerSlidingTabStrip) view.findViewById(R.id.tabs);
        tabs.setShouldExpand(true);

        pager = (FragmentViewPager) view.findViewById(R.id.pager);

        // The child fragment manager owns the pages, so they are nested in this fragment rather
        // than in the activity.
        TabPagerAdapter adapter = new TabPagerAdapter(getChildFragmentManager(),
                tabTitles, fragments);

        pager.setAdapter(adapter);

        tabs.setViewPager(pager);

        tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
        tabs.setTextColor(getResources().getColor(R.color.blue_light));

        // Deferred with post so the selection runs on a later pass of the main thread, after this
        // method has returned the fully wired pager.
        view.post(new Runnable()
        {
            @Override
            public void run()
            {
                pager.setCurrentItem(tabIndex);
                Log.i(TAG, "tab index-->" + tabIndex);
            }
        });
        return view;
    }

    @Override
    public void onVisible(Object param)
    {
        // param must be an Integer; null fails on unboxing with a NullPointerException, and any
        // other type fails with a ClassCastException.
        tabIndex = (Integer) param;
        // fragments is empty until onCreateView fills it, so before then this check also keeps the
        // still-null pager from being used; an out-of-range index is still stored in tabIndex.
        if (tabIndex < fragments.size())
        {
            NewsPagerFragment f = (NewsPagerFragment) fragments.get(tabIndex);
            pager.setCurrentItem(tabIndex);
            // Lets the selected page react to being shown through its own onVisible.
            f.onVisible();
        }
    }
}
