/*
 * Builds two static country tables on demand. populate() fills countriesByIso, which maps a
 * lowercase two-letter ISO 3166 code to a name and a numeric dial code, and countryList, an
 * ordered list of name and code pairs. Both fields stay null until populate() runs, and each call
 * replaces them, so callers must run it before reading either one. The list gives a fixed display
 * order, since HashMap iteration order is unspecified. A code taken from a list entry can be used
 * as a key into the map to fetch the dial code. The two collections are written out separately and
 * differ in a few entries, as noted below.
 */
package com.cyridor.app.duration;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Declared final with only static members, so it is not subclassed and is used without an
 * instance; all its state lives in the two static fields, shared by every caller that reads them.
 */
public final class CountryCodes {

    /**
     * Keys are two lowercase letters and HashMap string keys are case-sensitive, so a get with
     * "GB" or "Gb" returns null and callers must lowercase first; a get for any code not put below
     * also returns null rather than throwing. The field is public and not final, so other code can
     * reassign it or change its contents.
     */
    public static HashMap<String,CountryInfo> countriesByIso;
    /**
     * Holds entries in insertion order. Unlike the map it can carry the same code more than once:
     * gb appears under two names, and ba appears twice. Its size is therefore not the number of
     * distinct codes, and it lacks at least one code the map has.
     */
    public static ArrayList<CountryEntry> countryList;

    /**
     * Creates new collections instead of clearing the old ones, so a reference a caller took
     * before a second call keeps pointing at the earlier, still filled collection, while the
     * static fields point at the new one.
     */
    public static void populate()
    {
        // The map is stored in the field first and then filled in place. HashMap.put with a key
        // already present replaces the earlier value, so when a key is put twice the later line
        // decides what a lookup returns.
        countriesByIso=new HashMap<>();
        // Each value pairs the display name with the dial code as an int, e.g. "af" gives name
        // Afghanistan and dialCode 93. Values run from one digit (1 for ca, 7 for kz) up to four
        // (1264 for ai), so code that formats or pads dialCode cannot assume a fixed width.
        countriesByIso.put("af",new CountryInfo("Afghanistan",93));
        countriesByIso.put("al",new CountryInfo("Albania",355));
        countriesByIso.put("dz",new CountryInfo("Algeria",213));
        countriesByIso.put("ad",new CountryInfo("Andorra",376));
        countriesByIso.put("ao",new CountryInfo("Angola",244));
        // This value and the other four-digit values in the table all begin with 1, the same
        // leading digit as ca, pr and us. A digit-prefix match against a number starting with 1
        // can therefore hit many entries, and code that expects country prefixes of at most three
        // digits must also allow values above 999.
        countriesByIso.put("ai",new CountryInfo("Anguilla",1264));
        countriesByIso.put("ag",new CountryInfo("Antigua And Barbuda",1268));
        countriesByIso.put("ar",new CountryInfo("Argentina",54));
        countriesByIso.put("am",new CountryInfo("Armenia",374));
        countriesByIso.put("aw",new CountryInfo("Aruba",297));
        countriesByIso.put("au",new CountryInfo("Australia",61));
        countriesByIso.put("at",new CountryInfo("Austria",43));
        countriesByIso.put("az",new CountryInfo("Azerbaijan",994));
        countriesByIso.put("bs",new CountryInfo("Bahamas",1242));
        countriesByIso.put("bh",new CountryInfo("Bahrain",973));
        countriesByIso.put("bd",new CountryInfo("Bangladesh",880));
        countriesByIso.put("bb",new CountryInfo("Barbados",1246));
        countriesByIso.put("by",new CountryInfo("Belarus",375));
        countriesByIso.put("be",new CountryInfo("Belgium",32));
        countriesByIso.put("bz",new CountryInfo("Belize",501));
        countriesByIso.put("bj",new CountryInfo("Benin",229));
        countriesByIso.put("bm",new CountryInfo("Bermuda",1441));
        countriesByIso.put("bt",new CountryInfo("Bhutan",975));
        countriesByIso.put("bo",new CountryInfo("Bolivia",591));
        countriesByIso.put("ba",new CountryInfo("Bosnia And Herzegovina",387));
        countriesByIso.put("bw",new CountryInfo("Botswana",267));
        countriesByIso.put("br",new CountryInfo("Brazil",55));
        countriesByIso.put("bn",new CountryInfo("Brunei Darussalam",673));
        countriesByIso.put("bg",new CountryInfo("Bulgaria",359));
        countriesByIso.put("bf",new CountryInfo("Burkina Faso",226));
        countriesByIso.put("bi",new CountryInfo("Burundi",257));
        countriesByIso.put("kh",new CountryInfo("Cambodia",855));
        countriesByIso.put("cm",new CountryInfo("Cameroon",237));
        // Dial codes are not unique. 1 is shared by ca, pr and us, 7 by kz and ru, 381 by me
        // and rs, and 269 by km and yt. Reversing the map from dial code to country therefore has
        // several answers.
        countriesByIso.put("ca",new CountryInfo("Canada",1));
        countriesByIso.put("cv",new CountryInfo("Cape Verde",238));
        countriesByIso.put("ky",new CountryInfo("Cayman Islands",1345));
        countriesByIso.put("cf",new CountryInfo("Central African Republic",236));
        countriesByIso.put("td",new CountryInfo("Chad",235));
        countriesByIso.put("cl",new CountryInfo("Chile",56));
        countriesByIso.put("cn",new CountryInfo("China",86));
        countriesByIso.put("co",new CountryInfo("Colombia",57));
        countriesByIso.put("km",new CountryInfo("Comoros",269));
        // Names can contain commas, as here and in "Gambia, The" and the Virgin Islands entries,
        // so joining names into one comma-separated string cannot be split back into the original
        // names reliably.
        countriesByIso.put("cg",new CountryInfo("Congo, Republic Of",242));
        countriesByIso.put("cd",new CountryInfo("Congo, The Democratic Republic Of The (formerly Zaire)",243));
        countriesByIso.put("ck",new CountryInfo("Cook Islands",682));
        countriesByIso.put("cr",new CountryInfo("Costa Rica",506));
        countriesByIso.put("ci",new CountryInfo("C\u00f4te D'ivoire",225));
        countriesByIso.put("hr",new CountryInfo("Croatia",385));
        countriesByIso.put("cu",new CountryInfo("Cuba",53));
        countriesByIso.put("cy",new CountryInfo("Cyprus",357));
        countriesByIso.put("cz",new CountryInfo("Czech Republic",420));
        countriesByIso.put("dk",new CountryInfo("Denmark",45));
        countriesByIso.put("dj",new CountryInfo("Djibouti",253));
        countriesByIso.put("dm",new CountryInfo("Dominica",1767));
        countriesByIso.put("do",new CountryInfo("Dominican Republic",1809));
        countriesByIso.put("ec",new CountryInfo("Ecuador",593));
        countriesByIso.put("eg",new CountryInfo("Egypt",20));
        countriesByIso.put("sv",new CountryInfo("El Salvador",503));
        countriesByIso.put("gq",new CountryInfo("Equatorial Guinea",240));
        countriesByIso.put("ee",new CountryInfo("Estonia",372));
        countriesByIso.put("et",new CountryInfo("Ethiopia",251));
        countriesByIso.put("fo",new CountryInfo("Faeroe Islands",298));
        countriesByIso.put("fk",new CountryInfo("Falkland Islands (malvinas)",500));
        countriesByIso.put("fj",new CountryInfo("Fiji",679));
        countriesByIso.put("fi",new CountryInfo("Finland",358));
        countriesByIso.put("fr",new CountryInfo("France",33));
        countriesByIso.put("gf",new CountryInfo("French Guiana",594));
        countriesByIso.put("pf",new CountryInfo("French Polynesia",689));
        countriesByIso.put("ga",new CountryInfo("Gabon",241));
        countriesByIso.put("gm",new CountryInfo("Gambia, The",220));
        countriesByIso.put("ge",new CountryInfo("Georgia",995));
        countriesByIso.put("de",new CountryInfo("Germany",49));
        countriesByIso.put("gh",new CountryInfo("Ghana",233));
        countriesByIso.put("gi",new CountryInfo("Gibraltar",350));
        // gb is first put here with the name Great Britain, but a later put in this method uses
        // the same key with the name United Kingdom. After populate() the map therefore returns
        // United Kingdom for gb, and removing the later line would turn the result back to Great
        // Britain.
        countriesByIso.put("gb",new CountryInfo("Great Britain",44));
        countriesByIso.put("gr",new CountryInfo("Greece",30));
        countriesByIso.put("gl",new CountryInfo("Greenland",299));
        countriesByIso.put("gd",new CountryInfo("Grenada",1473));
        countriesByIso.put("gp",new CountryInfo("Guadeloupe",590));
        countriesByIso.put("gu",new CountryInfo("Guam",1671));
        countriesByIso.put("gt",new CountryInfo("Guatemala",502));
        countriesByIso.put("gn",new CountryInfo("Guinea",224));
        // The name is stored as one word with no hyphen or space, and the same holds for
        // Timorleste, so a text search for the hyphenated spelling finds nothing; a prefix search
        // for "Guinea" matches both gn and gw.
        countriesByIso.put("gw",new CountryInfo("Guineabissau",245));
        countriesByIso.put("gy",new CountryInfo("Guyana",592));
        countriesByIso.put("ht",new CountryInfo("Haiti",509));
        countriesByIso.put("hn",new CountryInfo("Honduras",504));
        countriesByIso.put("hk",new CountryInfo("Hong Kong",852));
        countriesByIso.put("hu",new CountryInfo("Hungary",36));
        countriesByIso.put("is",new CountryInfo("Iceland",354));
        countriesByIso.put("in",new CountryInfo("India",91));
        countriesByIso.put("id",new CountryInfo("Indonesia",62));
        countriesByIso.put("ir",new CountryInfo("Iran",98));
        countriesByIso.put("iq",new CountryInfo("Iraq",964));
        countriesByIso.put("ie",new CountryInfo("Ireland",353));
        countriesByIso.put("il",new CountryInfo("Israel",972));
        countriesByIso.put("it",new CountryInfo("Italy",39));
        countriesByIso.put("jm",new CountryInfo("Jamaica",1876));
        countriesByIso.put("jp",new CountryInfo("Japan",81));
        countriesByIso.put("jo",new CountryInfo("Jordan",962));
        countriesByIso.put("kz",new CountryInfo("Kazakhstan",7));
        countriesByIso.put("ke",new CountryInfo("Kenya",254));
        countriesByIso.put("kr",new CountryInfo("Korea",82));
        countriesByIso.put("kw",new CountryInfo("Kuwait",965));
        countriesByIso.put("kg",new CountryInfo("Kyrgyzstan",996));
        countriesByIso.put("la",new CountryInfo("Laos",856));
        countriesByIso.put("lv",new CountryInfo("Latvia",371));
        countriesByIso.put("lb",new CountryInfo("Lebanon",961));
        countriesByIso.put("ls",new CountryInfo("Lesotho",266));
        countriesByIso.put("lr",new CountryInfo("Liberia",231));
        countriesByIso.put("ly",new CountryInfo("Libya",218));
        countriesByIso.put("li",new CountryInfo("Liechtenstein",423));
        countriesByIso.put("lt",new CountryInfo("Lithuania",370));
        countriesByIso.put("lu",new CountryInfo("Luxembourg",352));
        countriesByIso.put("mo",new CountryInfo("Macao",853));
        countriesByIso.put("mk",new CountryInfo("Macedonia",389));
        countriesByIso.put("mg",new CountryInfo("Madagascar",261));
        countriesByIso.put("mw",new CountryInfo("Malawi",265));
        countriesByIso.put("my",new CountryInfo("Malaysia",60));
        countriesByIso.put("mv",new CountryInfo("Maldives",960));
        countriesByIso.put("ml",new CountryInfo("Mali",223));
        countriesByIso.put("mt",new CountryInfo("Malta",356));
        countriesByIso.put("mq",new CountryInfo("Martinique",596));
        countriesByIso.put("mr",new CountryInfo("Mauritania",222));
        countriesByIso.put("mu",new CountryInfo("Mauritius",230));
        // Mayotte is put into the map, but the list built below goes straight from Mauritius to
        // Mexico. Anything that walks countryList never reaches yt, even though
        // countriesByIso.get("yt") succeeds.
        countriesByIso.put("yt",new CountryInfo("Mayotte",269));
        countriesByIso.put("mx",new CountryInfo("Mexico",52));
        countriesByIso.put("md",new CountryInfo("Moldova",373));
        countriesByIso.put("mc",new CountryInfo("Monaco",377));
        countriesByIso.put("mn",new CountryInfo("Mongolia",976));
        countriesByIso.put("me",new CountryInfo("Montenegro",381));
        countriesByIso.put("ms",new CountryInfo("Montserrat",1664));
        countriesByIso.put("ma",new CountryInfo("Morocco",212));
        countriesByIso.put("mz",new CountryInfo("Mozambique",258));
        countriesByIso.put("na",new CountryInfo("Namibia",264));
        countriesByIso.put("np",new CountryInfo("Nepal",977));
        countriesByIso.put("nl",new CountryInfo("Netherlands",31));
        countriesByIso.put("an",new CountryInfo("Netherlands Antilles",599));
        countriesByIso.put("nc",new CountryInfo("New Caledonia",687));
        countriesByIso.put("nz",new CountryInfo("New Zealand",64));
        countriesByIso.put("ni",new CountryInfo("Nicaragua",505));
        countriesByIso.put("ne",new CountryInfo("Niger",227));
        countriesByIso.put("ng",new CountryInfo("Nigeria",234));
        countriesByIso.put("no",new CountryInfo("Norway",47));
        countriesByIso.put("om",new CountryInfo("Oman",968));
        countriesByIso.put("pk",new CountryInfo("Pakistan",92));
        countriesByIso.put("ps",new CountryInfo("Palestinian Territories",970));
        countriesByIso.put("pa",new CountryInfo("Panama",507));
        countriesByIso.put("pg",new CountryInfo("Papua New Guinea",675));
        countriesByIso.put("py",new CountryInfo("Paraguay",595));
        countriesByIso.put("pe",new CountryInfo("Peru",51));
        countriesByIso.put("ph",new CountryInfo("Philippines",63));
        countriesByIso.put("pl",new CountryInfo("Poland",48));
        countriesByIso.put("pt",new CountryInfo("Portugal",351));
        countriesByIso.put("pr",new CountryInfo("Puerto Rico",1));
        countriesByIso.put("qa",new CountryInfo("Qatar",974));
        countriesByIso.put("re",new CountryInfo("Reunion",262));
        countriesByIso.put("ro",new CountryInfo("Romania",40));
        countriesByIso.put("ru",new CountryInfo("Russian Federation",7));
        countriesByIso.put("rw",new CountryInfo("Rwanda",250));
        countriesByIso.put("kn",new CountryInfo("Saint Kitts And Nevis",1869));
        countriesByIso.put("lc",new CountryInfo("Saint Lucia",1758));
        countriesByIso.put("vc",new CountryInfo("Saint Vincent And The Grenadines",1784));
        countriesByIso.put("ws",new CountryInfo("Samoa",685));
        countriesByIso.put("sm",new CountryInfo("San Marino",378));
        countriesByIso.put("st",new CountryInfo("Sao Tome And Principe",239));
        countriesByIso.put("sa",new CountryInfo("Saudi Arabia",966));
        countriesByIso.put("sn",new CountryInfo("Senegal",221));
        countriesByIso.put("rs",new CountryInfo("Serbia",381));
        countriesByIso.put("sc",new CountryInfo("Seychelles",248));
        countriesByIso.put("sl",new CountryInfo("Sierra Leone",232));
        countriesByIso.put("sg",new CountryInfo("Singapore",65));
        countriesByIso.put("sk",new CountryInfo("Slovakia",421));
        countriesByIso.put("si",new CountryInfo("Slovenia",386));
        countriesByIso.put("za",new CountryInfo("South Africa",27));
        countriesByIso.put("es",new CountryInfo("Spain",34));
        countriesByIso.put("lk",new CountryInfo("Sri Lanka",94));
        countriesByIso.put("sd",new CountryInfo("Sudan",249));
        countriesByIso.put("sr",new CountryInfo("Suriname",597));
        countriesByIso.put("sz",new CountryInfo("Swaziland",268));
        countriesByIso.put("se",new CountryInfo("Sweden",46));
        countriesByIso.put("ch",new CountryInfo("Switzerland",41));
        countriesByIso.put("sy",new CountryInfo("Syria",963));
        countriesByIso.put("tw",new CountryInfo("Taiwan",886));
        countriesByIso.put("tj",new CountryInfo("Tajikistan",992));
        countriesByIso.put("tz",new CountryInfo("Tanzania",255));
        countriesByIso.put("th",new CountryInfo("Thailand",66));
        countriesByIso.put("tl",new CountryInfo("Timorleste",670));
        countriesByIso.put("tg",new CountryInfo("Togo",228));
        countriesByIso.put("to",new CountryInfo("Tonga",676));
        countriesByIso.put("tt",new CountryInfo("Trinidad And Tobago",1868));
        countriesByIso.put("tn",new CountryInfo("Tunisia",216));
        countriesByIso.put("tr",new CountryInfo("Turkey",90));
        countriesByIso.put("tm",new CountryInfo("Turkmenistan",993));
        countriesByIso.put("tc",new CountryInfo("Turks And Caicos Islands",1649));
        countriesByIso.put("ug",new CountryInfo("Uganda",256));
        countriesByIso.put("ua",new CountryInfo("Ukraine",380));
        countriesByIso.put("ae",new CountryInfo("United Arab Emirates",971));
        // Same key as the Great Britain put above. Because HashMap.put overwrites, this is the
        // value that remains for gb, with name United Kingdom and dialCode 44.
        countriesByIso.put("gb",new CountryInfo("United Kingdom",44));
        // When searching the map's values for dialCode 1, the match found first depends on the
        // HashMap's iteration order, which comes from key hashing and not from the order of these
        // lines. Moving this line therefore does not change which of ca, pr or us such a search
        // returns.
        countriesByIso.put("us",new CountryInfo("United States",1));
        countriesByIso.put("uy",new CountryInfo("Uruguay",598));
        countriesByIso.put("uz",new CountryInfo("Uzbekistan",998));
        countriesByIso.put("vu",new CountryInfo("Vanuatu",678));
        countriesByIso.put("ve",new CountryInfo("Venezuela",58));
        countriesByIso.put("vn",new CountryInfo("Viet Nam",84));
        countriesByIso.put("vg",new CountryInfo("Virgin Islands, British",1284));
        countriesByIso.put("vi",new CountryInfo("Virgin Islands, U.S.",1340));
        countriesByIso.put("ye",new CountryInfo("Yemen",967));
        countriesByIso.put("zm",new CountryInfo("Zambia",260));
        // Last put into the map. The key set stays as built here until the next populate() call
        // replaces the whole map.
        countriesByIso.put("zw",new CountryInfo("Zimbabwe",263));

        // A second collection built independently. The names are typed again rather than read from
        // the map, so renaming a country in one place leaves the other unchanged, and the two can
        // drift apart.
        countryList=new ArrayList<CountryEntry>();

        // Index 0 is Bosnia And Herzegovina, ahead of Afghanistan, and the same pair is added
        // again in its place further down. Code that reads element 0 gets ba, and anything showing
        // the whole list in order shows that country twice.
        countryList.add(new CountryEntry("Bosnia And Herzegovina","ba"));
        countryList.add(new CountryEntry("Afghanistan","af"));
        countryList.add(new CountryEntry("Albania","al"));
        countryList.add(new CountryEntry("Algeria","dz"));
        countryList.add(new CountryEntry("Andorra","ad"));
        countryList.add(new CountryEntry("Angola","ao"));
        countryList.add(new CountryEntry("Anguilla","ai"));
        countryList.add(new CountryEntry("Antigua And Barbuda","ag"));
        countryList.add(new CountryEntry("Argentina","ar"));
        countryList.add(new CountryEntry("Armenia","am"));
        countryList.add(new CountryEntry("Aruba","aw"));
        countryList.add(new CountryEntry("Australia","au"));
        countryList.add(new CountryEntry("Austria","at"));
        countryList.add(new CountryEntry("Azerbaijan","az"));
        countryList.add(new CountryEntry("Bahamas","bs"));
        countryList.add(new CountryEntry("Bahrain","bh"));
        countryList.add(new CountryEntry("Bangladesh","bd"));
        countryList.add(new CountryEntry("Barbados","bb"));
        countryList.add(new CountryEntry("Belarus","by"));
        countryList.add(new CountryEntry("Belgium","be"));
        countryList.add(new CountryEntry("Belize","bz"));
        countryList.add(new CountryEntry("Benin","bj"));
        countryList.add(new CountryEntry("Bermuda","bm"));
        countryList.add(new CountryEntry("Bhutan","bt"));
        countryList.add(new CountryEntry("Bolivia","bo"));
        // Second ba entry. A search that stops at the first element whose isoCode is ba returns
        // index 0 rather than this position, so removing either entry changes either the list's
        // first element or where ba sits in order.
        countryList.add(new CountryEntry("Bosnia And Herzegovina","ba"));
        countryList.add(new CountryEntry("Botswana","bw"));
        countryList.add(new CountryEntry("Brazil","br"));
        countryList.add(new CountryEntry("Brunei Darussalam","bn"));
        countryList.add(new CountryEntry("Bulgaria","bg"));
        countryList.add(new CountryEntry("Burkina Faso","bf"));
        countryList.add(new CountryEntry("Burundi","bi"));
        countryList.add(new CountryEntry("Cambodia","kh"));
        countryList.add(new CountryEntry("Cameroon","cm"));
        countryList.add(new CountryEntry("Canada","ca"));
        countryList.add(new CountryEntry("Cape Verde","cv"));
        countryList.add(new CountryEntry("Cayman Islands","ky"));
        countryList.add(new CountryEntry("Central African Republic","cf"));
        countryList.add(new CountryEntry("Chad","td"));
        countryList.add(new CountryEntry("Chile","cl"));
        countryList.add(new CountryEntry("China","cn"));
        countryList.add(new CountryEntry("Colombia","co"));
        countryList.add(new CountryEntry("Comoros","km"));
        countryList.add(new CountryEntry("Congo, Republic Of","cg"));
        countryList.add(new CountryEntry("Congo, The Democratic Republic Of The (formerly Zaire)","cd"));
        countryList.add(new CountryEntry("Cook Islands","ck"));
        countryList.add(new CountryEntry("Costa Rica","cr"));
        countryList.add(new CountryEntry("C\u00f4te D'ivoire","ci"));
        countryList.add(new CountryEntry("Croatia","hr"));
        countryList.add(new CountryEntry("Cuba","cu"));
        countryList.add(new CountryEntry("Cyprus","cy"));
        countryList.add(new CountryEntry("Czech Republic","cz"));
        countryList.add(new CountryEntry("Denmark","dk"));
        countryList.add(new CountryEntry("Djibouti","dj"));
        countryList.add(new CountryEntry("Dominica","dm"));
        countryList.add(new CountryEntry("Dominican Republic","do"));
        countryList.add(new CountryEntry("Ecuador","ec"));
        countryList.add(new CountryEntry("Egypt","eg"));
        countryList.add(new CountryEntry("El Salvador","sv"));
        countryList.add(new CountryEntry("Equatorial Guinea","gq"));
        countryList.add(new CountryEntry("Estonia","ee"));
        countryList.add(new CountryEntry("Ethiopia","et"));
        countryList.add(new CountryEntry("Faeroe Islands","fo"));
        countryList.add(new CountryEntry("Falkland Islands (malvinas)","fk"));
        countryList.add(new CountryEntry("Fiji","fj"));
        countryList.add(new CountryEntry("Finland","fi"));
        countryList.add(new CountryEntry("France","fr"));
        countryList.add(new CountryEntry("French Guiana","gf"));
        countryList.add(new CountryEntry("French Polynesia","pf"));
        countryList.add(new CountryEntry("Gabon","ga"));
        countryList.add(new CountryEntry("Gambia, The","gm"));
        countryList.add(new CountryEntry("Georgia","ge"));
        countryList.add(new CountryEntry("Germany","de"));
        countryList.add(new CountryEntry("Ghana","gh"));
        countryList.add(new CountryEntry("Gibraltar","gi"));
        // This entry and United Kingdom further down both carry gb, so both resolve to the same
        // map value, whose name is United Kingdom. Looking up this entry's code therefore returns
        // a name different from the one this entry shows.
        countryList.add(new CountryEntry("Great Britain","gb"));
        countryList.add(new CountryEntry("Greece","gr"));
        countryList.add(new CountryEntry("Greenland","gl"));
        countryList.add(new CountryEntry("Grenada","gd"));
        countryList.add(new CountryEntry("Guadeloupe","gp"));
        countryList.add(new CountryEntry("Guam","gu"));
        countryList.add(new CountryEntry("Guatemala","gt"));
        countryList.add(new CountryEntry("Guinea","gn"));
        countryList.add(new CountryEntry("Guineabissau","gw"));
        countryList.add(new CountryEntry("Guyana","gy"));
        countryList.add(new CountryEntry("Haiti","ht"));
        countryList.add(new CountryEntry("Honduras","hn"));
        countryList.add(new CountryEntry("Hong Kong","hk"));
        countryList.add(new CountryEntry("Hungary","hu"));
        countryList.add(new CountryEntry("Iceland","is"));
        countryList.add(new CountryEntry("India","in"));
        countryList.add(new CountryEntry("Indonesia","id"));
        countryList.add(new CountryEntry("Iran","ir"));
        countryList.add(new CountryEntry("Iraq","iq"));
        countryList.add(new CountryEntry("Ireland","ie"));
        countryList.add(new CountryEntry("Israel","il"));
        countryList.add(new CountryEntry("Italy","it"));
        countryList.add(new CountryEntry("Jamaica","jm"));
        countryList.add(new CountryEntry("Japan","jp"));
        countryList.add(new CountryEntry("Jordan","jo"));
        countryList.add(new CountryEntry("Kazakhstan","kz"));
        countryList.add(new CountryEntry("Kenya","ke"));
        countryList.add(new CountryEntry("Korea","kr"));
        countryList.add(new CountryEntry("Kuwait","kw"));
        countryList.add(new CountryEntry("Kyrgyzstan","kg"));
        countryList.add(new CountryEntry("Laos","la"));
        countryList.add(new CountryEntry("Latvia","lv"));
        countryList.add(new CountryEntry("Lebanon","lb"));
        countryList.add(new CountryEntry("Lesotho","ls"));
        countryList.add(new CountryEntry("Liberia","lr"));
        countryList.add(new CountryEntry("Libya","ly"));
        countryList.add(new CountryEntry("Liechtenstein","li"));
        countryList.add(new CountryEntry("Lithuania","lt"));
        countryList.add(new CountryEntry("Luxembourg","lu"));
        countryList.add(new CountryEntry("Macao","mo"));
        countryList.add(new CountryEntry("Macedonia","mk"));
        countryList.add(new CountryEntry("Madagascar","mg"));
        countryList.add(new CountryEntry("Malawi","mw"));
        countryList.add(new CountryEntry("Malaysia","my"));
        countryList.add(new CountryEntry("Maldives","mv"));
        countryList.add(new CountryEntry("Mali","ml"));
        countryList.add(new CountryEntry("Malta","mt"));
        countryList.add(new CountryEntry("Martinique","mq"));
        countryList.add(new CountryEntry("Mauritania","mr"));
        // The next entry is Mexico. Mayotte, which the map holds under yt, is not in this list.
        countryList.add(new CountryEntry("Mauritius","mu"));
        countryList.add(new CountryEntry("Mexico","mx"));
        countryList.add(new CountryEntry("Moldova","md"));
        countryList.add(new CountryEntry("Monaco","mc"));
        countryList.add(new CountryEntry("Mongolia","mn"));
        countryList.add(new CountryEntry("Montenegro","me"));
        countryList.add(new CountryEntry("Montserrat","ms"));
        countryList.add(new CountryEntry("Morocco","ma"));
        countryList.add(new CountryEntry("Mozambique","mz"));
        countryList.add(new CountryEntry("Namibia","na"));
        countryList.add(new CountryEntry("Nepal","np"));
        countryList.add(new CountryEntry("Netherlands","nl"));
        countryList.add(new CountryEntry("Netherlands Antilles","an"));
        countryList.add(new CountryEntry("New Caledonia","nc"));
        countryList.add(new CountryEntry("New Zealand","nz"));
        countryList.add(new CountryEntry("Nicaragua","ni"));
        countryList.add(new CountryEntry("Niger","ne"));
        countryList.add(new CountryEntry("Nigeria","ng"));
        countryList.add(new CountryEntry("Norway","no"));
        countryList.add(new CountryEntry("Oman","om"));
        countryList.add(new CountryEntry("Pakistan","pk"));
        countryList.add(new CountryEntry("Palestinian Territories","ps"));
        countryList.add(new CountryEntry("Panama","pa"));
        countryList.add(new CountryEntry("Papua New Guinea","pg"));
        countryList.add(new CountryEntry("Paraguay","py"));
        countryList.add(new CountryEntry("Peru","pe"));
        countryList.add(new CountryEntry("Philippines","ph"));
        countryList.add(new CountryEntry("Poland","pl"));
        countryList.add(new CountryEntry("Portugal","pt"));
        countryList.add(new CountryEntry("Puerto Rico","pr"));
        countryList.add(new CountryEntry("Qatar","qa"));
        countryList.add(new CountryEntry("Reunion","re"));
        countryList.add(new CountryEntry("Romania","ro"));
        countryList.add(new CountryEntry("Russian Federation","ru"));
        countryList.add(new CountryEntry("Rwanda","rw"));
        countryList.add(new CountryEntry("Saint Kitts And Nevis","kn"));
        countryList.add(new CountryEntry("Saint Lucia","lc"));
        countryList.add(new CountryEntry("Saint Vincent And The Grenadines","vc"));
        countryList.add(new CountryEntry("Samoa","ws"));
        countryList.add(new CountryEntry("San Marino","sm"));
        countryList.add(new CountryEntry("Sao Tome And Principe","st"));
        countryList.add(new CountryEntry("Saudi Arabia","sa"));
        countryList.add(new CountryEntry("Senegal","sn"));
        countryList.add(new CountryEntry("Serbia","rs"));
        countryList.add(new CountryEntry("Seychelles","sc"));
        countryList.add(new CountryEntry("Sierra Leone","sl"));
        countryList.add(new CountryEntry("Singapore","sg"));
        countryList.add(new CountryEntry("Slovakia","sk"));
        countryList.add(new CountryEntry("Slovenia","si"));
        countryList.add(new CountryEntry("South Africa","za"));
        countryList.add(new CountryEntry("Spain","es"));
        countryList.add(new CountryEntry("Sri Lanka","lk"));
        countryList.add(new CountryEntry("Sudan","sd"));
        countryList.add(new CountryEntry("Suriname","sr"));
        countryList.add(new CountryEntry("Swaziland","sz"));
        countryList.add(new CountryEntry("Sweden","se"));
        countryList.add(new CountryEntry("Switzerland","ch"));
        countryList.add(new CountryEntry("Syria","sy"));
        countryList.add(new CountryEntry("Taiwan","tw"));
        countryList.add(new CountryEntry("Tajikistan","tj"));
        countryList.add(new CountryEntry("Tanzania","tz"));
        countryList.add(new CountryEntry("Thailand","th"));
        countryList.add(new CountryEntry("Timorleste","tl"));
        countryList.add(new CountryEntry("Togo","tg"));
        countryList.add(new CountryEntry("Tonga","to"));
        countryList.add(new CountryEntry("Trinidad And Tobago","tt"));
        countryList.add(new CountryEntry("Tunisia","tn"));
        countryList.add(new CountryEntry("Turkey","tr"));
        countryList.add(new CountryEntry("Turkmenistan","tm"));
        countryList.add(new CountryEntry("Turks And Caicos Islands","tc"));
        countryList.add(new CountryEntry("Uganda","ug"));
        countryList.add(new CountryEntry("Ukraine","ua"));
        countryList.add(new CountryEntry("United Arab Emirates","ae"));
        // Second list entry with code gb. A search of the list by code that takes the first match
        // lands on Great Britain, not on this entry, even though this entry's name is the one the
        // map holds.
        countryList.add(new CountryEntry("United Kingdom","gb"));
        countryList.add(new CountryEntry("United States","us"));
        countryList.add(new CountryEntry("Uruguay","uy"));
        countryList.add(new CountryEntry("Uzbekistan","uz"));
        countryList.add(new CountryEntry("Vanuatu","vu"));
        countryList.add(new CountryEntry("Venezuela","ve"));
        countryList.add(new CountryEntry("Viet Nam","vn"));
        countryList.add(new CountryEntry("Virgin Islands, British","vg"));
        countryList.add(new CountryEntry("Virgin Islands, U.S.","vi"));
        countryList.add(new CountryEntry("Yemen","ye"));
        countryList.add(new CountryEntry("Zambia","zm"));
        // Last entry. The list stays as built until the next populate() call swaps in a new one;
        // changes made by other code in the meantime are lost at that point.
        countryList.add(new CountryEntry("Zimbabwe","zw"));


    }

}
