package model;

/**
 * One page held by a PageStore.
 */
public class PageRecord {
}
