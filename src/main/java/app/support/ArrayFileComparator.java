/*
 * Orders either byte arrays or File objects, depending on the mode fixed at construction. Mode 0
 * compares byte arrays, and any other mode compares files by last-modified time.
 */
package app.support;

import java.io.File;
import java.util.Comparator;

public final class ArrayFileComparator
implements Comparator {
    public final int mode;

    public ArrayFileComparator(int mode) {
        this.mode = mode;
    }

    @Override
    public final int compare(Object object, Object otherObject) {
        int index = 0;
        switch (this.mode) {

            case 0: {

                byte[] first = (byte[]) object;
                byte[] second = (byte[]) otherObject;


                // A shorter array always sorts first. Arrays of equal length are compared byte by
                // byte as signed values, so bytes 5 and -3 give 8, a positive result.
                if (first.length == second.length) {



                    while (index < first.length) {
                        byte left = first[index];
                        byte right = second[index];
                        if (left == right) {
                            ++index;
                            continue;
                        }

                        return left - right;
                    }
                } else {
                    return first.length - second.length;
                }

            }
            // Equal arrays leave the loop without returning and reach the final return 0.
            break;
            default: {
                File file = (File) object;
                File otherFile = (File) otherObject;
                // The long difference is reduced to 1 or -1 rather than cast to int, which could
                // change its sign. Equal times fall through to 0.
                long difference = file.lastModified() - otherFile.lastModified();
                if (difference > 0L) {
                    return 1;
                }
                if (difference < 0L) {
                    return -1;
                }
            }
        }
        return 0;
    }
}
