/*
 * Hosts the main screen: a tabbed ViewPager with three pages, a category list and two video lists
 * that differ only in the sort type passed to VideoFragment. onCreate binds views through
 * ButterKnife before setupViewPager runs, because setupViewPager uses pager and tab_layout. The
 * back key first pops any fragment back stack. After that, closing the activity takes a second
 * press, gated by ExitHelper's timer.
 */
package com.code;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.code.fragment.BaseFragment;
import com.code.fragment.CategoryFragment;
import com.code.fragment.VideoFragment;
import com.code.util.ExitHelper;
import com.fun.funny.indian.videostatus.R;

public class MainActivity extends BaseActivity {

    private int[] tabIcons = {
            R.drawable.ic_home_black_24dp,
            R.drawable.ic_ondemand_video_black_24dp,
            R.drawable.ic_ondemand_video_black_24dp_,
            R.drawable.ic_file_download_black_24dp,
    };

    @BindView(R.id.tab_layout)
    TabLayout tab_layout;
    @BindView(R.id.pager)
    ViewPager pager;

    MainPagerAdapter pagerAdapter;

    /**
     * Sort codes passed to VideoFragment.newInstance: 1 for the Latest page and 2 for the Popular
     * page. They are static and not final, so changing one affects only pages created after the
     * change.
     */
    public static int latestSortType = 1;
    public static int popularSortType = 2;

    /**
     * Supplies one fragment per tab. The page count and the tab labels both come from titles, so
     * adding a tab means adding a title and a matching case in getItem.
     */
    private class MainPagerAdapter extends FragmentPagerAdapter {

        String[] titles = {
                "Category",
                "Latest",
                "Popular",
        };

        public MainPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // A position outside 0..2 matches no case and returns null; getCount keeps the pager
            // from asking for such positions.
            BaseFragment baseFragment = null;
            switch (position) {
                case 0:
                    baseFragment = new CategoryFragment();
                    MainActivity.this.p();
                    break;
                case 1:
                    baseFragment = VideoFragment.newInstance(R.layout.frag_home, latestSortType);
                    break;
                case 2:
                    baseFragment = VideoFragment.newInstance(R.layout.frag_home, popularSortType);
                    break;
            }
            return baseFragment;
        }

        @Override
        public int getCount() {
            return titles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles[position];
        }
    }

    private void setupViewPager() {
        setScreenTitle("Video Status");
        com.marcoscg.ratedialog.RateDialog.init(getActivity());
        pagerAdapter = new MainPagerAdapter(getSupportFragmentManager());
        // The offscreen limit equals the page count (3), so all pages stay alive and each fragment
        // is created once instead of being rebuilt when the user swipes.
        pager.setOffscreenPageLimit(pagerAdapter.getCount());
        pager.setAdapter(pagerAdapter);
        // setupWithViewPager builds the tabs from the adapter's getPageTitle, so it must come
        // after setAdapter.
        tab_layout.setupWithViewPager(pager);
    }


    @Override
    public void onBackPressed() {
        try {
            // Fragments pushed onto the back stack are closed first; only an empty stack leads to
            // the exit check.
            if (getSupportFragmentManager().getBackStackEntryCount() > 0) {
                getSupportFragmentManager().popBackStack();
            } else {
                if (ExitHelper.canExit()) {
                    super.onBackPressed();
                } else {
                    // While ExitHelper does not yet allow exit, a 2000 ms exit timer starts and a
                    // hint toast appears, so the user has to press back again to leave.
                    ExitHelper.startExitTimer(2000L);
                    Toast.makeText(getActivity(), getString(R.string.exit_msg), Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception ex) {

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);

        // Binding must happen before setupViewPager, which uses pager and tab_layout.
        ButterKnife.bind(this);
        l();
        o();
        setDisplayHomeAsUp(false);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                p();
            }
        }, 2000);

        p();
        setupViewPager();
    }

}
