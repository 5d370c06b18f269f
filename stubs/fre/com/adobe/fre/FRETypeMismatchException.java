// Stand-in for the AIR runtime's Java API (AIR supplies the real class on a device).
package com.adobe.fre;

public class FRETypeMismatchException extends Exception {

    public FRETypeMismatchException(String message) {
        super(message);
    }
}
