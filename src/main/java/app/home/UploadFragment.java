/*
 * Lets a signed-in user pick an image, choose a category, add tags and upload it as an image
 * quote. When the view is created it fetches categories into the spinner, recording their ids in a
 * list parallel to the names, and may preload an image whose path came in the fragment arguments.
 * The browse button and the preview both check storage permission before opening the chooser, and
 * onActivityResult sets imagePath and the preview from the pick. Submit uploads with
 * selectedCategoryId and the tags text; success clears the form and shows a dialog.
 */
package app.home;

import android.Manifest;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.fragment.app.Fragment;

import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;
import com.dalratro.utils.AppConfig;
import app.asynctask.FetchCategoriesTask;
import app.asynctask.ApiRequestTask;
import app.interfaces.ActionCallback;
import app.interfaces.CategoriesCallback;
import app.model.Category;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

public class UploadFragment extends Fragment {

    private ApiClient apiClient;
    /**
     * progressDialog is the one shown by both the category and the upload request; it cannot be
     * cancelled by the user.
     */
    private ProgressDialog uploadDialog, progressDialog;

    private AppCompatButton browseButton, submitButton;
    private AppCompatEditText tagsInput;

    private ImageView previewImage;

    private Spinner categorySpinner;
    private Bitmap selectedBitmap;

    /**
     * Parallel lists: index i of categoryNames is a spinner label and index i of categoryIds is
     * the id sent for it.
     */
    private ArrayList<String> categoryIds, categoryNames;
    /**
     * Null until categories load; then set to the first id and on each spinner selection.
     */
    private String selectedCategoryId;

    /**
     * The chooser's result is matched against this value in onActivityResult.
     */
    private int pickRequestCode = 1;
    /**
     * Empty means no image chosen; submit checks for the empty string and a successful upload
     * resets it.
     */
    private String imagePath = "";

    /**
     * Fills the spinner once per view creation. The dialog is dismissed on any attached result;
     * code "-1" or "-2" shows an error dialog, and any other code or status leaves the spinner
     * empty.
     */
    private void loadCategories() {
        new FetchCategoriesTask(new CategoriesCallback() {
            @Override
            public void onEnd(String status, String code, String message, ArrayList<Category> quoteCategories) {
                if (getActivity() != null) {
                    progressDialog.dismiss();
                    if (status.equals("1")) {
                        switch (code) {
                            case "1":
                                // Names and ids are appended in the same order, so a spinner
                                // position maps straight to an id.
                                for (int i = 0; i < quoteCategories.size(); i++) {
                                    categoryNames.add(quoteCategories.get(i).getName());
                                    categoryIds.add(quoteCategories.get(i).getId());
                                }
                                ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.layout_spinner, categoryNames);
                                categorySpinner.setAdapter(dataAdapter);

                                // Defaults to the first category so an upload without touching the
                                // spinner still has an id; an empty list leaves it null.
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

    /**
     * Accepts any image MIME type through ACTION_GET_CONTENT, wrapped in a system chooser.
     */
    private void pickImage() {
        Intent intent = new Intent();
        intent.setType("image/*");
        intent.setAction(Intent.ACTION_GET_CONTENT);
        startActivityForResult(Intent.createChooser(intent, getResources().getString(R.string.select_image)), pickRequestCode);
    }

    private void showUploadSuccess() {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity(), R.style.AlertDialogTheme);
        builder.setTitle(getString(R.string.upload_success));
        builder.setMessage(getString(R.string.upload_success_message));
        // OK only closes the dialog.
        builder.setNegativeButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Uploads the file at path with the selected category, the tags text and the user id. Code "1"
     * resets the preview, the path and the tags and shows the success dialog; any other code shows
     * the server message in a toast, and a failed status shows the generic server error.
     */
    private void uploadImage(String path) {
        File file = new File(path);
        new ApiRequestTask(new ActionCallback() {
            @Override
            public void onEnd(String status, String code, String message) {
                if (getActivity() != null) {
                    if (status.equals("1")) {
                        if (code.equals("1")) {
                            previewImage.setImageResource(R.drawable.placeholder_upload);
                            imagePath = "";
                            tagsInput.setText("");
                            showUploadSuccess();
                        } else {
                            Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
                        }
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_server), Toast.LENGTH_LONG).show();
                    }
                    // This dismiss runs only while attached; onDestroyView closes the dialog of a
                    // task that finishes after that.
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onStart() {
                progressDialog.show();
            }
        }, apiClient.getApiRequest("upload_image_quote", 0, "", "", "", selectedCategoryId, "", tagsInput.getText().toString(), "", "", "", "", "", "", "",
                AppConfig.userInfo.getId(), "", file)).execute();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
            case 102: {
                boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
                if (!permissionGranted) {
                    Toast.makeText(getActivity(), getResources().getString(R.string.cannot_use_feature), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Returns true when the permission is already held, or on releases before M, where runtime
     * requests do not exist. Otherwise it asks for the permission and returns false, so the caller
     * does not open the picker yet.
     */
    public Boolean checkStoragePermission() {
        if (androidx.core.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
                return false;
            }
            return true;
        }
        return true;
    }

    /**
     * The "image" argument is added only when a path is given, and onCreateView checks for its absence.
     */
    public UploadFragment newInstance(String imagePath) {
        // Builds and returns a new fragment; the instance this is called on is not changed.
        UploadFragment fragment = new UploadFragment();
        Bundle args = new Bundle();
        if (imagePath != null) {
            args.putString("image", imagePath);
        }
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only this chooser's result with RESULT_OK and a Uri is used; a cancel or another request
        // leaves the current image as it was.
        if (requestCode == pickRequestCode) {
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    if (data.getData() != null) {
                        Uri uri = data.getData();
                        // imagePath is resolved before the bitmap is read, so a failed read still
                        // leaves a path that submit will upload even though the preview did not
                        // change.
                        imagePath = apiClient.getPathFromUri(uri);
                        try {
                            selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                            previewImage.setImageBitmap(selectedBitmap);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Sets up the dialogs and views, starts the category fetch, attaches the listeners and
        // then handles any image passed in the arguments.
        View view = inflater.inflate(R.layout.fragment_uploads, container, false);

        apiClient = new ApiClient(getActivity());

        uploadDialog = new ProgressDialog(getActivity());
        uploadDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        uploadDialog.setCancelable(false);

        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getActivity().getResources().getString(R.string.loading));
        progressDialog.setCancelable(false);

        browseButton = view.findViewById(R.id.button_upload_wall_browse);
        submitButton = view.findViewById(R.id.button_upload_wall_submit);
        tagsInput = view.findViewById(R.id.et_upload_tags);

        previewImage = view.findViewById(R.id.iv_upload_wall_submit);

        categoryNames = new ArrayList<>();
        categoryIds = new ArrayList<>();
        categorySpinner = view.findViewById(R.id.spinner_upload_wallcat);

        // Without a network no categories are fetched, so the spinner stays empty and
        // selectedCategoryId stays null.
        if (apiClient.isNetworkAvailable()) {
            loadCategories();
        } else {
            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
        }

        // The button and the preview image both open the picker, each only after the permission
        // check passes.
        browseButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission())
                    pickImage();
            }
        });

        previewImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkStoragePermission())
                    pickImage();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The upload runs only for a signed-in user. Otherwise the access prompt is
                // shown.
                if (AppConfig.isLoggedIn) {
                    // The network is checked before the path, so an offline user sees the
                    // connection toast even with no image chosen.
                    if (apiClient.isNetworkAvailable()) {
                        if (!imagePath.equals(""))
                            uploadImage(imagePath);
                        else
                            Toast.makeText(getActivity(), getActivity().getResources().getString(R.string.select_wallpaper), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getActivity(), getResources().getString(R.string.err_internet_not_conn), Toast.LENGTH_SHORT).show();
                    }
                } else {
                    apiClient.showAccessPrompt();
                }
            }
        });

        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes categoryIds in step with the names given to the spinner
                // adapter.
                selectedCategoryId = categoryIds.get(position);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });

        // An image path passed as an argument is handled like a picked one: turned into a file
        // Uri, resolved to imagePath and shown in the preview.
        if (getArguments().getString("image") != null) {
            String imageFilePath = getArguments().getString("image");
            Uri uri = Uri.fromFile(new File(imageFilePath));
            imagePath = apiClient.getPathFromUri(uri);
            try {
                selectedBitmap = MediaStore.Images.Media.getBitmap(getActivity().getContentResolver(), uri);
                previewImage.setImageBitmap(selectedBitmap);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // A request still running when the view goes would leave its dialog up for good.
        progressDialog.dismiss();
        super.onDestroyView();
    }
}
