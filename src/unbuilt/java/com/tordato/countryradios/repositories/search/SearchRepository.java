/*
 * Contract for looking up a query and exposing results as observable LiveData.
 */
package com.tordato.countryradios.repositories.search;

import androidx.lifecycle.LiveData;

public interface SearchRepository {
    LiveData<SearchResult> search(String query);
}
