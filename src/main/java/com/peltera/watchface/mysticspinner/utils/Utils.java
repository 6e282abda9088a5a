/*
 * Static helpers shared by the watch face app's activities, services and widgets: bitmap decoding
 * and scaling, image popups, notifications, sharing, and the logic that decides when to start the
 * weather, refresh and step services. The service helpers all read the same private preference
 * file named by SHARED_PREF_NAME, so the on/off flags for each face, widget and feature live
 * there. They send actions as intent strings through ContextCompat.startForegroundService, and
 * displayForegroundServiceNotification is the call a started service uses to become a foreground
 * service. Throttled work such as location lookup compares a stored last-checked time against the
 * duration constants through timeToCheck.
 */
package com.peltera.watchface.mysticspinner.utils;

import android.app.AlarmManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;
import com.peltera.watchface.mysticspinner.R;
import com.peltera.watchface.mysticspinner.activities.MainActivity;
import com.peltera.watchface.mysticspinner.data.SocialMediaShare;
import com.peltera.watchface.mysticspinner.receivers.AlarmReceiver;
import com.peltera.watchface.mysticspinner.services.RefreshService;
import com.peltera.watchface.mysticspinner.services.StepService;
import com.peltera.watchface.mysticspinner.services.WeatherService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.net.URL;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

@SuppressWarnings({"WeakerAccess", "CharsetObjectCanBeUsed", "SameParameterValue"})
public class Utils {
    private static final String TAG = "Utils";
    // Name of the private SharedPreferences file that every service helper here reads its feature
    // and face-active flags from; changing it orphans all stored settings.
    public static final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
    public static final String WIDGET_IMAGE = "widgetImage";
    public static final String WALLPAPER_SIZE = "wallpaperSize";
    public static final String WALLPAPER_PLACEMENT = "wallpaperPlacement";
    public static final String WALLPAPER_IMAGE = "wallpaperImage";
    public static final String WALLPAPER_DEFAULT_IMAGE = "wallpaperDefaultImage";
    public static final String WEATHER_CONDITION = "weatherCondition";
    public static final String WEATHER_CURRENT_TEMP = "currentTemp";
    public static final String WEATHER_LAST_CHECKED = "weatherLastChecked";
    public static final String LOCATION_LAST_CHECKED = "locationLastChecked";
    public static final String LOCATION_LATITUDE = "locationLatitude";
    public static final String LOCATION_LONGITUDE = "locationLongitude";
    public static final String LOCATION_CITY = "locationCity";
    public static final String WEATHER_PROVIDER = "weatherProvider";
    // Indices 0 to 7 for the selectable widget images, stored under the WIDGET_IMAGE key.
    public static final int WIDGET_IMAGE_1 = 0;
    public static final int WIDGET_IMAGE_2 = 1;
    public static final int WIDGET_IMAGE_3 = 2;
    public static final int WIDGET_IMAGE_4 = 3;
    public static final int WIDGET_IMAGE_5 = 4;
    public static final int WIDGET_IMAGE_6 = 5;
    public static final int WIDGET_IMAGE_7 = 6;
    public static final int WIDGET_IMAGE_8 = 7;
    // Codes for wallpaper size, placement and image source share one range from 0 to 6, so a
    // stored value can be compared against any of these constants.
    public static final int WALLPAPER_LARGE = 0;
    public static final int WALLPAPER_SMALL = 1;
    public static final int WALLPAPER_TOP = 2;
    public static final int WALLPAPER_MIDDLE = 3;
    public static final int WALLPAPER_BOTTOM = 4;
    public static final int WALLPAPER_DEFAULT = 5;
    public static final int WALLPAPER_CUSTOM = 6;
    // Each notification id is distinct, so one notification can be replaced or cancelled without
    // touching the others.
    public static final int NOTIFICATION_ID_BATTERY = 10006;
    public static final int NOTIFICATION_ID_WEATHER = 10007;
    public static final int NOTIFICATION_ID_STEP = 10008;
    public static final int NOTIFICATION_ID_WIDGET = 10009;
    public static final int REQUEST_SET_LIVE_WALLPAPER = 10010;
    public static final int WALLPAPER_PHOTO_RESULT = 10012;
    // Duration of wait
    public static final long REFRESH_UPDATE_DURATION = 300000L; // 5m
    // Used with timeToCheck as the minimum gap between geocode lookups; 900000 ms is 15 minutes.
    public static final long LOCATION_UPDATE_DURATION = 900000L; // 15m
    public static final long WEATHER_UPDATE_DURATION = 2700000L; // 45m
    public static final String PROMO_VIDEO_URL_DEFAULT = "https://www.youtube.com/watch?v=ZTR040jHfjo";
    public static final String SOCIAL_MEDIA_SHARE_URL_BASE = "http://northwind.example/watchface/images/promo/";
    // Provider codes stored under the WEATHER_PROVIDER preference key.
    public static final int WEATHER_PROVIDER_WEATHERUNLOCKED = 0;
    public static final int WEATHER_PROVIDER_OPENWEATHER = 1;
    public static final int WEATHER_PROVIDER_APIXU = 2;
    public static final int WEATHER_PROVIDER_DARKSKY = 3;
    // Built once when the class loads, from the external storage root that exists at that moment.
    public static final File THEMES_FILE_PATH = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "NorthwindStudio/WatchFaces/Color Themes");

    // Copies in 1024-byte chunks until read returns -1, writing only the bytes actually read in
    // each pass. Neither stream is closed here, so the caller owns both, and any read or write
    // error is printed and ends the copy early.
    public static void copyStream(InputStream input, OutputStream output) {
        try {
            byte[] buffer = new byte[1024];
            int bytesRead;
            while ((bytesRead = input.read(buffer, 0, buffer.length)) != -1) {
                output.write(buffer, 0, bytesRead);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean appInstalled(Context context, String packageName) {
        if (context == null) return false;
        PackageManager pm = context.getPackageManager();
        try {
            // getPackageInfo throws when the package is not installed, which the catch turns into
            // false.
            pm.getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    // Returns true when the parsed date falls before the moment that is daysBefore days from now;
    // with daysBefore 7, a date 3 days ahead gives true and one 10 days ahead gives false. A date
    // already past is also before that moment and so gives true.
    public static boolean checkIfExpiringSoon(String date, int daysBefore) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_YEAR, daysBefore);
        Date dateBefore = calendar.getTime();
        SimpleDateFormat format = new SimpleDateFormat("MMM d, yyy", Locale.CANADA);
        try {
            Date futureDate = format.parse(date);
            return futureDate.before(dateBefore);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when parsing fails or throws, so unreadable input counts as not expiring.
        return false;
    }

    // Makes sure the folder exists and holds an empty .nomedia file, which tells the Android media
    // scanner to skip the folder's images. FileWriter truncates an existing .nomedia file, and
    // errors are only printed.
    public static void createNoMediaFile(File themesFilePath) {
        try {
            File noMedia = new File(themesFilePath, ".nomedia");
            if (!themesFilePath.exists()) {
                //noinspection ResultOfMethodCallIgnored
                themesFilePath.mkdirs();
            }
            FileWriter fw = new FileWriter(noMedia);
            fw.flush();
            fw.close();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Converts the screen width from pixels to dp and counts how many cells of imageSize dp fit;
    // for example 1080 px at density 3.0 is 360 dp, and with imageSize 100 that gives 3 columns,
    // the fraction dropped by the int cast.
    public static int calculateNoOfColumns(Context context, int imageSize) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        float dpWidth = displayMetrics.widthPixels / displayMetrics.density;
        return (int) (dpWidth / imageSize);
    }

    // Shows an image in a title-less dialog that closes on tap. imageFile takes one of three
    // forms: a path ending in ".gif" plays as an animation, a string starting "integer_" carries a
    // drawable resource id after the prefix, and anything else is treated as a file path loaded
    // through Glide.
    public static void displayImage(Context context, String imageFile, int overlapColor) {
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;
        int height = size.y;
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (!imageFile.endsWith(".gif")) {
            dialog.setContentView(R.layout.screenshot_popup_layout);
            ImageView imageView = dialog.findViewById(R.id.screenshot_popup_imageview);
            // -101 means no tint
            if (overlapColor != -101) {
                imageView.setColorFilter(overlapColor, PorterDuff.Mode.OVERLAY);
            }
            if (imageFile.startsWith("integer_")) {
                // The text after "integer_" must be a plain integer resource id, or parseInt
                // throws out of this method.
                imageView.setImageResource(Integer.parseInt(imageFile.replace("integer_", "")));
            } else {
                File file = new File(imageFile);
                // The signature changes whenever the file's size or modified time changes, so
                // Glide reloads an overwritten file at the same path instead of showing its cached
                // copy.
                StringSignature signature = new StringSignature(file.length() + "@" + file.lastModified());
                Glide.with(context).load(imageFile)
                        .error(R.drawable.watchface_default)
                        .signature(signature)
                        .into(imageView);
            }
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            // In portrait the image view is a square as wide as the screen, for example 1080 x
            // 1080 on a 1080 x 1920 display; in landscape it is as tall as the screen and 50 px
            // narrower than that height.
            if (width < height) {
                imageView.setLayoutParams(new LinearLayout.LayoutParams(width, width));
            } else {
                imageView.setLayoutParams(new LinearLayout.LayoutParams((height - 50), height));
            }
            dialog.getWindow().setBackgroundDrawable(context.getResources().getDrawable(R.drawable.about_background));
        } else {
            dialog.setContentView(R.layout.screenshot_gif_popup_layout);
            ImageView imageView = dialog.findViewById(R.id.screenshot_popup_imageview);
            // SOURCE disk caching keeps the original GIF bytes, so the animation can be replayed
            // from cache.
            Glide.with(context).load(imageFile).asGif().error(R.drawable.watchface_default).diskCacheStrategy(DiskCacheStrategy.SOURCE).into(imageView);
            imageView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.getWindow().setBackgroundDrawable(null);
        }
        dialog.show();
    }

    // Resizes so the larger side equals maxSize while keeping the aspect ratio: 400 x 200 with
    // maxSize 100 gives factor min(0.25, 0.5) = 0.25 and a 100 x 50 result. Smaller images are
    // enlarged the same way, since the factor can exceed 1.
    public static Bitmap scaleBitmap(Bitmap sourceBitmap, float maxSize, boolean filter) {
        if (maxSize > 0) {
            try {
                float scaleWidth = maxSize / sourceBitmap.getWidth();
                float scaleHeight = maxSize / sourceBitmap.getHeight();
                float scaleFactor = Math.min(scaleWidth, scaleHeight);
                int width = Math.round(sourceBitmap.getWidth() * scaleFactor);
                int height = Math.round(sourceBitmap.getHeight() * scaleFactor);
                return Bitmap.createScaledBitmap(sourceBitmap, width, height, filter);
            } catch (OutOfMemoryError error) {
                error.printStackTrace();
            } catch (NullPointerException ne) {
                ne.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // A maxSize of zero or less, or any failure while scaling, hands back the original bitmap
        // unchanged.
        return sourceBitmap;
    }

    // Decodes in two passes: the first reads only the dimensions, the second decodes with a
    // power-of-two sample size so a large file is never fully loaded, and a final scale brings it
    // to the exact fit-inside-maxSize size.
    public static Bitmap getBitmapFromPath(String path, float maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, options);
            if (maxSize > 0) {
                // Example: a 4000 x 3000 file with maxSize 1000 gives factor 0.25 and a 1000 x 750
                // target, for which calculateInSampleSize picks 4, so the file decodes straight to
                // 1000 x 750.
                float scaleWidth = maxSize / options.outWidth;
                float scaleHeight = maxSize / options.outHeight;
                float scaleFactor = Math.min(scaleWidth, scaleHeight);
                int width = Math.round(options.outWidth * scaleFactor);
                int height = Math.round(options.outHeight * scaleFactor);
                options.inSampleSize = calculateInSampleSize(options, width, height);
                // The options object is reused, so this flag must be cleared before the second
                // decode or it would again return no pixels.
                options.inJustDecodeBounds = false;
                Bitmap decodedBitmap = BitmapFactory.decodeFile(path, options);
                return Bitmap.createScaledBitmap(decodedBitmap, width, height, true);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Null when maxSize is zero or less or when decoding or scaling fails, so callers must
        // check for it.
        return null;
    }

    // Same two-pass decode and fit-inside-maxSize scaling as getBitmapFromPath, but reading a
    // drawable resource.
    public static Bitmap getBitmapFromResource(Resources resources, int resId, float maxSize) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            if (maxSize > 0) {
                float scaleWidth = maxSize / options.outWidth;
                float scaleHeight = maxSize / options.outHeight;
                float scaleFactor = Math.min(scaleWidth, scaleHeight);
                int width = Math.round(options.outWidth * scaleFactor);
                int height = Math.round(options.outHeight * scaleFactor);
                options.inSampleSize = calculateInSampleSize(options, width, height);
                options.inJustDecodeBounds = false;
                Bitmap decodedBitmap = BitmapFactory.decodeResource(resources, resId, options);
                return Bitmap.createScaledBitmap(decodedBitmap, width, height, true);
            }
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Scales by a fixed factor rather than to a maximum size; the int casts truncate, so a 333 x
    // 200 resource at 0.5 becomes 166 x 100. Any failure returns null.
    public static synchronized Bitmap scaleBitmapFromResource(Resources resources, int resId, float scaleFactor) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            BitmapFactory.decodeResource(resources, resId, options);
            int width = (int) (options.outWidth * scaleFactor);
            int height = (int) (options.outHeight * scaleFactor);
            options.inSampleSize = calculateInSampleSize(options, width, height);
            options.inJustDecodeBounds = false;
            Bitmap decodedBitmap = BitmapFactory.decodeResource(resources, resId, options);
            return Bitmap.createScaledBitmap(decodedBitmap, width, height, true);
        } catch (OutOfMemoryError error) {
            error.printStackTrace();
        } catch (NullPointerException ne) {
            ne.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    // Finds the largest power of two that still leaves both halved source sides at least the
    // requested size, so the subsampled bitmap is never smaller than needed. For 4000 x 3000 and a
    // 1000 x 750 request, halves are 2000 x 1500: 1 passes, 2 passes (1000 x 750), 4 fails (500),
    // so the result is 4. A source already within the request keeps 1.
    private synchronized static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        int srcHeight = options.outHeight;
        int srcWidth = options.outWidth;
        int inSampleSize = 1;
        if (srcHeight > reqHeight || srcWidth > reqWidth) {
            final int halfHeight = srcHeight / 2;
            final int halfWidth = srcWidth / 2;
            while ((halfHeight / inSampleSize) >= reqHeight && (halfWidth / inSampleSize) >= reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * Converts a drawable to a bitmap, reusing the bitmap of a BitmapDrawable when present.
     *
     * @param drawable
     * @return
     */
    public synchronized static Bitmap drawableToBitmap(Drawable drawable) {
        // The drawable's own bitmap object is returned, not a copy, so changes to the result also
        // show in the drawable.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }
        Bitmap bitmap;
        // Drawables with no intrinsic size, which report -1, get a 1 x 1 bitmap holding their
        // single drawn colour.
        if (drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888); // Single color bitmap will be created of 1x1 pixel
        }
        Canvas canvas = new Canvas(bitmap);
        // Setting the bounds to the canvas size makes the drawable fill the whole bitmap; it also
        // leaves the drawable with these bounds afterwards.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    // Compares now against the time stored under the critera key and is true once at least
    // duration milliseconds have passed: with a stored 10:00, a 15-minute duration and a current
    // 10:20, the 20-minute gap gives true. An exact match also counts, and a stored time later
    // than now gives a negative gap and false.
    public static boolean timeToCheck(PelteraData pelteraData, String critera, long duration) {
        Log.d(TAG, "timeToCheck()");
        Date currentDate = new Date();
        long curTime = currentDate.getTime();
        Date lastChecked = new Date(pelteraData.getLong(critera));
        long lastUpdate = lastChecked.getTime();
        long mDeltaTime = curTime - lastUpdate;
        return (mDeltaTime >= duration);
    }

    // The "Stop" action only cancels the weather alarm and sends nothing to WeatherService. Any
    // other action starts the service only when checkForUpdate is true and the "isWeatherSwitch"
    // preference is on.
    public static void weatherServiceAction(Context context, String weatherAction, boolean checkForUpdate) {
        Log.d(TAG, "weatherServiceAction: Action: " + weatherAction + " checkWeather: " + checkForUpdate);
        SharedPreferences mSharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (weatherAction.equals("Stop")) {
            cancelWeatherAlarm(context);
        } else {
            if (checkForUpdate) {
                if (mSharedPrefs.getBoolean("isWeatherSwitch", false)) {
                    Intent intent = new Intent(context, WeatherService.class);
                    intent.setAction(weatherAction);
                    ContextCompat.startForegroundService(context, intent);
                }
            }
        }
    }

    // An empty action or one starting with "UnRegister" is always sent to RefreshService; any
    // other action goes through only while isFaceActive reports some face or widget in use.
    public static void refreshServiceAction(Context context, String refreshAction) {
        Log.d(TAG, "refreshServiceAction: Action: " + refreshAction);
        SharedPreferences mSharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (refreshAction.equals("Stop")) {
            Intent intent = new Intent(context, RefreshService.class);
            intent.setAction("Stop");
            ContextCompat.startForegroundService(context, intent);
            Log.d(TAG, "refreshServiceAction: Stoping RefreshService");
        }
        if (refreshAction.startsWith("UnRegister") || refreshAction.equals("")) {
            Intent intent = new Intent(context, RefreshService.class);
            intent.setAction(refreshAction);
            ContextCompat.startForegroundService(context, intent);
        } else if (isFaceActive(mSharedPrefs)) {
            Intent intent = new Intent(context, RefreshService.class);
            intent.setAction(refreshAction);
            ContextCompat.startForegroundService(context, intent);
            Log.d(TAG, "refreshServiceAction: Starting RefreshService");
        }
    }

    // Only "Stop" and "getSteps" do anything; "getSteps" needs both an active face and the
    // "isStepSwitch" preference, and every other action is ignored.
    public static void stepServiceAction(Context context, String stepAction) {
        Log.d(TAG, "stepServiceAction: Action: " + stepAction);
        SharedPreferences mSharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        if (stepAction.equals("Stop")) {
            Intent intent = new Intent(context, StepService.class);
            intent.setAction("Stop");
            ContextCompat.startForegroundService(context, intent);
        } else if (stepAction.equals("getSteps") && isFaceActive(mSharedPrefs) && mSharedPrefs.getBoolean("isStepSwitch", false)) {
            Intent intent = new Intent(context, StepService.class);
            intent.setAction(stepAction);
            ContextCompat.startForegroundService(context, intent);
        }
    }

    // True when any one of the watch face, small widget, large widget or live wallpaper flags is
    // set; all four default to false when missing.
    public static boolean isFaceActive(SharedPreferences mSharedPrefs) {
        if (mSharedPrefs.getBoolean("isWatchfaceActive", false)) {
            return true;
        } else if (mSharedPrefs.getBoolean("isSmallWidgetActive", false)) {
            return true;
        } else if (mSharedPrefs.getBoolean("isLargeWidgetActive", false)) {
            return true;
        } else if (mSharedPrefs.getBoolean("isLiveWallpaperActive", false)) {
            return true;
        }
        return false;
    }

    // Looks up the city at most once per LOCATION_UPDATE_DURATION, and geocoder.getFromLocation
    // blocks until the lookup returns. The stored city is "locality,adminArea,country", and the
    // coordinates are stored alongside it.
    public static void getGeocodeLocation(Context context, Location location, PelteraData pelteraData) {
        boolean timeToCheck = timeToCheck(pelteraData, LOCATION_LAST_CHECKED, LOCATION_UPDATE_DURATION);
        if (timeToCheck) {
            if (location == null) {
                Log.d(TAG, "Location cannot be found");
                return;
            }
            String latitude = String.valueOf(location.getLatitude());
            String longitude = String.valueOf(location.getLongitude());
            Log.d(TAG, "Got Location - lat: " + latitude + ", lon: " + longitude);
            Geocoder geocoder = new Geocoder(context, Locale.getDefault());
            try {
                List<Address> listAddress = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (listAddress.size() > 0) {
                    // Falls back to the stored city when the geocoder gives no locality.
                    // Otherwise the name starts empty, and the stored value begins with a comma.
                    String cityName = "";
                    if (listAddress.get(0).getLocality() != null && !listAddress.get(0).getLocality().isEmpty()) {
                        cityName = listAddress.get(0).getLocality();
                    } else if (pelteraData.getString(LOCATION_CITY) != null) {
                        cityName = pelteraData.getString(LOCATION_CITY);
                    }
                    cityName += "," + listAddress.get(0).getAdminArea();
                    cityName += "," + listAddress.get(0).getCountryName();
                    Log.d(TAG, "CityName: " + cityName);
                    pelteraData.putString(LOCATION_CITY, cityName);
                    pelteraData.putString(LOCATION_LATITUDE, latitude);
                    pelteraData.putString(LOCATION_LONGITUDE, longitude);
                    Date currentDate = new Date();
                    // The last-checked time is written only after a non-empty geocoder result, so
                    // a null location, an empty result or an exception leaves it unchanged and the
                    // next call tries again.
                    pelteraData.putLong(LOCATION_LAST_CHECKED, currentDate.getTime());
                }
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Cancels the weather alarm and clears the "isWeatherAlarm" flag; the flag is left alone when
    // no AlarmManager is available.
    public static void cancelWeatherAlarm(Context context) {
        Log.d(TAG, "cancelWeatherAlarm()");
        SharedPreferences sharedPrefs = context.getSharedPreferences(SHARED_PREF_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor prefsEditor = sharedPrefs.edit();
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        if (manager != null) {
            Intent intent = new Intent(context, AlarmReceiver.class);
            intent.setAction("");
            // AlarmManager.cancel matches by intent equality, so the receiver class, the empty
            // action and request code 0 must match whatever scheduled the alarm, or nothing is
            // cancelled.
            PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, 0);
            try {
                manager.cancel(pendingIntent);
            } catch (Exception e) {
                Log.e(TAG, "AlarmManager update was not canceled. " + e.toString());
            }
            // commit writes synchronously, so the flag is already false for any caller that reads
            // it right after this method returns.
            prefsEditor.putBoolean("isWeatherAlarm", false).commit();
            Log.d(TAG, "AlarmService: Weather Alarm Canceled");
        }
    }

    // Builds a low-priority, auto-cancelling notification on the given channel; the two branches
    // differ only in whether tapping it opens MainActivity.
    public static Notification createNotification(Context context, String channelId, String notificationTitle, String notficationMessage, boolean showNotificationIntent, int drawable) {
        if (showNotificationIntent) {
            // Creates an explicit intent for an Activity in your app
            Intent resultIntent = new Intent(context, MainActivity.class);
            PendingIntent resultPendingIntent = PendingIntent.getActivity(context, 0, resultIntent, 0);
            return new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(drawable)
                    .setContentTitle(notificationTitle)
                    .setContentText(notficationMessage)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setColor(context.getApplicationContext().getResources().getColor(R.color.holo_blue_dark))
                    .setContentInfo(context.getString(R.string.app_name) + " " + context.getString(R.string.watch_face))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .setContentIntent(resultPendingIntent)
                    .build();
        } else {
            // Without a content intent, tapping this notification only dismisses it.
            return new NotificationCompat.Builder(context, channelId)
                    .setSmallIcon(drawable)
                    .setContentTitle(notificationTitle)
                    .setContentText(notficationMessage)
                    .setPriority(NotificationCompat.PRIORITY_LOW)
                    .setCategory(NotificationCompat.CATEGORY_MESSAGE)
                    .setColor(context.getApplicationContext().getResources().getColor(R.color.holo_blue_dark))
                    .setContentInfo(context.getString(R.string.app_name) + " " + context.getString(R.string.watch_face))
                    .setDefaults(Notification.DEFAULT_ALL)
                    .setAutoCancel(true)
                    .build();
        }
    }

    // Posting again with the same id replaces the earlier notification instead of adding a new
    // one.
    public static void displayNotification(Context context, int notificationId, Notification notification) {
        NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
        notificationManager.notify(notificationId, notification);
    }

    // startForeground is called only on Android O and later, where a service started with
    // startForegroundService must promote itself; on older versions the notification is not shown
    // by this method.
    public static void displayForegroundServiceNotification(Service service, int id, Notification notification) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            service.startForeground(id, notification);
        }
    }

    // Starts as true, so a failed PowerManager lookup makes callers treat the screen as on.
    public static boolean isScreenOn(Context context) {
        boolean screenOn = true;
        try {
            PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
                // API 20 - display on?
                screenOn = pm.isInteractive();
            } else {
                // API 9 to API 20 - screen on?
                //noinspection deprecation
                screenOn = pm.isScreenOn();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return screenOn;
    }

    // Asks RefreshService to redraw the widgets only when at least one widget flag is set and the
    // screen is on, so nothing is sent while the display is off.
    public static void updateWidgets(Context context, SharedPreferences sharedPrefs) {
        if (sharedPrefs.getBoolean("isLargeWidgetActive", false) || sharedPrefs.getBoolean("isSmallWidgetActive", false)) {
            if (Utils.isScreenOn(context)) {
                Intent intent = new Intent(context, RefreshService.class);
                intent.setAction("UpdateWidget");
                ContextCompat.startForegroundService(context, intent);
            }
        }
    }

    // Only an explicit ENABLED state gives true; the DEFAULT state, where the manifest decides, is
    // reported as inactive like every disabled state.
    public static boolean isReceiverActive(Context context, ComponentName componentName) {
        int status = context.getPackageManager().getComponentEnabledSetting(componentName);
        switch (status) {
            case PackageManager.COMPONENT_ENABLED_STATE_DEFAULT:
                // value is unknown. Check the manifest
                return false;
            case PackageManager.COMPONENT_ENABLED_STATE_ENABLED:
                // receiver is enabled
                return true;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED:
                // receiver is disabled
                return false;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_USER:
                return false;
            case PackageManager.COMPONENT_ENABLED_STATE_DISABLED_UNTIL_USED:
                return false;
        }
        return false;
    }

    // Formats the time stamp with a medium date and short time in the device's default locale.
    public static String getDateForWeather(long timeStamp) {
        Date date = new Date(timeStamp);
        DateFormat format = DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT, Locale.getDefault());
        return (format.format(date));
    }

    // Downloads the share image in the background when needed, then opens the system share sheet
    // with it on the main thread.
    public static class ShareTask extends AsyncTask<SocialMediaShare, Void, SocialMediaShare> {
        private static WeakReference<Context> context;

        public ShareTask(Context ctx) {
            Log.d(TAG, "ShareTask: ");
            context = new WeakReference<>(ctx);
        }

        @Override
        protected SocialMediaShare doInBackground(SocialMediaShare... params) {
            // An image file already present is reused as is; otherwise the URL is fetched, decoded
            // and saved to the internal path.
            if (params[0].getImageFile() == null) {
                File imageFile = new File(params[0].getInternalImagePath());
                try {
                    Bitmap decodedBitmap;
                    try (InputStream in = new URL(params[0].getImageUrl()).openStream()) {
                        decodedBitmap = BitmapFactory.decodeStream(in);
                    }
                    try (FileOutputStream out = new FileOutputStream(imageFile)) {
                        // URLs ending ".png" are saved as PNG, where the quality value has no
                        // effect; every other URL is saved as JPEG at quality 80.
                        if (params[0].getImageUrl().endsWith(".png")) {
                            decodedBitmap.compress(Bitmap.CompressFormat.PNG, 80, out);
                        } else {
                            decodedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The file is attached whether or not the download and save succeeded.
                params[0].setImageFile(imageFile);
            }
            return params[0];
        }

        @Override
        protected void onPostExecute(SocialMediaShare params) {
            try {
                Intent sharingIntent = new Intent();
                sharingIntent.setType("image/*");
                sharingIntent.setAction(Intent.ACTION_SEND);
                sharingIntent.putExtra(Intent.EXTRA_SUBJECT, params.getSubject());
                sharingIntent.putExtra(Intent.EXTRA_TEXT, params.getDescription());
                // The authority string must match the FileProvider declared for this app, and the
                // file must sit in a folder that provider exposes, or getUriForFile throws and the
                // share is skipped.
                Uri uri = FileProvider.getUriForFile(context.get(), "com.peltera.watchface.mysticspinner.provider", params.getImageFile());
                sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
                sharingIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                // NEW_TASK is needed because the stored context need not be an Activity; if that
                // context has been garbage collected, the resulting exception is caught and
                // nothing is shown.
                sharingIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.get().startActivity(Intent.createChooser(sharingIntent, context.get().getResources().getString(R.string.share)));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
