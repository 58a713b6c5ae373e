package model;

/**
 * Options for opening a PageCursor.
 */
public class CursorOptions {
}
