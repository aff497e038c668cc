// Stand-in for the support library's FragmentStatePagerAdapter, written for this build: each page
// is a fragment added to the pager (by its id) as soon as it is asked for; destroyed pages are
// removed when the pager finishes its update.
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

@SuppressWarnings("deprecation")
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private final ArrayList<Fragment> pages = new ArrayList<>();
    private final ArrayList<Fragment> removed = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        manager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        while (pages.size() <= position) pages.add(null);
        Fragment f = pages.get(position);
        if (f == null) {
            f = getItem(position);
            pages.set(position, f);
            manager.fm.beginTransaction().add(container.getId(), f.host).commitNowAllowingStateLoss();
        }
        return f;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment f = (Fragment) object;
        if (position < pages.size() && pages.get(position) == f) pages.set(position, null);
        // Unlike the support class, no page state is saved here, so a page made again starts
        // fresh.
        removed.add(f);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        for (Fragment f : removed) manager.fm.beginTransaction().remove(f.host).commitNowAllowingStateLoss();
        removed.clear();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
