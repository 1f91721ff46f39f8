/*
 * Hosts the main tabbed screen: a ViewPager of five pages with a TabLayout, and a toolbar tied to
 * the activity's navigation drawer. The nested MainPagerAdapter builds each page through the child
 * fragment manager and records, by position, the tag under which each page was added. reload uses
 * those tags to find the live pages and forwards the reload to each one, skipping pages that were
 * never instantiated. Every page built by getItem is a RefreshableFragment, which the cast in
 * reload requires.
 */
package com.elterio.hmmp.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.GravityCompat;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.elterio.hmmp.MainActivity;
import com.elterio.hmmp.R;
import com.elterio.hmmp.helpers.DrawerToggleListener;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class MainFragment extends RefreshableFragment {
    MainPagerAdapter pagerAdapter;
    ViewPager viewPager;


    public static MainFragment newInstance() {
        MainFragment fragment = new MainFragment();
        return fragment;
    }

    @Override
    public void reload() {
        // A page the pager has not instantiated has no recorded tag and comes back null, so it is
        // skipped.
        for (int i = 0, size = pagerAdapter.getCount(); i < size; i++) {
            RefreshableFragment fragment = (RefreshableFragment) pagerAdapter.getFragmentAt(i);
            if (fragment != null) {
                Log.d("frag1", fragment.getClass().getCanonicalName());
                fragment.reload();
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_main, container, false);


        // The child fragment manager is used because the pages are nested in this fragment, and
        // getFragmentAt looks them up in that same manager.
        pagerAdapter = new MainPagerAdapter(getChildFragmentManager());

        viewPager = (ViewPager) view.findViewById(R.id.pager);

        viewPager.setAdapter(pagerAdapter);

        final TabLayout tabLayout = (TabLayout) view.findViewById(R.id.tab_layout);
        // The tab labels come from the adapter's getPageTitle.
        tabLayout.setupWithViewPager(viewPager);

        MainActivity mainActivity = (MainActivity) getActivity();
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        DrawerLayout drawerLayout = mainActivity.getDrawerLayout();
        // The toolbar becomes the activity's action bar, and the drawer listener ties it to the
        // drawer on the start edge.
        mainActivity.setSupportActionBar(toolbar);
        drawerLayout.setDrawerListener(new DrawerToggleListener(mainActivity, drawerLayout, toolbar
                , new int[]{GravityCompat.START}));

        return view;
    }


    /**
     * Builds the five pages and their upper-cased titles, and keeps a position-to-tag record so
     * the outer fragment can reach pages the framework created.
     */
    public class MainPagerAdapter extends FragmentPagerAdapter {

        /**
         * Filled in instantiateItem; a position has no entry until its page has been instantiated
         * at least once.
         */
        private Map<Integer, String> fragmentTags;
        final int PAGE_COUNT = 5;

        public MainPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
            fragmentTags = new HashMap<>();
        }

        /**
         * Returns null for a position with no recorded tag; otherwise returns what the child
         * manager holds under that tag, which can itself be null.
         */
        public Fragment getFragmentAt(int position) {
            String tag = fragmentTags.get(position);
            if (tag == null) {
                return null;
            } else {
                return getChildFragmentManager().findFragmentByTag(tag);
            }
        }

        @Override
        public int getCount() {
            return PAGE_COUNT;
        }

        @Override
        public Fragment getItem(int position) {
            // Each case returns a new page. The default case leaves null, but the pager only asks
            // for positions below getCount, which are 0 to 4.
            RefreshableFragment fragment = null;
            switch (position) {
                case 0:
                    fragment = LoaderListFragment.newInstance();
                    break;
                case 1:
                    fragment = AlbumsFragment.newInstance(null);
                    break;
                case 2:
                    fragment = ArtistListFragment.newInstance();
                    break;
                case 3:
                    fragment = GenreListFragment.newInstance();
                    break;
                case 4:
                    fragment = PlaylistsFragment.newInstance();
                    break;
                default:
                    break;

            }
            return fragment;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = null;
            // Upper-casing follows the rules of the default locale, so the tab titles match the
            // user's language conventions.
            Locale locale = Locale.getDefault();

            switch (position) {
                case 0:
                    tabTitle = getString(R.string.titles).toUpperCase(locale);
                    break;
                case 1:
                    tabTitle = getString(R.string.albums).toUpperCase(locale);
                    break;
                case 2:
                    tabTitle = getString(R.string.artists).toUpperCase(locale);
                    break;
                case 3:
                    tabTitle = getString(R.string.genres).toUpperCase(locale);
                    break;
                case 4:
                    tabTitle = getString(R.string.playlists).toUpperCase(locale);
                    break;
            }
            return tabTitle;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // FragmentPagerAdapter either re-attaches a fragment it already holds under its own
            // tag or calls getItem for a new one. Recording the tag on both paths means pages
            // restored after a configuration change are found as well.
            Object obj = super.instantiateItem(container, position);
            if (obj instanceof Fragment) {
                // record the fragment tag here.
                Fragment f = (Fragment) obj;
                String tag = f.getTag();
                // A later instantiation of the same position overwrites the tag recorded earlier.
                fragmentTags.put(position, tag);
                Log.d("fragtag", tag);
            }
            return obj;
        }


    }
}
