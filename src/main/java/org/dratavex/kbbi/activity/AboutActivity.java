/*
 * Builds a static info list for the about screen and opens an external view for two of its rows.
 * Each row is a map from the two key constants to a title and a detail string. A SimpleAdapter
 * binds those keys to the header and detail text views of a row layout. The click listener chooses
 * its action by row position, so the order in which rows are added fixes what each tap does.
 */
package org.dratavex.kbbi.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.dratavex.kbbi.R;

public class AboutActivity extends AppCompatActivity {

    /**
     * Map keys shared by every row map and by the adapter's from array; the two must match, or the
     * row's text views stay empty.
     */
    private static final String LV_TITLE = "TITLE";
    private static final String LV_DETAIL = "DETAIL";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        List<HashMap<String, String>> aboutList = new ArrayList<>();
        ListView lvAbout = findViewById(R.id.lv_about);

        String versionName;
        // Reads the version name of the installed package; if the package lookup fails, a fixed
        // fallback string is shown instead.
        try {
            versionName = this.getPackageManager().getPackageInfo(this.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            versionName = "2.1.0";
        }
        HashMap<String, String> item = new HashMap<String, String>();
        item.put(LV_TITLE, "Version");
        item.put(LV_DETAIL, versionName);
        aboutList.add(item);

        // A fresh map is needed per row because the list holds references; reusing one map would
        // make every row show the last values put into it.
        item = new HashMap<String, String>();
        item.put(LV_TITLE, "Developer website");
        item.put(LV_DETAIL, "http://developer.example");
        aboutList.add(item);

        item = new HashMap<String, String>();
        item.put(LV_TITLE, "More apps");
        item.put(LV_DETAIL, "More apps");
        aboutList.add(item);

        item = new HashMap<String, String>();
        item.put(LV_TITLE, "Catatan");
        item.put(LV_DETAIL, "Aplikasi KBBI (Kamus Besar Bahasa Indonesia) ini dibuat dengan menggunakan server yang dibuat oleh  Badan Pengembangan dan Pembinaan Bahasa, Kementerian Pendidikan dan Kebudayaan Republik Indonesia.\n" +
                "Aplikasi ini bukan merupakan aplikasi resmi dari Kementerian Pendidikan dan Kebudayaan Republik Indonesia.\n" +
                "Untuk laman resminya dapat dilihat di:\n" +
                "https://kbbi.kemdikbud.go.id/");
        aboutList.add(item);

        SimpleAdapter adapter = new SimpleAdapter(this, aboutList,
                R.layout.listview_detail, new String[]{LV_TITLE, LV_DETAIL},
                new int[]{R.id.tv_lv_header, R.id.tv_lv_detail});

        lvAbout.setAdapter(adapter);
        lvAbout.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the add order above: 0 is the version, 1 the website, 2 more
                // apps, 3 the note; taps on 0 and 3 do nothing.
                if (position == 1) { // Developer Website
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    i.setData(Uri.parse("http://dev.example"));
                    startActivity(i);
                } else if (position == 2) { // More Apps
                    Intent i = new Intent(Intent.ACTION_VIEW);
                    // The market scheme needs a store app to handle it. Without one, the tap does
                    // nothing.
                    i.setData(Uri.parse("market://search?q=pub:SampleDev"));
                    try {
                        startActivity(i);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        ImageButton btnBack = findViewById(R.id.ibtn_back);
        btnBack.setOnClickListener(new View.OnClickListener(){
            public void onClick(View view) {
                // The back button closes this screen and returns to whatever started it.
                AboutActivity.this.finish();
            }
        });
    }
}
