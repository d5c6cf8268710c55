/*
 * Holds the search server's base URL, fixed when the class loads from kbbi.server or its default.
 */
package org.dratavex.kbbi.app;

/**
 * App-wide settings. The system property kbbi.server points the app at another dictionary server.
 */
public class Config {
    public static final String URL_SERVER =
            System.getProperty("kbbi.server", "https://kbbi.kemdikbud.go.id/entri/");
}
