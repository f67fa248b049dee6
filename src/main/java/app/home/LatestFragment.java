/*
 * Shows the latest quotes as a two-page ViewPager under two text tabs. Tapping a tab moves the
 * pager, and every page change restyles the tabs through selectTab. The adapter builds one
 * LatestQuotesFragment per page and passes the page position as its kind. The starting page comes
 * from the "from" argument.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.mobileindia.R;

/**
 * Latest quotes: an image tab and a text tab, each a LatestQuotesFragment. The argument "from"
 * set to "text" opens the text tab.
 */
public class LatestFragment extends Fragment {

    ViewPager viewPager;
    TextView imageTab, textTab;

    private void selectTab(int position) {
        // Position 0 is the image tab, and any other position counts as the text tab.
        TextView selected = position == 0 ? imageTab : textTab;
        TextView unselected = position == 0 ? textTab : imageTab;
        // The selected tab takes the gradient colour and the selected background, while the other
        // tab is reset to white.
        selected.setTextColor(ContextCompat.getColor(requireContext(), R.color.gradient_color_1));
        unselected.setTextColor(ContextCompat.getColor(requireContext(), R.color.white));
        selected.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        unselected.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The tab host layout the other tabbed lists use; it loads nothing itself, so its spinner
        // and empty view are hidden.
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        v.findViewById(R.id.pb_cat).setVisibility(View.GONE);
        v.findViewById(R.id.ll_empty).setVisibility(View.GONE);

        viewPager = v.findViewById(R.id.viewpager);
        viewPager.setVisibility(View.VISIBLE);
        imageTab = v.findViewById(R.id.tv_tab_image);
        textTab = v.findViewById(R.id.tv_tab_text);

        // Swipes and tab taps both land here, which keeps the tab colours in step with the visible
        // page.
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        // The child fragment manager makes the pages belong to this fragment rather than to the
        // activity.
        viewPager.setAdapter(new TabsPagerAdapter(getChildFragmentManager()));

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(0);
            }
        });
        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                viewPager.setCurrentItem(1);
            }
        });

        // For example, "from" set to "text" gives 1, while missing arguments or any other value
        // give 0.
        int start = getArguments() != null && "text".equals(getArguments().getString("from")) ? 1 : 0;
        viewPager.setCurrentItem(start);
        // Called directly because setting page 0 while page 0 is already current fires no page
        // change.
        selectTab(start);
        return v;
    }

    public class TabsPagerAdapter extends FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            // Only the visible page is resumed, and the other page is held at STARTED.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public int getCount() {
            // Must match the two tabs and the 0 and 1 positions that selectTab and the tab clicks
            // use.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // 0 image quotes, 1 text quotes.
            return new LatestQuotesFragment().newInstance(position);
        }
    }
}
