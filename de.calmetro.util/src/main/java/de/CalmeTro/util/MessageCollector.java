package de.CalmeTro.util;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.ResourceBundle;

/**
 * Collect messages.
 */
public class MessageCollector
 implements Iterable<MessageEntry>
 {

  /* Attributes */

  /** Collected messages. */
  protected LinkedList<MessageEntry> entries = new LinkedList<>();

  /**
   * Do no messages exist at all?
   * 
   * @return <b>true</b> iff entries is empty.
   */
  public boolean isEmpty()
   {
    return entries.isEmpty();
  }

  /**
   * Add a message to this queue.
   * 
   * @param e Message entry.
   */
  public void add(MessageEntry e)
   {
    entries.add(e);
  }

  /**
   * Add all entries of another message collector to this collector.
   * 
   * @param mc Message collector whose messages are to be added.
   */
  public void addAll(MessageCollector mc)
   {
    // Entries are shared, not copied; they cannot be changed since all their fields are final.
    for (MessageEntry anEntry : mc.entries)
     {
      add(anEntry);
    }
  }

  /**
   * Add an error entry.
   * 
   * @param ref Reference to object.
   * @param text Text of message.
   */
  public void addError(Object ref, String text)
   {
    add(MessageEntry.newError(ref, text));
    }

  /**
   * Add a warning entry.
   * 
   * @param ref Reference to object.
   * @param text Text of message.
   */
  public void addWarning(Object ref, String text)
   {
    add(MessageEntry.newWarning(ref, text));
    }

  /**
   * Add a remark entry.
   * 
   * @param ref Reference to object.
   * @param text Text of message.
   */
  public void addRemark(Object ref, String text)
   {
    add(MessageEntry.newRemark(ref, text));
    }

  /**
   * Are there entries of type ERROR in the entries?
   * 
   * @return <b>true</b> iff there at least one entry with type ERROR.
   */
  public boolean hasErrors()
   {
    return hasEntriesOfType(MessageEntry.ERROR);
   }

  /**
   * Are there entries of type Warning in the entries?
   * 
   * @return <b>true</b> iff there at least one entry with type WARNING.
   */
  public boolean hasWarnings()
   {
    return hasEntriesOfType(MessageEntry.WARNING);
   }

  /**
   * Are there entries of type Remark in the entries?
   * 
   * @return <b>true</b> iff there at least one entry with type REMARK.
   */
  public boolean hasRemarks()
   {
    return hasEntriesOfType(MessageEntry.REMARK);
   }

  /**
   * Is there an entry with following type in the entry?
   * 
   * @return <b>true</b> iff there at least one entry with a given type.
   */
  protected boolean hasEntriesOfType(int type)
   {
    // Entry types are compared as plain ints, so types other than ERROR, WARNING and REMARK can be
    // stored and counted.
    return entries.stream().anyMatch(e -> e.type == type);
  }

  /**
   * How many entries do we have of a certain type?
   * 
   * @param type Type of messages.
   * @return Number of entries.
   */
  public int noOfEntriesOfType(int type)
   {
    return (int) entries.stream().filter(e -> e.type == type).count();
    }

  /**
   * Provide an iterator to loop through the messages.
   * 
   * @return Iterator over the messages.
   */
  public Iterator<MessageEntry> iterator()
   {
    return entries.iterator();
   }

  /**
   * Provide a list of {@link MessageEntry}s contained in this MessageCollector.
   * The return value cannot be modified.
   * 
   * @return Unmodifiable collections of messages in order in which they occured.
   */
  public List<MessageEntry> getEntries()
   {
    return Collections.unmodifiableList(entries);
   }

  /**
   * Provide a textual representation of the messages for a
   * given {@link Locale}.
   * 
   * @param locale Locale to use.
   * @return Textual representation of messages.
   */
  public String toString(Locale locale)
   {
    // The bundle must hold the keys errors, warnings, remarks, error, warning and remark, or
    // getString throws MissingResourceException.
    final ResourceBundle resources =
      ResourceBundle.getBundle(MessageCollector.class.getPackage().getName()
          + ".resources.MessageCollector", locale);
    final StringBuilder text = new StringBuilder();
    appendHeader(text, resources);
    text.append("\n\n");
    // Append all messages.
    MessageEntry e;
    for (ListIterator<MessageEntry> i = entries.listIterator(); i.hasNext();)
     {
      e = i.next();
      appendEntry(text, e, resources);
      text.append(":\n");
      text.append(e.getMessage());
      text.append("\n");
      // A blank line separates entries but does not follow the last one.
      if (i.hasNext()) text.append("\n");
    }
    return text.toString();
   }

  /**
   * Provide a HTML representation of the messages for a
   * given {@link Locale}.
   * 
   * @param locale Locale to use.
   * @return HTML representation of message.
   */
  public String
    toHTML(Locale locale)
   {
    final ResourceBundle resources =
      ResourceBundle.getBundle(MessageCollector.class.getPackage().getName()
          + ".resources.MessageCollector", locale);
    final StringBuilder text = new StringBuilder();
    // begin of html snippet
    text.append("<H2>");
    appendHeader(text, resources);
    text.append("</H2>\n\n");
    // Append all entries.
    MessageEntry e;
    for (ListIterator<MessageEntry> i = entries.listIterator(); i.hasNext(); )
      {
        e = i.next();
      text.append("<H3>");
      appendEntry(text, e, resources);
      text.append(":</H3>\n");
      // Message text goes into the HTML without escaping.
      text.append(e.getMessage());
      text.append("\n");
      if (i.hasNext()) text.append("\n");
    }
    // end of html snippet
    return text.toString();
  }

  /**
   * Append a header string to the text.
   * 
   * @param text StringBuilder where the header is appended.
   * @param resources Resources to be used for message text.
   */
  protected void appendHeader(StringBuilder text, ResourceBundle resources)
   {
    // Counts are listed as errors, warnings, remarks, e.g. "2 errors, 0 warnings, 1 remarks" with
    // English resources.
    text.append(noOfEntriesOfType(MessageEntry.ERROR));
    text.append(' ');
    text.append(resources.getString("errors"));
    text.append(", ");
    text.append(noOfEntriesOfType(MessageEntry.WARNING));
    text.append(' ');
    text.append(resources.getString("warnings"));
    text.append(", ");
    text.append(noOfEntriesOfType(MessageEntry.REMARK));
    text.append(' ');
    text.append(resources.getString("remarks"));
  }

  /**
   * Append the type label of an entry to the text.
   * 
   * @param text StringBuilder where the entry is appended.
   * @param e Entry to be appended.
   * @param resources Resources to be used for message text.
   */
  protected void appendEntry(StringBuilder text, MessageEntry e,
                             ResourceBundle resources)
   {
    // The three checks are exclusive, so each entry gets exactly one label; types outside the
    // three constants get none.
    if (e.isError())
     {
      text.append(resources.getString("error"));
    }
    if (e.isWarning())
     {
      text.append(resources.getString("warning"));
    }
    if (e.isRemark())
     {
      text.append(resources.getString("remark"));
    }
  }

  /**
   * Provide a textual representation of the messages for the default
   * {@link Locale}.
   * 
   * @return Textual representation of messages.
   */
  @Override
  public String toString()
   {
     return toString(Locale.getDefault());
  }

  /**
   * Provide a HTML representation of the messages for the default
   * {@link Locale}.
   * 
   * @return HTML representation of message.
   */
  public String
    toHTML()
   {
    return toHTML(Locale.getDefault());
  }

}
