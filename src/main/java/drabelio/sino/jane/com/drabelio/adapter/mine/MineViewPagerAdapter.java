/*
 * Feeds a ViewPager the caller's fragment list, one page per fragment, and labels pages from a
 * fixed two-entry title array. The list is held by reference, so the page count follows its
 * current size.
 */
package drabelio.sino.jane.com.drabelio.adapter.mine;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.List;

/**
 * 个人中心的两页: 个人信息、我的账号
 */
public class MineViewPagerAdapter extends FragmentPagerAdapter {
    private static final String[] TITLES = {"个人信息", "我的账号"};
    private final List<Fragment> fragments;

    public MineViewPagerAdapter(FragmentManager fm, Context context, List<Fragment> fragments) {
        super(fm);
        this.fragments = fragments;
    }

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Titles exist only for positions 0 and 1, so the fragment list is expected to hold
        // exactly these two pages in title order.
        return TITLES[position];
    }
}
