package de.CalmeTro.util;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Helper functions for files.
 */
public class Files
 {

  private Files()
   {}

  /**
   * Get the elements of a path
   * 
   * @param f File to be decomposed.
   * @return Array of directories which are f's parents.
   */
  public static File[] PathElements(File f)
   {
    // The array has one slot per ancestor; it is filled from the end, so index 0 holds the root.
    int n = PathLength(f);
    File[] pathElements = new File[n];
    File p;
    for (p = f.getParentFile(); p != null; p = p.getParentFile())
     {
      n--;
      pathElements[n] = p;
     }
    return pathElements;
   }

  /**
   * Get the elements of a path
   * 
   * @param f File to be decomposed.
   * @return Array of directories which are f's parents, followed by f. The
   *         first element of the array is f's root element, the last one is f.
   */
  public static File[] PathElementsWithFile(File f)
   {
    int n = PathLength(f);
    File[] pathElements = new File[n + 1];
    File p;
    // f itself takes the last slot, after all its parents.
    pathElements[n] = f;
    for (p = f.getParentFile(); p != null; p = p.getParentFile())
     {
      n--;
      pathElements[n] = p;
     }
    return pathElements;
   }

  /**
   * Get the path length.
   * 
   * @param f File to be decomposed.
   * @return Length 0..n of File's path. If File f is a root element, the result
   *         is 0.
   */
  public static int PathLength(File f)
   {
    File p;
    int n = 0;
    // Only getParentFile is used, so a relative path counts only the parents written in it.
    for (p = f.getParentFile(); p != null; p = p.getParentFile())
     n++;
    return n;
  }

  /**
   * Get the root element.
   * 
   * @param f File to be decomposed.
   * @return Root element.
   */
  public static File Root(File f)
   {
    File p = f;
    // The loop walks up through getParentFile until no parent is left; p is then the outermost
    // element.
    for (File pp = f.getParentFile(); pp != null; pp = p.getParentFile())
      p = pp;
    return p;
  }

  /**
   * Get the extension of a file name .
   * 
   * @param f File to be examined.
   * @return Extension without dot, an empty string if no extension is provided.
   */
  public static String getExtension(File f)
   {
    final String name = f.getName();
    // Only the last dot counts: "a.tar.gz" gives "gz", and a name ending in a dot gives "".
    final int i = name.lastIndexOf('.');
    if (i < 0)
     return "";
    else
     return name.substring(i + 1);
   }

  /**
   * Get the file name without it's extension and without the directory.
   * For <b>base.ext</b>, returned is <b>base</b>.
   * @param f File to be examined.
   * @return Basename.
   */
  public static String getBasename(File f)
   {
    final String name = f.getName();
    // A name starting with a dot, like ".profile", gives an empty base name.
    final int i = name.lastIndexOf('.');
    if (i < 0)
     return name;
    else
     return name.substring(0, i);
  }

  /**
   * Create the name of a backup file: For <b>example.ext</b> with date <b>20150505-134856</b>,
   * the name constructed is <b>example-backup-20150505-134856.ext</b>.
   * 
   * @param f File to be examined.
   * @return backup file name as File.
   */
  public static File createBackupPath(File f)
   {
    String base = Files.getBasename(f);
    String ext = Files.getExtension(f);
    StringBuilder b = new StringBuilder();
    b.append(base);
    b.append("-backup-");
    SimpleDateFormat formatter =
      new SimpleDateFormat("yyyyMMdd-HHmmss");
    b.append(formatter.format(new Date()));
    // The dot is always added, so a file without an extension gives a name ending in '.'.
    b.append('.');
    b.append(ext);
    return new File(f.getParentFile(), b.toString());
  }

 }
