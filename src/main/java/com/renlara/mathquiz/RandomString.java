package com.renlara.mathquiz;

import java.util.Random;

/**
 * Draws strings of a fixed length from the given symbols (withdraw tickets, refer codes).
 */
public class RandomString {

    private final Random random;
    private final String symbols;
    private final char[] buf;

    public RandomString(int length, Random random, String symbols) {
        this.random = random;
        this.symbols = symbols;
        this.buf = new char[length];
    }

    public String nextString() {
        for (int i = 0; i < buf.length; i++) {
            buf[i] = symbols.charAt(random.nextInt(symbols.length()));
        }
        return new String(buf);
    }
}
