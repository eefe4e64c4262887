/*
 * Pairs a display name with a two-letter code as countryList's element.
 */
package com.cyridor.app.duration;

public final class CountryEntry {
    public String name;
    public String isoCode;

    public CountryEntry(String name, String isoCode)
    {
        this.name=name;this.isoCode=isoCode;
    }


}
