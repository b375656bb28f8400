package app.audio.adapter;

import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import b.m.a.j_2;
import b.m.a.r;

import java.util.ArrayList;
import java.util.List;

public class SectionPagerAdapter extends r {

    /**
     * Holds only the fragments currently created, keyed by page position: they are added on create
     * and dropped on destroy.
     */
    public SparseArray<Fragment> fragmentCache = new SparseArray<>();
    public final List<Fragment> fragmentList = new ArrayList<>();
    public final List<String> titleList = new ArrayList<>();

    public SectionPagerAdapter(j_2 supportFragmentManager) {
        super(supportFragmentManager);
    }

    @Override
    public void a(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
        super.a(container, position, object);
    }

    @Override
    public Object a(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.a(container, position);
        fragmentCache.put(position, fragment);
        return fragment;
    }

    @Override
    public int a() {
        // The page count follows fragmentList, so pages must be added before the adapter is used.
        return fragmentList.size();
    }

    @Override
    public CharSequence a(int position) {
        return null;
    }

    /**
     * Fragment and title share the same index in their lists.
     */
    public void addFragment(Fragment fragment, String fragmentTitle) {
        fragmentList.add(fragment);
        titleList.add(fragmentTitle);
    }
}
