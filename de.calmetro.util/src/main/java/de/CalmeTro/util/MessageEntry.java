package de.CalmeTro.util;

/**
 * An entry of the {@link MessageCollector}.
 */
public class MessageEntry
 {

  /** Error message entry. */
  public static final int ERROR = 2;

  /** Warning message entry. */
  public static final int WARNING = 1;

  /** Remark entry. */
  public static final int REMARK = 0;

  /* Attributes */

  /** Type of this Message: {@link #ERROR}, {@link #WARNING} or {@link #REMARK}. */
  protected final int type;

  /**
   * Reference to the object the message is applied to.
   */
  protected final Object ref;

  /**
   * Message to be displayed for this entry.
   */
  protected final String msg;

  /**
   * Create a new Entry.
   * 
   * @param type Type of the message.
   * @param ref Object reference.
   * @param text Associated text.
   */
  public MessageEntry(int type, Object ref, String text)
   {
    // The type is not checked, so any int is accepted.
    this.type = type;
    this.ref = ref;
    msg = text;
   }

  /**
   * Create a new message entry as an error.
   * 
   * @param ref Reference to object.
   * @param text Message text.
   */
  public static MessageEntry newError(Object ref, String text)
   {
    return new MessageEntry(ERROR, ref, text);
    }

  /**
   * Create a new message entry as a warning.
   * 
   * @param ref Reference to object.
   * @param text Message text.
   */
  public static MessageEntry newWarning(Object ref, String text)
   {
    return new MessageEntry(WARNING, ref, text);
    }

  /**
   * Create a new message entry as a remark.
   * 
   * @param ref Reference to object.
   * @param text Message text.
   */
  public static MessageEntry newRemark(Object ref, String text)
   {
    return new MessageEntry(REMARK, ref, text);
    }

  /**
   * Get reference to the object this message is applied to.
   * 
   * @return Object reference.
   */
  public Object getReference()
   {
    return ref;
  }

  /**
   * Get text associated to this message.
   * 
   * @return Message to be displayed.
   */
  public String getMessage()
   {
    return msg;
  }

  /**
   * Is this MessageEntry an {@link #ERROR} message?
   * 
   * @return <b>true</b> iff this MessageEntry is an {@link #ERROR} message.
   */
  public boolean isError()
   {
    if (type == ERROR)
     return true;
    else
     return false;
   }

  /**
   * Is this MessageEntry a {@link #WARNING} message?
   * 
   * @return <b>true</b> iff this MessageEntry is a {@link #WARNING} message.
   */
  public boolean isWarning()
   {
    if (type == WARNING)
     return true;
    else
     return false;
   }

  /**
   * Is this MessageEntry a {@link #REMARK} message?
   * 
   * @return <b>true</b> iff this MessageEntry is a {@link #REMARK} message.
   */
  public boolean isRemark()
   {
    if (type == REMARK)
     return true;
    else
     return false;
   }

}
