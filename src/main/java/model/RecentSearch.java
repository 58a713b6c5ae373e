/*
 * Immutable: the query is fixed by the constructor and only read afterwards.
 */
package model;

/**
 * One stored search query, as StationDatabase.getRecentSearches returns it.
 */
public class RecentSearch {

    private final String query;

    public RecentSearch(String query) {
        this.query = query;
    }

    public String getQuery() {
        return query;
    }
}
