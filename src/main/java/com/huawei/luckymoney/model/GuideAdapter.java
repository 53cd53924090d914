/*
 * Gives a view pager the onboarding guide's pages. getItem makes a new fragment for each position
 * and stores only that position in its arguments. When the fragment builds its view, it reads the
 * position back and uses it as an index into the guide_pages string array to fill the guide_text
 * view.
 */
package com.huawei.luckymoney.model;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.huawei.luckymoney.R;

/**
 * The onboarding guide's five pages, each showing one text of the guide_pages array.
 */
public class GuideAdapter extends FragmentPagerAdapter {
    /**
     * Must not be larger than the guide_pages array, because the page index goes into that array
     * unchecked; a larger count throws ArrayIndexOutOfBoundsException on the extra pages.
     */
    private static final int PAGE_COUNT = 5;

    public GuideAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int position) {
        Bundle args = new Bundle();
        args.putInt(GuidePageFragment.KEY_PAGE, position);
        GuidePageFragment fragment = new GuidePageFragment();
        // Arguments are kept when the framework recreates a fragment, so the page index survives
        // being restored, which a plain field would not.
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public int getCount() {
        return PAGE_COUNT;
    }

    public static class GuidePageFragment extends Fragment {
        static final String KEY_PAGE = "page";

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            View view = inflater.inflate(R.layout.guide_page, container, false);
            String[] pages = getResources().getStringArray(R.array.guide_pages);
            ((TextView) view.findViewById(R.id.guide_text)).setText(pages[getArguments().getInt(KEY_PAGE)]);
            return view;
        }
    }
}
