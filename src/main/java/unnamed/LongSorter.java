/*
 * Partitions with a median-of-three pivot and pushes only subranges longer than insertionThreshold
 * onto the shared stack, leaving shorter ranges unsorted. A final insertion pass over the whole
 * range then finishes them cheaply, because each element only has to move inside its short block.
 * sort covers a whole array, while quickSort and insertionSort take inclusive bounds.
 */
package unnamed;

/**
 * Sorts long arrays ascending in place. It uses an iterative quicksort with a static stack shared
 * by all calls, so calls take turns. The stack holds 512 ranges.
 */
public class LongSorter
{
    private static int stackSize;
    private static int[] stack;
    public static int insertionThreshold;
    public static boolean useInsertionPass;

    public static synchronized void quickSort(final long[] x, final int low, final int high) {
        int sp = -1;
        if (high <= low) {
            return;
        }
        LongSorter.stack[++sp] = low;
        LongSorter.stack[++sp] = high;
        // Each range is pushed as a pair (start, then end), so sp > 0 means at least one range is
        // left; the pops take end first.
        while (sp > 0) {
            final int end = LongSorter.stack[sp--];
            final int start = LongSorter.stack[sp--];
            int left = start + 1;
            int center = start + end >> 1;
            int pivot;
            // Chooses the median of x[start + 1], x[center] and x[end]; for example, the values 5,
            // 9, 7 give pivot = end, with value 7.
            if (x[left] <= x[end]) {
                if (x[end] <= x[center]) {
                    pivot = end;
                }
                else if (x[left] <= x[center]) {
                    pivot = center;
                }
                else {
                    pivot = left;
                }
            }
            else if (x[left] <= x[center]) {
                pivot = left;
            }
            else if (x[end] <= x[center]) {
                pivot = center;
            }
            else {
                pivot = end;
            }
            // With the pivot parked at end, the left scan stops at end at the latest, because
            // x[end] equals val.
            final long val = x[pivot];
            x[pivot] = x[end];
            x[end] = val;
            left = start - 1;
            int right = end;
            while (true) {
                ++left;
                while (x[left] < val) {
                    ++left;
                }
                while (right != 0 && x[--right] > val) {}
                final long temp = x[left];
                x[left] = x[right];
                x[right] = temp;
                if (left >= right) {
                    break;
                }
            }
            // The last swap in the loop happened after the pointers crossed; this undoes it and
            // rotates the pivot from end into left, which is its final sorted place.
            final long temp2 = x[right];
            x[right] = x[left];
            x[left] = x[end];
            x[end] = temp2;
            // A subrange with insertionThreshold elements or fewer is not pushed and stays
            // unsorted until the insertion pass.
            if (left - start > LongSorter.insertionThreshold) {
                LongSorter.stack[++sp] = start;
                LongSorter.stack[++sp] = left - 1;
            }
            if (end - left > LongSorter.insertionThreshold) {
                LongSorter.stack[++sp] = left + 1;
                LongSorter.stack[++sp] = end;
            }
        }
        // If useInsertionPass is false, those short ranges are never sorted.
        if (LongSorter.useInsertionPass) {
            insertionSort(x, low, high);
        }
    }

    public static final void insertionSort(final long[] x, final int low, final int high) {
        int i = low + 1;
        while (i <= high) {
            int j = i++;
            while (j > low && x[j] < x[j - 1]) {
                final long temp = x[j];
                x[j] = x[j - 1];
                x[--j] = temp;
            }
        }
    }

    public static void sort(final long[] data) {
        quickSort(data, 0, data.length - 1);
    }

    static {
        LongSorter.stackSize = 1024;
        LongSorter.stack = new int[LongSorter.stackSize];
        LongSorter.insertionThreshold = 10;
        LongSorter.useInsertionPass = true;
    }
}
