package app.interfaces;

import java.util.ArrayList;

import app.model.Category;

/**
 * Both category lists of get_cat_list: the image categories first, then the text categories.
 */
public interface CategoryLoadListener {
    void onStart();

    /**
     * Both lists are empty, never null, when the request failed.
     */
    void onResult(String status, String code, String message, ArrayList<Category> imageCategories, ArrayList<Category> textCategories);
}
