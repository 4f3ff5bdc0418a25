/*
 * Converts an airfield to the text "#ICAO#name" and back, resolving the parsed parts through the
 * airfield manager to find the stored airfield.
 */
package de.CalmeTro.skylog.util;

import de.CalmeTro.fly.Airfield;
import de.CalmeTro.skylog.dao.IAirfieldManager;

public final class AirfieldSerializer {

  private static AirfieldSerializer instance;
  private final IAirfieldManager afManager;

  private AirfieldSerializer(final IAirfieldManager afm) {
    afManager = afm;
  }

  public static AirfieldSerializer getDefault(final IAirfieldManager afm) {
    // The instance is created lazily and shared, so the manager passed on the first call is kept,
    // and later arguments are not used.
    if (instance == null) {
      instance = new AirfieldSerializer(afm);
    }
    return instance;
  }

  public String serialize(final Airfield af) {
    final StringBuilder b = new StringBuilder();

    // A null ICAO or name is written as an empty part. An airfield named "Foo" with no ICAO gives
    // "##Foo".
    b.append('#');
    String s = af.getIcao();
    if (s != null) {
      b.append(s);
    }
    b.append('#');
    s = af.getName();
    if (s != null) {
      b.append(s);
    }
    return b.toString();
  }

  /**
   * Returns null when the text has fewer than two '#'. Text before the first '#' is ignored, and
   * everything after the second '#' becomes the name. Empty parts turn back into null, so "##Foo"
   * is queried with a null ICAO and the name "Foo".
   */
  public Airfield deserialize(final String s) {
    final int start = s.indexOf('#');
    if (start < 0)
      return null;
    final int end = s.indexOf('#', start + 1);
    if (end < 0)
      return null;

    String icao = s.substring(start + 1, end);
    if (icao.length() == 0) {
      icao = null;
    }
    String name = s.substring(end + 1, s.length());
    if (name.length() == 0) {
      name = null;
    }
    return afManager.queryByIcaoAndName(icao, name);
  }
}
