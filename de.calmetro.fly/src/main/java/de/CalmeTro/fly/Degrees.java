/*
 * Holds an angle as whole degrees, minutes and seconds and converts it to and from decimal
 * degrees. The int constructor and degree2decimal reject minutes or seconds outside 0..59 and
 * degrees beyond ±180. equals and hashCode are based on all three fields.
 */
package de.CalmeTro.fly;

public class Degrees {

    public int degrees;
    public int minutes;
    public int seconds;

    private final static double ONE_SIXTY = 1.0 / 60.0;

    public Degrees(int degrees,int minutes,int seconds) {
        if (seconds < 0 || seconds > 59){
            throw new IllegalArgumentException();
        }
        if (minutes < 0 || minutes > 59){
            throw new IllegalArgumentException();
        }
        if (Math.abs(degrees) > 180){
            throw new IllegalArgumentException();
        }
        this.degrees = degrees;
        this.minutes = minutes;
        this.seconds = seconds;
    }

    /**
     * Splits the absolute value into whole degrees, minutes and seconds by truncation, then puts
     * the sign back on degrees only.
     */
    public Degrees(double number) {
        double sgn = number;
        number = Math.abs(number);
        double d = Math.floor(number);
        number = Math.abs((number - d) * 60.0);
        double m = Math.floor(number);
        double s = Math.floor((number - m) * 60.0);
        // Binary rounding can leave the fraction just under a whole second; take the next
        // second when its decimal value does not exceed the input.
        double t = (d * 60.0 + m) * 60.0 + s + 1.0;
        // Rebuilding from total seconds carries over. Example: 10°29'59" plus one second gives t =
        // 37800, so nd = 10, nm = 30 and ns = 0.
        double nd = Math.floor(t / 3600.0);
        double nm = Math.floor((t - nd * 3600.0) / 60.0);
        double ns = t - nd * 3600.0 - nm * 60.0;
        // The nd <= 180 check keeps degree2decimal from throwing when the extra second would pass
        // 180 degrees.
        if (nd <= 180.0 && degree2decimal((int)nd, (int)nm, (int)ns) <= Math.abs(sgn)) {
            d = nd;
            m = nm;
            s = ns;
        }
        degrees = sgn < 0.0 ? (int)-d : (int)d;
        minutes = (int)m;
        seconds = (int)s;
    }

    public double degree2decimal(){
        return degree2decimal(degrees, minutes, seconds);
    }

    public static double degree2decimal(int degrees,int minutes,int seconds){
        if (seconds < 0 || seconds > 59){
            throw new IllegalArgumentException();
        }
        if (minutes < 0 || minutes > 59){
            throw new IllegalArgumentException();
        }
        if (Math.abs(degrees) > 180){
            throw new IllegalArgumentException();
        }
        int sgn = degrees;
        degrees = Math.abs(degrees);
        // Example: 10°30'36" gives 30 + 36/60 = 30.6 minutes, then 10 + 30.6/60 = 10.51 degrees.
        // The sign is applied at the end.
        double min = minutes + seconds * ONE_SIXTY;
        double result = degrees + min * ONE_SIXTY;

        return sgn < 0 ? -result : result;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof Degrees))
            return false;
        Degrees d = (Degrees) obj;
        return degrees == d.degrees && minutes == d.minutes && seconds == d.seconds;
    }

    @Override
    public int hashCode() {
        // Uses the angle's total seconds, so objects that are equal get equal hash codes.
        return (degrees * 60 + minutes) * 60 + seconds;
    }
}
