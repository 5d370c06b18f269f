/*
 * Checks that GetVersionCode.main prints nothing but the version, by capturing System.out in
 * memory during the call and comparing the trimmed text.
 */
package com.dallaza.musicsmarthousekeeper;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

public class GetVersionCodeTest {

    @Test
    public void printsTheVersion() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            GetVersionCode.main(new String[0]);
        } finally {
            // This is restored in finally so that a throwing main leaves other tests printing
            // normally.
            System.setOut(out);
        }
        assertEquals("1.2.2", printed.toString().trim());
    }
}
