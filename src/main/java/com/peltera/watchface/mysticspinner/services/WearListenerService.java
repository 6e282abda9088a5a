/*
 * Phone-side listener for data items the watch face publishes on the /watch_face_config path; each
 * changed item is unpacked into a DataMap and its keys decide what happens. Status keys and the
 * settings sync are copied into the private preferences file. Control keys start, stop or refresh
 * the refresh and weather services through Utils, theme lines go to a .thm file, and complication
 * payloads are stored as an underscore-joined string plus an optional PNG icon on external
 * storage. onCreate builds the GoogleApiClient that loadBitmapFromAsset connects on demand, and
 * onDataChanged sets the preference editor and PelteraData that the helpers write through, so the
 * helpers only work after a data change has been handled.
 */
package com.peltera.watchface.mysticspinner.services;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.peltera.watchface.mysticspinner.utils.PelteraData;
import com.peltera.watchface.mysticspinner.utils.Utils;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.Asset;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.DataItem;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.DataMapItem;
import com.google.android.gms.wearable.Wearable;
import com.google.android.gms.wearable.WearableListenerService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.concurrent.TimeUnit;

/*
* Receives messages from the watch and stores them on the phone
*
* */
public class WearListenerService extends WearableListenerService implements GoogleApiClient.ConnectionCallbacks,
		GoogleApiClient.OnConnectionFailedListener {

	private final String TAG = "WearListenerService";
	/**
	 * Also supplies the file name prefix: splitting it at "_" gives "MysticSpinner", which names
	 * the icon PNGs and the .thm theme file.
	 */
	private final String SHARED_PREF_NAME = "MysticSpinner_Prefs";
	/**
	 * Static and reassigned on every onDataChanged call; saveCompData writes through prefEditor,
	 * so it must not run before the first data change has set it.
	 */
	private static SharedPreferences sharedPrefs;
	private static SharedPreferences.Editor prefEditor;
	/**
	 * Built once in onCreate but connected only inside loadBitmapFromAsset, which disconnects it
	 * again after fetching the asset descriptor.
	 */
	private GoogleApiClient googleApiClient;
	/**
	 * Rebuilt for each batch and passed to Utils.timeToCheck together with the weatherLastChecked
	 * key.
	 */
	private PelteraData pelteraData;
	/**
	 * Set by setupThemeFiles; saveThemeFile reads colorThemes immediately afterwards.
	 */
	private File themesFilePath;
	private File colorThemes;

	/**
	 * The connection callbacks do no work because loadBitmapFromAsset uses blockingConnect and
	 * reads its ConnectionResult directly.
	 */
	@Override
	public void onConnected(@Nullable Bundle bundle) {

	}

	@Override
	public void onConnectionSuspended(int i) {

	}

	@Override
	public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

	}

	@Override
	public void onCreate() {
		Log.d(TAG, "onCreate()");
		super.onCreate();

		// Only the Wearable API is added, and the client is left unconnected here.
		googleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Wearable.API)
				.build();
	}

	@Override
	public void onDataChanged(DataEventBuffer dataEvents) {
		Log.d(TAG, "onDataChanged()");
		super.onDataChanged(dataEvents);

		// Preferences, editor and PelteraData are created at the start of each batch, so the
		// static fields point at this service's context before any branch or helper writes through
		// them.
		sharedPrefs = getSharedPreferences(SHARED_PREF_NAME, MODE_PRIVATE);
		prefEditor = sharedPrefs.edit();
		pelteraData = new PelteraData(getApplicationContext(), "data", "DiaMoND!ThrIlLeR");

		Log.d(TAG, "isWatchfaceActive: " + sharedPrefs.getBoolean("isWatchfaceActive", false));

		try {
			for (DataEvent event : dataEvents) {
				// Invalid items are skipped, and deleted events fail the TYPE_CHANGED test, so
				// neither reaches the key handling.
				if (!event.isDataValid()) {
					continue; // Skip invalid data items.
				}
				if (event.getType() == DataEvent.TYPE_CHANGED) {
					DataItem item = event.getDataItem();

					// Wear Config Data Path
					if ("/watch_face_config".equals(item.getUri().getPath())) {
						DataMapItem dataMapItem = DataMapItem.fromDataItem(item);
						DataMap dataMap = dataMapItem.getDataMap();

						Log.d(TAG, "dataMap: " + dataMap.toString());

						// watchBuild, watchBattery and requestSync are each checked on their own,
						// so one map can carry any of them alongside one of the exclusive commands
						// below.
						if(dataMap.containsKey("watchBuild")) {
							prefEditor.putString("watchBuild", dataMap.getString("watchBuild")).commit();
							// Any status report from the watch also marks the face as active.
							prefEditor.putBoolean("isWatchfaceActive", true).commit();

							Log.d(TAG, "WatchBuild: " + dataMap.getString("watchBuild"));
						}
						if(dataMap.containsKey("watchBattery")) {
							prefEditor.putString("watchBattery", dataMap.getString("watchBattery")).commit();
							prefEditor.putBoolean("isWatchfaceActive", true).commit();

							Log.d(TAG, "watchBattery: " + dataMap.getString("watchBattery"));
						}
						if(dataMap.containsKey("requestSync")) {
							Log.d(TAG, "Requesting sync from WearListenerService");

							Utils.refreshServiceAction(getApplicationContext(), "Sync");
						}
						// From here the branches form an else-if chain, and only the first
						// matching key among requestStart, requestStop, themeFile, refreshWeather,
						// syncAllToPhone and syncCompDataToPhone is handled; a map with both
						// requestStop and themeFile only runs the stop branch.
						if(dataMap.containsKey("requestStart")) {
							Log.d(TAG, "Starting services from WearListenerService");

							prefEditor.putBoolean("isWatchfaceActive", true).commit();

							Utils.refreshServiceAction(getApplicationContext(), "Start");
							// The weather service is only started when the stored weather switch
							// is on; its third argument is the timeToCheck result for
							// weatherLastChecked with WEATHER_UPDATE_DURATION.
							if (sharedPrefs.getBoolean("isWeatherSwitch", false)) {
								Utils.weatherServiceAction(getApplicationContext(), "Start", Utils.timeToCheck(pelteraData, "weatherLastChecked", Utils.WEATHER_UPDATE_DURATION));
							}
						} else if (dataMap.containsKey("requestStop")) {
							Log.d(TAG, "Stopping services from WearListenerService");

							// Stop Unnecessary Alarms
							prefEditor.putBoolean("isWatchfaceActive", false).commit();

							// When isFaceActive still reports true, the refresh and weather
							// services are left running.
							if(!Utils.isFaceActive(sharedPrefs)) {
								Utils.refreshServiceAction(getApplicationContext(), "Stop");
								Utils.weatherServiceAction(getApplicationContext(), "Stop", Utils.timeToCheck(pelteraData, "weatherLastChecked", Utils.WEATHER_UPDATE_DURATION));
								Utils.cancelWeatherAlarm(getApplicationContext());
							}
						} else if(dataMap.containsKey("themeFile")) {
							Log.d(TAG, "Request Theme Sync: " + Arrays.deepToString(dataMap.getStringArrayList("themeFile").toArray()));

							// Without storage write permission the theme lines are dropped;
							// nothing is written and nothing is queued.
							if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
								saveThemeFile(dataMap.getStringArrayList("themeFile"));
							}
						} else if(dataMap.containsKey("refreshWeather")) {
							Log.d(TAG, "Request Refresh Weather Sync");

							// Refresh passes REFRESH_UPDATE_DURATION instead of
							// WEATHER_UPDATE_DURATION, so timeToCheck gets a different duration
							// than on start and stop.
							Utils.weatherServiceAction(getApplicationContext(), "Refresh", Utils.timeToCheck(pelteraData, "weatherLastChecked", Utils.REFRESH_UPDATE_DURATION));
						} else if(dataMap.containsKey("syncAllToPhone")) {
							Log.d(TAG, "Request Sync All To Phone");

							// Each setting is copied only when its key is present, so a partial
							// sync leaves other stored values unchanged; the put type matches the
							// getter, e.g. ints for color pickers and booleans for switches, and
							// every commit writes synchronously.
							if(dataMap.containsKey("isArmyTimeSwitch")) prefEditor.putBoolean("isArmyTimeSwitch", dataMap.getBoolean("isArmyTimeSwitch")).commit();
							if(dataMap.containsKey("isAnalogSwitch")) prefEditor.putBoolean("isAnalogSwitch", dataMap.getBoolean("isAnalogSwitch")).commit();
							if(dataMap.containsKey("isHourlyVibrateSwitch")) prefEditor.putBoolean("isHourlyVibrateSwitch", dataMap.getBoolean("isHourlyVibrateSwitch")).commit();
							if(dataMap.containsKey("isUnreadNotificationsSwitch")) prefEditor.putBoolean("isUnreadNotificationsSwitch", dataMap.getBoolean("isUnreadNotificationsSwitch")).commit();
							if(dataMap.containsKey("isSmoothSwitch")) prefEditor.putBoolean("isSmoothSwitch", dataMap.getBoolean("isSmoothSwitch")).commit();
							if(dataMap.containsKey("isBackgroundSwitch")) prefEditor.putBoolean("isBackgroundSwitch", dataMap.getBoolean("isBackgroundSwitch")).commit();
							if(dataMap.containsKey("isBackground2Switch")) prefEditor.putBoolean("isBackground2Switch", dataMap.getBoolean("isBackground2Switch")).commit();
							if(dataMap.containsKey("analogTimeZoneSelectedId")) prefEditor.putString("analogTimeZoneSelectedId", dataMap.getString("analogTimeZoneSelectedId")).commit();
							if(dataMap.containsKey("isDigitalSwitch")) prefEditor.putBoolean("isDigitalSwitch", dataMap.getBoolean("isDigitalSwitch")).commit();
							if(dataMap.containsKey("digitalTimeZoneSelectedId")) prefEditor.putString("digitalTimeZoneSelectedId", dataMap.getString("digitalTimeZoneSelectedId")).commit();
							if(dataMap.containsKey("touchDigitalAction")) prefEditor.putInt("touchDigitalAction", dataMap.getInt("touchDigitalAction")).commit();
							if(dataMap.containsKey("isDateSwitch")) prefEditor.putBoolean("isDateSwitch", dataMap.getBoolean("isDateSwitch")).commit();
							if(dataMap.containsKey("dateFormat")) prefEditor.putInt("dateFormat", dataMap.getInt("dateFormat")).commit();
							if(dataMap.containsKey("screenMode")) prefEditor.putInt("screenMode", dataMap.getInt("screenMode")).commit();
							if(dataMap.containsKey("isDrawCompsSwitch")) prefEditor.putBoolean("isDrawCompsSwitch", dataMap.getBoolean("isDrawCompsSwitch")).commit();
							if(dataMap.containsKey("awakeTime")) prefEditor.putInt("awakeTime", dataMap.getInt("awakeTime")).commit();
							if(dataMap.containsKey("isInteractiveOptionsSwitch")) prefEditor.putBoolean("isInteractiveOptionsSwitch", dataMap.getBoolean("isInteractiveOptionsSwitch")).commit();
							if(dataMap.containsKey("isLargePeek")) prefEditor.putBoolean("isLargePeek", dataMap.getBoolean("isLargePeek")).commit();
							if(dataMap.containsKey("isGlowSwitch")) prefEditor.putBoolean("isGlowSwitch", dataMap.getBoolean("isGlowSwitch")).commit();
							if(dataMap.containsKey("isBackgroundSwitch")) prefEditor.putBoolean("isBackgroundSwitch", dataMap.getBoolean("isBackgroundSwitch")).commit();
							if(dataMap.containsKey("isAlwaysAmbient")) prefEditor.putBoolean("isAlwaysAmbient", dataMap.getBoolean("isAlwaysAmbient")).commit();
							if(dataMap.containsKey("isNumbersSwitch")) prefEditor.putBoolean("isNumbersSwitch", dataMap.getBoolean("isNumbersSwitch")).commit();
							if(dataMap.containsKey("isAnimated")) prefEditor.putBoolean("isAnimated", dataMap.getBoolean("isAnimated")).commit();
							if(dataMap.containsKey("backgroundColorPicker")) prefEditor.putInt("backgroundColorPicker", dataMap.getInt("backgroundColorPicker")).commit();
							if(dataMap.containsKey("background2ColorPicker")) prefEditor.putInt("background2ColorPicker", dataMap.getInt("background2ColorPicker")).commit();
							if(dataMap.containsKey("highlight1ColorPicker")) prefEditor.putInt("highlight1ColorPicker", dataMap.getInt("highlight1ColorPicker")).commit();
							if(dataMap.containsKey("highlight2ColorPicker")) prefEditor.putInt("highlight2ColorPicker", dataMap.getInt("highlight2ColorPicker")).commit();
							if(dataMap.containsKey("glowColorPicker")) prefEditor.putInt("glowColorPicker", dataMap.getInt("glowColorPicker")).commit();
							if(dataMap.containsKey("ambientColorPicker")) prefEditor.putInt("ambientColorPicker", dataMap.getInt("ambientColorPicker")).commit();
							if(dataMap.containsKey("numberColorPicker")) prefEditor.putInt("numberColorPicker", dataMap.getInt("numberColorPicker")).commit();
							if(dataMap.containsKey("secondsColorPicker")) prefEditor.putInt("secondsColorPicker", dataMap.getInt("secondsColorPicker")).commit();
							if(dataMap.containsKey("minutesColorPicker")) prefEditor.putInt("minutesColorPicker", dataMap.getInt("minutesColorPicker")).commit();
							if(dataMap.containsKey("hoursColorPicker")) prefEditor.putInt("hoursColorPicker", dataMap.getInt("hoursColorPicker")).commit();
							if(dataMap.containsKey("textColorPicker")) prefEditor.putInt("textColorPicker", dataMap.getInt("textColorPicker")).commit();
							if(dataMap.containsKey("text2ColorPicker")) prefEditor.putInt("text2ColorPicker", dataMap.getInt("text2ColorPicker")).commit();
							if(dataMap.containsKey("animationSpeed")) prefEditor.putInt("animationSpeed", dataMap.getInt("animationSpeed")).commit();
							if(dataMap.containsKey("isWatchSwitch")) prefEditor.putBoolean("isWatchSwitch", dataMap.getBoolean("isWatchSwitch")).commit();
							if(dataMap.containsKey("isPhoneSwitch")) prefEditor.putBoolean("isPhoneSwitch", dataMap.getBoolean("isPhoneSwitch")).commit();
							if(dataMap.containsKey("isStepSwitch")) prefEditor.putBoolean("isStepSwitch", dataMap.getBoolean("isStepSwitch")).commit();
							if(dataMap.containsKey("isWeatherSwitch")) prefEditor.putBoolean("isWeatherSwitch", dataMap.getBoolean("isWeatherSwitch")).commit();
							if(dataMap.containsKey("isCelciusRadio")) prefEditor.putBoolean("isCelciusRadio", dataMap.getBoolean("isCelciusRadio")).commit();
							if(dataMap.containsKey("isRomanRadio")) prefEditor.putBoolean("isRomanRadio", dataMap.getBoolean("isRomanRadio")).commit();
							if(dataMap.containsKey("isThirdPartyCompDigital")) prefEditor.putBoolean("isThirdPartyCompDigital", dataMap.getBoolean("isThirdPartyCompDigital")).commit();
							if(dataMap.containsKey("isThirdPartyCompDate")) prefEditor.putBoolean("isThirdPartyCompDate", dataMap.getBoolean("isThirdPartyCompDate")).commit();
							if(dataMap.containsKey("isThirdPartyCompWatch")) prefEditor.putBoolean("isThirdPartyCompWatch", dataMap.getBoolean("isThirdPartyCompWatch")).commit();
							if(dataMap.containsKey("isThirdPartyCompPhone")) prefEditor.putBoolean("isThirdPartyCompPhone", dataMap.getBoolean("isThirdPartyCompPhone")).commit();
							if(dataMap.containsKey("isThirdPartyCompWeather")) prefEditor.putBoolean("isThirdPartyCompWeather", dataMap.getBoolean("isThirdPartyCompWeather")).commit();
							if(dataMap.containsKey("isThirdPartyCompStep")) prefEditor.putBoolean("isThirdPartyCompStep", dataMap.getBoolean("isThirdPartyCompStep")).commit();
						} else if(dataMap.containsKey("syncCompDataToPhone")) {
							Log.d(TAG, "syncCompDataToPhone");

							// complicationId picks the preference key prefix; ids that match no
							// case, 3 included, store nothing.
							switch(dataMap.getInt("complicationId")) {
								case 0:
									saveCompData("COMPLICATION_DIGITAL", dataMap.getAsset("iconImage"), dataMap.getString("string1"), dataMap.getString("string2"), dataMap.getFloatArray("rangeArray"), dataMap.getBoolean("isLongText"));
									break;

								case 1:
									saveCompData("COMPLICATION_DATE", dataMap.getAsset("iconImage"), dataMap.getString("string1"), dataMap.getString("string2"), dataMap.getFloatArray("rangeArray"), dataMap.getBoolean("isLongText"));
									break;

								case 2:
									saveCompData("COMPLICATION_WATCH", dataMap.getAsset("iconImage"), dataMap.getString("string1"), dataMap.getString("string2"), dataMap.getFloatArray("rangeArray"), dataMap.getBoolean("isLongText"));
									break;

								case 4:
									saveCompData("COMPLICATION_WEATHER", dataMap.getAsset("iconImage"), dataMap.getString("string1"), dataMap.getString("string2"), dataMap.getFloatArray("rangeArray"), dataMap.getBoolean("isLongText"));
									break;

								case 5:
									saveCompData("COMPLICATION_STEP", dataMap.getAsset("iconImage"), dataMap.getString("string1"), dataMap.getString("string2"), dataMap.getFloatArray("rangeArray"), dataMap.getBoolean("isLongText"));
									break;
							}

						}
					}
				}

				Log.d(TAG, "isWatchfaceActive: " + sharedPrefs.getBoolean("isWatchfaceActive", false));
			}
			// The buffer is released once every event in it has been handled.
			dataEvents.release();

		} catch(IllegalArgumentException e) {
			e.printStackTrace();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores one complication as "flag_line1_line2_value_min_max_isLongText" under
	 * complicationName + "_DATA"; e.g. an icon, "72", null, {5,0,10} and false give
	 * "true_72_-_5.0_0.0_10.0_false" under COMPLICATION_WEATHER_DATA.
	 */
	private void saveCompData(String complicationName, Asset iconAsset, String line1, String line2, float[] rangeArray, boolean isLongText) {
		Log.d(TAG, "saveCompData: isLongText: " + isLongText);

		// Blocks for up to five seconds while connecting, on the same thread that runs
		// onDataChanged.
		Bitmap compIcon = loadBitmapFromAsset(iconAsset);
		line1 = convertString(line1);
		line2 = convertString(line2);

		// -1 marks a missing range; it is kept when rangeArray is null or holds fewer than three
		// values, so the stored string then reads "-1.0_-1.0_-1.0".
		float rangeValue = -1;
		float rangeMin = -1;
		float rangeMax = -1;
		if(rangeArray != null && rangeArray.length >= 3) {
			rangeValue = rangeArray[0];
			rangeMin = rangeArray[1];
			rangeMax = rangeArray[2];
		}

		// The leading flag records whether an icon was decoded. The PNG is written only in the
		// true case and only with storage permission, and the preference string is committed
		// before the write, so it stays even if the file write fails.
		if(compIcon != null) {
			prefEditor.putString(complicationName + "_DATA", "true_" + line1 + "_" + line2 + "_" + rangeValue + "_" + rangeMin + "_" + rangeMax + "_" + isLongText).commit();

			if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
				// Icons live under the external storage root, and mkdirs creates any missing
				// parent folders.
				File iconFolder = new File(Environment.getExternalStorageDirectory().getAbsolutePath(), "FaceForge/WatchFaces/icons");

				String[] prefName = SHARED_PREF_NAME.split("_");

				if (!iconFolder.exists()) {
					// run this if folder is not created
					iconFolder.mkdirs(); // For Making New folder (It will Create new one)
				}
				// For example COMPLICATION_STEP gives "MysticSpinner_COMPLICATION_STEP_icon.png";
				// each save overwrites the previous icon for that complication.
				File file = new File(iconFolder + "/" + prefName[0] + "_" + complicationName + "_icon.png");
				FileOutputStream fOut = null;
				try {
					fOut = new FileOutputStream(file);
					// PNG is lossless, so the quality value of 100 has no effect on the output.
					compIcon.compress(Bitmap.CompressFormat.PNG, 100, fOut);
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					// Closing sits in finally so the stream is released even when compress or
					// opening throws.
					try {
						if (fOut != null) {
							fOut.close();
						}
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		} else {
			prefEditor.putString(complicationName + "_DATA", "false_" + line1 + "_" + line2 + "_" + rangeValue + "_" + rangeMin + "_" + rangeMax + "_" + isLongText).commit();
		}

	}

	/**
	 * Extracts {@link Bitmap} data from the
	 * {@link Asset}
	 */
	public Bitmap loadBitmapFromAsset(Asset asset) {
		// A null asset returns before the client is touched, so no connection is attempted.
		if (asset == null) {
			return null;
		}
		// convert asset into a file descriptor and block until it's ready
		ConnectionResult connectionResult =
				googleApiClient.blockingConnect(5000L, TimeUnit.MILLISECONDS);

		// A failed or timed-out connection yields null, which saveCompData records as "false_".
		if (!connectionResult.isSuccess()) {
			return null;
		}

		// await blocks until the descriptor is resolved; the client is disconnected right after,
		// before the stream is read.
		InputStream assetInputStream = Wearable.DataApi.getFdForAsset(
				googleApiClient, asset).await().getInputStream();
		googleApiClient.disconnect();

		// A null stream means the asset was not found, and the caller then stores the complication
		// without an icon.
		if (assetInputStream == null) {
			Log.w(TAG, "Requested an unknown Asset.");
			return null;
		}
		// decode the stream into a bitmap
		Bitmap bitmap = BitmapFactory.decodeStream(assetInputStream);
		try {
			assetInputStream.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bitmap;
	}

	/**
	 * Rewrites the whole theme file from the received lines; setupThemeFiles must run first
	 * because it sets colorThemes.
	 */
	private void saveThemeFile(ArrayList<String> themeLines) {
		setupThemeFiles();

		FileWriter fileWriter;

		try {
			// FileWriter opened without the append flag truncates the file, so only the latest
			// theme list survives.
			fileWriter = new FileWriter(colorThemes);

			Iterator<String> themeIt = themeLines.iterator();

			while (themeIt.hasNext()) {
				// Every line gets a trailing newline, so ["a","b"] is written as "a\nb\n".
				fileWriter.append(themeIt.next() + "\n");
			}
			fileWriter.flush();
			// Close only runs on success; if append throws, the writer is not closed.
			fileWriter.close();
		} catch (IOException f) {
			f.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Ensures the folder in Utils.THEMES_FILE_PATH exists and points colorThemes at the theme file
	 * inside it.
	 */
	private void setupThemeFiles() {
		String[] prefName = SHARED_PREF_NAME.split("_");

		themesFilePath = Utils.THEMES_FILE_PATH;

		if (!themesFilePath.exists()) {
			// run this if folder is not created
			themesFilePath.mkdirs(); // For Making New folder (It will Create new one)
		}

		// With the prefix "MysticSpinner" this resolves to THEMES_FILE_PATH/MysticSpinner.thm.
		colorThemes = new File(themesFilePath + "/" + prefName[0] + ".thm");
	}

	/**
	 * Replaces null with "-" so a missing line still fills its slot in the underscore-separated
	 * record and the field count stays fixed; other values are returned unchanged.
	 */
	private String convertString(String string) {
		if(string != null) {
			return string;
		}
		return "-";
	}
}
