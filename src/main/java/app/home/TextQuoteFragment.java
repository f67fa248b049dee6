/*
 * Builds a form for uploading a text quote. onCreateView sets up the inputs, three horizontal
 * pickers (background colour, text colour, font) and a category spinner, then loads the categories
 * when a network is available. Picker taps and spinner choices write into bgColor, textColor, font
 * and selectedCategoryId, and uploadQuote reads these once the submit button's checks pass. Both
 * requests show the shared progress dialog on start and dismiss it on end. Each callback checks
 * getContext first, so a fragment that has left its activity ignores late results.
 */
package app.home;

import android.app.ProgressDialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import com.dalratro.utils.RecyclerTouchListener;

import app.adapters.ColorAdapter;
import app.adapters.FontAdapter;
import app.asynctask.ApiRequestTask;
import app.asynctask.FetchCategoriesTask;
import app.interfaces.ActionCallback;
import app.interfaces.CategoriesCallback;
import app.model.Category;

import java.util.ArrayList;

/**
 * The second tab of UploadQuotes: uploads a text quote with its category, tags, background
 * colour, text colour and font. The quote box previews the chosen colours and font.
 */
public class TextQuoteFragment extends Fragment {

    private ApiClient apiClient;
    private ProgressDialog progressDialog;
    private AppCompatEditText quoteInput, tagsInput;
    private Spinner categorySpinner;
    /**
     * categoryIds and categoryNames are parallel lists, and so are colorNames and colors: one
     * index refers to the same entry in both lists of a pair.
     */
    private ArrayList<String> categoryIds = new ArrayList<>(), categoryNames = new ArrayList<>();
    private ArrayList<String> colorNames = new ArrayList<>(), fonts = new ArrayList<>();
    private ArrayList<Integer> colors = new ArrayList<>();
    /**
     * These defaults match the preview that onCreateView sets: a black background with white text.
     * If nothing is picked, the empty font and empty category id are sent as they are.
     */
    private String selectedCategoryId = "", bgColor = "#000000", textColor = "#FFFFFF", font = "";

    /**
     * Returns a fresh instance and does not use the instance it is called on.
     */
    public TextQuoteFragment newInstance() {
        return new TextQuoteFragment();
    }

    private void loadCategories() {
        new FetchCategoriesTask(new CategoriesCallback() {
            @Override
            public void onEnd(String status, String code, String message, ArrayList<Category> categories) {
                // A null context means the fragment has left its activity, so the dialog and views
                // are left alone.
                if (getContext() != null) {
                    progressDialog.dismiss();
                    if (status.equals("1")) {
                        // Codes other than 1, -1 and -2 are ignored, and so is any status other
                        // than "1", which leaves the spinner empty.
                        switch (code) {
                            case "1":
                                // Names and ids are appended in the same loop, so a spinner
                                // position indexes both lists.
                                for (int i = 0; i < categories.size(); i++) {
                                    categoryNames.add(categories.get(i).getName());
                                    categoryIds.add(categories.get(i).getId());
                                }
                                categorySpinner.setAdapter(new ArrayAdapter<>(getContext(), R.layout.layout_spinner, categoryNames));
                                // With no categories, selectedCategoryId keeps its previous value,
                                // which is "" at first.
                                if (categoryIds.size() > 0) {
                                    selectedCategoryId = categoryIds.get(0);
                                }
                                break;
                            case "-1":
                                apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                                break;
                            case "-2":
                                apiClient.showErrorDialog(message);
                                break;
                        }
                    }
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, apiClient.getApiRequest("get_category_users", 0, "", "", "", "", "", "", "", "", "", "", "", "", "", "", "", null)).execute();
    }

    private void uploadQuote() {
        // The request body is built when uploadQuote runs, so it carries the field values of that
        // moment. The quote text is trimmed and the tags are not.
        new ApiRequestTask(new ActionCallback() {
            @Override
            public void onEnd(String status, String code, String message) {
                if (getContext() != null) {
                    progressDialog.dismiss();
                    // Any status other than "1" means no answer or an answer that was not JSON, so
                    // a generic server error is shown.
                    if (!status.equals("1")) {
                        Toast.makeText(getContext(), getString(R.string.err_server), Toast.LENGTH_LONG).show();
                    } else if (code.equals("1")) {
                        // Only a successful upload clears the text inputs. The chosen colours,
                        // font and category stay for the next quote.
                        quoteInput.setText("");
                        tagsInput.setText("");
                        new AlertDialog.Builder(getContext(), R.style.AlertDialogTheme)
                                .setTitle(getString(R.string.upload_success))
                                .setMessage(getString(R.string.upload_success_message))
                                .setPositiveButton(getString(R.string.ok), null)
                                .show();
                    } else if (code.equals("-1")) {
                        apiClient.showErrorDialog(getString(R.string.error_unauth_access), message);
                    } else if (code.equals("-2")) {
                        apiClient.showErrorDialog(message);
                    } else {
                        // Any other code shows the server's own message.
                        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
                    }
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, apiClient.getApiRequest("upload_text_quote", 0, "", "", "", selectedCategoryId, "", tagsInput.getText().toString(),
                bgColor, textColor, font, "", "", "", "", AppConfig.userInfo.getId(), quoteInput.getText().toString().trim(), null)).execute();
    }

    /**
     * A horizontal list whose taps hand the position to onPick.
     */
    private void setupPicker(RecyclerView list, RecyclerView.Adapter adapter, RecyclerTouchListener.OnItemClickListener onPick) {
        // A horizontal layout lets each picker scroll its colours or fonts in a single row.
        list.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        list.setAdapter(adapter);
        list.addOnItemTouchListener(new RecyclerTouchListener(getContext(), onPick));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_text_quote, container, false);

        apiClient = new ApiClient(getContext());
        // One dialog is shared by both requests. It is not cancelable, so the user waits for the
        // answer.
        progressDialog = new ProgressDialog(getContext());
        progressDialog.setMessage(getString(R.string.loading));
        progressDialog.setCancelable(false);

        quoteInput = view.findViewById(R.id.et_text_quote);
        tagsInput = view.findViewById(R.id.et_text_quote_tags);
        categorySpinner = view.findViewById(R.id.spinner_text_quote_cat);
        // The preview starts from the default colours. parseColor accepts the "#RRGGBB" form those
        // defaults use.
        quoteInput.setBackgroundColor(Color.parseColor(bgColor));
        quoteInput.setTextColor(Color.parseColor(textColor));

        // Each name and its parsed colour go in at the same index, so a picker position maps to
        // both the string that is sent and the int that is shown. parseColor throws an
        // IllegalArgumentException on a malformed entry.
        for (String color : getResources().getStringArray(R.array.quote_colors)) {
            colorNames.add(color);
            colors.add(Color.parseColor(color));
        }
        // The font files right in assets/fonts (FontAdapter loads from there), not their quotes/ copies.
        try {
            for (String name : getContext().getAssets().list("fonts")) {
                // The match is case-sensitive and covers the whole name. For example, "serif.ttf"
                // is kept, while "serif.TTF" and a folder name without an extension are skipped.
                if (name.matches("[^/]+\\.(ttf|otf)")) fonts.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The colour's string name goes into the request, while the parsed int paints the preview.
        setupPicker(view.findViewById(R.id.rv_text_quote_bg), new ColorAdapter(getContext(), colors), (v, position) -> {
            bgColor = colorNames.get(position);
            quoteInput.setBackgroundColor(colors.get(position));
        });
        setupPicker(view.findViewById(R.id.rv_text_quote_color), new ColorAdapter(getContext(), colors), (v, position) -> {
            textColor = colorNames.get(position);
            quoteInput.setTextColor(colors.get(position));
        });
        setupPicker(view.findViewById(R.id.rv_text_quote_font), new FontAdapter(getContext(), fonts), (v, position) -> {
            font = fonts.get(position);
            // The typeface is loaded from the asset path, for example "fonts/serif.ttf" for the
            // picked name "serif.ttf".
            quoteInput.setTypeface(Typeface.createFromAsset(getContext().getAssets(), "fonts/" + font));
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Spinner positions line up with categoryIds because the adapter was built from
                // categoryNames, which was filled in the same loop.
                selectedCategoryId = categoryIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Without a network the spinner stays empty and the category id remains "".
        if (apiClient.isNetworkAvailable()) {
            loadCategories();
        } else {
            Toast.makeText(getContext(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        view.findViewById(R.id.button_text_quote_submit).setOnClickListener(v -> {
            // The checks run in order: empty text, then login, then network, and the upload is
            // sent only when all three pass. This order means AppConfig.userInfo is read only
            // after the login check.
            if (quoteInput.getText().toString().trim().isEmpty()) {
                quoteInput.setError(getString(R.string.text_quote_empty));
            } else if (!AppConfig.isLoggedIn) {
                apiClient.showAccessPrompt();
            } else if (!apiClient.isNetworkAvailable()) {
                Toast.makeText(getContext(), getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
            } else {
                uploadQuote();
            }
        });

        return view;
    }
}
