/*
 * Maps a condition code to one of seven drawables through a switch and decodes it into a new
 * Bitmap on each call, with no caching, so repeated calls decode again. The codes come from
 * ConvertCondition, or from WeatherService's WeatherUnlocked mapping, which gives the same codes.
 */
package com.peltera.watchface.mysticspinner.watchface;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.peltera.watchface.mysticspinner.R;

/**
 * Weather icon for the app's condition codes (those ConvertCondition gives, 0 to 47)
 */
public class WeatherIcons {

    // -1 (no data), 3200 (unknown) and any other code get the unknown icon.
    public static Bitmap getWeatherIcon(int code, Context context) {
        int id;
        // Grouped by icon: 44, which WeatherService gives for WeatherUnlocked codes 1 to 3, gives
        // the cloud; 32 gives the sun; 3200 falls to default.
        switch (code) {
            case 0: case 1: case 2: case 3: case 4: case 37: case 38: case 39: case 45: case 47:
                id = R.drawable.weather_storm;
                break;
            case 5: case 6: case 7: case 8: case 10: case 13: case 14: case 16: case 17: case 18:
            case 25: case 35: case 41: case 42: case 43: case 46:
                id = R.drawable.weather_snow;
                break;
            case 9: case 11: case 12: case 40:
                id = R.drawable.weather_rain;
                break;
            case 15: case 19: case 20: case 21: case 22: case 23: case 24:
                id = R.drawable.weather_fog;
                break;
            case 26: case 27: case 28: case 29: case 30: case 44:
                id = R.drawable.weather_cloud;
                break;
            case 31: case 32: case 33: case 34: case 36:
                id = R.drawable.weather_sun;
                break;
            default:
                id = R.drawable.weather_unknown;
        }
        return BitmapFactory.decodeResource(context.getResources(), id);
    }
}
