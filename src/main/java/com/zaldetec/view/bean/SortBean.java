/*
 * Holds one mutable string through a plain getter and setter.
 */
package com.zaldetec.view.bean;

public class SortBean {

    private String letters;

    public void setLetters(String string) {
        this.letters = string;
    }

    public String getLetters() {
        // Null until setLetters runs.
        return letters;
    }
}
