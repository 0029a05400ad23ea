/*
 * Presents a cursor as an Iterable of beans, each bean built by the subclass's fill. The
 * constructor moves the cursor onto its first row, and iteration ends once the cursor is past the
 * last row. next does not advance the cursor itself, so fill must move it forward or hasNext stays
 * true forever.
 */
package uk.org.pelvemex.dental.db;

import android.database.Cursor;

import java.io.Closeable;
import java.io.IOException;
import java.util.Iterator;

public abstract class BaseCursorBean<T> implements Iterable<T>, Closeable {
  private Cursor mCursor;

  private class BeanIterator implements Iterator<T> {
    @Override
    public boolean hasNext() {
      return !mCursor.isAfterLast();
    }

    @Override
    public T next() {
      return fill(mCursor);
    }

    @Override
    public void remove() {
      throw new UnsupportedOperationException();
    }
  }

  protected abstract T fill(Cursor cursor);

  public BaseCursorBean(Cursor cursor) {
    mCursor = cursor;
    // A fresh cursor sits at -1. Moving it puts it on the first row, and on an empty cursor it
    // lands after the last row, so iteration yields nothing.
    if (mCursor.getPosition() < 0) {
      mCursor.moveToNext();
    }
  }

  @Override
  public void close() throws IOException {
    mCursor.close();
  }

  @Override
  public Iterator<T> iterator() {
    return new BeanIterator();
  }

  /**
   * Throws IllegalArgumentException when the cursor has no column of that name, instead of
   * returning -1.
   */
  public int getPosition(String columnName) {
    int position = mCursor.getColumnIndex(columnName);
    if (position < 0) {
      throw new IllegalArgumentException("Table not found");
    } else {
      return position;
    }
  }
}
