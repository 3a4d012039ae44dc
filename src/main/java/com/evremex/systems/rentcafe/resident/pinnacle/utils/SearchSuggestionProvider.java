package com.evremex.systems.rentcafe.resident.pinnacle.utils;

import android.content.SearchRecentSuggestionsProvider;

/**
 * Keeps the property searches as recent suggestions for the registration search view.
 */
public class SearchSuggestionProvider extends SearchRecentSuggestionsProvider {
    public static final String AUTHORITY = "com.evremex.systems.rentcafe.resident.pinnacle.utils.SearchSuggestionProvider";
    public static final int MODE = DATABASE_MODE_QUERIES;

    public SearchSuggestionProvider() {
        setupSuggestions(AUTHORITY, MODE);
    }
}
