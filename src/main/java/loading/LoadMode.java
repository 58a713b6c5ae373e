/*
 * DEFAULT is the only constant, so there is a single case to handle.
 */
package loading;

/**
 * How CountryListAdapter loads its rows; only the default exists.
 */
public enum LoadMode {
    DEFAULT
}
