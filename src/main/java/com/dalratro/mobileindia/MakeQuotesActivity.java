/*
 * A quote editor that applies the tapped colour and font straight to the EditText. The colours
 * come from the quote_colors array and the fonts from assets/fonts. A KeyboardPopup reports the
 * keyboard height, which pads the root view so the pickers stay visible. saveQuote draws the quote
 * layout view into a bitmap and writes it as a PNG. The save button only calls it, while upload
 * saves first and then starts UploadQuotes with the file path. textColor and font hold the current
 * choices and also feed the file name.
 */
package com.dalratro.mobileindia;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dalratro.utils.ApiClient;
import com.dalratro.utils.CustomEditText;
import com.dalratro.utils.KeyboardPopup;
import com.dalratro.utils.RecyclerTouchListener;

import app.adapters.ColorAdapter;
import app.adapters.FontAdapter;
import app.interfaces.KeyboardListener;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

/**
 * The quote maker: the typed quote is drawn in the chosen text colour and font and saved as a PNG
 * into the "my quotes" folder of My collection, from where it can be uploaded.
 */
public class MakeQuotesActivity extends AppCompatActivity {

    ApiClient apiClient;
    View rootView, quoteLayout;
    CustomEditText quoteText;
    KeyboardPopup keyboardPopup;
    /**
     * ARGB ints parsed once from the resource array, in the same order as the ColorAdapter rows,
     * which the click handler relies on to map a position to a colour.
     */
    ArrayList<Integer> colors = new ArrayList<>();
    ArrayList<String> fonts = new ArrayList<>();
    /**
     * Starts white, matching the default text colour used before any colour is tapped.
     */
    int textColor = Color.WHITE;
    /**
     * Empty until a font is picked; the empty value still goes into the file name hash.
     */
    String font = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_make_quotes);
        // The pickers are moved above the keyboard from KeyboardPopup's height notifications, so
        // the window itself is not resized.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);

        Toolbar toolbar = findViewById(R.id.toolbar_make_quotes);
        toolbar.setTitle(getString(R.string.lbl_quote_maker));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        apiClient = new ApiClient(this);
        apiClient.setWindow(getWindow());
        apiClient.styleSystemBars(getWindow());
        rootView = findViewById(R.id.ll_make_quotes);
        quoteLayout = findViewById(R.id.rl_make_quote);
        quoteText = findViewById(R.id.et_make_quote);
        // Back while typing only closes the keyboard.
        quoteText.setKeyImeChangeListener((keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_BACK) quoteText.clearFocus();
        });

        keyboardPopup = new KeyboardPopup(this);
        keyboardPopup.setKeyboardListener(new KeyboardListener() {
            @Override
            public void onKeyboardHeightChanged(int height, int orientation) {
                // Bottom padding equal to the reported keyboard height lifts the pickers above the
                // keyboard.
                rootView.setPadding(0, 0, 0, height);
            }
        });
        // Deferred with post so it runs only after the root view has been attached to the window.
        rootView.post(() -> keyboardPopup.showPopup());

        for (String color : getResources().getStringArray(R.array.quote_colors)) {
            // Color.parseColor throws IllegalArgumentException on a malformed entry, which would
            // stop onCreate.
            colors.add(Color.parseColor(color));
        }
        RecyclerView colorList = findViewById(R.id.rv_make_quote_colors);
        colorList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        colorList.setAdapter(new ColorAdapter(this, colors));
        colorList.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                textColor = colors.get(position);
                quoteText.setTextColor(textColor);
            }
        }));

        // The font files right in assets/fonts (FontAdapter loads from there), not their quotes/ copies.
        try {
            // Names come back relative to fonts; "Sample.otf" passes, while a folder entry such as
            // quotes has no extension and is skipped.
            for (String name : getAssets().list("fonts")) {
                if (name.matches("[^/]+\\.(ttf|otf)")) fonts.add(name);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        RecyclerView fontList = findViewById(R.id.rv_make_quote_fonts);
        fontList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
        fontList.setAdapter(new FontAdapter(this, fonts));
        fontList.addOnItemTouchListener(new RecyclerTouchListener(this, new RecyclerTouchListener.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                font = fonts.get(position);
                // Loads from the same fonts/ folder the names were listed from; font keeps only
                // the file name.
                quoteText.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/" + font));
            }
        }));

        // The returned file is ignored here; saveQuote already reports success or failure with a
        // toast.
        findViewById(R.id.btn_make_quote_save).setOnClickListener(view -> saveQuote());
        findViewById(R.id.btn_make_quote_upload).setOnClickListener(view -> {
            File file = saveQuote();
            // null covers an empty quote, a missing permission or a failed write, each already
            // reported inside saveQuote.
            if (file != null) {
                Intent intent = new Intent(this, UploadQuotes.class);
                intent.putExtra("image", file.getAbsolutePath());
                startActivity(intent);
            }
        });
    }

    /**
     * Draws the quote area into a PNG under external storage / app name / my quotes. The same
     * text, colour and font give the same file name, so saving and then uploading keeps one file.
     */
    private File saveQuote() {
        String text = quoteText.getText().toString();
        // Whitespace-only text counts as empty, but the text that is drawn and hashed keeps its
        // spacing.
        if (text.trim().isEmpty()) {
            quoteText.setError(getString(R.string.maker_empty));
            return null;
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // requestPermissions is asynchronous, so this press ends without a file and the user
            // presses again once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 102);
            return null;
        }
        quoteText.setError(null);
        // Focus and cursor are cleared before drawing so neither appears in the image; the cursor
        // is turned back on right after.
        quoteText.clearFocus();
        quoteText.setCursorVisible(false);
        // The view must already be laid out, as createBitmap rejects a width or height of 0.
        Bitmap bitmap = Bitmap.createBitmap(quoteLayout.getWidth(), quoteLayout.getHeight(), Bitmap.Config.ARGB_8888);
        quoteLayout.draw(new Canvas(bitmap));
        quoteText.setCursorVisible(true);

        File folder = new File(Environment.getExternalStorageDirectory() + File.separator + getString(R.string.app_name) + File.separator + getString(R.string.my_quotes));
        folder.mkdirs();
        // The name comes from the hash of text plus colour int plus font name; for example, "Hi"
        // in white (-1) with no font hashes "Hi-1", so the same choices overwrite one file.
        File file = new File(folder, "quote_" + Integer.toHexString((text + textColor + font).hashCode()) + ".png");
        // try-with-resources closes the stream even when compress fails; the quality value has no
        // effect on PNG, which is lossless.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
            apiClient.showToast(getString(R.string.details_save_failed));
            return null;
        }
        apiClient.showToast(getString(R.string.details_saved, file.getAbsolutePath()));
        return file;
    }

    @Override
    protected void onDestroy() {
        // Dismissed before super so the popup does not outlive the activity's window.
        keyboardPopup.dismissPopup();
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home (up) button acts as back, and the event still goes on to the superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }
}
