package de.CalmeTro.skylog.dao;

import de.CalmeTro.fly.Medical;
import de.CalmeTro.fly.Person;
import de.CalmeTro.skylog.dao.util.DuplicateOptions;
import de.CalmeTro.skylog.dao.util.ImportCounters;
import de.CalmeTro.util.MessageCollector;

import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Medical-specific extension of the generic entity manager. The two-argument queryByHolder takes
 * the type as a plain String and returns null when nothing matches, so callers must check. The
 * one-argument form returns a set whose order carries no meaning. Import reports through the
 * passed collector and returns counts of medicals before, added and erased.
 */
public interface IMedicalManager extends IEntityManager<Medical>
{
  /**
   * Get a set of all medicals.
   * <p>
   * We need a set to implement aggregation.
   * 
   * @return all medicals
   */
  Set<Medical> getMedicals();
  
  /**
   * Get a set of all medicals of a holder. These medicals may be unordered, because reporting the validity of documentation requires
   * complex determination of validity and constraints of those.
   * 
   * @param holder filter all medicals of holder
   * @return medicals of holder
   */
  Set<Medical> queryByHolder (Person holder);
  
  /**
   * Find a medical from a type having the given holder.
   * 
   * @param holder filter all medicals of holder
   * @param type filter all medicals of holder
   * @return matching medical, <code>null</code> if none found
   */
  Medical queryByHolder (Person holder, String type);

  /**
   * Import medicals from other data managers. The medical are independent of other things and independent of ids, hence we can use the same
   * set for persists. Medical are unique with <code>holder and type</code>.
   * 
   * @param newMedicals Set&lt;Medical&gt; to import
   * @param duplicateOptions strategy to determine what to do on duplicates
   * @param messages output parameter
   * @param monitor may be <code>null</code>, must if running in new job
   * @return result counter, number of medicals before, added and erased
   * @precondition most import mechanisms use exclusive, so that only one import process can run. That means the import does not use
   *          hibernate session of someone else
   */
  ImportCounters importNewMedicals (Set<Medical> newMedicals, DuplicateOptions duplicateOptions, MessageCollector messages, IProgressMonitor monitor);
}
