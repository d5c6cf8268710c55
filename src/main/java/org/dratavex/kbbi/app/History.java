/*
 * Wraps the private "history" preferences file as a map from search term to result HTML. save and
 * remove write with apply(), which updates the in-memory copy at once and the disk later, so get
 * and getEntries see a write immediately. get gives null for a term never saved.
 */
package org.dratavex.kbbi.app;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;

/**
 * Searched terms with their result HTML, kept in the app's own SharedPreferences file.
 */
public class History {

    private final SharedPreferences preferences;

    public History(Context context) {
        preferences = context.getSharedPreferences("history", Context.MODE_PRIVATE);
    }

    public void save(String term, String html) {
        preferences.edit().putString(term, html).apply();
    }

    public String get(String term) {
        return preferences.getString(term, null);
    }

    public void remove(String term) {
        preferences.edit().remove(term).apply();
    }

    /**
     * The cast holds only while every value in this file was stored through save as a String.
     */
    @SuppressWarnings("unchecked")
    public Map<String, String> getEntries() {
        return (Map<String, String>) preferences.getAll();
    }
}
