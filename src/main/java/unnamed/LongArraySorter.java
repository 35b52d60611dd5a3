package unnamed;

/*
 * A simple fast-quicksorter for long arrays.
 */
public final class LongArraySorter
{
	// Preallocated stack of index ranges that are still to be sorted.
	private static int		stackSize					= 1024;

	/**
	 * One stack is shared by every call, so calls take turns, and each starts again from its bottom.
	 */
	private static int[]	stack;
	// Ranges of this size or smaller are left to the final insertion sort.
	private static int	insertionThreshold	= 10;
	private static boolean insertionSortEnabled	= true;

	// Initialize Stacks
	static
	{
		stack = new int[stackSize];
	}

	// Sorts values in ascending order.
	public final static synchronized void sortLongs(long values[])
	{
		final int length;
		int left, right, center, middle, stackPointer;
		int leftHigh, rightLow;
		long pivot, swap;

		// length holds the last valid index, not the element count.
		length = values.length - 1;
		//cost: 1 subtraction, 1 assignment
		left = 0;
		stackPointer = -1;

		// This covers empty and single-element arrays, where length is -1 or 0.
		if (length <= 0)
		{ //cost: 1 comparisons
			// the array has at most one element, so it is trivially sorted.
			return;
		}
		else
		{ // it has multiple elements...sort it
			stackPointer = 0; //cost: 1 assignment
			stack[stackPointer++] = left;
			stack[stackPointer++] = length;
		}

		// process ranges from the stack until it is empty
		while (stackPointer > 0)
		{
			// Pairs are pushed left then right, so right is popped first.
			right = stack[--stackPointer];
			left = stack[--stackPointer];
			leftHigh = left + 1;
			// The shift halves the sum; for example, left 0 and right 9 give center 4.
			center = (left + right) >> 1;
			// pick the median of values[leftHigh], values[center] and values[right]
			if (values[leftHigh] <= values[right])
			{
				if (values[right] > values[center])
				{
					if (values[leftHigh] <= values[center])
					{
						middle = center;
					}
					else
					{
						middle = leftHigh;
					}
				}
				else
				{
					middle = right;
				}
			}
			else
			{
				if (values[leftHigh] <= values[center])
				{
					middle = leftHigh;
				}
				else
				{
					if (values[right] <= values[center])
					{
						middle = center;
					}
					else
					{
						middle = right;
					}
				}
			}
			// get the value and its index
			long pivotValue = values[middle];
			// center now holds the pivot's index for the swap below.
			center = middle;
			pivot = pivotValue;

			// move the pivot to the right end of the range
			swap = values[center];
			values[center] = values[right];
			values[right] = swap;

			// setup for the scan
			leftHigh = left - 1;
			rightLow = right;

			// Swaps out-of-place pairs until the upward and downward scans meet or cross.
			while (true)
			{
				// scan up till we find a value not less than the pivot
				do
				{
					leftHigh++;
				}
				while (values[leftHigh] < pivot);

				// scan down till we find a value not greater than the pivot
				do
				{
					// Stops the downward scan at index 0 so it never reads below the array.
					if (rightLow == 0)
						break;
					rightLow--;
				}
				while (values[rightLow] > pivot);

				// at this point values[leftHigh] >= pivot, and values[rightLow] <= pivot
				// hence, we can create that partition of two parts
				// with large values on the high side, and small on the low
				swap = values[leftHigh];
				values[leftHigh] = values[rightLow];
				values[rightLow] = swap;

				// finish?
				if (leftHigh >= rightLow)
					break;
			}

			// if the pointers have passed each other,
			// then a partition has been detected.  We need to
			// undo the last swap, put the pivot into its correct place,
			// and push the next 2 intervals to sort on to the stack
			swap = values[rightLow];
			values[rightLow] = values[leftHigh];
			values[leftHigh] = values[right];
			values[right] = swap;

			// Ranges of insertionThreshold elements or fewer are not pushed; the final insertion
			// pass finishes them.
			if (leftHigh - left > insertionThreshold)
			{
				// sort the low side later
				stack[stackPointer++] = left;
				stack[stackPointer++] = leftHigh - 1;
			}

			if (right - leftHigh > insertionThreshold)
			{
				// sort the high side next
				stack[stackPointer++] = leftHigh + 1;
				stack[stackPointer++] = right;
			}
		}

		//
		// insertion sort
		//
		if (insertionSortEnabled == true)
		{
			int aLeft, aRight, aLeftHigh;

			aRight = length;
			aLeft = 0;

			// The pass runs over the whole array, so it also sorts the short ranges the loop above
			// left unsorted.
			for (aLeftHigh = aLeft + 1; aLeftHigh <= aRight; aLeftHigh++)
			{
				center = aLeftHigh;
				while (center > aLeft && values[center] < values[center - 1])
				{
					swap = values[center];
					values[center] = values[center - 1];
					values[center - 1] = swap;
					center--;
				}
			}
		} // end insertion sort
	}
}
