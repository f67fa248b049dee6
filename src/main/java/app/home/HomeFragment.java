/*
 * Builds the home screen: one get_home request fills featured, latest, popular, top-liked, text
 * and quote-of-the-day lists, which feed a peeking ViewPager, three horizontal image lists, a
 * vertical text list and a quote-of-the-day card. The six ArrayList fields are shared state:
 * loadQuotes appends server results into them, the adapters render them by reference, and the
 * click handlers and like toggles read and change the same Quote objects. Image taps are routed
 * through apiClient.handleClick with a section string, and the ItemClickListener given to
 * ApiClient switches on that string to open details, share or toggle a like. See-all buttons push
 * other fragments onto the back stack, and a submitted search opens a separate search activity.
 */
package app.home;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.dalratro.mobileindia.LoginActivity;
import com.dalratro.mobileindia.MainActivity;
import com.dalratro.mobileindia.QuoteDetailsImage;
import com.dalratro.mobileindia.R;
import com.dalratro.mobileindia.SearchQuotes;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.QuoteRepository;
import com.dalratro.utils.RecyclerTouchListener;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import app.adapters.QuoteAdapter;
import app.adapters.TextQuotesAdapter;
import app.asynctask.GetQuotesTask;
import app.asynctask.ApiRequestTask;
import app.interfaces.ActionCallback;
import app.interfaces.ItemClickListener;
import app.interfaces.QuotesCallback;
import app.model.Quote;

import fr.castorflex.android.circularprogressbar.CircularProgressBar;

import java.util.ArrayList;
import java.util.Collections;

public class HomeFragment extends Fragment {

    private ViewPager vpFeatured;
    private ApiClient apiClient;

    private TextView tvNoLatest, tvNoPopular, tvNoTopLiked, tvNoTextQuote;
    private AppCompatButton btnAllLatest, btnAllPopular, btnAllTopLiked, btnAllTextQuote;

    private CircularProgressBar pbHome;
    private FragmentManager fm;

    private RecyclerView rvLatest, rvPopular, rvTopLiked, rvTextQuote;

    private LinearLayout llAdView;


    private LinearLayout ll_home, ll_home_latest, ll_home_featured, ll_home_pop, ll_home_top, ll_home_text;
    private FrameLayout fl_empty;
    private CardView cardViewQuoteOfDay;
    private String errorMsg;
    private ImageView ivQuoteOfDay;
    private ImageView ivShareQotd, ivLikeQotd;

    /**
     * Created once in onCreateView and never reassigned, so the adapters built in loadQuotes, the
     * pager and every click handler hold the same list instances; the quote-of-the-day list is
     * only ever read at index 0.
     */
    private ArrayList<Quote> latestQuotes, popularQuotes,
            featuredQuotes, topLikedQuotes, textQuotes, quoteOfDay;

    private QuoteAdapter latestAdapter, popularAdapter, topLikedAdapter;
    private TextQuotesAdapter textQuotesAdapter;

    /**
     * Built only after a successful load; toggleFeaturedLike calls notifyDataSetChanged on it to
     * redraw the like state of the featured pages.
     */
    private QuotePagerAdapter qpAdapter;


    /**
     * Called only because onCreateView ends with setHasOptionsMenu(true). The search item
     * collapses into an action view, and its SearchView is wired to searchListener, a field
     * initialised when the fragment is constructed, so it already exists here.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_search, menu);
        menu.findItem(R.id.search).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM
                | MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        SearchView searchView = (SearchView) menu.findItem(R.id.search).getActionView();

        searchView.setOnQueryTextListener(searchListener);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.fragment_home, container, false);

        // Dispatches on the from string, comparing it with the same string resources that the
        // list, pager and quote-of-the-day handlers below pass to apiClient.handleClick; a from
        // value matching none of the branches does nothing.
        apiClient = new ApiClient(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String from) {
                if (from.equals(getString(R.string.latest))) {
                    // The repository's saved list is cleared and refilled rather than appended to,
                    // and the same list goes into the intent as arr with the tapped index as pos,
                    // so both carry the order the user saw, including the shuffled latest order.
                    QuoteRepository.getInstance().getSavedQuotes().clear();
                    QuoteRepository.getInstance().getSavedQuotes().addAll(latestQuotes);

                    Intent i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("pos", position);
                    i.putExtra("arr", latestQuotes);
                    startActivity(i);
                } else if (from.equals(getString(R.string.popular))) {
                    QuoteRepository.getInstance().getSavedQuotes().clear();
                    QuoteRepository.getInstance().getSavedQuotes().addAll(popularQuotes);

                    Intent i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("pos", position);
                    i.putExtra("arr", popularQuotes);
                    startActivity(i);

                } else if (from.equals(getString(R.string.topliked))) {
                    QuoteRepository.getInstance().getSavedQuotes().clear();
                    QuoteRepository.getInstance().getSavedQuotes().addAll(topLikedQuotes);

                    Intent i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("pos", position);
                    i.putExtra("arr", topLikedQuotes);
                    startActivity(i);
                } else if (from.equals(getString(R.string.share))) {
                    // Only the featured pager pages send the share tag, so position indexes
                    // featuredQuotes here.
                    apiClient.shareQuote("share",
                            featuredQuotes.get(position).getImage(),
                            featuredQuotes.get(position).getId());
                } else if (from.equals(getString(R.string.featured))) {
                    QuoteRepository.getInstance().getSavedQuotes().clear();
                    QuoteRepository.getInstance().getSavedQuotes().addAll(featuredQuotes);

                    Intent i = new Intent(getActivity(), QuoteDetailsImage.class);
                    i.putExtra("pos", position);
                    i.putExtra("arr", featuredQuotes);
                    startActivity(i);
                } else if (from.equals(getString(R.string.quote_of_day))) {
                    // Quote-of-the-day actions always pass position 0, the only index read from
                    // that list.
                    apiClient.shareQuote("share",
                            quoteOfDay.get(0).getImage(),
                            quoteOfDay.get(0).getId());
                } else if (from.equals(getString(R.string.liked))) {
                    // Passes the current liked flag so toggleQotdLike requests the opposite state
                    // from the server.
                    toggleQotdLike(quoteOfDay.get(0).getId(), 0, quoteOfDay.get(0).isLiked());
                }

            }
        });
        // The see-all buttons use this manager to hide the current fragment and add another into
        // R.id.frame_layout.
        fm = getFragmentManager();
        latestQuotes = new ArrayList<>();
        popularQuotes = new ArrayList<>();
        featuredQuotes = new ArrayList<>();
        topLikedQuotes = new ArrayList<>();
        quoteOfDay = new ArrayList<>();
        textQuotes = new ArrayList<>();

        // Padding of 100 on each side with clipToPadding off lets neighbouring pages show at the
        // edges, and the page margin of 30 separates them; both values are raw pixels, not dp.
        vpFeatured = rootView.findViewById(R.id.vp_home);
        vpFeatured.setClipToPadding(false);
        vpFeatured.setPadding(100, 0, 100, 0);
        vpFeatured.setPageMargin(30);

        llAdView = rootView.findViewById(R.id.ll_adView);
        // The banner is requested into ll_adView before any quotes load, independent of the
        // network check in loadQuotes.
        apiClient.showBannerAd(llAdView);

        cardViewQuoteOfDay = rootView.findViewById(R.id.cv_qotd);

        ll_home = rootView.findViewById(R.id.ll_home);
        ll_home_latest = rootView.findViewById(R.id.ll_home_latest);
        ll_home_featured = rootView.findViewById(R.id.ll_home_featured);
        ll_home_pop = rootView.findViewById(R.id.ll_home_pop);
        ll_home_text = rootView.findViewById(R.id.ll_home_text);

        ll_home_top = rootView.findViewById(R.id.ll_home_top);
        fl_empty = rootView.findViewById(R.id.fl_empty);
        pbHome = rootView.findViewById(R.id.pb_home);
        tvNoLatest = rootView.findViewById(R.id.tv_no_latest);
        tvNoPopular = rootView.findViewById(R.id.tv_no_pop);
        tvNoTopLiked = rootView.findViewById(R.id.tv_no_top);
        tvNoTextQuote = rootView.findViewById(R.id.tv_no_text);

        btnAllLatest = rootView.findViewById(R.id.button_all_latest);
        btnAllPopular = rootView.findViewById(R.id.button_all_popular);
        btnAllTopLiked = rootView.findViewById(R.id.button_all_top);
        btnAllTextQuote = rootView.findViewById(R.id.button_all_text);

        ivQuoteOfDay = rootView.findViewById(R.id.iv_home_quote_of_day);
        ivShareQotd = rootView.findViewById(R.id.iv_home_qotd_share);
        ivLikeQotd = rootView.findViewById(R.id.iv_home_qotd_like);

        //RecyclerView
        rvLatest = rootView.findViewById(R.id.rv_home_latest);
        // Nested scrolling is turned off on each list so it does not dispatch nested-scroll events
        // to a scrolling parent; the three image lists scroll horizontally.
        rvLatest.setNestedScrollingEnabled(false);
        LinearLayoutManager llm = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        rvLatest.setLayoutManager(llm);

        rvPopular = rootView.findViewById(R.id.rv_home_popular);
        rvPopular.setNestedScrollingEnabled(false);
        LinearLayoutManager llmPopular = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        rvPopular.setLayoutManager(llmPopular);

        rvTopLiked = rootView.findViewById(R.id.rv_home_top);
        rvTopLiked.setNestedScrollingEnabled(false);
        LinearLayoutManager llmTop = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        rvTopLiked.setLayoutManager(llmTop);

        rvTextQuote = rootView.findViewById(R.id.rv_home_text);
        rvTextQuote.setNestedScrollingEnabled(false);
        // The text quote list keeps the default vertical orientation and gets no touch listener
        // here, unlike the three image lists.
        LinearLayoutManager llmTextQuote = new LinearLayoutManager(getActivity());
        rvTextQuote.setLayoutManager(llmTextQuote);

        LayoutInflater linflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The offline view is inflated without a parent and added once to fl_empty; its retry
        // button reruns loadQuotes, which hides fl_empty again once a network is found.
        View viewErrView = linflater.inflate(R.layout.layout_err_internet, null);
        fl_empty.addView(viewErrView);

        View btnRetry = viewErrView.findViewById(R.id.btn_empty_try);
        btnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadQuotes();
            }
        });

        // Each image list tags taps with its section string, the value the ItemClickListener
        // switch above compares against.
        rvLatest.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        apiClient.handleClick(position, getString(R.string.latest));
                    }
                }));

        rvPopular.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        apiClient.handleClick(position, getString(R.string.popular));
                    }
                }));

        rvTopLiked.addOnItemTouchListener(new RecyclerTouchListener(getActivity(),
                new RecyclerTouchListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {
                        apiClient.handleClick(position, getString(R.string.topliked));
                    }
                }));



        btnAllLatest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each see-all button hides the fragment whose index in the manager's list equals
                // the back-stack depth, adds the target into frame_layout and records the
                // transaction on the back stack, so Back reverses both the hide and the add; with
                // an empty back stack the index is 0, the first fragment in the list.
                Fragment latestFragment = new LatestFragment();

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, latestFragment, getString(R.string.latest));
                transaction.addToBackStack(getString(R.string.latest));
                transaction.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });

        btnAllTextQuote.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment latestFragment = new LatestFragment();
                Bundle bundle = new Bundle();
                // Same LatestFragment as the latest button, but its bundle carries a from argument
                // of text.
                bundle.putString("from", "text");
                latestFragment.setArguments(bundle);

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, latestFragment, getString(R.string.latest));
                transaction.addToBackStack(getString(R.string.latest));
                transaction.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.latest));
            }
        });

        btnAllTopLiked.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Fragment topLiked = new TopLikedFragment();

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, topLiked, getString(R.string.topliked));
                transaction.addToBackStack(getString(R.string.topliked));
                transaction.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.topliked));
            }
        });

        btnAllPopular.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Popular's see-all opens QuotesCategoryFragment rather than a list fragment of
                // its own.
                Fragment quoteCategoryFragment = new QuotesCategoryFragment();

                FragmentTransaction transaction = fm.beginTransaction();
                transaction.hide(fm.getFragments().get(fm.getBackStackEntryCount()));
                transaction.add(R.id.frame_layout, quoteCategoryFragment, getString(R.string.topliked));
                transaction.addToBackStack(getString(R.string.topliked));
                transaction.commit();

                ((MainActivity) getActivity()).getSupportActionBar().setTitle(getString(R.string.popular));

            }
        });

        // Opens details with the one-item quote-of-the-day list, so pos is always 0; after a load
        // that returns no quote of the day the whole card is hidden.
        ivQuoteOfDay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                QuoteRepository.getInstance().getSavedQuotes().clear();
                QuoteRepository.getInstance().getSavedQuotes().addAll(quoteOfDay);

                Intent i = new Intent(getActivity(), QuoteDetailsImage.class);
                i.putExtra("pos", 0);
                i.putExtra("arr", quoteOfDay);
                startActivity(i);
            }
        });

        ivLikeQotd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Liking needs a login; otherwise LoginActivity opens with from set to app.
                // Sharing below has no such check.
                if (AppConfig.isLoggedIn)
                    apiClient.handleClick(0, getString(R.string.liked));
                else
                    startActivity(new Intent(getActivity(), LoginActivity.class).putExtra("from", "app"));
            }
        });

        ivShareQotd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                apiClient.handleClick(0, getString(R.string.quote_of_day));
            }
        });


        // The request runs in a task, so the view is returned while it is still in flight and the
        // callback fills it later.
        loadQuotes();

        setHasOptionsMenu(true);
        return rootView;
    }

    /**
     * Pages come straight from featuredQuotes, read live in getCount, so the pager only reflects
     * list changes after notifyDataSetChanged.
     */
    private class QuotePagerAdapter extends PagerAdapter {

        private LayoutInflater inflater;

        /**
         * Uses the fragment's own inflater; the adapter is only created inside loadQuotes'
         * attached check.
         */
        QuotePagerAdapter() {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount() {
            return featuredQuotes.size();
        }

        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View layout = inflater.inflate(R.layout.layout_viewpager_home, container, false);

            RoundedImageView imageView = layout.findViewById(R.id.iv_vp_home);
            LinearLayout llLike = layout.findViewById(R.id.ll_vp_home_like);
            LinearLayout llShare = layout.findViewById(R.id.ll_vp_home_share);
            ImageView ivLike = layout.findViewById(R.id.iv_vp_home_like);
            TextView tvTotalLike = layout.findViewById(R.id.tv_home_vp_like);


            // totalLikes is held as text and parsed as a double for formatNumber; text that is not
            // a number makes Double.parseDouble throw NumberFormatException out of
            // instantiateItem.
            tvTotalLike.setText(apiClient.formatNumber(Double.
                    parseDouble(featuredQuotes.get(position).getTotalLikes())));

            RequestCreator requestCreator = Picasso.get().load(featuredQuotes.get(position).getImage());
            requestCreator.placeholder(R.drawable.placeholder);
            requestCreator.into(imageView);

            // The hover icon marks a liked quote; it changes only when the page is instantiated
            // again, which getItemPosition forces on every data change.
            ivLike.setImageResource((featuredQuotes.get(position).isLiked())
                    ? R.mipmap.ic_like_grey_hover : R.mipmap.ic_like_grey);

            llShare.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // position is captured when the page is built, so a tap acts on whatever quote
                    // sits at that index in featuredQuotes when tapped.
                    apiClient.handleClick(position, getString(R.string.share));
                }
            });

            llLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Liking a featured quote needs a login; otherwise LoginActivity opens with
                    // from set to app, the same as the quote-of-the-day like.
                    if (AppConfig.isLoggedIn) {
                        toggleFeaturedLike(featuredQuotes.get(position).getId(),
                                position,
                                featuredQuotes.get(position).isLiked());
                    } else {
                        Intent i = new Intent(getActivity(),
                                LoginActivity.class);
                        i.putExtra("from", "app");
                        startActivity(i);
                    }
                }
            });

            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    apiClient.handleClick(position, getString(R.string.featured));
                }
            });

            // The page is added to the container before it is returned, and the returned key is
            // the view itself, which is what isViewFromObject compares against.
            container.addView(layout);


            return layout;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view.equals(object);
        }

        /**
         * Returning POSITION_NONE is what makes qpAdapter.notifyDataSetChanged in
         * toggleFeaturedLike rebuild every kept page, so like icons and counts update.
         */
        @Override
        public int getItemPosition(Object object) {
            // Pages are always recreated when the data set changes
            return POSITION_NONE;
        }
    }

    /**
     * Fetches every home section in one get_home request for the current user id while the
     * progress bar shows, or shows the offline view when no network is reported. Results are
     * appended to the existing lists, and fresh adapters are set on every success response.
     */
    private void loadQuotes() {

        if (apiClient.isNetworkAvailable()) { // Checking Internet connection

            GetQuotesTask homeTask = new GetQuotesTask(new QuotesCallback() {
                @Override
                public void onStart() {
                    // While loading, both the offline view and the content are hidden so only the
                    // progress bar shows.
                    fl_empty.setVisibility(View.GONE);
                    ll_home.setVisibility(View.GONE);
                    pbHome.setVisibility(View.VISIBLE);
                }

                @Override
                public void onEnd(String responseMsg,
                                  String responseAction,
                                  ArrayList<Quote> responseFeatured,
                                  ArrayList<Quote> responseLatest,
                                  ArrayList<Quote> responsePopular,
                                  ArrayList<Quote> responseTopLiked,
                                  ArrayList<Quote> responseQuoteOfDay,
                                  ArrayList<Quote> responseTextQuote) {

                    // Fragment.getString needs an attached context, so all result handling is
                    // skipped once the fragment has left its activity.
                    if (getActivity() != null) {
                        // Only a message of 1 fills the lists; -2 shows a dialog built from
                        // responseAction, and any other value leaves the lists as they were before
                        // section visibility is recomputed.
                        if (responseMsg.equals("1")) {
                            try {
                                featuredQuotes.addAll(responseFeatured);
                                latestQuotes.addAll(responseLatest);
                                popularQuotes.addAll(responsePopular);
                                topLikedQuotes.addAll(responseTopLiked);
                                textQuotes.addAll(responseTextQuote);
                                quoteOfDay.addAll(responseQuoteOfDay);

                                // Randomize latest quotes data
                                Collections.shuffle(latestQuotes);

                                // The latest list was shuffled before its adapter is built and
                                // before any click, so positions from that list always index the
                                // shuffled order. Each counter is the list size, a space and the
                                // quotes label, e.g. 12 latest quotes give 12 followed by the
                                // label.
                                tvNoLatest.setText(latestQuotes.size() + " " + getString(R.string.quotes));
                                tvNoPopular.setText(popularQuotes.size() + " " + getString(R.string.quotes));
                                tvNoTopLiked.setText(topLikedQuotes.size() + " " + getString(R.string.quotes));
                                tvNoTextQuote.setText(textQuotes.size() + " " + getString(R.string.quotes));

                                //Added quotes to recycler adapter
                                latestAdapter = new QuoteAdapter(getActivity(), latestQuotes);
                                // Each adapter wraps the shared list itself, so later changes to a
                                // list show after the adapter is notified.
                                rvLatest.setAdapter(latestAdapter);

                                popularAdapter = new QuoteAdapter(getActivity(), popularQuotes);
                                rvPopular.setAdapter(popularAdapter);

                                topLikedAdapter = new QuoteAdapter(getActivity(), topLikedQuotes);
                                rvTopLiked.setAdapter(topLikedAdapter);

                                textQuotesAdapter = new TextQuotesAdapter(getActivity(), false, textQuotes, textQuotes);
                                rvTextQuote.setAdapter(textQuotesAdapter);

                                // With a quote of the day, its image and like icon fill the card;
                                // with an empty list the card is hidden, so its image, like and
                                // share handlers cannot be tapped to read index 0.
                                if (quoteOfDay.size() > 0){
                                    Picasso.get().load(quoteOfDay.get(0).getImage()).into(ivQuoteOfDay);
                                    if (quoteOfDay.get(0).isLiked())
                                        ivLikeQotd.setImageResource(R.drawable.ic_like_hover);
                                    else
                                        ivLikeQotd.setImageResource(R.drawable.ic_like);
                                }else{
                                    cardViewQuoteOfDay.setVisibility(View.GONE);
                                }

                                //Initialise view pager with the featured quotes
                                qpAdapter = new QuotePagerAdapter();
                                // The pager adapter is created only now, after featuredQuotes has
                                // been filled.
                                vpFeatured.setAdapter(qpAdapter);
                                // With more than two pages the pager starts on index 1 so a page
                                // peeks on each side; e.g. 3 featured quotes open on the second
                                // page, while 2 or fewer open on the first.
                                if (qpAdapter.getCount() > 2)
                                    vpFeatured.setCurrentItem(1);


                            } catch (Exception e) {
                                // Any exception while filling the sections is printed and
                                // swallowed, so the steps below still reveal the content area and
                                // hide the progress bar.
                                e.printStackTrace();
                            }
                        } else if (responseMsg.equals("-2")) {
                            apiClient.showErrorDialog(responseAction);
                        }

                        // Runs for every response message, so sections whose lists are still empty
                        // stay hidden.
                        updateSectionVisibility();

                        ll_home.setVisibility(View.VISIBLE);
                        pbHome.setVisibility(View.GONE);
                        errorMsg = getString(R.string.err_server);

                    } // If Fragment is Attached

                }
            }, apiClient.getApiRequest("get_home", 0, "", "",
                    "", "", "", "", "",
                    "", "", "", "", "",
                    "", AppConfig.userInfo.getId(),
                    "", null));
            homeTask.execute();

        } else { //If no internet connection found
            getString(R.string.err_internet_not_conn);
            // Without a network only the offline view is shown; ll_home keeps whatever visibility
            // it had.
            fl_empty.setVisibility(View.VISIBLE);
            pbHome.setVisibility(View.GONE);

        }
    }

    /*******************************Common*************************************/

    private void updateSectionVisibility() {
        // Each section container is visible exactly when its list holds at least one quote; the
        // quote-of-the-day card is handled in loadQuotes instead.
        if (latestQuotes.size() == 0)
            ll_home_latest.setVisibility(View.GONE);
        else
            ll_home_latest.setVisibility(View.VISIBLE);

        if (popularQuotes.size() == 0)
            ll_home_pop.setVisibility(View.GONE);
        else
            ll_home_pop.setVisibility(View.VISIBLE);

        if (topLikedQuotes.size() == 0)
            ll_home_top.setVisibility(View.GONE);
        else
            ll_home_top.setVisibility(View.VISIBLE);

        if (textQuotes.size() == 0)
            ll_home_text.setVisibility(View.GONE);
        else
            ll_home_text.setVisibility(View.VISIBLE);

        if (featuredQuotes.size() == 0)
            ll_home_featured.setVisibility(View.GONE);
        else
            ll_home_featured.setVisibility(View.VISIBLE);
    }

    /**
     * Sends get_image_like asking for status 0 when the quote is currently liked and 1 when it is
     * not, then applies the server's answer locally. The local count follows responseMode, not the
     * requested status: mode 1 adds one and marks the quote liked, any other mode subtracts one
     * and clears the flag, e.g. a count of 41 becomes 42 or 40.
     */
    private void toggleFeaturedLike(String itemId, final int position, Boolean liked) {
        if (apiClient.isNetworkAvailable()) {
            String likeStatus = "";
            if (liked)
                likeStatus = "0";
            else
                likeStatus = "1";
            ApiRequestTask likeTask = new ApiRequestTask(new ActionCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String responseMsg,
                                  String responseMode,
                                  String apiMessage) {
                    // Skips the update once the fragment is detached, since notifying and toasting
                    // need a live host.
                    if (getActivity() != null) {
                        if (responseMsg.equals("1")) {

                            String likeCount;
                            if (responseMode.equals("1")) {
                                // totalLikes must hold integer text here; Integer.parseInt throws
                                // NumberFormatException on anything else, including a decimal.
                                likeCount = String.valueOf(Integer.
                                        parseInt(featuredQuotes.get(position).getTotalLikes()) + 1);
                                featuredQuotes.get(position).setLiked(true);
                            } else {
                                likeCount = String.valueOf(Integer.
                                        parseInt(featuredQuotes.get(position).getTotalLikes()) - 1);
                                featuredQuotes.get(position).setLiked(false);
                            }

                            featuredQuotes.get(position).setTotalLikes(likeCount);

                            // Rebuilding all pages through POSITION_NONE picks up the new icon and
                            // count.
                            qpAdapter.notifyDataSetChanged();

                            apiClient.showToast(apiMessage);
                        }
                    } // If Activity isn"t null

                }
            }, apiClient.getApiRequest("get_image_like",
                    0, itemId, "",
                    likeStatus, "",
                    "", "", "",
                    "", "", "", "",
                    "", "", AppConfig.userInfo.getId(),
                    "", null));
            likeTask.execute();
        } else {
            apiClient.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Same request and local count update as toggleFeaturedLike, applied to quoteOfDay; the card's
     * like icon is swapped directly instead of through an adapter. Callers always pass position 0.
     */
    private void toggleQotdLike(String itemId, final int position, Boolean liked) {
        if (apiClient.isNetworkAvailable()) {
            String likeStatus = "";
            if (liked)
                likeStatus = "0";
            else
                likeStatus = "1";
            ApiRequestTask likeTask = new ApiRequestTask(new ActionCallback() {
                @Override
                public void onStart() {

                }

                @Override
                public void onEnd(String responseMsg,
                                  String responseMode,
                                  String apiMessage) {
                    if (responseMsg.equals("1")) {

                        String likeCount;
                        if (responseMode.equals("1")) {
                            likeCount = String.valueOf(Integer.
                                    parseInt(quoteOfDay.get(position).getTotalLikes()) + 1);
                            quoteOfDay.get(position).setLiked(true);
                            ivLikeQotd.setImageResource(R.drawable.ic_like_hover);
                        } else {
                            likeCount = String.valueOf(Integer.
                                    parseInt(quoteOfDay.get(position).getTotalLikes()) - 1);
                            quoteOfDay.get(position).setLiked(false);
                            ivLikeQotd.setImageResource(R.drawable.ic_like);

                        }

                        quoteOfDay.get(position).setTotalLikes(likeCount);

                        apiClient.showToast(apiMessage);
                    }

                }
            }, apiClient.getApiRequest("get_image_like",
                    0, itemId, "",
                    likeStatus, "",
                    "", "", "",
                    "", "", "", "",
                    "", "", AppConfig.userInfo.getId(),
                    "", null));
            likeTask.execute();
        } else {
            apiClient.showToast(getString(R.string.err_internet_not_conn));
        }
    }

    /**
     * Only submitted queries act: onQueryTextChange returns false so typing is left to the
     * SearchView's default handling, and submit opens SearchQuotes with the text as search and pos
     * 0, returning true to mark the query handled.
     */
    SearchView.OnQueryTextListener searchListener = new
            SearchView.OnQueryTextListener() {
                @Override
                public boolean onQueryTextChange(String s) {
                    return false;
                }

                @Override
                public boolean onQueryTextSubmit(String s) {
                    Intent intent = new Intent(getActivity(), SearchQuotes.class);
                    intent.putExtra("search", s);
                    intent.putExtra("pos", 0);

                    startActivity(intent);
                    return true;
                }
            };

}
