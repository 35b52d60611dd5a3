/*
 * Sorts long arrays in place with an iterative median-of-three quicksort. Pending ranges are kept
 * on a static int stack shared by all calls, and ranges of at most insertionThreshold elements are
 * skipped. One insertion sort over the whole requested range then finishes them.
 */
package baselib.misc;

public class LongSorter
{
	private static int stackSize = 1024;

	private static int[] stack = new int[stackSize];

	public static int insertionThreshold = 10;

	public static boolean useInsertionPass = true;

	public static void quickSort(long[] q, int p, int r)
	{
		int stackPointer = -1;

		if (r <= p)
		{
			return;
		}

		// the final insertion pass covers the whole requested range
		int first = p;
		int last = r;

		stack[++stackPointer] = p;
		stack[++stackPointer] = r;

		while (stackPointer > 0)
		{
			r = stack[stackPointer--];
			p = stack[stackPointer--];

			// median of three quicksort
			int c = p + r >> 1;
			int m=p+1;
			
			if (q[p + 1] <= q[r])
			{
				if (q[r] <= q[c])
					m = r;
				else if (q[p + 1] <= q[c])
					m = c;
			}
			else if (q[p + 1] <= q[c])
				m =  p + 1;
			else if (q[r] <= q[c])
				m = c;
			else
				m = r;

			long pivot = q[m];
			q[m] = q[r];
			q[r] = pivot;

			int i = p - 1;
			int j = r;

			while (true)
			{
				while (q[++i] < (pivot));

				while (j != 0)
				{
					if ((q[--j]) <= pivot)
						break;
				}

				long temp = q[i];
				q[i] = q[j];
				q[j] = temp;

				if (i >= j)
				{

					// The crossing swap is undone, and the pivot moves from r to its final place
					// at i.
					temp = q[j];
					q[j] = q[i];
					q[i] = q[r];
					q[r] = temp;

					// Only parts longer than the threshold are pushed; shorter ones stay unsorted
					// until the insertion pass, so turning useInsertionPass off leaves them out of
					// order.
					if (i - p > insertionThreshold)
					{
						stack[++stackPointer] = p;
						stack[++stackPointer] = i - 1;
					}

					if (r - i > insertionThreshold)
					{
						stack[++stackPointer] = i + 1;
						stack[++stackPointer] = r;
					}

					break;
				}
			}
		}

		if (useInsertionPass)
		{
			insertionSort(q, first, last);
		}
	}

	public static final void insertionSort(long[] q, int p, int r)
	{
		for (int i = p + 1; i <= r; i++)
		{
			int j = i;
			while ((j > p) && (q[j] < q[j - 1]))
			{
				long temp = q[j];
				q[j] = q[j - 1];
				q[j - 1] = temp;
				j--;
			}
		}
	}

	public static void sort(long[] vec)
	{
		quickSort(vec, 0, vec.length - 1);
	}

}
