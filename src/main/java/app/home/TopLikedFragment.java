/*
 * Shows two pages in a ViewPager, each page a LatestQuotesFragment2 made through newInstance with
 * its position. The two tab labels and the pager stay in step both ways: tapping a label calls
 * selectTab and moves the pager, and swiping calls selectTab through onPageSelected. The progress
 * bar and empty layout are hidden at once and the pager shown, since loading happens inside the
 * pages. selectTab is not called at creation, so the first highlight comes from the layout.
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
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

public class TopLikedFragment extends Fragment {
    ViewPager viewPager;
    CategoryPagerAdapter pagerAdapter;
    TextView imageTab, textTab;
    CircularProgressBar progressBar;
    LinearLayout emptyLayout;


    /**
     * Position 0 highlights the image label. Any other value highlights the text label, swapping
     * the text color and background of the two labels.
     */
    private void selectTab(int pos) {
        if (pos == 0) {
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
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_category, container, false);


        new ApiClient(getActivity());
        viewPager = rootView.findViewById(R.id.viewpager);
        // A limit of 3 is more than the two pages, so both pages stay alive once created and keep
        // their loaded lists when switching.
        viewPager.setOffscreenPageLimit(3);
        imageTab = rootView.findViewById(R.id.tv_tab_image);
        textTab = rootView.findViewById(R.id.tv_tab_text);

        progressBar = rootView.findViewById(R.id.pb_cat);
        emptyLayout = rootView.findViewById(R.id.ll_empty);



        emptyLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);


        // Keeps the tab highlight in step with swipes, since onPageSelected calls selectTab with the new page.
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int i) {

                selectTab(i);
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
        // The child fragment manager is used because the pages are nested inside this fragment.
        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        imageTab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sets the highlight directly. setCurrentItem also fires onPageSelected when the
                // page changes, which repeats the same call.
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


        return rootView;
    }

    /**
     * Has a fixed count of two pages. getItem passes its position as the tab type to newInstance,
     * so page 0 and page 1 get 0 and 1.
     */
    public class CategoryPagerAdapter extends FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            return new LatestQuotesFragment2().newInstance(position);
        }


    }


}
