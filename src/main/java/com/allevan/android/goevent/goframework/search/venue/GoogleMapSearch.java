/*
 * Filters the venues once, in the constructor, and keeps the sorted matches. getSearchResults
 * returns that same list every time.
 */
package com.allevan.android.goevent.goframework.search.venue;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Search among the places of a map: those whose title contains the query, ignoring case and
 * accents, in the order of the given comparator.
 */
public class GoogleMapSearch<T extends SearchableVenue> {

    private final ArrayList<T> results = new ArrayList<>();

    public GoogleMapSearch(List<T> venues, String query, Comparator<T> comparator) {
        // A null or empty query normalizes to "", which every title contains, so all venues match.
        // A venue with a null title matches only that case.
        String normalizedQuery = normalize(query);
        if (venues != null) {
            for (T venue : venues) {
                if (normalize(venue.getTitle()).contains(normalizedQuery)) {
                    results.add(venue);
                }
            }
        }
        Collections.sort(results, comparator);
    }

    public List<T> getSearchResults() {
        return results;
    }

    private static String normalize(String text) {
        if (text == null) {
            return "";
        }
        // NFD splits an accented letter into its base letter plus a combining mark, and the regex
        // drops the marks. "Café" becomes "cafe", which the query "CAFE" then matches.
        return Normalizer.normalize(text, Normalizer.Form.NFD)
                .replaceAll("\\p{InCombiningDiacriticalMarks}+", "")
                .toLowerCase(Locale.getDefault());
    }
}
