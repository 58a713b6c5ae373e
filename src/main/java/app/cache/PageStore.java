package app.cache;

import java.io.Closeable;

import model.CursorOptions;
import model.PageRecord;

/**
 * Extends Closeable, so whoever holds a store must close it when done.
 */
public interface PageStore extends Closeable {
  void putAll(Iterable type);

  Iterable getAllPages();

  boolean hasPage(PageRecord type);

  long getPageSize(PageRecord type);

  void setPageTimestamp(PageRecord type, long accessTime);

  PageCursor openCursor(PageRecord type, CursorOptions options);

  int getPageCount();

  void removeAll(Iterable type);

  Iterable getChunks(PageRecord pageRecord);
}
