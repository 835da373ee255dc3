/*
 * Stores recent search queries for the search suggestions authority, saving only the query text.
 */
package com.allevan.android.goevent.goframework.search;

import android.content.SearchRecentSuggestionsProvider;

public class GOSearchRecentSuggestionsProvider extends SearchRecentSuggestionsProvider {

    // ===========================================================
    // Constants
    // ===========================================================

    public final static String AUTHORITY = new StringBuilder().append("com.example.eventapp").append(".searchSuggestions").toString();
    public final static int MODE = DATABASE_MODE_QUERIES;

    // ===========================================================
    // Constructors
    // ===========================================================

    public GOSearchRecentSuggestionsProvider() {
        super();

        // SearchRecentSuggestionsProvider needs its authority and mode set in the constructor,
        // before any query reaches it.
        setupSuggestions(AUTHORITY, MODE);
    }
}
