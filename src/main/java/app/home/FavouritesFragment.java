/*
 * Shows two tabbed pages of LatestQuotesFragment3 in a ViewPager, reusing the layout of the
 * categories screen. Nothing is loaded here. onCreateView hides the spinner and empty layout and
 * attaches the adapter at once. It wires swipes and tab taps to selectTab so the labels follow the
 * current page.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class FavouritesFragment extends Fragment {

    ViewPager viewPager;
    TabsPagerAdapter pagerAdapter;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    /**
     * Index 0 highlights the image tab and any other index the text tab by swapping text colour
     * and background; colours are resolved through getActivity, so an attached activity is needed.
     */
    private void selectTab(int position) {
        if (position == 0) {
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        } else {
            textTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.gradient_color_1));
            imageTab.setTextColor(ContextCompat.getColor(getActivity(), R.color.white));
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        new ApiClient(getActivity());

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // Two pages and a limit of 3 keep both page fragments alive.
        viewPager.setOffscreenPageLimit(3);

        imageTab = (TextView) v.findViewById(R.id.tv_tab_image);
        textTab = (TextView) v.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);

        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        // The shared layout's empty state and spinner serve loading, which this screen does not
        // do, so both are hidden and the pager shown.
        emptyLayout.setVisibility(View.GONE);

        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        pagerAdapter = new TabsPagerAdapter(getChildFragmentManager());
        // The adapter is attached immediately since the pages need no preloaded data.
        viewPager.setAdapter(pagerAdapter);

        // A tap styles the label first, then moves the pager; a swipe styles it through
        // onPageSelected.
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(0);
                viewPager.setCurrentItem(0);
            }
        });

        textTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectTab(1);
                viewPager.setCurrentItem(1);
            }
        });

        return v;
    }

    public class TabsPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        TabsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two fixed pages, so createWithType only ever receives 0 or 1.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Each page is a fresh LatestQuotesFragment3 that is told its own index.
            return new LatestQuotesFragment3().createWithType(position);
        }

    }

}
