/*
 * Holds a country's name and numeric dial code as countriesByIso's value.
 */
package com.cyridor.app.duration;

public final class CountryInfo {
    public String name;
    public int dialCode;

    public CountryInfo(String name, int code)
    {
        this.name=name;
        this.dialCode=code;
    }

}
