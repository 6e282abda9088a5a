package com.peltera.watchface.mysticspinner.weather.OpenWeather;

/**
 * OpenWeatherApi condition data string formatter
 * <p>
 * Capitalizes the first letter of each word and lower-cases the rest
 */
public class StringFormater {

    /**
     * Splits on single spaces only, so "light  rain" produces an empty word. Empty input returns
     * an empty string.
     */
    public static String capitalize(String text) {
        String[] words = text.split(" ");
        StringBuilder stringBuilder = new StringBuilder();
        // Only the first word is checked for length. A later empty word from doubled or trailing
        // spaces reaches charAt(0) and throws.
        if (words[0].length() > 0) {
            stringBuilder.append(Character.toUpperCase(words[0].charAt(0))).append(words[0].subSequence(1, words[0].length()).toString().toLowerCase());
            for (int i = 1; i < words.length; i++) {
                stringBuilder.append(" ");
                stringBuilder.append(Character.toUpperCase(words[i].charAt(0))).append(words[i].subSequence(1, words[i].length()).toString().toLowerCase());
            }
        }
        return stringBuilder.toString();
    }
}
