/*
 * Connects the import table's training column to TrainingCellEditor. It keeps one LessonUpdate per
 * FlightTimeLoggerRecord in the composite's additionalTrainingInfos map and passes it to and from
 * the editor in its simplified string form.
 */
package de.CalmeTro.skylog.interfaces.ui.imports.wizards.mobile;

import de.CalmeTro.fly.fi.StudentLog;
import de.CalmeTro.rcp.jface.StringEditingSupport;
import de.CalmeTro.skylog.interfaces.imports.FlightTimeLoggerRecord;
import de.CalmeTro.skylog.interfaces.imports.updates.LessonUpdate;

import org.eclipse.jface.viewers.CellEditor;
import org.eclipse.jface.viewers.TableViewer;

/**
 * Editing support for the additional training infos.
 */
class TrainingEditingSupport extends StringEditingSupport
{
    /**
     * Supplies the additionalTrainingInfos map that getValue fills and setValue reads.
     */
    private final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite;

    /**
     * Creates a new editing support cell editor for training details.
     * @param flightTimeLoggerRecordsCompleterComposite the parent UI composite. must not be null.
     * @param viewer the table viewer.
     */
    public TrainingEditingSupport(
            final FlightTimeLoggerRecordsCompleterComposite flightTimeLoggerRecordsCompleterComposite,
            final TableViewer viewer)
    {
        super(viewer);
        this.flightTimeLoggerRecordsCompleterComposite = flightTimeLoggerRecordsCompleterComposite;
    }

    @Override
    protected CellEditor getCellEditor(final Object element)
    {
        final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
        final StudentLog slog = r.getStudentLog();
        // A new editor is created for each edit and bound to that record's student log, so the
        // dialog offers that log's exercises.
        return new TrainingCellEditor(this.viewer.getTable(), slog);
    }

    @Override
    protected Object getValue(final Object element)
    {
        final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
        // The record's entry is created on first read from a new LessonUpdate dated with the
        // flight, so even a cell that was never edited has a record to show and edit.
        final LessonUpdate lu = this.flightTimeLoggerRecordsCompleterComposite.additionalTrainingInfos.computeIfAbsent(r,
                rec -> new LessonUpdate(rec.getDateOfFlight()));
        return lu.convertSimplifiedtoString();
    }

    @Override
    protected void setValue(final Object element, final Object value)
    {
        final String s = (String) value;
        final FlightTimeLoggerRecord r = (FlightTimeLoggerRecord) element;
        // The entry is expected to exist, because getValue creates it when editing starts.
        final LessonUpdate lu = this.flightTimeLoggerRecordsCompleterComposite.additionalTrainingInfos.get(r);
        // The stored object is updated in place; the map entry itself is not replaced.
        lu.simplifiedUpdateFromString(s);
        // The refresh redraws the rows so the cell shows the updated record text.
        this.viewer.refresh();
    }

}
