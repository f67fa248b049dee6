/*
 * Shows two category pages, one for image categories and one for text categories, inside a
 * ViewPager with two tappable tab labels above it. onCreateView finds the views, wires the tab and
 * retry listeners, then calls loadCategories. loadCategories runs a CategoryLoader for the
 * category list when the network is available. A successful result fills the two shared lists and
 * only then attaches the pager adapter, so each page fragment is built from filled lists. A failed
 * result shows the error text in the empty layout. Page swipes and tab taps both go through
 * selectTab to restyle the labels.
 */
package app.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.viewpager.widget.ViewPager;

import app.model.Category;
import app.interfaces.CategoryLoadListener;
import app.asynctask.CategoryLoader;
import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;

public class CategoriesFragment extends Fragment {

    private ViewPager viewPager;
    private CategoryPagerAdapter pagerAdapter;
    private TextView imageTab, textTab;
    private CircularProgressBar progressBar;
    /**
     * Text that setContentVisible(false) copies into the empty layout.
     */
    private String errorMessage;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    /**
     * Created once per onCreateView and filled from the loader result; the pager adapter passes
     * them to the page fragments.
     */
    private ArrayList<Category> imageCategories, textCategories;
    private ApiClient apiClient;

    public CategoriesFragment() {
    }

    /**
     * Does nothing when apiClient reports no network, so the spinner and empty layout keep
     * whatever state they had. Otherwise it starts a CategoryLoader whose listener updates the
     * views; the request asks for "get_cat_list" with every other text argument blank.
     */
    private void loadCategories() {
        if (apiClient.isNetworkAvailable()) {
            new CategoryLoader(new CategoryLoadListener() {
                @Override
                public void onResult(String status, String resCode, String resMsg, ArrayList<Category> imageCategoryList, ArrayList<Category> textCategoryList) {
                    // The result may arrive after the fragment is detached; getString and the view
                    // updates need a live activity, so the whole result is ignored then.
                    if (getActivity() != null) {
                        // status must be non-null; only "1" counts as success, and anything else
                        // shows the server error.
                        if (status.equals("1")) {
                            // A resCode of "-1" shows the unauthorized-access dialog with the
                            // server's message and leaves the pager and empty layout as onStart
                            // set them.
                            if (!resCode.equals("-1")) {
                                errorMessage = getString(R.string.err_no_cat_found);
                                imageCategories.addAll(imageCategoryList);
                                textCategories.addAll(textCategoryList);
                                progressBar.setVisibility(View.INVISIBLE);
                                // The adapter is attached only after both lists are filled, so the
                                // page fragments it creates see the loaded categories.
                                viewPager.setAdapter(pagerAdapter);
                                setContentVisible(true);
                            } else apiClient.showErrorDialog(getString(R.string.error_unauth_access), resMsg);
                        } else {
                            errorMessage = getString(R.string.err_server);
                            setContentVisible(false);
                            apiClient.showErrorDialog(getString(R.string.err_server));
                        }
                        // Runs after every branch, so the spinner ends GONE whatever the result.
                        progressBar.setVisibility(View.GONE);
                    }
                }

                @Override
                public void onStart() {
                    // Before the request, both the empty layout and the pager are hidden so only
                    // the spinner is visible.
                    emptyLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    progressBar.setVisibility(View.VISIBLE);
                }
            }, apiClient.getApiRequest("get_cat_list", 0, "", "", "", "", "", "", "",
                    "", "", "", "", "", "", "", "", null)).execute();

        }
    }

    /**
     * true shows the pager and hides the empty layout; false does the reverse and first puts
     * errorMessage into the empty text.
     */
    private void setContentVisible(Boolean success) {
        if (success) {
            emptyLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.VISIBLE);
        } else {
            emptyText.setText(errorMessage);
            emptyLayout.setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.GONE);
        }
    }

    /**
     * Position 0 highlights the image tab and any other position highlights the text tab, swapping
     * text colour and background between the two labels. Skipped when no activity is attached,
     * because the colours are resolved through it.
     */
    private void selectTab(int position) {
        if (getActivity() != null) {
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
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_category, container, false);
        // apiClient and both lists are created here, before loadCategories runs at the end of this
        // method, which needs all three.
        apiClient = new ApiClient(getActivity());
        imageCategories = new ArrayList<>();
        textCategories = new ArrayList<>();

        viewPager = (ViewPager) v.findViewById(R.id.viewpager);
        // With only two pages, a limit of 3 keeps both page fragments alive once created.
        viewPager.setOffscreenPageLimit(3);

        imageTab = (TextView) v.findViewById(R.id.tv_tab_image);
        textTab = (TextView) v.findViewById(R.id.tv_tab_text);
        progressBar = (CircularProgressBar) v.findViewById(R.id.pb_cat);

        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        emptyText = (TextView) v.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) v.findViewById(R.id.btn_empty_try);

        // Retry simply repeats loadCategories, which again shows the spinner through onStart.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadCategories();
            }
        });

        // Keeps the tab labels in step when the user swipes between pages.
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

        pagerAdapter = new CategoryPagerAdapter(getChildFragmentManager());

        // Tab taps restyle the labels at once and then move the pager to the matching page.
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

        loadCategories();
        return v;
    }

    public class CategoryPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {

        CategoryPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Two fixed pages: index 0 for images, index 1 for text.
            return 2;
        }

        @Override
        public Fragment getItem(int position) {
            // Page 1 shows textCategories and every other index shows imageCategories; both are
            // the fragment's own lists.
            return CategoryGridFragment.newInstance(position, (position == 1 ? textCategories : imageCategories));
        }

    }
}
