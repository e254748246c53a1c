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
     * With cos = c and sin = s this builds [[c, -s], [s, c]]. Feeding the cos and sin of one angle
     * gives a pure rotation.
     */
    public final void setRotation(float sin, float cos)
    {
        m00 = cos;
        m01 = -sin;
        m10 = sin;
        m11 = cos;
    }
}
