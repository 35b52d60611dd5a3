/*
 * Declares one callback mapping a 3D float point to an int.
 */
package unnamed;

public interface Evaluator {

    public int evaluate(float x, float y, float z);
}
