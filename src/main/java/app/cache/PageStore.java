/*
 * Declares a closeable store of pages keyed by TransportContext, with bulk insert and removal,
 * per-context lookups and timestamps, and a count across all pages.
 */
package app.cache;

import java.io.Closeable;

import com.google.android.datatransport.runtime.EventInternal;
import com.google.android.datatransport.runtime.TransportContext;
import com.google.android.datatransport.runtime.scheduling.persistence.PersistedEvent;

public interface PageStore extends Closeable {
  /**
   * Takes a raw Iterable, so element types are not checked at compile time; removeAll has the same
   * form.
   */
  void putAll(Iterable type);

  Iterable getAllPages();

  boolean hasPage(TransportContext type);

  long getPageSize(TransportContext type);

  void setPageTimestamp(TransportContext type, long accessTime);

  PersistedEvent openCursor(TransportContext type, EventInternal event);

  int getPageCount();

  void removeAll(Iterable type);

  Iterable getChunks(TransportContext transportContext);
}
