/*
 * Shows two pages in a ViewPager under two text tabs labelled with the my-quotes and saved
 * strings, and keeps the tab styling in step with the current page. Swiping restyles the tabs
 * through the page-change listener, and tapping a tab restyles it and then moves the pager. Each
 * page is a MyCollectionFragment whose collection type is its position: 0 lists images in the
 * my-quotes folder, and 1 lists every jpg, jpeg and png under the app folder, subfolders included.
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
import androidx.viewpager.widget.ViewPager;

import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class MyQuotesCategoryFragment extends Fragment {
    ViewPager viewPager;
    MyQuotesPagerAdapter pagerAdapter;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;

    /**
     * Position 0 highlights the image tab and any other value highlights the text tab: the
     * selected tab gets gradient_color_1 text and the selected background, and the other gets
     * white text and the unselected background. Nothing calls this at creation, so the tabs start
     * as the layout draws them.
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

            imageTab.setBackgroundResource(R.drawable.bg_tab_cat_unselected);
            textTab.setBackgroundResource(R.drawable.bg_tab_cat_selected);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_category, container, false);

        new ApiClient(getActivity());

        viewPager = (ViewPager) view.findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so neither page's view is destroyed while the
        // other is shown.
        viewPager.setOffscreenPageLimit(3);
        imageTab = (TextView) view.findViewById(R.id.tv_tab_image);
        textTab = (TextView) view.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) view.findViewById(R.id.pb_cat);
        emptyLayout = (LinearLayout) view.findViewById(R.id.ll_empty);

        imageTab.setText(getString(R.string.my_quotes));
        textTab.setText(getString(R.string.saved));

        // The spinner and empty layout of the shared layout stay hidden, because this fragment
        // loads nothing itself.
        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }

            @Override
            public void onPageSelected(int i) {
                selectTab(i);
            }
        });

        // The child fragment manager ties both pages to this fragment's lifecycle rather than the
        // activity's.
        pagerAdapter = new MyQuotesPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tab is styled at once; setCurrentItem then fires onPageSelected only if the
                // page actually changes, which styles the same tab again.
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

        return view;
    }

    public class MyQuotesPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
        MyQuotesPagerAdapter(androidx.fragment.app.FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        // Returns total number of pages
        @Override
        public int getCount() {
            return 2;
        }

        // Returns the fragment to display for that page
        @Override
        public Fragment getItem(int position) {
            // This runs only when the manager has no fragment for the position yet; newInstance is
            // called on a throwaway instance and returns a new fragment whose collection type is
            // the position.
            return new MyCollectionFragment().newInstance(position);
        }
    }
}
