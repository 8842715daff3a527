/*
 * Builds the home screen menu from the flags on the shared User object and opens the matching
 * screen when an entry is tapped. Each entry is a MenuItem whose nameItem key is set while the
 * list is built. The click handler compares that key against the same literals to choose the
 * fragment to open. Entries are shown in the order they are added, so the permission checks also
 * decide the order of the list.
 */
package vn.lanleno.vasc.qlvbdh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import vn.lanleno.vasc.adapter.MenuAdapter;
import vn.lanleno.vasc.bean.MenuItem;
import vn.lanleno.vasc.bean.User;
import vn.lanleno.vasc.cddh.CDDHFragment;
import vn.lanleno.vasc.lichct.LichCTFragment;
import vn.lanleno.vasc.meeting.MeetingSheduleListFragment;
import vn.lanleno.vasc.news.NewsFragment;
import vn.lanleno.vasc.pager.FragmentViewPager;
import vn.lanleno.vasc.sendSms.SendSMSFragment;
import vn.lanleno.vasc.ttdh.TTDHFragment;
import vn.lanleno.vasc.vanban.VBFragment;
import vn.lanleno.vasc.work.WorkListFragment;

public class HomeFragment extends BaseFragment {
    public static FragmentViewPager pager;
    /**
     * Filled in onCreateView and handed to MenuAdapter, so the list order is the order of the add
     * calls below.
     */
    private List menuItems = new ArrayList();

    public HomeFragment() {
        // Required empty public constructor
    }


    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);

        // Parallel arrays read by fixed index 0 to 6, so each resource array needs at least seven
        // entries and matching positions (title i belongs with description i).
        String[] titles = getResources().getStringArray(R.array.menu_titles);
        String[] descriptions = getResources().getStringArray(R.array.menu_descriptions);


        //***add menu items
        //menu chi dao dieu hanh
        User user = User.getInstance();
        // CHI_DAO is stored as a raw int at login, with 0 when the server omits it, and only the
        // value 1 adds this entry; when added it comes first in the list.
        if (User.getInstance().CHI_DAO == 1){
            MenuItem menuItemCD = new MenuItem();
            menuItemCD.icon = R.drawable.menu1;
            menuItemCD.nameItem = "MENU_CD_DIEU_HANH";
            menuItemCD.title = titles[6];
            menuItemCD.descript = descriptions[6];
            menuItems.add(menuItemCD);
        }

        //menu van ban
        MenuItem menuItemVanBan = new MenuItem();
        menuItemVanBan.icon = R.drawable.menu1;
        menuItemVanBan.nameItem="MENU_VANBAN";
        menuItemVanBan.title = titles[0];
        menuItemVanBan.descript = descriptions[0];
        menuItems.add(menuItemVanBan);

        MenuItem menuItemTTDieuHanh = new MenuItem();
        menuItemTTDieuHanh.icon = R.drawable.menu2;
        // The key contains accented characters, and the click handler must compare against the
        // exact same string or the tap does nothing.
        menuItemTTDieuHanh.nameItem = "MENU_TT_ĐIÊU_HÀNH";
        menuItemTTDieuHanh.title = titles[1];
        menuItemTTDieuHanh.descript = descriptions[1];
        menuItems.add(menuItemTTDieuHanh);

        //menu Cong viec
        if(user.DUYET_XLC !=2){

            MenuItem menuItemCongViec = new MenuItem();
            menuItemCongViec.icon = R.drawable.menu3;
            menuItemCongViec.nameItem = "MENU_CONGVIEC";
            menuItemCongViec.title = titles[2];
            menuItemCongViec.descript = descriptions[2];
            menuItems.add(menuItemCongViec);
            //
            //menu quan ly hop
            MenuItem menuItemLichHop = new MenuItem();
            menuItemLichHop.icon = R.drawable.menu1;
            menuItemLichHop.nameItem = "MENU_QUANLYHOP";
            menuItemLichHop.title = titles[4];
            menuItemLichHop.descript = descriptions[4];
            menuItems.add(menuItemLichHop);
        }

        //menu lich cong tac
        MenuItem menuItemLichCongTac = new MenuItem();
        menuItemLichCongTac.icon = R.drawable.menu4;
        menuItemLichCongTac.nameItem = "MENU_LICHCONGTAC";
        menuItemLichCongTac.title = titles[3];
        menuItemLichCongTac.descript = descriptions[3];
        menuItems.add(menuItemLichCongTac);

        //menu nhan tin
        if (user.isNhantin) {
            MenuItem mMenuItemNhanTin = new MenuItem();
            mMenuItemNhanTin.icon = R.drawable.menu2;
            mMenuItemNhanTin.nameItem = "MENU_NHANTIN";
            // Unlike the other entries, this title and description come from separate string
            // resources rather than the parallel arrays.
            mMenuItemNhanTin.title = getResources().getString(R.string.lable_menu_nhantin);
            mMenuItemNhanTin.descript = getResources().getString(R.string.discription_menu_nhantin);
            menuItems.add(mMenuItemNhanTin);
        }

        //menu news
        if (user.isBienTap || user.isDangTin || user.isGuiTin) {
            MenuItem menuItemNew = new MenuItem();
            menuItemNew.icon = R.drawable.menu2;
            menuItemNew.nameItem = "MENU_NEW";
            menuItemNew.title = titles[5];
            menuItemNew.descript = descriptions[5];
            menuItems.add(menuItemNew);
        }

        ListView listView = (ListView) view.findViewById(R.id.listview);
        MenuAdapter menuAdapter = new MenuAdapter(getActivity(), menuItems);
        listView.setAdapter(menuAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position is mapped back through the adapter, then the nameItem key
                // selects the fragment passed to MainActivity.addFragment; a key matching no
                // branch does nothing.
                MenuItem menuItem = (MenuItem) menuAdapter.getItem(position);
                if (menuItem.nameItem.equals("MENU_VANBAN")){
                    MainActivity.addFragment(new VBFragment());
                } else if (menuItem.nameItem.equals("MENU_TT_ĐIÊU_HÀNH")){
                    MainActivity.addFragment(new TTDHFragment());
                } else if (menuItem.nameItem.equals("MENU_CONGVIEC")){
                    MainActivity.addFragment(new WorkListFragment());
                } else if (menuItem.nameItem.equals("MENU_LICHCONGTAC")){
                    MainActivity.addFragment(new LichCTFragment());
                } else if (menuItem.nameItem.equals("MENU_QUANLYHOP")) {
                    MainActivity.addFragment(new MeetingSheduleListFragment());
                } else if (menuItem.nameItem.equals("MENU_NEW")) {
                    MainActivity.addFragment(new NewsFragment());
                } else if (menuItem.nameItem.equals("MENU_NHANTIN")) {
                    MainActivity.addFragment(new SendSMSFragment());
                } else if (menuItem.nameItem.equals("MENU_CD_DIEU_HANH")){
                    MainActivity.addFragment(new CDDHFragment());
                    Log.d("CDDH","clicked");
                }
            }
        });

        return view;
    }

}
