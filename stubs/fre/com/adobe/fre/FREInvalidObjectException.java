// Stand-in for the AIR runtime's Java API (AIR supplies the real class on a device).
package com.adobe.fre;

public class FREInvalidObjectException extends Exception {
}
