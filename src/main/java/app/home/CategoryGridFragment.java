/*
 * Shows one list of categories as a two-column grid with a search filter, and opens
 * QuotesByCategory when a cell is tapped. newInstance packs the page index and the list into the
 * arguments. onCreateView unpacks them, builds the adapter, sorts the list by name, attaches the
 * adapter, and switches to the empty message if the list has no items. Cell taps go through a
 * RecyclerTouchListener to apiClient. Its item listener maps the tapped adapter row back to the
 * category by id before starting the activity.
 */
package app.home;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.SearchView;
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.CategoryAdapter;
import app.model.Category;
import app.interfaces.ItemClickListener;
import com.dalratro.mobileindia.QuotesByCategory;
import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.RecyclerTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class CategoryGridFragment extends Fragment {

    private CategoryAdapter adapter;
    private ArrayList<Category> categories;
    private RecyclerView recyclerView;
    private ApiClient apiClient;
    private LinearLayout emptyLayout;
    private TextView emptyText;
    private AppCompatButton retryButton;
    /**
     * Page index of this fragment, read from the arguments and sent to QuotesByCategory as "pos".
     */
    private int position;
    private SearchView searchView;

    /**
     * The keys "someInt" and "array" must match the ones read back in onCreateView.
     */
    public static CategoryGridFragment newInstance(int position, ArrayList<Category> categoryList) {
        CategoryGridFragment myFragment = new CategoryGridFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", position);
        args.putSerializable("array", categoryList);
        myFragment.setArguments(args);
        return myFragment;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    /**
     * An empty list hides the retry button, since this fragment has nothing to reload, and shows
     * the no-categories message instead of the grid.
     */
    private void updateEmptyState() {
        if (categories.size() == 0) {
            retryButton.setVisibility(View.GONE);
            emptyText.setText(getString(R.string.err_no_cat_found));
            emptyLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            emptyLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Sorts in place by name ignoring case, so "apple" comes before "Banana"; a plain compareTo
     * would put "Banana" first because 'B' sorts before 'a'. The sort runs before the adapter is
     * attached, so the first layout already shows sorted order.
     */
    private void sortAndDisplay() {
        Collections.sort(categories, new Comparator<Category>() {
            @Override
            public int compare(Category first, Category second) {
                return first.getName().compareToIgnoreCase(second.getName());
            }
        });
        recyclerView.setAdapter(adapter);
        updateEmptyState();
    }

    /**
     * Linear scan that parses each category id as an int and returns the index of the first match;
     * with ids "7", "3", "9", id 3 gives 1. When no id matches it returns 0, the first category. A
     * non-numeric id throws NumberFormatException.
     */
    public int findPositionById(int id) {
        int pos = 0;
        for (int i = 0; i < categories.size(); i++) {
            if (id == Integer.parseInt(categories.get(i).getId())) {
                pos = i;
                break;
            }
        }
        return pos;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Clearing first drops items already in this menu, so only the search menu remains.
        menu.clear();
        inflater.inflate(R.menu.menu_search, menu);
        MenuItem searchItem = menu.findItem(R.id.search);
        MenuItemCompat.setShowAsAction(searchItem, MenuItem.SHOW_AS_ACTION_IF_ROOM |
                MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW);
        // searchView is assigned before the listener is attached, which the listener relies on
        // when it checks isIconified.
        searchView = (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setOnQueryTextListener(queryListener);
    }

    SearchView.OnQueryTextListener queryListener = new SearchView.OnQueryTextListener() {

        @Override
        public boolean onQueryTextChange(String newText) {
            // Filters only while the search view is expanded; returning true marks the change as
            // handled either way.
            if (!searchView.isIconified()) {
                adapter.getFilter().filter(newText);
                adapter.notifyDataSetChanged();
            }
            return true;
        }

        @Override
        public boolean onQueryTextSubmit(String query) {
            // false leaves submit to the SearchView's default handling.
            return false;
        }
    };

    public CategoryGridFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View v = inflater.inflate(R.layout.fragment_cat_by_type, container, false);
        // Reads back what newInstance stored; position defaults to 0 if the key is absent.
        position = getArguments().getInt("someInt", 0);
        categories = (ArrayList<Category>) getArguments().getSerializable("array");

        apiClient = new ApiClient(getActivity(), new ItemClickListener() {
            @Override
            public void onClick(int position, String link) {
                // The tapped row is read through the adapter, whose rows may be filtered, then
                // mapped by id to an index in the full sorted list so the extras come from the
                // right category.
                Intent intent = new Intent(getActivity(), QuotesByCategory.class);
                // The id from getCategoryId must be numeric, or parseInt throws.
                int categoryId = Integer.parseInt(adapter.getCategoryId(position));
                position = findPositionById(categoryId);
                intent.putExtra("cid", categories.get(position).getId());
                intent.putExtra("cname", categories.get(position).getName());
                // CategoryGridFragment.this.position is the page index; the bare position above is
                // the callback's own parameter, reused for the list index.
                intent.putExtra("pos", CategoryGridFragment.this.position);
                startActivity(intent);
            }
        });

        recyclerView = (RecyclerView) v.findViewById(R.id.rv_category);
        adapter = new CategoryAdapter(getActivity(), categories);
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 2);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setHasFixedSize(true);
        // Stable ids are set before sortAndDisplay attaches the adapter, because RecyclerView
        // throws if this changes once the adapter has observers.
        adapter.setHasStableIds(true);

        emptyLayout = (LinearLayout) v.findViewById(R.id.ll_empty);
        emptyText = (TextView) v.findViewById(R.id.tv_empty);
        retryButton = (AppCompatButton) v.findViewById(R.id.btn_empty_try);
        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(getActivity(), new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The clicked adapter position is passed to apiClient with an empty link.
                apiClient.handleClick(position, "");
            }
        }));

        sortAndDisplay();

        // Without this, onCreateOptionsMenu is not called for this fragment.
        setHasOptionsMenu(true);
        return v;
    }

}
