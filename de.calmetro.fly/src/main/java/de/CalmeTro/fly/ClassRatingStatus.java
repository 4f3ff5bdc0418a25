/*
 * Tracks what a pilot still lacks for one aircraft class and rating type: landings, plus minutes
 * of flight, PIC and check time. initialize sets the requirement for the class, and update
 * recomputes the remainders from running totals. isFinal tells callers such as
 * ClassRatingEvaluator when further flights can no longer change the result.
 */
package de.CalmeTro.fly;

import de.CalmeTro.util.Time;

public class ClassRatingStatus {

    public int neededLandings;
    public int neededFlightMinutes;
    public int neededPicMinutes;
    public int neededCheckMinutes;
    public boolean needExamination;

    private final AircraftClass acc;
    private final RatingType ratingType;

    public ClassRatingStatus(AircraftClass acc,RatingType rt) {
        this.acc = acc;
        ratingType = rt;
        initialize();
    }

    /**
     * SEP/TMG start at 12 landings, 720 flight minutes, 360 PIC minutes (720 for EASA_LAPL_AC) and
     * 60 check minutes. Glider and UL need nothing, and every other class only sets
     * needExamination.
     */
    private void initialize() {
        if (acc.isSEP() || acc.isTMG()){
            neededLandings = 12;
            neededFlightMinutes = 720;
            if (ratingType == null){
                neededPicMinutes = 360;
            }else{
                switch (ratingType) {
                case EASA_LAPL_AC:
                    neededPicMinutes = 720;
                    break;
                default:
                    neededPicMinutes = 360;
                    break;
                }
            }
            neededCheckMinutes = 60;
            needExamination = false;
        }else if (acc.isGliderOrUL()){
            neededLandings = 0;
            neededFlightMinutes = 0;
            neededPicMinutes = 0;
            neededCheckMinutes = 0;
            needExamination = false;
        }else if (acc.isTurbine()){
            needExamination = true;
        }else if (acc.isMultiEngine()){
            needExamination = true;
        }else{
            needExamination = true;
        }
    }

    /**
     * Starts from the full requirement each time, so the arguments must be totals, not increments.
     * Example for SEP: 5 landings and 8 h of flight leave 7 landings and 240 minutes needed.
     * Partial minutes are dropped by integer division.
     */
    public void update(int landings, Time flightTime, Time picTime, Time checkTime){
        initialize();
        neededLandings = Math.max(0, neededLandings - landings);
        neededFlightMinutes = Math.max(0, neededFlightMinutes - flightTime.asSeconds() / 60);
        neededPicMinutes = Math.max(0,neededPicMinutes - picTime.asSeconds() / 60);
        neededCheckMinutes = Math.max(0, neededCheckMinutes - checkTime.asSeconds() / 60);
    }

    /**
     * needExamination makes the status final at once. Otherwise all four remainders must be 0.
     */
    public boolean isFinal(){
        if (needExamination){
            return true;
        }
        if (neededLandings > 0){
            return false;
        }
        if (neededFlightMinutes > 0){
            return false;
        }
        if (neededPicMinutes > 0){
            return false;
        }
        if (neededCheckMinutes == 0){
            return true;
        }
        return false;
    }
}
