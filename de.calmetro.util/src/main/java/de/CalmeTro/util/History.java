package de.CalmeTro.util;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * <p>
 * A history buffer with a current position.
 * </p>
 * <p>
 * Use method {@link #add(Object)} for adding to the buffer. The object is
 * inserted behind the current position, which then points to it. Methods
 * {@link #next()} and {@link #previous()} move the position forward and
 * backward and return the object at the new position, or <b>null</b> if there
 * is none.
 * </p>
 *
 * @param <T> The object to be stored in the buffer.
 */
public class History<T>
 {
  private final List<T> queue = new LinkedList<>();

  /**
   * pos is -1 before the first entry and after all entries have been removed from the front.
   */
  private int pos = -1;

  private final boolean asSet;

  /**
   * <p>
   * Initialize the buffer. The same object may be added more than once.
   * </p>
   */
  public History()
   {
    asSet = false;
   }

  /**
   * <p>
   * Init History service.
   * </p>
   * <p>
   * If the buffer is used as a <em>set</em>, an object which is already in
   * there is not added another time.
   * </p>
   * 
   * @param asSet <b>true</b> to use the buffer as a set.
   */
  public History(boolean asSet)
   {
    this.asSet = asSet;
   }

  /**
   * <p>
   * Is the history buffer empty?
   * 
   * @return <b>true</b> iff the internal native buffer is empty.
   */
  public boolean isEmpty()
   {
    return queue.isEmpty();
   }

  /**
   * <p>
   * Get native history buffer.
   * </p>
   * <p>
   * The buffer is immutable, so manipulating it is impossible. This is because
   * every modification of this history object is handled by it self.
   * </p>
   * 
   * @return Native history buffer.
   */
  public List<T> getQueue()
   {
    return Collections.unmodifiableList(queue);
   }

  /**
   * <p>
   * Add an object to the buffer behind the current position and move the
   * position to it. If the buffer is used as a set and already contains the
   * object, nothing is added.
   * </p>
   * 
   * @param elem Next object in history.
   * @return This history object for subsequent adding operations.
   */
  public History<T> add(T elem)
   {
    // In set mode a duplicate is ignored and the position stays where it was.
    if (!asSet || !queue.contains(elem))
     {
      // We add elem behind the current position.
      queue.add(pos = Math.min(pos + 1, queue.size()), elem);
     }
    return this;
   }

  /**
   * <p>
   * Return current object at pos.
   * 
   * @return Current object pointed to by pos. If there is no current object,
   *         <b>null</b> is returned.
   */
  public T current()
   {
    if (pos < 0 || pos >= queue.size()) { return null; }
    return queue.get(pos);
   }

  /**
   * <p>
   * Remove current object at pos.
   * 
   * @return Current object pointed to by pos. If there is no current object,
   *         <b>null</b> is returned.
   */
  public T remove()
   {
    if (pos < 0 || pos >= queue.size()) { return null; }
    T t = queue.remove(pos);
    // pos moves back to the entry before the removed one, or to -1 if the first entry was removed.
    if (pos >= 0)
     {
      pos--;
     }
    return t;
   }

  /**
   * <p>
   * Return the object pointed to be pos. If pos == 0, <b>null</b> is returned,
   * else the previous object.
   * 
   * @return Current object pointed to by pos. If there is no current object,
   *         <b>null</b> is returned.
   */
  public T previous()
   {
    if (pos < 0) { return null; }
    // From pos 0 this moves to -1 and returns null; a further call also returns null.
    pos--;
    return current();
   }

  /**
   * <p>
   * Return the next object.
   * 
   * @return Next object pointed to by pos. If there is no next object,
   *         <b>null</b> is returned.
   */
  public T next()
   {
    // pos can move one past the last entry, where current() returns null; previous() then returns
    // the last entry.
    if (pos >= queue.size()) { return null; }
    pos++;
    return current();
   }

  /**
   * <p>
   * Is there an entry following pos?
   * 
   * @return <b>true</b>, if a next entry exists in the queue.
   */
  public boolean hasNext()
   {
    if (pos < queue.size() - 1)
     return true;
    else
     return false;
   }

  /**
   * <p>
   * Is there an entry before pos?
   * 
   * @return <b>true</b> iff entry at pos-1 exists
   */
  public boolean hasPrevious()
   {
    if (pos > 0)
     return true;
    else
     return false;
   }

  /**
   * <p>
   * Clear the queue and set position to the beginning of the queue.
   * 
   * @return This object for subsequent adding operations.
   */
  public History<T> clear()
   {
    queue.clear();
    pos = -1;
    return this;
   }

  /**
   * <p>
   * The representation of this queue as a String. Entries are separated by a
   * comma. The current entry is separated from neighborhoods by a
   * pipe symbol '|'.
   * 
   * @return Queue elements separated by commas.
   */
  @Override
  public String toString()
   {
    final StringBuilder buf = new StringBuilder();
    buf.append('[');
    final String thisPos = "|";
    // Two pipes mark a position before the first entry, "[||a,b]"; likewise after the last entry,
    // "[a,b||]".
    if (pos < 0) buf.append(thisPos + thisPos);
    final int n = queue.size();
    for (int i = 0; i < n; i++)
     {
      if (i == pos) buf.append('|');
      // Entries must not be null, since toString is called on each.
      buf.append(queue.get(i).toString());
      if (i == pos) buf.append('|');
      if (i < n - 1) buf.append(',');
     }
    if (pos >= n && !isEmpty()) buf.append(thisPos + thisPos);
    buf.append(']');
    return buf.toString();
   }

 }
