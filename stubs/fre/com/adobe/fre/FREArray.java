// Stand-in for the AIR runtime's Java API (AIR supplies the real class on a device).
package com.adobe.fre;

import java.util.Arrays;

public class FREArray extends FREObject {

    private FREArray(int numElements) {
        super(new FREObject[numElements]);
    }

    public static FREArray newArray(int numElements) throws FREASErrorException, FREWrongThreadException {
        return new FREArray(numElements);
    }

    public void setObjectAt(long index, FREObject element)
            throws FREInvalidObjectException, FRETypeMismatchException, FREWrongThreadException {
        ((FREObject[]) value)[(int) index] = element;
    }

    @Override
    public String toString() {
        return Arrays.toString((FREObject[]) value);
    }
}
