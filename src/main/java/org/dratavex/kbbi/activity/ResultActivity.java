/*
 * Shows one looked-up entry: its HTML in a WebView and its term as the title, both taken from the
 * intent extras, with a not-found message as the default when the intent carries no extras.
 */
package org.dratavex.kbbi.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.TextView;

import org.dratavex.kbbi.R;

public class ResultActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_result);

        String strResult = "<h3> </h3>    <h4 style=\"color:red\"><span class=\"glyphicon glyphicon-alert text-danger\"></span> Entri tidak ditemukan.</h4>";
        String strTitle = "";

        Bundle b = getIntent().getExtras();
        if (b != null) {
            // If extras exist but a key is missing, getString returns null, which replaces the
            // default.
            strResult = b.getString("result");
            strTitle = b.getString("title");
        }

        WebView webView = findViewById(R.id.webview);
        // The HTML is loaded as text rather than by URL, with no base for relative links.
        webView.loadDataWithBaseURL(null, strResult, "text/html", "utf-8", null);

        TextView tvTittle = findViewById(R.id.tv_tittle);
        tvTittle.setText(strTitle);

        ImageButton btnBack = findViewById(R.id.ibtn_back);
        btnBack.setOnClickListener(new ImageButton.OnClickListener() {
            public void onClick(View view) {
                ResultActivity.this.finish();
            }
        });
    }
}
