/*
 * Sorts a long array in place in ascending order. An iterative quicksort with a median-of-three
 * pivot and an explicit stack of index pairs splits ranges until they are about insertionThreshold
 * long. A single insertion pass over the whole array then finishes the nearly sorted result. The
 * work stack is static and shared by every call, so calls take turns.
 */
package unnamed;

/**
 * Utility for sorting long arrays using quicksort + insertion sort.
 */
public final class Sorter {
	/**
	 * Holds pending l, r pairs; its 1024 ints bound how many ranges can wait at once.
	 */
	private static int[] stack = new int[1024];
	private static int insertionThreshold = 10;
	private static boolean useInsertionPass = true;

	/**
	 * Sort a long array in ascending order.
	 */
	public static synchronized void sort(long[] array) {
		int right = array.length - 1;
		int top = -1;
		// Arrays of 0 or 1 elements are already sorted.
		if (right <= 0) {
			return;
		}

		stack[++top] = 0;
		stack[++top] = right;

		while (top > 0) {
			int r = stack[top--];
			int l = stack[top--];

			int p = l + 1;
			int mid = (l + r) >> 1;

			// Median-of-three pivot selection
			if (array[p] <= array[r]) {
				if (array[r] > array[mid]) {
					if (array[p] <= array[mid]) {
						p = mid;
					}
				} else {
					p = r;
				}
			} else if (array[p] > array[mid]) {
				if (array[r] <= array[mid]) {
					p = mid;
				} else {
					p = r;
				}
			}

			// Swap pivot to r
			long pivot = array[p];
			// Parks the pivot at r so the scan below works over l..r-1.
			array[p] = array[r];
			array[r] = pivot;

			int i = l - 1;
			int j = r;

			for (;;) {
				i++;
				if (array[i] < pivot) continue;
				while (j != 0) {
					j--;
					if (array[j] <= pivot) break;
				}
				// now array[i] >= pivot and array[j] <= pivot
				long t = array[i];
				array[i] = array[j];
				array[j] = t;
				if (i >= j) {
					// partition point reached
					break;
				}
			}

			// Undo the last swap and move the pivot into place
			long t = array[j];
			array[j] = array[i];
			array[i] = array[r];
			array[r] = t;

			// Ranges of 10 or fewer elements are not pushed; the insertion pass sorts them.
			if (i - l > insertionThreshold) {
				stack[++top] = l;
				stack[++top] = i - 1;
			}
			if (r - i > insertionThreshold) {
				stack[++top] = i + 1;
				stack[++top] = r;
			}
		}

		if (useInsertionPass) {
			// By this point each element is already inside its short final range, so each one
			// moves only a short way.
			for (int j = 1; j <= right; j++) {
				int k = j;
				while (k > 0 && array[k] < array[k - 1]) {
					long t2 = array[k];
					array[k] = array[k - 1];
					array[k - 1] = t2;
					k--;
				}
			}
		}
	}
}
