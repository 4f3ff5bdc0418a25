package de.CalmeTro.skylog.interfaces.imports;

import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.util.MessageCollector;

import org.xml.sax.ErrorHandler;
import org.xml.sax.SAXParseException;

/**
 * This class stores all errors occurred while DOM document parsing and provides the results as a MessageCollector object.
 * This object may be added to other message collectors or be used for constructing a single error message dialog.
 */

public final class SkylogSaxErrorHandler
implements ErrorHandler {
  /**
   * Result instance. This member stores all errors occurred
   */
  private MessageCollector errors = null;

  /**
   * Creates an error handler with a fresh message collector. This constructor just calls
   * {@link #SkylogSaxErrorHandler(MessageCollector)} with a fresh message collector as an argument.
   * @see SkylogSaxErrorHandler#SkylogSaxErrorHandler(MessageCollector)
   */
  public SkylogSaxErrorHandler() {
    // Errors are collected instead of rethrown, so after error() the parser can keep going and
    // report further problems.
    this(new MessageCollector());
  }

  /**
   * Creates an error handler instance which uses the given message collector for handling error messages.
   * @param mc message collector
   */
  public SkylogSaxErrorHandler(MessageCollector mc) {
    // The given collector is used directly, so messages appear in the caller's collector as they
    // are reported.
    errors = mc;
  }

  /**
   * Returns the collected messages.
   * @return messages collected by this handler
   */
  public MessageCollector getErrors() {
    return errors;
  }

  /**
   * Event handler, called when a SAX parser finds an erronous XML structure
   * @see org.xml.sax.ErrorHandler#error(org.xml.sax.SAXParseException)
   */
  @Override
  public void error(SAXParseException exception) {
    addError(exception, false);
  }

  /**
   * Event handler, called when a SAX parser finds an erronous XML structure
   * @see org.xml.sax.ErrorHandler#fatalError(org.xml.sax.SAXParseException)
   */
  @Override
  public void fatalError(SAXParseException exception) {
    addError(exception, true);
  }

  /**
   * Adds a warning message with line number and column number to the collected errors.
   * @see org.xml.sax.ErrorHandler#warning(org.xml.sax.SAXParseException)
   */
  @Override
  public void warning(SAXParseException exception) {
    // Warnings are recorded with addError, the same as errors, but with their own template, giving
    // line, column and message.
    errors.addError
    (null,
     Nls.instance.getFormattedTemplate
     ("Wizard.ImportAirfields.xmlParseWarning",
         new Object[] {
                       exception.getLineNumber(),
                       exception.getColumnNumber(),
                       exception.getLocalizedMessage()
         }
     )
    );
  }

  /* fatal and non fatal errors are collected the same way */
  private void addError(SAXParseException e, boolean fatal) {
    // The message gives the line, column and localized parser text of the failure.
    errors.addError
    (null,
     Nls.instance.getFormattedTemplate
     ("Wizard.ImportAirfields.xmlParseError",
         new Object[] {
                       e.getLineNumber(),
                       e.getColumnNumber(),
                       e.getLocalizedMessage()
         }
     )
    );
  }
}
