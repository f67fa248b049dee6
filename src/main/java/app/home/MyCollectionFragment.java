package app.home;

import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.mobileindia.R;
import com.dalratro.utils.ApiClient;

import app.adapters.CollectionAdapter;

import java.io.File;
import java.util.ArrayList;

public class MyCollectionFragment extends Fragment {
    RecyclerView recyclerView;
    GridLayoutManager gridLayoutManager;

    ArrayList<String> imagePaths;
    int collectionType;

    CollectionAdapter collectionAdapter;
    TextView emptyView;

    @Override
    public void onResume() {
        if (getActivity() != null) {
            // Files are listed again each time the fragment resumes, so images saved elsewhere
            // show up on return; getActivity() is checked because the folder needs a host.
            new LoadCollectionTask().execute(getCollectionFolder());
        }
        super.onResume();
    }

    /** Worked out on the main thread, since it needs the fragment's resources. */
    public File getCollectionFolder() {
        if (collectionType == 0) {
            // Type 0 lists only the my-quotes subfolder; any other type lists the whole app
            // folder.
            return new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + File.separator + getString(R.string.my_quotes) + File.separator);
        } else {
            return new File(Environment.getExternalStorageDirectory() + File.separator + getResources().getString(R.string.app_name) + "/");
        }
    }

    /** Lists into a new list, so a load in the background never touches the one shown; a missing folder gives an empty list. */
    public static ArrayList<String> loadFiles(File parent_dir) {
        ArrayList<String> imagePaths = new ArrayList<>();
        if (parent_dir.exists()) {
            // The search goes into subfolders, so the app-folder listing also takes in the
            // my-quotes images.
            for (File image : org.apache.commons.io.FileUtils.listFiles(parent_dir, new String[]{"jpg", "jpeg", "png"}, true)) {
                imagePaths.add(image.getAbsolutePath());
            }
        }
        return imagePaths;
    }

    /**
     * A new fragment is returned; the collection type is stored under "someInt" and read back
     * in onCreateView.
     */
    public MyCollectionFragment newInstance(int collectionType) {
        MyCollectionFragment fragment = new MyCollectionFragment();
        Bundle args = new Bundle();
        args.putInt("someInt", collectionType);
        fragment.setArguments(args);
        return fragment;
    }

    public void updateVisibility() {
        // The empty message shows only when no image file was found.
        if (imagePaths.size() > 0) {
            recyclerView.setVisibility(View.VISIBLE);
            emptyView.setVisibility(View.GONE);
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_my_coll, container, false);

        imagePaths = new ArrayList<>();
        // A view made again gets a new adapter over the new list.
        collectionAdapter = null;
        collectionType = getArguments().getInt("someInt", 0);

        new ApiClient(getActivity());

        emptyView = (TextView) view.findViewById(R.id.tv_mycoll_empty);

        gridLayoutManager = new GridLayoutManager(getActivity(), 2);

        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_myCollection);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(gridLayoutManager);

        // The load started here also runs again from the resume path; each load replaces the list.
        new LoadCollectionTask().execute(getCollectionFolder());

        setHasOptionsMenu(true);
        return view;
    }


    public class LoadCollectionTask extends AsyncTask<File, String, ArrayList<String>> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        protected ArrayList<String> doInBackground(File... folders) {
            return loadFiles(folders[0]);
        }

        @Override
        protected void onPostExecute(ArrayList<String> paths) {
            // The task can finish after the fragment is detached, so nothing is touched without a
            // host.
            if (getActivity() != null) {
                // The list is cleared first so a reload replaces the paths rather than adding
                // duplicates.
                imagePaths.clear();
                imagePaths.addAll(paths);
                // The adapter is made once per view and kept, since it holds the same imagePaths list
                // that later loads refill.
                if (collectionAdapter == null) {
                    collectionAdapter = new CollectionAdapter(getActivity(), imagePaths);
                    recyclerView.setAdapter(collectionAdapter);
                } else {
                    collectionAdapter.notifyDataSetChanged();
                }
                updateVisibility();
            }
            super.onPostExecute(paths);
        }
    }
}
