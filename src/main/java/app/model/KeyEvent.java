/*
 * Carries one key code with its pressed flag, as queued by InputQueue. Also hosts static atan and
 * asin helpers built on a rational approximation.
 */
package app.model;

public class KeyEvent
{

    public KeyEvent(int keyCode, boolean pressed)
    {
        this.keyCode = keyCode;
        this.pressed = pressed;
    }

    // Rational approximation of atan on the reduced range
    private static double atanSeries(double t)
    {
        double tt = t * t;
        double n = (((tt * 16.15364129822302D + 268.42548195503974D) * tt + 1153.029351540485D) * tt + 1780.406316433197D) * tt + 896.7859740366387D;
        double d = ((((tt + 58.95697050844462D) * tt + 536.2653740312153D) * tt + 1666.7838148816338D) * tt + 2079.33497444541D) * tt + 896.7859740366387D;
        return (n / d) * t;
    }

    private static double atanReduced(double x)
    {
        // Reduces the argument so atanSeries only sees magnitudes up to sqrt(2)-1. It uses atan(x)
        // = pi/2 - atan(1/x) above sqrt(2)+1, and atan(x) = pi/4 + atan((x-1)/(x+1)) in between.
        if (x < 0.41421356237309503D)
            return atanSeries(x);
        if (x > 2.414213562373095D)
            return 1.5707963267948966D - atanSeries(1.0D / x);
        else
            return 0.7853981633974483D + atanSeries((x - 1.0D) / (x + 1.0D));
    }

    public static double atan(double x)
    {
        // By odd symmetry, negatives and zero are folded to the positive side.
        if (x > 0.0D)
            return atanReduced(x);
        else
            return -atanReduced(-x);
    }

    public static double asin(double x)
    {
        if (x > 1.0D || x < -1D)
            return Double.NaN;
        double xx = x;
        int negated = 0;
        if (xx < 0.0D)
        {
            xx = -xx;
            negated++;
        }
        double z;
        if (xx > 1.0D)
            z = Double.NaN;
        else
        {
            z = Math.sqrt(1.0D - xx * xx);
            // Near 1 the ratio xx/z grows without bound, so above 0.7 the complementary form with
            // z/xx is used: at xx = 0.9, z ≈ 0.436 and z/xx ≈ 0.484.
            if (xx > 0.7D)
                z = 1.5707963267948966D - atan(z / xx);
            else
                z = atan(xx / z);
            if (negated > 0)
                z = -z;
        }
        return 1.5707963267948966D - z;
    }

    public int keyCode;
    public boolean pressed;

    public KeyEvent()
    {
    }
}
