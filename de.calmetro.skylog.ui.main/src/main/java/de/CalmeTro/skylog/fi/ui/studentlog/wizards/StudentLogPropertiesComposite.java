/*
 * Builds an SWT form for editing a student log: a student combo, the aspired licence and ratings,
 * training start and completion dates, a theory exam date, and a radio privilege group with a
 * language table, an IFR check box and a date of issue. The constructor stores two caller-supplied
 * listeners. initFields then creates the widgets and wires those listeners in, initGui lays the
 * widgets out, and setDefaults preselects a licence. Callers fill the form through setFields and
 * read it back through the getters; the date getters return null whenever a chooser holds invalid
 * input. dispose detaches each listener the class registered before the widgets themselves are
 * disposed.
 */
package de.CalmeTro.skylog.fi.ui.studentlog.wizards;

import de.CalmeTro.fly.LicenceTitle;
import de.CalmeTro.fly.Person;
import de.CalmeTro.fly.RatingTypeMapper;
import de.CalmeTro.fly.fi.RadioTelephoneAndNavigationPrivilege;
import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.completer.ComboAdapter;
import de.CalmeTro.skylog.Nls;
import de.CalmeTro.skylog.dao.util.PersonAdapter;
import de.CalmeTro.skylog.util.SelectionAndFocusAdapter;
import de.CalmeTro.skylog.util.comboadapter.LanguageAdapter;
import de.CalmeTro.skylog.util.comboadapter.LicenceTitleAdapter;
import de.CalmeTro.skylog.util.jface.DataComposite;
import de.CalmeTro.skylog.util.jface.DateChoosenListener;
import de.CalmeTro.skylog.util.jface.RatingTypeMapperSelectorComposite;
import de.CalmeTro.skylog.util.jface.TableColumnSpec;
import de.CalmeTro.skylog.util.swt.widgets.DateChooserWithDelete;

import java.beans.PropertyChangeListener;
import java.util.Date;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;

import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.FocusEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

/**
 * <p>
 * Diese Klasse bietet einen Satz an SWT-Widgets 
 * zur Bearbeitung von Eigenschaften eines Flugschülerlogbuchs,
 * inklusive des Flugschülers selbst.
 * </p>
 */
class StudentLogPropertiesComposite extends DataComposite
{
    private Group trainingGroup;
    private Group certificateGroup;
    
    private Label studentLabel;
    private Combo studentCombo;
    /**
     * Bound to studentCombo in initFields; the combo only displays entries, while this adapter
     * maps the combo selection to and from Person objects.
     */
    private PersonAdapter studentAdapter;
    
    private Label licenceLabel;
    private Combo licenceCombo;
    private ComboAdapter<LicenceTitle> licenceAdapter;
    
    private RatingTypeMapperSelectorComposite ratingsSelector;
    
    private Label trainingStartLabel;
    private DateChooserWithDelete trainingStartDateChooser;
    
    private Label trainingCompletedLabel;
    private DateChooserWithDelete trainingCompletedDateChooser;


    private Label theoreticalExamDateLabel;
    private DateChooserWithDelete theoreticalExamDateChooser;
    
    /**
     * Nested inside certificateGroup rather than directly in this composite, so its layout data is
     * relative to that group's two-column grid.
     */
    private Group radioPriviledgeData;
    /**
     * Each row holds a display language name in column 0; addLang refuses a second row with the
     * same text, and getRadioPrivilegeLanguages maps the texts back to locales.
     */
    private Table langTable;
    private Label langLabel;
    private Combo langCombo;
    private LanguageAdapter langAdapter;
    private Button removeLang;
    private Label ifrLabel;
    private Button ifrButton;
    private Label radioPriviledgeDateLabel;
    private DateChooserWithDelete radioPriviledgeDateChooser;
    

    /**
     * Listener references are kept in fields only so that dispose can detach them again; each is
     * set to null once removed.
     */
    private SelectionListener langTableSelectionListener;
    private SelectionListener removeLangListener;
    private SelectionListener addLangListener;
    private SelectionAndFocusAdapter pageCompleteListener;
    private DateChoosenListener dateListener;
    private PropertyChangeListener ratingEditedListener;

    /**
     * When false, initFields disables the student combo, so the student shown can only come from
     * setFields.
     */
    private final boolean canModifyStudent;


    /**
     * <p>Erzeuge eine neues StudentLogPropertiesComposite.
     * @param pcl Listener für Veränderungen an Inhalten der Widgets
     * @param dcl Listener für Veränderungen an den Datumsfeldern
     * @param parent der Parent
     * @param style der SWT-Stil
     * @param modifyStudent gibt an, ob der Student gewechselt werden darf
     * @throws IllegalArgumentException falls pcl,dcl == null
     */
    public StudentLogPropertiesComposite(final SelectionAndFocusAdapter pcl,
                                        final DateChoosenListener dcl,
                                        final Composite parent, 
                                        final int style,
                                        final boolean modifyStudent)
    {
       // The null check below runs after this call, so the composite already exists under parent
       // by the time an IllegalArgumentException can be thrown.
       super(parent,style);
       
       if(pcl == null || dcl == null) 
          throw new IllegalArgumentException();
       
       // All three fields must be assigned before initGui, because initFields reads
       // canModifyStudent and registers pageCompleteListener and dateListener on the new widgets.
       this.canModifyStudent = modifyStudent;
       this.pageCompleteListener = pcl;
       this.dateListener = dcl;
       initGui();
       setDefaults();
       
       // Puts focus on the student combo when no person is selected, otherwise on the licence
       // combo, the next field to fill.
       if(getStudent() == null)this.studentCombo.setFocus();
       else this.licenceCombo.setFocus();
    }
    
    /**
     * Only the licence gets a default; setFields(StudentLog) overrides it when the log has a
     * licence and clears the combo text when it has none.
     */
    protected void setDefaults()
    {
       licenceAdapter.select(LicenceTitle.EASA_PPLA);
    }

    /**
     * The root grid has two columns, one label and one control per row; both groups span the two
     * columns so each gets a full-width row of its own.
     */
    protected void initGui()
    {
       GridLayout layout = new GridLayout();
       layout.marginLeft = 5;
       layout.marginRight = 5;
       layout.marginHeight = 5;
       layout.marginWidth = 5;
       layout.numColumns = 2;
       setLayout(layout);
       
       // Must run before any setLayoutData call below, because every widget referenced here is
       // created in initFields.
       initFields();
       
       // Layout
       this.studentLabel.setLayoutData(new GridData (SWT.LEFT,SWT.CENTER,false,false));
       this.studentCombo.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,true,false));
       
       // Trainings data
       GridData gd = new GridData(SWT.FILL,SWT.FILL,true,false);
       gd.horizontalSpan = 2;
       // With four columns, the licence label and combo fill two cells of the first row; the
       // ratings selector spans four, does not fit into the two remaining cells and wraps to row
       // two; the start and completed label/chooser pairs then share row three.
       this.trainingGroup.setLayoutData(gd);
       
       layout = new GridLayout();
       layout.numColumns = 4;
       layout.marginHeight = 3;
       layout.marginWidth = 3;
       this.trainingGroup.setLayout(layout);
       
       this.licenceLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
       this.licenceCombo.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
       
       gd = new GridData(SWT.FILL,SWT.FILL,true,false);
       gd.horizontalSpan = 4;
       this.ratingsSelector.setLayoutData(gd);
       
       this.trainingStartLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
       this.trainingStartDateChooser.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
       
       this.trainingCompletedLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
       this.trainingCompletedDateChooser.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
       
       
       // Certificate data
       gd = new GridData(SWT.FILL,SWT.FILL,true,false);
       gd.horizontalSpan = 2;
       this.certificateGroup.setLayoutData(gd);
       
       layout = new GridLayout();
       layout.numColumns = 2;
       layout.marginHeight = 3;
       layout.marginWidth = 3;
       this.certificateGroup.setLayout(layout);
       
       this.theoreticalExamDateLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
       this.theoreticalExamDateChooser.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
       
       gd = new GridData(SWT.FILL,SWT.FILL,true,false);
       gd.horizontalSpan = 2;
       // The radio group spans both columns of the certificate grid, so it sits on its own row
       // below the theory exam label and chooser.
       this.radioPriviledgeData.setLayoutData(gd);
       layout = new GridLayout();
       layout.numColumns = 4;
       this.radioPriviledgeData.setLayout(layout);
       
       gd = new GridData(SWT.FILL,SWT.FILL,true,true);
       gd.verticalSpan = 3;
       gd.horizontalSpan = 3;
       // Traced through the four-column grid: the table fills columns 1 to 3 of rows 1 to 3, so
       // removeLang, langLabel and langCombo stack in column 4 of rows 1, 2 and 3; the IFR label
       // and its button (spanning 3) form row 4, and the date label and chooser take row 5.
       this.langTable.setLayoutData(gd);
       
       this.removeLang.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
       
       this.langLabel.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
       this.langCombo.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
       
       this.ifrLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
       gd = new GridData(SWT.LEFT,SWT.CENTER,false,false);
       gd.horizontalSpan = 3;
       this.ifrButton.setLayoutData(gd);

       this.radioPriviledgeDateLabel.setLayoutData(new GridData(SWT.LEFT,SWT.CENTER,false,false));
       this.radioPriviledgeDateChooser.setLayoutData(new GridData(SWT.FILL,SWT.CENTER,false,false));
       }
    
    /**
     * Widgets are created in the order the GridLayouts place them, since a grid fills its cells in
     * creation order; reordering these blocks reorders the form.
     */
    private void initFields()
    {
       // Labels
       this.studentLabel = new Label(this,4);
       this.studentLabel.setText(Nls.instance.getString("Properties.StudentLog.Student"));
       
       // Student
       this.studentCombo = new Combo(this,SWT.READ_ONLY);
       // Disabling rather than hiding keeps the selected student visible while preventing a
       // change.
       if(!this.canModifyStudent)this.studentCombo.setEnabled(false);
       // dataManager is inherited from DataComposite; the person adapter it supplies fills the
       // combo and translates its selection into a Person.
       this.studentAdapter = this.dataManager.getPersonManager().getPersonAdapter();
       this.studentAdapter.setCombo(this.studentCombo);
       // Registered for both selection and focus events, so the page-complete check runs whether
       // the user picks an entry or just leaves the field.
       this.studentCombo.addSelectionListener(this.pageCompleteListener);
       this.studentCombo.addFocusListener(this.pageCompleteListener);
       
       
       // Training Data
       this.trainingGroup = new Group(this, SWT.NONE);
       this.trainingGroup.setText(Nls.instance.getString("Properties.StudentLog.trainingData"));
       
       // Licence
       this.licenceLabel = new Label(this.trainingGroup,4);
       this.licenceLabel.setText(Nls.instance.getString("Properties.StudentLog.Licence"));
       
       this.licenceCombo = new Combo(this.trainingGroup,SWT.READ_ONLY);
       this.licenceAdapter = LicenceTitleAdapter.create();
       this.licenceAdapter.setCombo(this.licenceCombo);
       this.licenceCombo.addSelectionListener(this.pageCompleteListener);
       this.licenceCombo.addFocusListener(this.pageCompleteListener);
       
       // Ratings
       this.ratingsSelector = new RatingTypeMapperSelectorComposite(this.trainingGroup,
                                                                    SWT.NONE,
                                                                    Nls.instance.getString("Properties.StudentLog.AspiredRatings"),
                                                                    Nls.instance.getString("Properties.StudentLog.AspiredRating"));
       
       // Änderungen an den Ratings als FocusEvent an den pageCompleteListener weiterleiten
       this.ratingEditedListener = (evt) -> {
          // The rating selector reports edits as property changes, not as SWT events; this wraps
          // the selector in a synthetic Event so a FocusEvent can be built and passed to
          // focusLost, the same path the combos use.
          Event event = new Event();
          event.data = this.ratingsSelector;
          event.widget = this.ratingsSelector;
          FocusEvent e = new FocusEvent(event);
          this.pageCompleteListener.focusLost(e);
       };
       // Removed again in dispose through the stored ratingEditedListener reference.
       this.ratingsSelector.addPropertyChangeListener(this.ratingEditedListener);
       
       // Training start
       this.trainingStartLabel = new Label(this.trainingGroup,4);
       this.trainingStartLabel.setText(Nls.instance.getString("Properties.StudentLog.TrainingStart"));
       
       this.trainingStartDateChooser = new DateChooserWithDelete(this.trainingGroup,SWT.NONE);
       // Every date chooser registers the same dateListener, so the caller learns of any date
       // change through a single listener.
       this.trainingStartDateChooser.setOneClickSelection(true);
       this.trainingStartDateChooser.addDateChooserListener(this.dateListener);
       
       // TrainingCompleted
       this.trainingCompletedLabel = new Label(this.trainingGroup,4);
       this.trainingCompletedLabel.setText(Nls.instance.getString("Properties.StudentLog.TrainingCompleted"));
       
       this.trainingCompletedDateChooser = new DateChooserWithDelete(this.trainingGroup,SWT.NONE);
       this.trainingCompletedDateChooser.setOneClickSelection(true);
       // The completed, theory exam and radio privilege choosers are cleared explicitly here,
       // while the training start chooser is not.
       this.trainingCompletedDateChooser.setDate(null);
       this.trainingCompletedDateChooser.addDateChooserListener(this.dateListener);
       
       // Certificates data
       this.certificateGroup = new Group(this,SWT.NONE);
       this.certificateGroup.setText(Nls.instance.getString("Properties.StudentLog.certificatesData"));
       
       // Theory Exam
       
       this.theoreticalExamDateLabel = new Label(this.certificateGroup, 4);
       this.theoreticalExamDateLabel.setText(Nls.instance.getString("Properties.StudentLog.TheoryExamDate"));
       
       this.theoreticalExamDateChooser = new DateChooserWithDelete(this.certificateGroup,SWT.NONE);
       this.theoreticalExamDateChooser.setOneClickSelection(true);
       this.theoreticalExamDateChooser.setDate(null);
       this.theoreticalExamDateChooser.addDateChooserListener(this.dateListener);
       
       this.radioPriviledgeData = new Group(this.certificateGroup,SWT.NONE);
       this.radioPriviledgeData.setText(Nls.instance.getString("Properties.StudentLog.RadioPrivilege"));
       
       // Language table
       this.langTable = new Table(this.radioPriviledgeData,SWT.H_SCROLL | SWT.V_SCROLL
                                                      | SWT.FULL_SELECTION);
       TableLayout layout = new TableLayout();
       this.langTable.setLinesVisible(true);
       this.langTable.setHeaderVisible(true);
       this.langTable.setLayout(layout);
       
       // A single column spec is enough, because only column 0 of each row is ever read or
       // written.
       TableColumnSpec[] tcSpecs =
       {
          new TableColumnSpec(this.langTable, 
                              Nls.instance.getString("Properties.StudentLog.RadioPrivilege.Languages"),
                              SWT.LEFT, true, 50, 300)};
       for (int i = 0; i < tcSpecs.length; i++)
       {
          tcSpecs[i].createColumn();
       }
       
       // Keeps removeLang enabled exactly while a table row is selected.
       this.langTableSelectionListener = new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
             setRemoveLangButtonState();
          }
       };
       this.langTable.addSelectionListener(this.langTableSelectionListener);
       
       // removeLang Button
       this.removeLang = new Button(this.radioPriviledgeData,SWT.PUSH);
       this.removeLang.setText(Nls.instance.getString("Properties.StudentLog.RadioPrivilege.removeLanguage"));
       // Starts disabled because the new table has no rows and therefore no selection.
       this.removeLang.setEnabled(false);
       this.removeLangListener = new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
             removeLang();
          }
       };
       this.removeLang.addSelectionListener(this.removeLangListener);
       
       this.langLabel = new Label(this.radioPriviledgeData,SWT.NONE);
       this.langLabel.setText(Nls.instance.getString("Properties.StudentLog.RadioPrivilege.addLanguage"));
       
       this.langCombo = new Combo(this.radioPriviledgeData, SWT.READ_ONLY);
       this.langAdapter = LanguageAdapter.create();
       this.langAdapter.setCombo(this.langCombo);
       // Selected before addLangListener is registered, so this default does not add a table row.
       this.langAdapter.selectEnglish(); // Setze Englisch als Default
       this.addLangListener = new SelectionAdapter() {
          public void widgetSelected(SelectionEvent e) {
             // Every user selection in the combo adds that language; addLang ignores it if a row
             // with the same display name already exists.
             addLang(langAdapter.getSelection());
          }
       };
       this.langCombo.addSelectionListener(this.addLangListener);
       
       // IFR Button
       this.ifrLabel = new Label(this.radioPriviledgeData,4);
       this.ifrLabel.setText(Nls.instance.getString("Properties.StudentLog.RadioPrivilege.ifr"));
       
       // Its checked state is read directly by isRadioPrivilegeIfr and set by setFields; no
       // listener is attached.
       this.ifrButton = new Button(this.radioPriviledgeData,SWT.CHECK);
       
       // Radio priviledge date
       this.radioPriviledgeDateLabel = new Label(this.radioPriviledgeData,4);
       this.radioPriviledgeDateLabel.setText(Nls.instance.getString("Properties.StudentLog.RadioPrivilege.dateOfIssue"));
       
       this.radioPriviledgeDateChooser = new DateChooserWithDelete(this.radioPriviledgeData,SWT.NONE);
       this.radioPriviledgeDateChooser.setOneClickSelection(true);
       this.radioPriviledgeDateChooser.setDate(null);
       this.radioPriviledgeDateChooser.addDateChooserListener(this.dateListener);
    }
    
    protected void setRemoveLangButtonState()
    {
       // Counts selected rows; the table is created without SWT.MULTI, so this is 0 or 1.
       boolean selected = this.langTable.getSelectionCount() > 0;
       
       this.removeLang.setEnabled(selected);
    }

    public void addLang(final Locale lang) 
    {
       // Null is rejected up front, because getDisplayLanguage below would fail on it anyway.
       if(lang == null)throw new IllegalArgumentException();
       
       // Rows are compared by display name in the JVM default locale, so two locales with the same
       // language name, such as English for the US and for the UK, yield a single row.
       final String l = lang.getDisplayLanguage();
       
       // Prüfe zunächst, ob die Sprache in der Tabelle vorhanden ist.
       final TableItem[] items = this.langTable.getItems();
       for(final TableItem existing : items)
       {
          if(existing.getText(0).equals(l))
          {
             // Bereits vorhanden....
             return;
          }
       }
       
       
       // Appends at the end of the table; the new row is not selected, so the remove button state
       // stays unchanged.
       TableItem item = new TableItem(this.langTable,SWT.NONE);
       item.setText(0,l);
    }
    
    protected void removeLang()
    {
       // Only reached through the remove button, which setRemoveLangButtonState enables only while
       // a row is selected; the assert checks this only when assertions are enabled.
       int i = this.langTable.getSelectionIndex();
       assert i >= 0;
       
       this.langTable.remove(i);
       
       // Re-evaluated after removal, which disables the button once no row remains selected.
       this.setRemoveLangButtonState();
    }

    public Person getStudent()
    {
       // The adapter's selection is cast to Person; the constructor treats null here as no student
       // chosen.
       return (Person)(this.studentAdapter.getSelection());
    }
    
    
    public LicenceTitle getAspiredLicence()
    {
       return this.licenceAdapter.getSelection();
    }
    
    public Date getTrainingStartDate()
    {
       // An invalid entry is reported as null, the same result as a cleared chooser, so callers
       // cannot tell the two apart.
       if(!this.trainingStartDateChooser.isInputValid())return null;
       else return this.trainingStartDateChooser.getDate();
    }
    
    public Date getTrainingCompletedDate()
    {
       // Same rule as getTrainingStartDate: invalid input yields null instead of the chooser's
       // date.
       if(!this.trainingCompletedDateChooser.isInputValid())return null;
       else return this.trainingCompletedDateChooser.getDate();
    }
    
    
    /**
     * <p>Liefert das Datum der theoretischen Abschlussprüfung, 
     * oder <code>null</code>, falls das Datum noch nicht auf einen gültigen
     * Wert gesetzt wurde.
     * @return das Datum oder <code>null</code>
     */
    public Date getDateOfTheoreticalExam()
    {
       if(!this.theoreticalExamDateChooser.isInputValid())return null;
       else return this.theoreticalExamDateChooser.getDate();
    }
    
    
    /**
     * <p>Liefert das Datum der Ausstellung des Sprechfunkzeugnis,
     * oder <code>null</code>, falls das Datum noch nicht auf einen gültigen
     * Wert gesetzt wurde.
     * @return das Datum oder <code>null</code>
     */
    public Date getRadioPrivilegeDateOfIssue()
    {
       if(!this.radioPriviledgeDateChooser.isInputValid())return null;
       else return this.radioPriviledgeDateChooser.getDate();
    }
    
    /**
     * <p>Liefert die angestrebten Ratings aus dem Rating-Selektor.
     * @return die Menge von Ratings
     */
    public Set<RatingTypeMapper> getAspiredRatings()
    {
       return this.ratingsSelector.getRatings();
    }
    
    /**
     * <p>Liefert eine neue Menge von Sprachen, die auf Grundlage
     * der Einträge im langTable gebildet wird.
     * @return die Menge von Sprachen, oder eine leere Menge
     */
    public Set<Locale> getRadioPrivilegeLanguages()
    {
       // A new HashSet is built on each call, so changes to the returned set do not touch the
       // table; each row's text is looked up through langAdapter.getLocale.
       final TableItem[] items = this.langTable.getItems();
       final Set<Locale> languages = new HashSet<Locale>();
       for(final TableItem existing : items)
       {
          Locale locale = this.langAdapter.getLocale(existing.getText(0));
          languages.add(locale);
       }
       
       return languages;
    }
    
    public boolean isRadioPrivilegeIfr()
    {
       // Reads the check box directly; it is false unless setFields or the user checked it.
       return this.ifrButton.getSelection();
    }
    
    public void setFields(final Person person)
    {
       // A null person leaves the current combo selection unchanged.
       if(person == null)return;
       
       this.studentAdapter.select(person);
    }
    
    /**
     * Fills the widgets in form order; a null log changes nothing, and a log without a radio
     * privilege leaves the language table, IFR box and issue date as they were.
     */
    public void setFields(final StudentLog log)
    {
       if(log == null)return;
       
       // Delegates to setFields(Person), so a log whose student is null keeps the current student
       // selection.
       setFields(log.getStudent());
       
       // Setze die aktuelle Lizenz
       if(log.getAspiredLicence() != null)
       {
          this.licenceAdapter.select(log.getAspiredLicence());
       }
       else this.licenceCombo.setText("");
       
       // Setze das Trainingsdatum
       this.trainingStartDateChooser.setDate(log.getTrainingStart());
       
       // Setze das Datum des Trainingsabschlusses
       this.trainingCompletedDateChooser.setDate(log.getTrainingCompletedDate());
       
       // Setze den Tag der theoretischen Prüfung
       this.theoreticalExamDateChooser.setDate(log.getDateOfTheoreticalExam());
       
       // Setze die angestrebten Ratings
       for(RatingTypeMapper rtm : log.getAspiredRatings())
       {
          this.ratingsSelector.addRating(rtm);
       }
       
       // Setze ggf. das Sprechfunkzeugnis
       final RadioTelephoneAndNavigationPrivilege radio = log.getRadioPrivilege();
       // Returning here skips the radio privilege widgets, which keep their current values.
       if(radio == null )return;
       
       // Das Sprechfunkzeugnis ist nicht leer.
       for(final Locale l : radio.getLanguages())
       {
          // Goes through addLang, so duplicate display names from the set are skipped and a null
          // locale throws.
          addLang(l);
       }
       this.radioPriviledgeDateChooser.setDate(radio.getDateOfIssue());
       // Set last, after the languages and the date of issue, and only when a radio privilege
       // exists.
       this.ifrButton.setSelection(radio.isIfrRadioCommunicationprivilege());
    }


    /**
     * Each removal is guarded by a null check and followed by a reset to null, so a second dispose
     * call skips the removals and goes straight to super.dispose.
     */
    public void dispose() 
    {
       if(this.langTableSelectionListener != null)
       {
          this.langTable.removeSelectionListener(this.langTableSelectionListener);
          this.langTableSelectionListener = null;
       }
       
       if(this.removeLangListener != null)
       {
          this.removeLang.removeSelectionListener(this.removeLangListener);
          this.removeLangListener = null;
       }
       
       if(this.addLangListener != null)
       {
          this.langCombo.removeSelectionListener(this.addLangListener);
          this.addLangListener = null;
       }
       
       if(this.ratingEditedListener != null)
       {
          this.ratingsSelector.removePropertyChangeListener(this.ratingEditedListener);
          this.ratingEditedListener = null;
       }
       
       // pageCompleteListener was registered four times, for selection and focus on both combos,
       // so all four registrations are removed here.
       if(this.pageCompleteListener != null)
       {
          this.studentCombo.removeSelectionListener(this.pageCompleteListener);
          this.studentCombo.removeFocusListener(this.pageCompleteListener);
          
          this.licenceCombo.removeSelectionListener(this.pageCompleteListener);
          this.licenceCombo.removeFocusListener(this.pageCompleteListener);
          
          this.pageCompleteListener = null;
       }
       
       // The same dateListener was registered on all four choosers, so it is removed from each
       // one.
       if(this.dateListener != null)
       {
          this.trainingStartDateChooser.remDateChooserListener(this.dateListener);
          this.trainingCompletedDateChooser.remDateChooserListener(this.dateListener);
          
          this.theoreticalExamDateChooser.remDateChooserListener(this.dateListener);
          
          this.radioPriviledgeDateChooser.remDateChooserListener(this.dateListener);
          this.dateListener = null;
       }
       // Called last, so the widgets still exist while their listeners are being removed above.
       super.dispose();
    }
}
