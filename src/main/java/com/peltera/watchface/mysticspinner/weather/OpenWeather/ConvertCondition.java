/*
 * Maps an OpenWeather numeric condition code to the app's own condition code with one static
 * method, which tests the input against a fixed chain of single values and inclusive ranges, top
 * to bottom.
 */
package com.peltera.watchface.mysticspinner.weather.OpenWeather;

/**
 * OpenWeatherApi condition conversion helper
 * <p>
 * Converts OpenWeatherApi condition codes to the app's condition codes
 */
public class ConvertCondition {
    /**
     * Reuses the parameter as the result, so each branch overwrites it and the first matching test
     * decides the output; the method keeps no state.
     */
    public static int ConvertConditionResult(int result) {
        // Ranges are inclusive and tested in order: 502 misses 500 to 501, then matches 502 to 504
        // and becomes 12. Several input groups share one output, such as 781, 900 to 902, 961 and
        // 962, which all become 2.
        if ((result >= 200) && (result <= 232))
            result = 4;

        else if ((result >= 300) && (result <= 321))
            result = 9;

        else if ((result >= 500) && (result <= 501))
            result = 11;

        else if ((result >= 502) && (result <= 504))
            result = 12;

        else if ((result == 511))
            result = 10;

        else if ((result >= 520) && (result <= 521))
            result = 11;

        else if ((result >= 522) && (result <= 531))
            result = 12;

        else if ((result == 600))
            result = 14;

        else if ((result == 601))
            result = 16;

        else if ((result == 602))
            result = 41;

        else if ((result >= 611) && (result <= 612))
            result = 8;

        else if ((result >= 615) && (result <= 620))
            result = 5;

        else if ((result >= 621) && (result <= 622))
            result = 10;

        else if ((result >= 701) && (result <= 771))
            result = 15;

        else if ((result == 781))
            result = 2;

        else if ((result == 800))
            result = 32;

        else if ((result >= 801) && (result <= 804))
            result = 44;

        else if ((result >= 900) && (result <= 902))
            result = 2;

        else if ((result == 903))
            result = 25;

        else if ((result == 904))
            result = 36;

        else if ((result == 905))
            result = 24;

        else if ((result == 906))
            result = 17;

        else if ((result == 951))
            result = 44;

        else if ((result >= 952) && (result <= 955))
            result = 20;

        else if ((result == 956))
            result = 24;

        else if ((result >= 957) && (result <= 959))
            result = 24;

        else if ((result == 960))
            result = 37;

        else if ((result == 961))
            result = 2;

        else if ((result == 962))
            result = 2;

        else
            result = 3200; // unknown code

        // Any input matched by no branch, such as 0, a negative value or 805, returns 3200.
        return result;
    }
}
