/*
 * A view holding a set of selected ratings that can be read whole, split into aircraft classes or
 * rating types, queried item by item, or checked for emptiness.
 */
package de.CalmeTro.skylog.timelimits;

import de.CalmeTro.fly.AircraftClass;
import de.CalmeTro.fly.RatingType;
import de.CalmeTro.fly.RatingTypeMapper;

import java.util.Set;

public interface IViewWithRatingFilter {

  Set<RatingTypeMapper> getRatingFilter();

  void setRatingFilter(Set<RatingTypeMapper> ratingFilter);

  Set<AircraftClass> getSelectedClassRatings();

  Set<RatingType> getSelectedRatings();

  boolean isRatingShown(AircraftClass acClass);

  boolean isRatingShown(RatingType rt);

  boolean isFilterEmpty();
}
