package de.CalmeTro.skylog.statistics;

import de.CalmeTro.fly.Aircraft;
import de.CalmeTro.fly.Airfield;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.statistics.GeneralStatisticsType;
import de.CalmeTro.fly.statistics.IStatisticsData;
import de.CalmeTro.skylog.dao.Nls;
import de.CalmeTro.skylog.prefs.IPreferenceConstantsStatistics;
import de.CalmeTro.skylog.prefs.Preferences;
import de.CalmeTro.skylog.ui.notifier.NotificationBuilder;
import de.CalmeTro.skylog.ui.notifier.NotificationConfigurator;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.widgets.Display;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Base of the statistics: one data entry of type D per key K, filled while the flights are
 * processed. Listeners (the views) are told when the statistic has been computed; then the
 * lucky-number notifications are handled, if they are switched on in the preferences.
 *
 * @param <K> key type
 * @param <D> data type of an entry
 */
public abstract class AbstractStatistic<K, D extends IStatisticsData> implements IStatistics {

    /** The entries by their key. */
    protected final Map<K, D> entries = new ConcurrentHashMap<>();

    /**
     * Eclipse's ListenerList hands out a snapshot when iterated, so a listener may add or remove
     * listeners inside propertyChange. In its default mode, a listener added twice is held only
     * once.
     */
    private final ListenerList<IPropertyChangeListener> listeners = new ListenerList<>();

    /**
     * Removes all entries; subclasses reset their own state, too.
     */
    @Override
    public void init() {
        entries.clear();
    }

    /**
     * @param key key
     * @return the entry for the key or <code>null</code>
     */
    public D getStatistic(final K key) {
        return entries.get(key);
    }

    /**
     * Put the entry for a key, replacing an earlier one.
     */
    protected void insert(final K key, final D data) {
        entries.put(key, data);
    }

    /**
     * @return the entries sorted by their sort attribute, largest first, ranked 1..n in this order
     */
    public List<D> sortStatistics() {
        final List<D> sorted = new ArrayList<>(entries.values());
        // Largest first; Integer.compare avoids the overflow that subtracting the two attributes
        // could cause. Entries with equal attributes keep the unspecified order of the concurrent
        // map, so their ranks among each other vary.
        sorted.sort((d1, d2) -> Integer.compare(d2.getSortAttribute(), d1.getSortAttribute()));
        int rank = 0;
        for (final D d : sorted) {
            // The rank is written into the entries themselves, so an entry fetched through
            // getStatistic shows the rank of the latest sort, starting at 1.
            d.setRank(++rank);
        }
        return sorted;
    }

    public void addPropertyChangeListener(final IPropertyChangeListener listener) {
        listeners.add(listener);
    }

    public void removePropertyChangeListener(final IPropertyChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Tells the listeners, then handles the lucky numbers if the preference
     * {@link IPreferenceConstantsStatistics#PREF_STATISTICS_LUCKY_NUMBERS_NOTIFY} is set.
     */
    @Override
    public void firePropertyChange(final String name, final Object oldV, final Object newV) {
        final PropertyChangeEvent event = new PropertyChangeEvent(this, name, oldV, newV);
        // Listeners are told first, so the views are updated before any lucky-number notification
        // is prepared.
        for (final IPropertyChangeListener l : listeners) {
            l.propertyChange(event);
        }
        // Without preferences no lucky numbers are handled at all.
        final Preferences prefs = Preferences.getDefault();
        if (prefs != null && prefs.getBooleanPreference(IPreferenceConstantsStatistics.PREF_STATISTICS_LUCKY_NUMBERS_NOTIFY)) {
            handleLuckyNumbers(name, oldV, newV);
        }
    }

    /**
     * Notify the user of values that come close to a lucky number. Does nothing by default.
     */
    protected void handleLuckyNumbers(final String changeId, final Object oldValue, final Object newValue) {
        // no lucky numbers by default
    }

    /**
     * A value is lucky when it lies in the last tenth before the next multiple of the step (at
     * least the last one), e.g. 90..99 for step 100 or 9 for step 10; the multiple itself is not.
     *
     * @param val value
     * @param step step between lucky numbers, e.g. 10, 100 or 1000
     * @return whether the next multiple of step is near
     */
    protected boolean isLucky(final int val, final int step) {
        // Zero or negative values are never lucky, and a positive step also keeps the modulo below
        // from dividing by zero.
        if (val <= 0 || step <= 0) {
            return false;
        }
        // Window is a tenth of the step, at least 1. Step 100: 100 - 10 = 90, so 90..99 are lucky
        // and 100 % 100 = 0 is not. Step 10 gives 9 only; step 5 gives 4.
        return val % step >= step - Math.max(1, step / 10);
    }

    /**
     * @return image for the snooze button of a lucky-number notification, or <code>null</code>
     *         outside a running bundle
     */
    protected URL createActionButtonImage() {
        final Bundle bundle = FrameworkUtil.getBundle(AbstractStatistic.class);
        return bundle == null ? null : FileLocator.find(bundle, new Path("icons/snooze32.gif"), null);
    }

    /**
     * @return the multiple of step after val, e.g. 1000 for 995 and step 100
     */
    protected static int nextMultiple(final int val, final int step) {
        // 995 % 100 = 95, 995 + 5 = 1000. An exact multiple yields the one after it, e.g. 1000
        // gives 1100; a step of 0 throws ArithmeticException.
        return val + (step - val % step);
    }

    /**
     * Shows a lucky-number notification on the UI thread; its button calls snooze.
     */
    protected void notifyLucky(final String msg, final Runnable snooze) {
        final NotificationBuilder notifier = new NotificationConfigurator(NotificationConfigurator.Type.INFO)
                .configure(null, "Title.Notify.LuckyNumber", msg, createActionButtonImage(),
                        Nls.instance.getString("Messages.LuckyNumbers.slumber"), snooze);
        // asyncExec returns at once and shows the notification on the UI thread, so this may be
        // called from any thread.
        Display.getDefault().asyncExec(notifier::show);
    }

    protected boolean isSnoozing(final GeneralStatisticsType type) {
        // Snooze state lives in the one shared LuckyNumberSnooze, so a snooze set by one statistic
        // is seen by all of them.
        return LuckyNumberSnooze.getDefault().isSnoozing(type);
    }

    protected boolean isSnoozing(final RatingType rt) {
        return LuckyNumberSnooze.getDefault().isSnoozing(rt);
    }

    protected boolean isSnoozing(final Aircraft ac) {
        return LuckyNumberSnooze.getDefault().isSnoozing(ac);
    }

    protected boolean isSnoozing(final Airfield af) {
        return LuckyNumberSnooze.getDefault().isSnoozing(af);
    }

    protected boolean isSnoozing(final String acType) {
        return LuckyNumberSnooze.getDefault().isSnoozing(acType);
    }

    protected void setSnooze(final GeneralStatisticsType type) {
        LuckyNumberSnooze.getDefault().setSnooze(type);
    }

    protected void setSnooze(final RatingType rt) {
        LuckyNumberSnooze.getDefault().setSnooze(rt);
    }

    protected void setSnooze(final Aircraft ac) {
        LuckyNumberSnooze.getDefault().setSnooze(ac);
    }

    protected void setSnooze(final Airfield af) {
        LuckyNumberSnooze.getDefault().setSnooze(af);
    }

    protected void setSnooze(final String acType) {
        LuckyNumberSnooze.getDefault().setSnooze(acType);
    }
}
