/*
 * Callback that maps three float arguments to an int result.
 */
package unnamed;

public interface FloatTripleFunction
{
    int apply(final float p0, final float p1, final float p2);
}
