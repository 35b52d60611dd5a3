package baselib.vecmath;

public class Tuple3 {
    public float x;
    public float y;
    public float z;
    
    /**
     * Default constructor
     */
    public Tuple3() {
    	x = y = z = 0;
    }
    /**
     * Constructor from array
     * @param a
     */
    public Tuple3(float[] a) {
    	setFromArray(a);
    }
    
    public Tuple3(float x, float y, float z){
    	set(x, y, z);
    }
    
    public Tuple3(Tuple3 cp){
    	copy(cp);
    }
    
    /**
     * Sets elements of tuple from input array 
     */
    public final void setFromArray(float[] a) {
    	// Reads only the first three entries, and the array must hold at least three.
    	x = a[0];
    	y = a[1];
    	z = a[2];
    }
    
    /**
     * Sets elements of tuple 
     */
    public final void set(float x, float y, float z) {
    	this.x = x;
    	this.y = y;
    	this.z = z;
    }
    
    /**
     * Copies t to this tuple
     * @param t tuple you want to copy from
     */
    public final void copy(Tuple3 t) {
    	x = t.x;
    	y = t.y;
    	z = t.z;
    }

    /**
     * Subtracts t2 from this
     * @param t2 tuple to subtract
     */
    public final void subtract(Tuple3 t2) {
    	x -= t2.x;
    	y -= t2.y;
    	z -= t2.z;
    }
    
    /**
     * Sets this to a minus b. This may be a or b, because each component is read before it is
     * written.
     */
    public final void setDifference(Tuple3 a, Tuple3 b) {
    	x = a.x - b.x; 
    	y = a.y - b.y;
    	z = a.z - b.z;
    }

    /**
     * Add
     * @param t2 tuple to add
     */
    public final void add(Tuple3 t2) {
    	x += t2.x;
    	y += t2.y;
    	z += t2.z;
    }
    
    /**
     * t = 0 gives a, t = 1 gives b, t = 0.5 the midpoint; t outside [0, 1] extrapolates. This may
     * also alias a or b.
     */
    public final void lerp(Tuple3 a, Tuple3 b, float t) {
    	x = a.x + t*(b.x - a.x);
    	y = a.y + t*(b.y - a.y);
    	z = a.z + t*(b.z - a.z);
    }
    
    public final void scale(float f) {
    	x *= f;
    	y *= f;
    	z *= f;
    }
    
    /**
     * Negate this element
     */
    public final void negate() {
    	x = -x;
    	y = -y;
    	z = -z;
    }

    public final void setNegated(Tuple3 a) {
    	x = -a.x;
    	y = -a.y;
    	z = -a.z;
    }

    public String toString() {
    	// Formats as "(x y z)", e.g. "(1.0 2.0 3.0)".
    	return new StringBuffer().append("(").append(x).append(" ")
    		.append(y).append(" ").append(z).append(")").toString();
    }
}
