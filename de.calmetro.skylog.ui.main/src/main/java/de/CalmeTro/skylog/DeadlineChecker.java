/*
 * Runs in the background as an Eclipse Job and checks when a pilot's medicals, licences, language
 * proficiencies and ratings expire. It collects each document's days until expiration into one
 * map, keyed by the document. collectRatings reads the licences that collectLicences stored, so
 * run keeps that order. Each collector admits only documents whose EASA, FAA or other category has
 * its warning preference switched on. If the nearest deadline falls within the configured warning
 * time, every collected deadline is formatted into a MessageCollector, from soonest to latest. The
 * messages go into a caller-supplied set, a dialog or a notification, depending on the constructor
 * used.
 */
package de.CalmeTro.skylog;

import de.CalmeTro.fly.LanguageProficiency;
import de.CalmeTro.fly.Licence;
import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.Rating;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.rcp.jface.MessageDialog;
import de.CalmeTro.skylog.dao.IDataManager;
import de.CalmeTro.skylog.dao.ILicenceManager;
import de.CalmeTro.skylog.dao.IMedicalManager;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.NotificationConfigurator;
import de.CalmeTro.skylog.ui.notifier.NotificationBuilder;
import de.CalmeTro.util.MessageCollector;

import java.net.URL;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedSet;
import java.util.TreeSet;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.swt.widgets.Shell;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * {@link Job} class to check whether deadlines are needing the holder's attention:
 * <ul>
 * <li>Medical class and revalidation</li>
 * <li>Licence expiration (excluding indefinite)</li>
 * <li>Language proficiency expiration</li>
 * <li>Expiring non-class rating's deadline</li>
 * <li>AC rating's deadline</li>
 * </ul>
 * 
 */
public class DeadlineChecker extends Job {
  
  private static final String MESSAGES_CHECKING_DEADLINES = "Messages.checkingDeadlines";

  private final IDataManager dataManager;

  private final Person pilot;

  /**
   * Keys are Medical, Licence, LanguageProficiency or Rating objects; values are their days until
   * expiration. The map is rebuilt on each run.
   */
  private Map<Object, Integer> deadlines;

  private final Shell shell;
  
  /**
   * Stored by collectLicences and used by collectRatings and to find the licence title for rating
   * and language messages.
   */
  private Set<Licence> licences;

  /**
   * Used only when results is null: true opens a dialog, false shows a notification.
   */
  private final boolean showResults;

  /**
   * When non-null, it receives entries only for deadlines within the warning time, and no UI is
   * shown.
   */
  private Set<ResultEntry> results;

  /**
   * Constructor
   * 
   * @param s
   *          The {@link Shell}
   * @param dm
   *          the data manager
   * @param p
   *          the {@link Person}
   */
  public DeadlineChecker(Shell s, IDataManager dm, Person p) {
    this(s, dm, p, false);
  }

  /**
   * Constructor. Does <b>not</b> show the results but adds them to the given set.
   * 
   * @param s
   *          The {@link Shell}
   * @param dm
   *          the data manager
   * @param p
   *          the {@link Person}
   * @param results
   *          set to add results to
   */
  public DeadlineChecker(Shell s, IDataManager dm, Person p, Set<ResultEntry> results) {
    // A null set selects the dialog (showResults true); a non-null set disables showing, and
    // results is assigned after the delegating constructor.
    this(s, dm, p, results == null);
    this.results = results;
  }

  /**
   * Constructor.
   * <p>
   * Use <code>true</code> for <code>showResults</code> to show the results in a dialog instead of a notification.
   * </p>
   * 
   * @param s
   *          The {@link Shell}
   * @param dm
   *          the data manager
   * @param p
   *          the {@link Person}
   * @param showResults
   *          whether to show the results
   */
  public DeadlineChecker(Shell s, IDataManager dm, Person p, boolean showResults) {
    super(Nls.instance.getString(MESSAGES_CHECKING_DEADLINES));
    if(dm == null) throw new IllegalArgumentException("data manager must not be null");
    dataManager = dm;
    pilot = p;
    shell = s;
    this.showResults = showResults;
  }
  
  @Override
  protected IStatus run(IProgressMonitor monitor) {
    monitor.beginTask(Nls.instance.getString(MESSAGES_CHECKING_DEADLINES), 5);
    // Without a database connection the job cancels before collecting anything.
    if(!dataManager.isDbConnected()) return Status.CANCEL_STATUS;
    assert pilot != null;
    deadlines = new HashMap<>();
    monitor.worked(1);
    collectMedicals();
    monitor.worked(1);
    collectLicences();
    monitor.worked(1);
    collectRatings();
    monitor.worked(1);
    checkDeadlines();
    monitor.worked(1);
    return Status.OK_STATUS;
  }

  /**
   * Check the collected deadlines
   */
  private void checkDeadlines() {
    // With nothing collected, the user gets no message at all.
    if(deadlines.isEmpty()) return;
    
    // The TreeSet holds the distinct day counts in ascending order, so first() is the nearest
    // deadline. With warnTime 30 and days {45, 90} nothing is reported; with {10, 90}, 10 becomes
    // a warning and 90 a remark.
    SortedSet<Integer> days = new TreeSet<>(deadlines.values());
    int warnTime = Preferences.getDefault().getIntPreference("deadlines.warn.time");
    int expiresIn = days.first();
    if(expiresIn > warnTime) return;
    
    MessageCollector msgs = new MessageCollector();
    msgs.addRemark(pilot, Nls.instance.getFormattedTemplate("Messages.checkingDeadlines.pilot", pilot.getFullName()));
    // Iterating ascending days groups documents by deadline and lists the soonest first.
    for(int newExpiresIn : days) {
      Set<Object> documents = getDeadlinesExpiringInDays(newExpiresIn);
      for(Object doc : documents) {
        boolean relevant = reportDeadline(doc, newExpiresIn, msgs, warnTime);
        if(relevant && results != null) results.add(new ResultEntry(doc, newExpiresIn, warnTime));
      }
    }
    processResults(msgs);
  }

  /**
   * Jobs run off the UI thread, so the dialog and the notification are posted through
   * Display.asyncExec. The notification opens the same dialog when its details action is used.
   */
  private void processResults(MessageCollector msgs) {
    if(results == null) {
      if(showResults) {
        shell.getDisplay().asyncExec(() -> MessageDialog.openForMessageCollector(shell, msgs));
      } else {
        Bundle bundle = FrameworkUtil.getBundle(getClass());
        URL imgUrl = FileLocator.find(bundle, new Path("icons/deadline32.gif"), null);
        NotificationBuilder notify = new NotificationConfigurator(
            de.CalmeTro.skylog.ui.notifier.NotificationConfigurator.Type.WARN)
        .configureUsingNls(
            shell, MESSAGES_CHECKING_DEADLINES,
            "Messages.checkingDeadlines.haveWarnings", imgUrl,
            "Messages.checkingDeadlines.openDetails",
            () -> MessageDialog.openForMessageCollector(shell, msgs));
        shell.getDisplay().asyncExec(notify::show);
      }
    }
  }

  /**
   * Each report* helper replaces msg only when doc is of its type and otherwise passes it through.
   * For one document, at most one of them builds the text. A deadline counts as relevant, and as a
   * warning rather than a remark, when it is within warnTime or exactly zero days away.
   */
  private boolean reportDeadline(Object doc, int expiresInDays, MessageCollector msgs, int warnTime) {
    boolean warning = expiresInDays <= warnTime;
    boolean expired = expiresInDays == 0;
    String msg = null;
    msg = reportMedicalDeadline(doc, expiresInDays, expired, msg);
    msg = reportLicenceDeadline(doc, expiresInDays, expired, msg);
    msg = reportLanguageProficiencyDeadline(doc, expiresInDays, expired, msg);
    msg = reportRatingDeadline(doc, expiresInDays, expired, msg);
    
    if(warning || expired) {
      msgs.addWarning(doc, msg);
    } else {
      msgs.addRemark(doc, msg);
    }
    
    if(warning || expired) {
      return true;
    } else {
      return false;
    }
  }

  private String reportRatingDeadline(Object doc, int expiresInDays, boolean expired, String msg) {
    if(doc instanceof Rating) {
      Rating rating = (Rating) doc;
      // The licence is needed only for its title in the expired message.
      Licence l = Licence.findLicenceForRating(licences, rating);
      if(expired) {
        msg = reportRatingDeadlineExpired(rating, l);
      } else { // Warning
        msg = reportRatingDeadlineWarning(expiresInDays, rating);
      }
    }
    return msg;
  }

  private String reportRatingDeadlineExpired(Rating rating, Licence l) {
    if(rating.isAcRating()) {
      return Nls.instance.getFormattedTemplate(
          "Messages.rating.deadline.expired", rating.getAcClass().getName(), l.getTitle().getTitle());
    } else {
      RatingType rt = rating.getType();
      String rName = Nls.instance.getRatingTypeString(rt);
      // Background-check ratings get their own templates; all other non-AC ratings share the
      // non-class ones.
      String tmpl = rt == RatingType.BACKGROUND ? "Messages.rating.deadline.expiredBackgroundCheck"
          : "Messages.rating.deadline.expiredNonClass";
      return Nls.instance.getFormattedTemplate(tmpl, rName, l.getTitle().getTitle());
    }
  }

  private String reportRatingDeadlineWarning(int expiresInDays, Rating rating) {
    if(rating.isAcRating()) {
      return Nls.instance.getFormattedTemplate(
          "Messages.rating.deadline.warning", rating.getAcClass().getName(), expiresInDays);
    } else {
      RatingType rt = rating.getType();
      String rName = Nls.instance.getRatingTypeString(rt);
      String tmpl = rt == RatingType.BACKGROUND ? "Messages.rating.deadline.warningBackgroundCheck"
          : "Messages.rating.deadline.warningNonClass";
      return Nls.instance.getFormattedTemplate(tmpl, rName, expiresInDays);
    }
  }

  private String reportLanguageProficiencyDeadline(Object doc, int expiresInDays, boolean expired, String msg) {
    if(doc instanceof LanguageProficiency) {
      LanguageProficiency languageProficiency = (LanguageProficiency) doc;
      // The proficiency's language is shown through Locale-style display naming.
      String name = languageProficiency.getLanguage().getDisplayLanguage();
      Licence l = Licence.findLicenceForLanguage(licences, languageProficiency);
      if(expired) {
        msg = Nls.instance.getFormattedTemplate(
            "Messages.languageProficiency.deadline.expired",
            name, l.getTitle().getTitle());
      } else { // Warning
        msg = Nls.instance.getFormattedTemplate(
            "Messages.languageProficiency.deadline.warning",
            name, l.getTitle().getTitle(), expiresInDays);
      }
    }
    return msg;
  }

  private String reportLicenceDeadline(Object doc, int expiresInDays, boolean expired, String msg) {
    if(doc instanceof Licence) {
      Licence licence = (Licence) doc;
      if(expired) {
        msg = Nls.instance.getFormattedTemplate(
            "Messages.licence.deadline.expired",
            licence.getTitle().getTitle());
      } else { // Warning
        msg = Nls.instance.getFormattedTemplate(
            "Messages.licence.deadline.warning",
            licence.getTitle().getTitle(), expiresInDays);
      }
    }
    return msg;
  }

  private String reportMedicalDeadline(Object doc, int expiresInDays, boolean expired, String msg) {
    if(doc instanceof Medical) {
      Medical medical = (Medical) doc;
      if(expired) {
        msg = Nls.instance.getFormattedTemplate(
            "Messages.medical.deadline.expired",
            medical.getType());
      } else { // Warning
        msg = Nls.instance.getFormattedTemplate(
            "Messages.medical.deadline.warning",
            medical.getType(), expiresInDays);
      }
    }
    return msg;
  }

  private Set<Object> getDeadlinesExpiringInDays(int days) {
    Set<Object> documents = new HashSet<>();
    for(Object doc : deadlines.keySet()) {
      // The map value is unboxed to int here, so numbers are compared, not Integer references.
      if(deadlines.get(doc) == days) {
        documents.add(doc);
      }
    }
    return documents;    
  }

  /**
   * Collects medical expiration deadlines for the holder for {@link #pilot}.
   */
  private void collectMedicals() {
    boolean warnEasa = Preferences.getDefault().getBooleanPreference("deadlines.warn.easa");
    boolean warnFaa = Preferences.getDefault().getBooleanPreference("deadlines.warn.faa");
    boolean warnOther = Preferences.getDefault().getBooleanPreference("deadlines.warn.other");
    IMedicalManager medicalManager = dataManager.getMedicalManager();
    Set<Medical> medicals = medicalManager.queryByHolder(pilot);
    // A medical that is neither EASA nor FAA is included only when the "other" preference is on.
    medicals.stream().filter(m -> m.isEasa() && warnEasa ||
        m.isFaa() && warnFaa || !m.isEasa() && !m.isFaa() && warnOther)
    .forEach(m -> deadlines.put(m, m.daysUntilExpiration()));
  }

  /**
   * Collects deadlines of expiring non-class or AC ratings for the holder for {@link #pilot}.
   */
  private void collectRatings() {
    boolean warnEasa = Preferences.getDefault().getBooleanPreference("deadlines.warn.easa");
    boolean warnFaa = Preferences.getDefault().getBooleanPreference("deadlines.warn.faa");
    boolean warnOther = Preferences.getDefault().getBooleanPreference("deadlines.warn.other");
    // Depends on licences set by collectLicences; only AC ratings or ratings whose type expires
    // are collected.
    licences.stream().
      filter(l -> l.getTitle().isEasa() && warnEasa || 
          l.getTitle().isFaa() && warnFaa || !l.getTitle().isEasa() && !l.getTitle().isFaa() && warnOther)
      .flatMap(l -> l.getAllRatings().stream())
      .filter(r -> r.isAcRating() || r.getType().isExpiring())
      .forEach(r -> deadlines.put(r, r.daysUntilExpiration()));
  }

  /**
   * Collects licences and language proficiency expiration deadlines for the holder for {@link #pilot}
   */
  private void collectLicences() {
    boolean warnEasa = Preferences.getDefault().getBooleanPreference("deadlines.warn.easa");
    boolean warnFaa = Preferences.getDefault().getBooleanPreference("deadlines.warn.faa");
    boolean warnOther = Preferences.getDefault().getBooleanPreference("deadlines.warn.other");
    ILicenceManager licenceManager = dataManager.getLicenceManager();
    this.licences = licenceManager.queryByHolder(pilot);
    this.licences.stream().filter(l -> l.getTitle().isEasa() && warnEasa ||
        l.getTitle().isFaa() && warnFaa || !l.getTitle().isEasa() && !l.getTitle().isFaa() && warnOther)
    .forEach(l -> {
      // Indefinite licences get no deadline of their own, but their expiring language
      // proficiencies are still collected.
      if(!l.getTitle().isIndefinite()) deadlines.put(l, l.daysUntilExpiration());
      for(LanguageProficiency lang : l.getExpiringLanguageProficiencies()) {
        deadlines.put(lang, lang.daysUntilExpiration());
      }
    });
  }
  
  /**
   * Data class to report the result.
   */
  public static class ResultEntry {
    /**
     * doc is the reported document; warnTime is the warning threshold in days read when the check
     * ran.
     */
    public Object doc;
    public int expiresInDays;
    public int warnTime;

    public ResultEntry(Object doc, int expiresInDays, int warnTime) {
      this.doc = doc;
      this.expiresInDays = expiresInDays;
      this.warnTime = warnTime;
    }
  }

}
