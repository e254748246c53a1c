package app.model;

final class AffineTransform
{
    private float m00;
    private float m10;
    private float m01;
    private float m11;

    static 
    {
        new Rotator();
    }

    /**
     * 2x2 linear map of (offsetX, offsetY). dstPt may be a separate object from srcPt.
     */
    public final void transform(Rotator srcPt, Rotator dstPt)
    {
        dstPt.offsetX = srcPt.offsetX * m00 + srcPt.offsetY * m01;
        dstPt.offsetY = srcPt.offsetX * m10 + srcPt.offsetY * m11;
    }

    /**
     * With scale = s and theta = t this builds [[s, -t], [t, s]]. Feeding cos and sin gives a pure
     * rotation.
     */
    public final void setRotation(float theta, float scale)
    {
        m00 = scale;
        m01 = -theta;
        m10 = theta;
        m11 = scale;
    }
}
