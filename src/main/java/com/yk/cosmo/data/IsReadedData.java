package com.yk.cosmo.data;

/**
 * Plain holder. The empty constructor leaves every field null.
 */
public class IsReadedData {
    public String id;
    public String type;
    public String time;
    public String extea;
    public String extea2;

    public IsReadedData() {

    }

}
