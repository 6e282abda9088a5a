package com.peltera.watchface.mysticspinner.watchface;

/**
 * Temperature conversion for the weather slot
 */
public class ConverterUtil {

    // Rounded to the nearest degree. For example, 50 F gives 10 C and 33 F gives 1 C.
    public static int convertFahrenheitToCelsius(int fahrenheit) {
        // Dividing by 9f keeps the fraction until Math.round, so 0 F gives -18.
        return Math.round((fahrenheit - 32) * 5 / 9f);
    }
}
