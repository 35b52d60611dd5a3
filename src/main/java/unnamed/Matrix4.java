package unnamed;

public final class Matrix4
{
	/**
	 * Row-major 4x4: entry (row, col) sits at row*4 + col, and the translation occupies 3, 7 and
	 * 11.
	 */
	public float[]	elements;
	private boolean	identity;

	private static final float[]	identityValues			=
																					{	1.0f, 0.0f, 0.0f, 0.0f,
																							0.0f, 1.0f, 0.0f, 0.0f,
																							0.0f, 0.0f, 1.0f, 0.0f,
																							0.0f, 0.0f, 0.0f, 1.0f };

	// Scratch matrices to prevent frequent allocation
	private static Matrix4					scratch					= new Matrix4();
	/**
	 * These static matrices are shared by every Matrix4, and each call overwrites them.
	 */
	private static Matrix4					product					= new Matrix4();

	//--- Constructors
	public Matrix4()
	{
		elements = new float[16];
		loadIdentity();
	}

	//--- Member functions
	// Multiplies this Matrix by "other", store result in this Matrix
	public final Matrix4 multiply(Matrix4 other)
	{
		final int m = 4;

		for (int row = 0; row < m; row++)
		{
			for (int col = 0; col < m; col++)
			{
				// The result goes to product first because elements is still being read; this also
				// lets other be this.
				product.elements[(row << 2) + col] = elements[(row << 2) + 0]
					* other.elements[col + 0 * 4] + elements[(row << 2) + 1]
					* other.elements[col + 1 * 4] + elements[(row << 2) + 2]
					* other.elements[col + 2 * 4] + elements[(row << 2) + 3]
					* other.elements[col + 3 * 4];
			}
		}

		for (int i = 0; i < product.elements.length; i++)
		{
			elements[i] = product.elements[i];
		}

		// The result counts as identity only when both inputs were flagged identity.
		identity &= other.identity;

		return this;
	}

	//--- Rotation functions
	// Create rotation matrices and multiply them with this Matrix

	// Euler angles; only thetaY is used, the X and Z rotations use a zero angle
	public final Matrix4 rotateEuler(float thetaX, float thetaY, float thetaZ)
	{
		// Create precalculated trig values
		float sinX = (float) Math.sin(0.0);
		float cosX = (float) Math.cos(0.0);
		float sinY = (float) Math.sin(thetaY);
		float cosY = (float) Math.cos(thetaY);
		float sinZ = (float) Math.sin(0.0);
		float cosZ = (float) Math.cos(0.0);

		// Rotations around X, Y, Z
		Matrix4 rotX = new Matrix4();
		Matrix4 rotY = new Matrix4();
		Matrix4 rotZ = new Matrix4();

		rotX.loadIdentity();
		rotY.loadIdentity();
		rotZ.loadIdentity();

		// Setup rotation X matrix
		{
			rotX.elements[5] = cosX;
			rotX.elements[6] = sinX;

			rotX.elements[9] = -sinX;
			rotX.elements[10] = cosX;
		}

		{
			// Setup rotation Y
			rotY.elements[0] = cosY;
			rotY.elements[2] = -sinY;

			rotY.elements[8] = sinY;
			rotY.elements[10] = cosY;
		}

		{
			// Setup rotation Z
			rotZ.elements[0] = cosZ;
			rotZ.elements[1] = sinZ;

			rotZ.elements[4] = -sinZ;
			rotZ.elements[5] = cosZ;
		}

		// Multiply into this Matrix
		multiply(rotX);
		multiply(rotY);
		multiply(rotZ);

		return this;
	}

	//--- Translation
	public final Matrix4 translate(Vec32 point)
	{
		return translateXyz(point.x, point.y, point.z);
	}

	public final Matrix4 translateXyz(float x, float y, float z)
	{
		// Reuses the static scratch matrix instead of allocating a new one.
		scratch.loadIdentity();

		// For example, translateXyz(1, 2, 3) sets elements 3, 7 and 11 to 1, 2 and 3.
		scratch.elements[3] = x;
		scratch.elements[7] = y;
		scratch.elements[11] = z;

		multiply(scratch);

		return this;
	}

	//--- Private functions
	private Matrix4 loadIdentity()
	{
		identity = true;

		for (int i = 0; i < elements.length; i++)
		{
			elements[i] = identityValues[i];
		}

		return this;
	}

	/**
	 * Sets the upper 3x3 part of the matrix to a rotation by theta around
	 * the y axis; the x, y and z arguments are not used.
	 */
	public final Matrix4 setAxisAngle(float x, float y, float z, float theta)
	{
		// The axis is fixed to (0, 1, 0), so xn = zn = 0 and yn = 1.
		float xl = (float) (1.0 / Math.sqrt(1));
		float xn = xl * 0.0f;
		float yn = xl * 1.0f;
		float zn = xn;

		// Only the upper 3x3 is written; elements 3, 7, 11, row 3 and the identity flag keep their
		// values. Theta pi/2 gives 0, 1, -1, 0 in elements 0, 2, 8, 10 and 1 in element 5.
		elements[0] = (float) (Math.cos(theta) + (1 - Math.cos(theta)) * xn
			* xn);

		elements[1] = (float) ((1 - Math.cos(theta)) * xn * yn - zn
			* Math.sin(theta));
		elements[2] = (float) ((1 - Math.cos(theta)) * xn * xn + yn
			* Math.sin(theta));

		elements[4] = (float) ((1 - Math.cos(theta)) * xn * yn + zn
			* Math.sin(theta));
		elements[5] = (float) (Math.cos(theta) + (1 - Math.cos(theta)) * yn
			* yn);
		elements[6] = (float) ((1 - Math.cos(theta)) * yn * xn - zn
			* Math.sin(theta));

		elements[8] = (float) ((1 - Math.cos(theta)) * xn * xn - yn
			* Math.sin(theta));
		elements[9] = (float) ((1 - Math.cos(theta)) * yn * xn + zn
			* Math.sin(theta));
		elements[10] = (float) (Math.cos(theta) + (1 - Math.cos(theta)) * xn
			* xn);

		return this;
	}

	// A fresh copy of the identity values, row-major
	public static float[] identity()
	{
		float[] values = new float[16];

		for (int i = 0; i < values.length; i++)
		{
			values[i] = identityValues[i];
		}

		return values;
	}

	// The translation column (elements 3, 7 and 11) of a row-major matrix
	public static UnitVector toDirection(float[] m)
	{
		return new UnitVector(m[3], m[7], m[11]);
	}

	public final String toString()
	{
		// Produces one line per row, such as "Row0 1.0 0.0 0.0 0.0".
		String str = new String();

		for (int i = 0; i < 4; i++)
		{
			String strRow = new String("Row");

			strRow += Integer.toString(i) + " ";
			for (int j = 0; j < 4; j++)
			{
				strRow += Float.toString(elements[(i << 2) + j]) + " ";
			}
			str += strRow + '\n';
		}

		return str;
	}
}
