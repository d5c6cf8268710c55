/*
 * Inflates activity_help in onCreate and wires its back image button to finish(), so leaving
 * returns to whatever screen started this one; ScreensTest checks this through isFinishing.
 */
package org.dratavex.kbbi.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageButton;

import org.dratavex.kbbi.R;

/**
 * Static help screen: how the app is used, and a back button that closes the screen.
 */
public class HelpActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);

        // The lookup only works after setContentView, because before that the activity has no view
        // tree and the button would be null.
        ImageButton btnBack = findViewById(R.id.ibtn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                HelpActivity.this.finish();
            }
        });
    }
}
