/*
 * Hosts the incoming-directive screen as three swipeable tabs. Each tab is a
 * VBXuLyDenPagerFragment for one processing state. The titles and pages are handed together to a
 * TabPagerAdapter on the child fragment manager, so the pages belong to this fragment. The tab
 * strip is then attached to the pager and given its colors.
 */
package vn.lanleno.vasc.cddh;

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
import vn.lanleno.vasc.qlvbdh.R;

public class XuLyCDDenFragment extends BaseFragment {
	final String TAG = getClass().getSimpleName();
	private PagerSlidingTabStrip tabs;
	FragmentViewPager pager;
	private TabPagerAdapter adapter;
	private ImageButton btSearch;
	List<Fragment> fragments = new ArrayList<>();
	public int tabIndex = 0;

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_vbcd_xylyden, container, false);
		TextView title =  (TextView) v.findViewById(R.id.VBDiTitle);
		 title.setText(getResources().getString(R.string.vb_cd_den));
		btSearch = (ImageButton) v.findViewById(R.id.bt_search_vbdi);
		tabs = (PagerSlidingTabStrip) v.findViewById(R.id.tabs);
		tabs.setShouldExpand(true);
		pager = (FragmentViewPager) v.findViewById(R.id.pager);
	
		// The title order must match the page order below, because title i labels page i: not
		// processed, in progress, processed.
		List<String> tabTitles = new ArrayList<>();
		tabTitles.add(getString(R.string.vbcd_chua_xuly));
		tabTitles.add(getString(R.string.vbcd_dang_xuly));
		tabTitles.add(getString(R.string.vbcd_da_xuly));
		VBXuLyDenPagerFragment fragmentChuaXL = VBXuLyDenPagerFragment
				.newInstance(VBXuLyDenPagerFragment.VB_DEN_CHUA_XL);
		VBXuLyDenPagerFragment fragmentDangXL = VBXuLyDenPagerFragment
				.newInstance(VBXuLyDenPagerFragment.VB_DEN_DANG_XL);
		VBXuLyDenPagerFragment fragmentDaXL = VBXuLyDenPagerFragment
				.newInstance(VBXuLyDenPagerFragment.VB_DEN_DA_XL);
		// Cleared first, so a view built again for this instance has three pages, one per title.
		fragments.clear();
		fragments.add(fragmentChuaXL);
		fragments.add(fragmentDangXL);
		fragments.add(fragmentDaXL);

	
		// getChildFragmentManager nests the tab fragments under this one, so they come and go with
		// this screen.
		adapter = new TabPagerAdapter(getChildFragmentManager(), tabTitles,
				fragments);
		pager.setAdapter(adapter);
		// Converts 4dp to pixels for the current display. At density 2.0 this gives 8 px, and the
		// cast drops any fraction.
		int pageMargin = (int) TypedValue.applyDimension(
				TypedValue.COMPLEX_UNIT_DIP, 4, getResources()
						.getDisplayMetrics());
		pager.setPageMargin(pageMargin);

		// Attach the view pager to the tab strip
		tabs.setViewPager(pager);
		tabs.setIndicatorColor(getResources().getColor(R.color.blue_light));
		tabs.setTextColor(getResources().getColor(R.color.blue_light));
		
		return v;
	}

}
