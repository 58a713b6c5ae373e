package app.cache;

/**
 * An open cursor over a page of the store.
 */
public class PageCursor {
}
