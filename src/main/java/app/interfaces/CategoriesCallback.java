/*
 * FetchCategoriesTask reports its start, then its result along with the category list.
 */
package app.interfaces;

import java.util.ArrayList;

import app.model.Category;

public interface CategoriesCallback {
    void onStart();

    void onEnd(String status, String code, String message, ArrayList<Category> categories);
}
