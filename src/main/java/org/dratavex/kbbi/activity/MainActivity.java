/*
 * Runs the main screen: a dictionary lookup that sends a term to a server, trims the returned HTML
 * and hands it to the result screen, plus a list of saved lookups kept in a History store. A
 * search from the button or the search view calls access(), which records the term in strEntry,
 * cancels any earlier request and queues a GET. listenerVolley then extracts the entry, saves it
 * under strEntry and opens ResultActivity. The history list is rebuilt from the store in sorted
 * key order on create and on every resume, and swipes delete entries from both the list and the
 * store.
 */
package org.dratavex.kbbi.activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.SearchView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.dratavex.kbbi.R;
import org.dratavex.kbbi.app.Config;
import org.dratavex.kbbi.app.History;
import org.dratavex.kbbi.app.SwipeDismissListViewTouchListener;

public class MainActivity extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener {

    private AlertDialog.Builder alertDialogBuilder;

    private Context context;

    private History history;
    private ProgressBar progressBar;

    private TextView tvHistory;

    private EditText etSearch;

    private SearchView searchView;

    private ListView listView;
    private ArrayList<String> listEntries;
    private ArrayAdapter<String> adapterEntries;

    private String strEntry;

    private RequestQueue requestQueue;

    Response.Listener<String> listenerVolley = new Response.Listener<String>() {
        public void onResponse(String response) {
            // An empty body only hides the progress bar. Nothing is saved or opened.
            if (response.isEmpty()) {
                progressBar.setVisibility(View.INVISIBLE);
                return;
            }
            // Keeps only lines after the first "<hr />" line that themselves contain "<hr />",
            // with h2 headings turned into h3 and the rule removed; the first such line only sets
            // count to 1 and is dropped. Example: lines "a<hr />", "b", "<h2>x</h2><hr />y" give
            // "<h3>x</h3>y". A line with the not-found message is appended and ends the scan.
            String[] arrStr = response.split("\n");
            StringBuilder resultHtml = new StringBuilder();
            int count = 0;
            for (int i = 0; i < arrStr.length; i++) {
                if (arrStr[i].contains("<hr />") && count == 0) {
                    count++;
                } else if (arrStr[i].contains("<hr />") && count == 1) {
                    arrStr[i] = arrStr[i].replaceAll("<h2>", "<h3>");
                    arrStr[i] = arrStr[i].replaceAll("</h2>", "</h3>");
                    arrStr[i] = arrStr[i].replaceAll("<hr />", "");
                    resultHtml.append(arrStr[i]);
                }
                if (arrStr[i].contains("Entri tidak ditemukan")) {
                    resultHtml.append(arrStr[i]);
                    break;
                }
            }
            // The result is saved and shown under strEntry, the trimmed term from the latest
            // access() call, which cancels any earlier request still pending. An empty extraction
            // is still saved and opened.
            searchView.setIconified(true);
            progressBar.setVisibility(View.INVISIBLE);
            history.save(strEntry, resultHtml.toString());
            Intent i = new Intent(context, ResultActivity.class);
            i.putExtra("result", resultHtml.toString());
            i.putExtra("title", strEntry);
            startActivity(i);
        }
    };

    /**
     * Any Volley failure, such as a network error or an error status, only hides the progress bar
     * and shows a toast; no history entry is written.
     */
    Response.ErrorListener errorVolley = new Response.ErrorListener() {
        public void onErrorResponse(VolleyError error) {
            progressBar.setVisibility(View.INVISIBLE);
            Toast.makeText(context, "Cannot send request to server!", Toast.LENGTH_SHORT).show();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Kept so the anonymous listeners can build intents and toasts with this activity as their
        // context.
        context = this;
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        ActionBarDrawerToggle toggle = new ActionBarDrawerToggle(
                this, drawer, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        drawer.setDrawerListener(toggle);
        toggle.syncState();

        NavigationView navigationView = findViewById(R.id.nav_view);
        navigationView.setNavigationItemSelectedListener(this);
        // Created before the list is filled below and before any search can save into it.
        history = new History(context);

        progressBar = findViewById(R.id.progress_bar);

        tvHistory = findViewById(R.id.tv_history);

        etSearch = findViewById(R.id.et_search);

        Button btnSearch = findViewById(R.id.btn_search);
        btnSearch.setOnClickListener(new Button.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The progress bar is shown before the request and is hidden again only by the
                // response or error listener.
                progressBar.setVisibility(View.VISIBLE);
                access(etSearch.getText().toString().trim());
            }
        });

        searchView = findViewById(R.id.search_view);
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {

            @Override
            public boolean onQueryTextSubmit(String query) {
                progressBar.setVisibility(View.VISIBLE);
                access(query.trim());
                // Returning false leaves the SearchView to run its own submit handling after the
                // request is queued.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                return false;
            }
        });

        listView = findViewById(R.id.list_view);

        listEntries = new ArrayList<>();
        adapterEntries = new ArrayAdapter<>(
                this, android.R.layout.simple_list_item_activated_1, listEntries);
        SwipeDismissListViewTouchListener touchListener =
                new SwipeDismissListViewTouchListener(
                        listView,
                        new SwipeDismissListViewTouchListener.DismissCallbacks() {
                            @Override
                            public boolean canDismiss(int position) {
                                return true;
                            }

                            @Override
                            public void onDismiss(ListView listView, int[] reverseSortedPositions) {
                                // Positions come sorted from highest to lowest, so removing one
                                // index never shifts one still to be processed. The term is
                                // removed from the store before the list, because the list is what
                                // maps the position to its key.
                                for (int position : reverseSortedPositions) {
                                    history.remove(listEntries.get(position));
                                    listEntries.remove(position);
                                    adapterEntries.notifyDataSetChanged();

                                    // When the last entry goes, the empty-history text replaces
                                    // the list.
                                    if (listEntries.isEmpty()) {
                                        tvHistory.setVisibility(View.VISIBLE);
                                        listView.setVisibility(View.INVISIBLE);
                                    } else {
                                        tvHistory.setVisibility(View.INVISIBLE);
                                        listView.setVisibility(View.VISIBLE);
                                    }
                                }
                            }
                        });
        listView.setOnTouchListener(touchListener);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent i = new Intent(context, ResultActivity.class);
                // The stored HTML is read back by key, so no request is made for an entry already
                // in the history.
                i.putExtra("result", history.get(listEntries.get(position)));
                i.putExtra("title", listEntries.get(position));
                startActivity(i);
            }
        });

        Map<String, String> unsortedMap = history.getEntries();
        // Copying into a TreeMap orders the keys by natural String order, which is case-sensitive,
        // so "Zebra" sorts before "apel".
        Map<String, String> treeMap = new TreeMap<>(unsortedMap);
        for (Map.Entry<String, String> e : treeMap.entrySet()) {
            listEntries.add(e.getKey());
        }
        listView.setAdapter(adapterEntries);

        // onResume runs right after onCreate and clears and refills the list, so the list shown
        // first comes from onResume.
        if (listEntries.isEmpty()) {
            tvHistory.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            tvHistory.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer, then collapses an expanded search view, and only then
        // asks whether to leave.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        if (drawer.isDrawerOpen(Gravity.START)) {
            drawer.closeDrawer(Gravity.START);
        } else if (!searchView.isIconified()) {
            searchView.setIconified(true);
        } else {
            // The builder is made once and reused; each press sets its title, message and buttons
            // again before creating a new dialog.
            if (alertDialogBuilder == null) {
                alertDialogBuilder = new AlertDialog.Builder(this);
            }
            alertDialogBuilder.setTitle("Anda yakin ingin keluar?");
            alertDialogBuilder
                    .setMessage("Klik Ya untuk keluar")
                    .setCancelable(false)
                    .setPositiveButton("Ya",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            MainActivity.this.finish();
                        }
                    })
                    .setNegativeButton("Tidak",new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,int id) {
                            dialog.cancel();
                        }
                    });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
    }

    @SuppressWarnings("StatementWithEmptyBody")
    @Override
    public boolean onNavigationItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.nav_main) {
            // Already on the main screen
        } else if (id == R.id.nav_help) {
            Intent i = new Intent(context, HelpActivity.class);
            startActivity(i);
        } else if (id == R.id.nav_about) {
            Intent i = new Intent(context, AboutActivity.class);
            startActivity(i);
        }
        // The drawer is closed for every item, including the current screen, and returning true
        // marks the item as selected.
        DrawerLayout drawer = findViewById(R.id.drawer_layout);
        drawer.closeDrawer(Gravity.START);
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads the list each time the screen returns, so entries saved by a search while away
        // show up; clear() first keeps old keys from being listed twice.
        if (history != null) {
            listEntries.clear();
            Map<String, String> unsortedMap = history.getEntries();
            Map<String, String> treeMap = new TreeMap<>(unsortedMap);
            for (Map.Entry<String, String> e : treeMap.entrySet()) {
                listEntries.add(e.getKey());
            }
            adapterEntries.notifyDataSetChanged();
        }

        if (listEntries.isEmpty()) {
            tvHistory.setVisibility(View.VISIBLE);
            listView.setVisibility(View.INVISIBLE);
        } else {
            tvHistory.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stopping the queue halts its dispatch threads; the queue is null if no search was made,
        // since access() creates it lazily.
        if (requestQueue != null) {
            requestQueue.stop();
        }
    }

    /**
     * strEntry keeps the unencoded term. The URL gets it percent-encoded. Example: "kata dasar"
     * becomes URL_SERVER + "kata%20dasar".
     */
    public void access(String str) {
        // strEntry is overwritten before the request is queued, and the listener reads it when the
        // response arrives, so the title and history key belong to the latest call.
        strEntry = str;
        str = Uri.encode(str);
        // The encoded term is appended straight to the server URL from Config, with no separator
        // added here.
        StringRequest stringRequest = new StringRequest(Request.Method.GET, Config.URL_SERVER + str,
                listenerVolley, errorVolley) {
            @Override
            protected Response<String> parseNetworkResponse(NetworkResponse response) {
                return super.parseNetworkResponse(response);
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // No extra headers are sent; an empty map leaves only what Volley adds itself.
                Map<String, String> params = new HashMap<>();
                return params;
            }
        };
        // Tagging with this activity lets cancelAll below drop every earlier lookup from this
        // screen, so a slow older reply cannot open a result under the newer term.
        stringRequest.setTag(this);
        if (requestQueue == null) {
            // Created on the first search only.
            requestQueue = Volley.newRequestQueue(this);
        }
        requestQueue.cancelAll(this);
        requestQueue.add(stringRequest);
    }
}
