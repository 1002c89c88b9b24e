/*
 * Hosts the game as a full-screen activity that loads the native "game" library and serves as the
 * Java side that native code calls into and that forwards input back to it. onCreate first hands
 * off to the installer activity if it has not started. It then builds an AbsoluteLayout holding
 * the GL surface view as child 0 and a hidden text field, and sets up the static managers. Static
 * methods read device, GPU, CPU, locale and network facts, fetch URLs, manage a wake lock and
 * launch other activities; most rely on statics that onCreate and onResume fill and that onStop,
 * onDestroy or Exit clear. Text input and alerts are posted to a Handler as message codes. onPause
 * waits until native code allows interruption before pausing the GL view, and onResume registers
 * the battery and screen receiver again.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.opengl.GLES10;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.PowerManager;
import android.os.StatFs;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewParent;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsoluteLayout;

import com.solsatra.android.ANMP.GloftSRHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftSRHM.GLUtils.SUtils;
import com.solsatra.android.ANMP.GloftSRHM.PushNotification.C2DMAndroidUtils;
import com.solsatra.android.ANMP.GloftSRHM.glsociallib.facebook.FacebookAndroidGLSocialLib;
import com.solsatra.android.ANMP.GloftSRHM.iab.InAppBilling;
import com.solsatra.android.ANMP.GloftSRHM.installer.GameInstaller;
import com.solsatra.android.ANMP.GloftSRHM.installer.utils.Tracking;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.LineNumberReader;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Locale;

public class Game extends Activity implements SurfaceHolder.Callback, ViewTreeObserver.OnGlobalLayoutListener {
	
	/**
	 * Registered for call-state changes in onCreate and unregistered in onDestroy and Exit;
	 * onDestroy also sets it to null afterwards.
	 */
	private PhoneStateListener phoneStateListener = new CallStateListener(this);
	/**
	 * Non-null only between onResume and onPause, so it records whether the battery and screen
	 * receiver is currently registered.
	 */
	private OurBroadcastReceiver batteryReceiver = null;
	
	static {
		// The native methods below resolve against this library, so it is loaded when the class is
		// first initialised, before any activity code runs.
		System.loadLibrary("game");
	}
	
	public static native void nativeGetInfo(String sDensity, String sXDPI, String sYDPI, String sUniqueID);
	public static native void nativeInit();
	public static native void nativeContextRecreated();
	public static native void nativeOnEditorEnd(String text);
	public static native void nativeContextDestroyed();
	private static native void nativeOnKeyDown(int key);
	private static native void nativeOnKeyUp(int key);
	private static native int nativeCanInterrupt();
	
	static Dialog dialog = null;
	/**
	 * Alert texts reach the handler through these statics rather than inside the message, so a
	 * second triggerAlert before the first is handled replaces them.
	 */
	static String alertTitle;
	static String alertMessage;
	static String alertButton1;
	static String alertButton2;
	/**
	 * Set in onCreate and cleared in Exit(false); static helpers that use it fail or return null
	 * when called before onCreate or after Exit.
	 */
	public static Game activityInstance;
	public static String filesDirPath;
	private static PowerManager.WakeLock wakeLock;
	private static WifiManager wifiManager;
	private static ConnectivityManager connectivityManager;
	private static FacebookAndroidGLSocialLib facebookLib;
	/**
	 * Message codes that HideInput, OpenInput and triggerAlert send to messageHandler.
	 */
	static final int hideInputMessage = 0;
	static final int openInputMessage = 1;
	static final int triggerAlertMessage = 3;
	private static View rootView = null;
	private static Handler messageHandler;
	private static AbsoluteLayout layout;
	static InputMethodManager inputMethodManager;
	static HideInputEditText inputField;
	private static boolean unusedFlagM = false;
	/**
	 * Becomes null after Exit(true); onResume takes it back from the layout's first child.
	 */
	public static GLSurfaceView glView = null;
	private static GameSensorMgr sensorManager = null;
	private static TelephonyManager telephonyManager = null;
	/**
	 * Lower-cased Build values filled in onCreate; until then every substring check on them finds
	 * nothing, so the model-based helpers return their default.
	 */
	private static String lowerManufacturer = "";
	private static String lowerModel = "";
	private static String lowerProduct = "";
	public static String versionName = "";
	/**
	 * Parameters for the next open-input message, written by OpenInput just before the message is
	 * sent.
	 */
	static int inputMaxLength = 0;
	static boolean inputPassword = false;
	/**
	 * Set on each volume-key press by dispatchKeyEvent and onKeyDown; nothing in this class clears
	 * it.
	 */
	public static boolean volumeKeyPressed = false;
	private static boolean touchpadSupport = false;
	private static boolean touchpadPointerEnabled = false;
	public static boolean touchEventsEnabled = false;
	private static boolean multitouchSupported = false;
	/**
	 * True for models containing "droid2"; onPause and onResume then skip pausing and resuming the
	 * GL view.
	 */
	public static boolean isDroidX = false;
	public static int glLiveLanguage = 0;
	public static int igpLanguage = 0;
	public static boolean flagJ = false;
	public static boolean flagK = false;
	static int callState = 0;
	private static boolean enabledFlag = true;
	static boolean resumeAfterCall = false;
	static boolean isInForeground = false;
	
	/**
	 * Compression code found by GetPhoneInfo: 1 PVRTC, 2 ATC, 3 DXT1, 4 ETC1; it stays 0 until one
	 * of those extensions is found.
	 */
	private static int textureFormat = 0;
	private static String manufacturer = "";
	private static String model = "";
	private static String cpuName = "";
	private static float bogoMips = 0.0f;
	private static float cpuMaxFreq = 0.0f;
	private static String gpuName = "";
	
	/**
	 * Returns 1 when the lower-cased model contains any of the four model strings below, otherwise
	 * 0.
	 */
	public static int DisablePlaylist() {
		if(lowerModel.indexOf("sgh-t959") == -1 && lowerModel.indexOf("gt-i9000") == -1 && lowerModel.indexOf("sc-02b") == -1 && lowerModel.indexOf("shw-m110s") == -1) {
			return 0;
		}
		return 1;
	}
	
	/**
	 * With pause true it only drops glView and moves the app to the background, leaving everything
	 * else running. With false it stops sensors and the phone listener, clears statics, waits and
	 * then kills its own process, so nothing after the call runs.
	 */
	public static void Exit(boolean pause) {
		Log.i("GAME", "Exit");
		if(pause) {
			glView = null;
			sendAppToBackground();
			return;
		}
		// The activity is read before activityInstance is cleared below, because the phone
		// listener it owns is needed to stop listening.
		Game activity = getActivityContext();
		Log.i("GAME", "Cleanup");
		if(sensorManager != null) {
			sensorManager.stop();
		}
		wifiManager = null;
		try {
			if(telephonyManager != null) {
				telephonyManager.listen(activity.phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch(Exception e){
		}
		telephonyManager = null;
		activityInstance = null;
		int pid = android.os.Process.myPid();
		try {
			// The process is killed 1.5 seconds after cleanup, so other threads still running get
			// that long.
			Thread.sleep(1500L);
		} catch(Exception e) {
		}
		android.os.Process.killProcess(pid);
	}

	public static long GetCurrentTime() {
		return System.currentTimeMillis();
	}
	
	/**
	 * Returns the body of an HTTP GET, following redirects, or null on any failure: a non-HTTP
	 * connection, a code other than 200, an exception anywhere, or a body shorter than the
	 * declared length.
	 */
	public static byte[] GetDataFromURL(String urlString) {
		byte[] data = null;
		try {
			Log.d("GAME", "Downloading data from url: " + urlString);
			InputStream in = null;
			int response = -1;
			int len = 0;
			URL url = new URL(urlString); 
			URLConnection urlCon = url.openConnection();
			if(urlCon instanceof HttpURLConnection) {
				try {
					HttpURLConnection httpUrlConnection = (HttpURLConnection)urlCon;
					httpUrlConnection.setAllowUserInteraction(false);
					httpUrlConnection.setInstanceFollowRedirects(true); 
					httpUrlConnection.setRequestMethod("GET"); 
					httpUrlConnection.connect();
					response = httpUrlConnection.getResponseCode();
					if(response != HttpURLConnection.HTTP_OK) {
						Log.d("GAME", "response code diff than ok: " + response);
						throw new Exception();
					}
					in = httpUrlConnection.getInputStream();
					len = httpUrlConnection.getContentLength();
				}catch(Exception e) {
					Log.e("GAME", "Unable to get input stream from URL");
					return null;
				}
				// With a known length the array is sized exactly. If the stream ends early, the
				// download failed and null is returned.
				if(len >= 0) {
					data = new byte[len];
					int offset = 0;
					do {
						// Example: with a declared length of 10, read returns 6 and then -1, the
						// loop stops at offset 6, and the check below turns data into null.
						int bytesRead = in.read(data, offset, len - offset);
						if(bytesRead <= 0) {
							break;
						}
						offset += bytesRead;
					} while(offset < len);
					if(offset < len) {
						data = null;
					}
				} else {
					// No content length given: read until the stream ends
					byte[] bytes = new byte[0x1000];
					ByteArrayOutputStream byteArrayStream = new ByteArrayOutputStream();
					int bytesRead;
					// Reads in 4096-byte chunks; a read of 0 also ends the loop.
					while((bytesRead = in.read(bytes)) > 0) {
						byteArrayStream.write(bytes, 0, bytesRead);
					}
					data = byteArrayStream.toByteArray();
				}
				in.close();
			} else {
				Log.e("GAME", "Unable to open connection");
				return null;
			}
		} catch(Exception e) {
			return null;
		}
		return data;
	}
	
	public static float GetPhoneCPUFreq() {
		return cpuMaxFreq;
	}
	
	public static String GetPhoneCPUName() {
		return cpuName;
	}
	
	public static String GetPhoneGPUName() {
		return gpuName;
	}
	
	/**
	 * Queries GLES10 strings, so it needs a thread with a current GL context. It fills the static
	 * fields that the GetPhone* getters and GetTextureFormat return, and also logs the CPU,
	 * frequency and memory files.
	 */
	public static void GetPhoneInfo() {
		int format = -1;
		Log.i("GAME", "GetPhoneInfo");
		try {
			String gl_extensions = GLES10.glGetString(GLES10.GL_EXTENSIONS);
			Log.i("GAME", gl_extensions);
			// format is -1 here, so each search starts at index 0. The first match in this order
			// wins: a driver that lists both PVRTC and ETC1 gets 1.
			if(gl_extensions.indexOf("GL_IMG_texture_compression_pvrtc", format + 1) >= 0) {
				Log.i("GAME", "Using PVR compress");
				format = 1;
				textureFormat = format;
			} else if(gl_extensions.indexOf("GL_AMD_compressed_ATC_texture", format + 1) >= 0) {
				Log.i("GAME", "Using ATC compress");
				format = 2;
				textureFormat = format;
			} else if(gl_extensions.indexOf("GL_EXT_texture_compression_dxt1", format + 1) >= 0) {
				Log.i("GAME", "Using DXT compress");
				format = 3;
				textureFormat = format;
			} else if(gl_extensions.indexOf("GL_OES_compressed_ETC1_RGB8_texture", format + 1) >= 0) {
				Log.i("GAME", "Using EXT compress");
				format = 4;
				textureFormat = format;
			} else {
				// With no match, textureFormat keeps the value it already had.
				Log.i("GAME", "Using Unknown compress");
				format = -1;
			}
		} catch(Exception e) {
			Log.i("GAME", "GetPhoneTextureCompress Error " + e.getMessage());
		}
		manufacturer = Build.MANUFACTURER;
		Log.i("GAME", "Manufacturer: " + manufacturer);
		model = Build.MODEL;
		Log.i("GAME", "Model: " + model);
		String device = Build.DEVICE;
		Log.i("GAME", "Device: " + device);
		gpuName = GLES10.glGetString(GLES10.GL_RENDERER);
		Log.i("GAME", "GL_RENDERER: " + gpuName);
		String glVendor = GLES10.glGetString(GLES10.GL_VENDOR);
		Log.i("GAME", "GL_VENDOR: " + glVendor);
		String glVersion = GLES10.glGetString(GLES10.GL_VERSION);
		Log.i("GAME", "GL_VERSION: " + glVersion);
		try {
			FileReader fr = new FileReader(new File("/proc/cpuinfo"));
			LineNumberReader lnr = new LineNumberReader(fr);
			while(true) {
				String line = lnr.readLine();
				if(line == null) {
					break;
				}
				// Only lines starting with "Processor" or "BogoMIPS" are used; a later matching
				// line overwrites an earlier one.
				if(line.indexOf("Processor") == 0) {
					cpuName = line.substring(line.indexOf(":") + 1).trim();
					Log.i("GAME", "CPU: " + cpuName);
				} else if(line.indexOf("BogoMIPS") == 0) {
					bogoMips = Float.valueOf(line.substring(line.indexOf(":") + 1).trim()).floatValue();
					Log.i("GAME", "BogoMIPS: " + bogoMips);
				}
			}
			lnr.close();
			fr.close();
		} catch(IOException error) {
			Log.i("GAME", error.getMessage());
		}
		try {
			FileReader fr = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/scaling_cur_freq"));
			LineNumberReader lnr = new LineNumberReader(fr);
			Log.i("GAME", "scaling_cur_freq: " + cpuMaxFreq);
			lnr.close();
			fr.close();
		} catch(IOException e) {
			Log.i("GAME", e.getMessage());
		}
		try {
			FileReader fr = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_min_freq"));
			LineNumberReader lnr = new LineNumberReader(fr);
			Log.i("GAME", "cpuinfo_min_freq: " + lnr.readLine());
			lnr.close();
			fr.close();
		} catch(IOException e2) {
			Log.i("GAME", e2.getMessage());
		}
		try {
			FileReader fr = new FileReader(new File("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq"));
			LineNumberReader lnr = new LineNumberReader(fr);
			// Only the first line of cpuinfo_max_freq is parsed into cpuMaxFreq, in the file's own
			// units; a missing file leaves it at 0.
			cpuMaxFreq = Float.valueOf(lnr.readLine().trim()).floatValue();
			Log.i("GAME", "cpuinfo_max_freq: " + lnr.readLine());
			lnr.close();
			fr.close();
		} catch(IOException e3) {
			Log.i("GAME", e3.getMessage());
		}
		try {
			FileReader fr = new FileReader(new File("/proc/meminfo"));
			LineNumberReader lnr = new LineNumberReader(fr);
			while(true) {
				String line = lnr.readLine();
				if(line == null) {
					break;
				}
				Log.i("GAME", line);
			}
			lnr.close();
			fr.close();
		} catch(IOException e4) {
			Log.i("GAME", e4.getMessage());
		}
	}
	
	/**
	 * Maps the default locale's ISO 639-2 language code, plus the country for Portuguese and
	 * Chinese, to the game's index; anything else gives -1. For example, "por" with "bra" yields
	 * 5, while Portuguese with "prt" yields -1.
	 */
	public static int GetPhoneLanguage() {
		Log.i("GAME", "------- GetPhoneLanguage");
		int langIdx = -1;
		Locale currentLocale = Locale.getDefault();
		String currentLang = currentLocale.getISO3Language();
		String currentCountry = currentLocale.getISO3Country().toLowerCase();
		Log.i("GAME", "------- GetPhoneLanguage currentLang=" + currentLang + " country :" + currentCountry);
		if(currentLang.equals("eng")) {
			langIdx = 0;
		} else if(currentLang.equals("fra")) {
			langIdx = 1;
		} else if(currentLang.equals("deu")) {
			langIdx = 4;
		} else if(currentLang.equals("ita")) {
			langIdx = 3;
		} else if(currentLang.equals("spa")) {
			langIdx = 2;
		} else if(currentLang.equals("kor")) {
			langIdx = 7;
		} else if(currentLang.equals("jpn")) {
			langIdx = 6;
		} else if(currentLang.equals("por") && currentCountry.equals("bra")) {
			langIdx = 5;
		} else if((currentLang.equals("cmn") || currentLang.equals("zho")) && currentCountry.equals("chn")) {
			langIdx = 8;
		} else if(currentLang.equals("rus")) {
			langIdx = 9;
		}
		Log.i("GAME", "------- GetPhoneLanguage langIdx=" + langIdx);
		return langIdx;
	}

	public static String GetPhoneManufacturer() {
		return manufacturer;
	}
	
	public static String GetPhoneModel() {
		return model;
	}
	
	public static int GetTextureFormat() {
		Log.i("GAME", "GetTextureCompress " + textureFormat);
		return textureFormat;
	}
	
	/**
	 * connectivityManager is created in onResume, so this needs a prior resume; it returns 1 only
	 * when the active network is connected.
	 */
	public static int HasConnectivity() {
		NetworkInfo nwInfo = connectivityManager.getActiveNetworkInfo();
		return nwInfo != null && nwInfo.isConnected() ? 1 : 0;
	}
	
	/**
	 * Only posts the request to the handler, so it returns before the field is actually hidden.
	 */
	public static void HideInput() {
		messageHandler.sendMessage(messageHandler.obtainMessage(hideInputMessage));
	}
	
	/**
	 * A maxLength of 0 or less is ignored; mode 1 selects password input, and any other value
	 * selects plain text.
	 */
	public static void OpenInput(int maxLength, int mode) {
		if(maxLength > 0) {
			inputMaxLength = maxLength;
			inputPassword = mode == 1;
			messageHandler.sendMessage(messageHandler.obtainMessage(openInputMessage));
		}
	}
	
	/**
	 * Shows the home screen through GameRenderer.context instead of finishing the activity.
	 */
	public static void Pause() {
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
		GameRenderer.context.startActivity(intent);
	}

	public static void PrintDebug(String str) {
		Log.i("GAME", str);
	}
	
	/**
	 * The text is applied on the UI thread through TextSetter, so callers on the native or GL
	 * thread can use it.
	 */
	public static void SetInputText(String text) {
		Game activity = getActivityContext();
		activity.runOnUiThread(new TextSetter(text));
	}
	
	private void enableTouchpadPointer() {
		try {
			View root = getWindow().getDecorView().getRootView();
			if(root != null) {
				ViewParent parent = root.getParent();
				if(parent != null) {
					try {
						Class params[] = new Class[1];
						params[0] = boolean.class;
						Method method = parent.getClass().getMethod("setProcessPositionEvents", params);
						method.invoke(parent, true);
						touchpadPointerEnabled = true;
					} catch (Exception e) {
						touchpadPointerEnabled = false;
					}
				}
			} else {
				System.out.println("root is null");
			}
		} catch (Exception e2) {
			System.out.println("Unable to set processTouchpadAsPointer: " + e2.toString());
		}
	}

	private void startTrophyThread(int trophyId) {
		new Thread(new TrophyNotifier(this, trophyId)).start();
	}

	private void releaseResources() {
		Log.i("GAME", "Cleanup");
		if(sensorManager != null) {
			sensorManager.stop();
		}
		wifiManager = null;
		try {
			if(telephonyManager != null) {
				telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
			}
		} catch(Exception e) {
		}
	}
	
	public static int checkMultitouchSupport() {
		return multitouchSupported ? 1 : 0;
	}
	
	/**
	 * Any non-zero value turns Wi-Fi on. Nothing happens while wifiManager is null, which it is
	 * between onStop and the next onResume, and errors are swallowed.
	 */
	public static void enableWifi(int enable) {
		try {
			if(wifiManager != null) {
				if(enable != 0) {
					wifiManager.setWifiEnabled(true);
				} else {
					wifiManager.setWifiEnabled(false);
				}
			}
		} catch(Exception ex) {
		}
	}
	
	public static Game getActivityContext() {
		return activityInstance;
	}
	
	/**
	 * Free bytes are block size times available blocks, computed as long, then divided by 1024 and
	 * cast to int. For example, 4096-byte blocks with 1,000,000 free give 4,000,000; a result
	 * above Integer.MAX_VALUE wraps on the cast.
	 */
	public static int getFreeSpaceInKBytes() {
		String userFolder = getUserFolder();
		StatFs fs = new StatFs(userFolder);
		int blockSize = fs.getBlockSize();
		int avBlocks = fs.getAvailableBlocks();
		long avFreeSpace = (long) blockSize * (long) avBlocks;
		long availKB = avFreeSpace / 1024L;
		return (int)availKB;
	}
	
	/**
	 * Uses the GL Live password when it is non-empty; otherwise reads the second line of user.dat
	 * in the SD folder. Returns "" when the file is missing, not ready, unreadable or has fewer
	 * than two lines.
	 */
	public static String getGLLivePassword() {
		String ret = GLiveMain.Password();
		if(ret == null || ret.length() <= 0) {
			try {
				String filePath = getSDFolder();
				File file = new File(filePath + "/user.dat");
				if(file.exists()) {
					BufferedReader inputReader = new BufferedReader(new FileReader(filePath + "/user.dat"));
					if(!inputReader.ready()) {
						inputReader.close();
						throw new IOException("getGLLiveUserName: Unable to read user.dat");
					}
					inputReader.readLine();
					ret = inputReader.readLine();
					if(ret == null) {
						ret = "";
					}
					inputReader.close();
				} else {
					ret = "";
				}
			} catch(IOException e) {
				ret = "";
			}
		}
		return ret;
	}
	
	/**
	 * Same fallback as getGLLivePassword, but returns the first line of user.dat.
	 */
	public static String getGLLiveUserName() {
		String ret = GLiveMain.UserName();
		if(ret == null || ret.length() <= 0) {
			try {
				String filePath = getSDFolder();
				File file = new File(filePath + "/user.dat");
				if(file.exists()) {
					BufferedReader inputReader = new BufferedReader(new FileReader(filePath + "/user.dat"));
					if(!inputReader.ready()) {
						inputReader.close();
						throw new IOException("getGLLiveUserName: Unable to read user.dat");
					}
					ret = inputReader.readLine();
					if(ret == null) {
						ret = "";
					}
					inputReader.close();
				} else {
					ret = "";
				}
			} catch(IOException e) {
				ret = "";
			}
		}
		return ret;
	}
	
	/**
	 * wifiManager is null between onStop and onResume; that, or any lookup error, gives the fixed
	 * string below.
	 */
	public static String getMac() {
		String mac = null;
		try {
			mac = wifiManager.getConnectionInfo().getMacAddress();
		} catch(Exception e) {
		}
		if(mac == null) {
			mac = "00:00:00:00:00:00";
		}
		return mac;
	}
	
	/**
	 * Codes depend on substrings of the lower-cased manufacturer, checked in this order: Motorola
	 * gives 7 for models in isNeedInvertTouchZone, 8 for "mb525", else 1; Samsung 2; HTC 6 for the
	 * T-Mobile G2 with an htc_vision product, else 3; Sony 4; Sharp 5; anything else 0. A "sony
	 * ericsson" manufacturer therefore gets 4.
	 */
	public static int getManufacture() {
		Log.i("GAME", "getManufacture() m_sModel " + lowerModel);
		if(lowerManufacturer.indexOf("motorola") != -1) {
			if(isNeedInvertTouchZone()) {
				return 7;
			}
			if(lowerModel.indexOf("mb525") != -1) {
				return 8;
			}
			return 1;
		} else if(lowerManufacturer.indexOf("samsung") != -1) {
			return 2;
		} else if(lowerManufacturer.indexOf("htc") != -1) {
			if(lowerModel.indexOf("t-mobile g2") != -1 && lowerProduct.indexOf("htc_vision") != -1) {
				return 6;
			}
			return 3;
		} else if(lowerManufacturer.indexOf("sony") != -1) {
			return 4;
		} else if(lowerManufacturer.indexOf("sharp") != -1) {
			return 5;
		}
		return 0;
	}
	
	/**
	 * Reads the folder saved in the installer's preferences, with a fixed path under /sdcard as
	 * the alternative.
	 */
	public static String getSDFolder() {
		String folder = SUtils.getPreferenceString("SDFolder", GameInstaller.mPreferencesName);
		if(folder == "") {
			folder = "/sdcard/Android/data/com.solsatra.android.ANMP.GloftSRHM";
		}
		return folder;
	}
	
	public static String getUniqueId() {
		return Device.getDeviceId();
	}
	
	/**
	 * Returns null if activityInstance is not set, because the exception is caught and only
	 * logged.
	 */
	public static String getUserFolder() {
		String path = null;
		try {
			path = activityInstance.getFilesDir().getAbsolutePath();
		} catch(Exception e) {
			Log.i("GAME", "------------------ what the fuck is it");
		}
		return path;
	}
	
	/**
	 * Null when the package manager does not know the package.
	 */
	public static String getVersionName(Context context, Class cls) {
		String s = null;
		try {
			ComponentName compName = new ComponentName(context, cls);
			s = context.getPackageManager().getPackageInfo(compName.getPackageName(), 0).versionName;
		} catch(PackageManager.NameNotFoundException e) {
		}
		return s;
	}
	
	/**
	 * Returns 1 when external storage is neither mounted nor mounted read-only, and 0 when it is
	 * mounted in either mode.
	 */
	private static int hasSDCard() {
		Environment.getExternalStorageDirectory();
		String str = Environment.getExternalStorageState();
		if(!Environment.MEDIA_MOUNTED.equals(str) && !Environment.MEDIA_MOUNTED_READ_ONLY.equals(str)) {
			return 1;
		}
		return 0;
	}
	
	/**
	 * True only on the touchpad models chosen in onCreate, and only while the configuration
	 * reports navigation as not hidden.
	 */
	public static boolean isGamepadAvailable() {
		Configuration config = activityInstance.getResources().getConfiguration();
		return touchpadSupport && config.navigationHidden == Configuration.NAVIGATIONHIDDEN_NO;
	}
	
	public static boolean isNeedGcOnFrame() {
		return false;
	}
	
	public static boolean isNeedInvertTouchZone() {
		if(lowerModel.indexOf("droid2") != -1 || lowerModel.indexOf("milestone2") != -1 || lowerModel.indexOf("motoa953") != -1) {
			return true;
		}
		return false;
	}
	
	/**
	 * The invert-touch models plus "mb525".
	 */
	public static boolean isNeedUsedTouchZone() {
		if(isNeedInvertTouchZone() || lowerModel.indexOf("mb525") != -1) {
			return true;
		}
		return false;
	}
	
	public static int isWifiEnabled() {
		return wifiManager != null && wifiManager.isWifiEnabled() ? 1 : 0;
	}
	
	/**
	 * Acquires the lock only when asked on and it is not held, and releases it only when asked off
	 * and it is held. Returns true only when the state changed, so repeating the same value
	 * returns false. Needs the wake lock that onCreate creates.
	 */
	public static boolean keepScreenOn(boolean keepOn) {
		boolean result = false;
		if(keepOn && !wakeLock.isHeld()) {
			if(wakeLock != null) {
				wakeLock.acquire();
				result = true;
			}
		} else if(!keepOn && wakeLock.isHeld() && wakeLock != null) {
			wakeLock.release();
			result = true;
		}
		return result;
	}

	/**
	 * A negative language index is clamped to 0 and stored in glLiveLanguage before the activity
	 * starts.
	 */
	public static void launchGLLive(int language) {
		int lang = language;
		if(lang < 0) {
			lang = 0;
		}
		glLiveLanguage = lang;
		Context context = GameRenderer.context;
		Intent launchGLLive = new Intent(context, GLiveMain.class);
		// Code 5 devices keep both the GL Live and IGP activities out of the recent apps list.
		if(getManufacture() == 5) {
			launchGLLive.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}
		launchGLLive.putExtra("language", lang);
		launchGLLive.putExtra("gginame", "51086");
		context.startActivity(launchGLLive);
		GLiveMain.launched = true;
	}
	
	public static void launchIGP(int language) {
		int lang = language;
		if(lang < 0) {
			lang = 0;
		}
		igpLanguage = lang;
		Context context = GameRenderer.context;
		Intent launchIGP = new Intent(context, IGPFreemiumActivity.class);
		if(getManufacture() == 5) {
			launchIGP.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
		}
		launchIGP.putExtra("language", lang);
		context.startActivity(launchIGP);
	}
	
	/**
	 * Each call runs TrophyNotifier on a new thread, so the caller does not wait for it.
	 */
	public static void notifyTrophy(int trophyId) {
		Game activity = getActivityContext();
		new Thread(new TrophyNotifier(activity, trophyId)).start();
	}
	
	/**
	 * Null or empty URLs are ignored; a failure to start the intent is caught and printed rather
	 * than thrown.
	 */
	public static void openBrowser(String url) {
		if(url != null && url.length() > 0) {
			try {
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				GameRenderer.context.startActivity(intent);
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}
	
	/**
	 * Devices with code 5 go to the home screen through an intent; others move the whole task back
	 * with moveTaskToBack, which keeps the activity alive.
	 */
	public static void sendAppToBackground() {
		if(getManufacture() == 5) {
			Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME);
			GameRenderer.context.startActivity(intent);
		} else {
			Game activity = getActivityContext();
			activity.moveTaskToBack(true);
		}
	}
	
	public static void trackGameLaunch() {
		Tracking.onLaunchGame();
	}
	
	/**
	 * When there is no activity or no handler, for example after onDestroy, the alert is dropped
	 * and only logged.
	 */
	public static void triggerAlert(String title, String message, String button1, String button2) {
		Log.d("GAME", "------- Game::triggerAlert() ------- ");
		if(activityInstance != null && messageHandler != null) {
			alertTitle = title;
			alertMessage = message;
			alertButton1 = button1;
			alertButton2 = button2;
			messageHandler.sendMessage(messageHandler.obtainMessage(triggerAlertMessage));
		} else {
			Log.d("GAME", "------- Game::triggerAlert() ------- NO context or activity");
		}
	}
	
	/**
	 * Volume keys are consumed here and not passed to super, so onKeyDown and onKeyUp do not
	 * receive them through this path. Only the down action sets volumeKeyPressed, and every other
	 * key goes through normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean ret = false;
		int action;
		switch(event.getKeyCode()) {
			case KeyEvent.KEYCODE_VOLUME_DOWN:
			case KeyEvent.KEYCODE_VOLUME_UP:
				action = event.getAction();
				if(action == KeyEvent.ACTION_DOWN) {
					volumeKeyPressed = true;
				}
				break;
			default:
				ret = super.dispatchKeyEvent(event);
				break;
		}
		return ret;
	}

	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		Log.i("GAME", "------- Game::onActivityResult() ------- reqC:" + reqCode + " resC:" + resCode);
		FacebookAndroidGLSocialLib.AuthorizeSSOCallback(reqCode, resCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Log.i("GAME", "onCreate for the game");
		super.onCreate(savedInstanceState);
		filesDirPath = getFilesDir().getAbsolutePath();
		// Until the installer reports it has started, this activity launches the installer with
		// its own intent extras and finishes. If starting it throws, setup carries on here
		// instead.
		if(! GameInstaller.sbStarted) {
			Log.i("GAME", "------- Game::onCreate(), start installer ------");
			try {
				Intent i = new Intent();
				i.setClassName(getPackageName(), getPackageName() + ".installer.GameInstaller");
				i.putExtras(getIntent());
				startActivity(i);
				finish();
				return;
			} catch (Exception ex) {
			}
		}
		
		// Fills the lower-cased strings that the model checks in this class read.
		lowerManufacturer = Build.MANUFACTURER.toLowerCase();
		lowerModel = Build.MODEL.toLowerCase();
		lowerProduct = Build.PRODUCT.toLowerCase();
		// Window flags and the no-title feature are set before setContentView, which Android
		// requires for requestWindowFeature.
		getWindow().setFlags(LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_FULLSCREEN, LayoutParams.FLAG_KEEP_SCREEN_ON | LayoutParams.FLAG_FULLSCREEN);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		activityInstance = this;
		if(lowerModel.indexOf("droid2") != -1) {
			isDroidX = true;
		} else {
			isDroidX = false;
		}
		Log.i("GAME", "===========isDroidX " + isDroidX);
		multitouchSupported = getPackageManager().hasSystemFeature(PackageManager.FEATURE_TOUCHSCREEN_MULTITOUCH);
		versionName = getVersionName(activityInstance, getClass());
		Log.i("GAME", "version " + versionName);
		messageHandler = new MessageHandler(this);
		// glView is added first so that it is the layout's child 0, which onResume relies on after
		// Exit(true).
		glView = new GameGLSurfaceView(this, true, 16, 1);
		layout = new AbsoluteLayout(this);
		layout.addView(glView);
		inputField = new HideInputEditText(this);
		inputField.setOnEditorActionListener(new EditorActionHandler(this));
		inputField.setImeOptions(EditorInfo.IME_FLAG_NO_EXTRACT_UI);
		inputField.setTextSize(16.0f);
		inputField.setTypeface(Typeface.create("Tahoma", Typeface.BOLD));
		inputField.setGravity(Gravity.CENTER);
		// The input field stays hidden until an open-input message is handled.
		inputField.setVisibility(View.GONE);
		layout.addView(inputField);
		setContentView(layout);
		if(sensorManager == null) {
			sensorManager = new GameSensorMgr();
		}
		inputMethodManager = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
		String country = Locale.getDefault().getCountry();
		telephonyManager = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
		// Call-state changes go to CallStateListener from here until onDestroy or Exit stops
		// listening.
		telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		String deviceId = telephonyManager.getDeviceId();
		String deviceKey = Build.MANUFACTURER + "_" + Build.MODEL;
		// Touchpad handling is enabled only for two Sony Ericsson models.
		if(Build.MANUFACTURER.toLowerCase().indexOf("sony ericsson") != -1) {
			if((Build.MODEL.toLowerCase().indexOf("r800") != -1) || (Build.MODEL.toLowerCase().indexOf("so-01d") != -1)) {
				touchpadSupport = true;
			}
		}
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		facebookLib = new FacebookAndroidGLSocialLib(this, this);
		PowerManager pm = (PowerManager)getSystemService(Context.POWER_SERVICE);
		// Created here but held and released only through keepScreenOn.
		wakeLock = pm.newWakeLock(PowerManager.ON_AFTER_RELEASE | PowerManager.FULL_WAKE_LOCK, "Game");
		C2DMAndroidUtils.Init(this);
		InAppBilling.init(this);
		SendInfo.setContext(this);
		AudioManager audioManager = (AudioManager)getSystemService(Context.AUDIO_SERVICE);
		// If music is already playing, a pause command is broadcast to the stock music service.
		if(audioManager.isMusicActive()) {
			Intent intentService = new Intent("com.android.music.musicservicecommand");
			intentService.putExtra("command", "pause");
			sendBroadcast(intentService);
		}
		if(touchpadSupport) {
			try {
				glView.getHolder().addCallback(this);
				glView.requestFocus();
				ViewTreeObserver viewObs = glView.getViewTreeObserver();
				viewObs.addOnGlobalLayoutListener(this);
				// Older platforms lack MotionEvent.getSource; there this call throws a
				// LinkageError and touch events stay disabled.
				MotionEvent touchEvent = MotionEvent.obtain(1L, 1L, 0, 0.0f, 0.0f, 0);
				touchEvent.getSource();
				touchEventsEnabled = true;
			} catch (java.lang.LinkageError e) {
				touchEventsEnabled = false;
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		// Afterwards messageHandler is null, so HideInput and OpenInput can no longer post
		// messages, while triggerAlert checks for this.
		Log.i("GAME", "onDestroy");
		if(telephonyManager != null) {
			telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
		}
		phoneStateListener = null;
		if(messageHandler != null ) {
			messageHandler = null;
		}
		super.onDestroy();
	}
	
	@Override
	public void onGlobalLayout() {
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		// Volume and camera return false so they go on to default handling; all other keys are
		// consumed after being passed to native code.
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_CAMERA) {
			if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
				Log.i("GAME", "On key volume ---------");
				volumeKeyPressed = true;
				ret = false;
			} else {
				Log.i("GAME", "On key camera ---------");
				ret = false;
			}
		} else {
			// Tracking menu and search lets a long press reach onKeyLongPress, which consumes it.
			if(keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_SEARCH) {
				msg.startTracking();
			}
			Log.i("GAME", " OnKeyDown msg.getScanCode() = " + msg.getScanCode());
			// A Back key with scan code 305 is passed to native code as 1004 instead of the Back
			// code.
			if(keyCode == KeyEvent.KEYCODE_BACK && msg.getScanCode() == 305) {
				nativeOnKeyDown(1004);
			} else {
				nativeOnKeyDown(keyCode);
			}
		}
		return ret;
	}
	
	@Override
	public boolean onKeyLongPress(int keyCode, KeyEvent msg) {
		return true;
	}
	
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent msg) {
		// Mirrors onKeyDown: volume and camera are left unhandled, and other keys go to native
		// code with the same Back remapping.
		boolean ret = true;
		if(keyCode == KeyEvent.KEYCODE_VOLUME_DOWN || keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_CAMERA) {
			ret = false;
		} else {
			Log.i("GAME", " OnKeyUp msg.getScanCode() = " + msg.getScanCode());
			if(keyCode == KeyEvent.KEYCODE_BACK && msg.getScanCode() == 305) {
				nativeOnKeyUp(1004);
			} else {
				nativeOnKeyUp(keyCode);
			}
		}
		return ret;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		C2DMAndroidUtils.onNewIntent(intent);
	}
	
	@Override
	protected void onPause() {
		Log.i("GAME", "onPause");
		isInForeground = false;
		// Unregistering errors are ignored and the field is cleared, so the next onResume
		// registers a fresh receiver.
		if(batteryReceiver != null) {
			try {
				unregisterReceiver(batteryReceiver);
			} catch(Exception e) {
			}
			batteryReceiver = null;
		}
		// Blocks the UI thread, polling every 20 ms, until native code reports that it can be
		// interrupted; there is no time limit.
		while(nativeCanInterrupt() == 0) {
			try {
				Thread.sleep(20L);
			} catch(Exception e) {
			}
		}
		super.onPause();
		if(glView != null) {
			// An open input field is closed through the handler before the GL view is paused.
			if(inputField != null && inputField.getVisibility() == View.VISIBLE) {
				HideInput();
			}
			if(! isDroidX) {
				glView.onPause();
			}
			// A fixed 200 ms sleep follows the GL pause, whether or not the view was paused.
			try {
				Thread.sleep(200L);
			} catch(Exception e) {
			}
		}
	}
	
	@Override
	protected void onRestart() {
		Log.i("GAME", "onRestart");
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		Log.i("GAME", "GAME onResume");
		super.onResume();
		isInForeground = true;
		// Exit(true) drops glView while the game is in the background; the view is still the
		// first child of the layout, so it is taken back from there.
		if(glView == null && layout != null) {
			glView = (GLSurfaceView) layout.getChildAt(0);
		}
		if(glView != null) {
			SUtils.setContext(this);
			// The receiver is created and registered while batteryReceiver is null. onPause
			// unregisters it and clears the field, so each resume registers it again.
			if(batteryReceiver == null) {
				batteryReceiver = new OurBroadcastReceiver(this);
				IntentFilter filter = new IntentFilter();
				filter.addAction(Intent.ACTION_BATTERY_LOW);
				filter.addAction(Intent.ACTION_BATTERY_OKAY);
				filter.addAction(Intent.ACTION_SCREEN_OFF);
				if(registerReceiver(batteryReceiver, filter) == null) {
					Log.i("GAME", "onResume registerReceiver ERROR!!!");
				} else {
					Log.i("GAME", "onResume registerReceiver OK!");
				}
			}
			if(! isDroidX) {
				glView.onResume();
			}
			if(sensorManager == null) {
				sensorManager = new GameSensorMgr();
			}
			// Sensors are started on every resume and stopped in onStop and Exit.
			sensorManager.start();
			// onStop clears wifiManager, so it is fetched again here.
			if(wifiManager == null) {
				wifiManager = (WifiManager)getSystemService(Context.WIFI_SERVICE);
			}
			if(connectivityManager == null) {
				connectivityManager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
			}
			// A call off hook skips the explicit GC on resume.
			if(callState != TelephonyManager.CALL_STATE_OFFHOOK) {
				System.gc();
			}
		}
	}
	
	@Override
	public boolean onSearchRequested() {
		return false;
	}
	
	@Override
	protected void onStart() {
		Log.i("GAME", "onStart");
		super.onStart();
	}
	
	@Override
	protected void onStop() {
		// From here until the next onResume, the Wi-Fi helpers see a null wifiManager.
		Log.i("GAME", "onStop");
		if(sensorManager != null) {
			sensorManager.stop();
		}
		wifiManager = null;
		super.onStop();
	}

	@Override
	public void onUserInteraction() {
		// On touchpad models, each interaction retries the reflective
		// setProcessPositionEvents(true) call on the root view's parent until it succeeds. If the
		// parent's class lacks the method, the flag stays false and the next interaction tries
		// again.
		if(!touchpadPointerEnabled && touchpadSupport) {
			try {
				View root = getWindow().getDecorView().getRootView();
				if(root != null) {
					ViewParent parent = root.getParent();
					if(parent != null) {
						try {
							Class params[] = new Class[1];
							params[0] = boolean.class;
							Method method = parent.getClass().getMethod("setProcessPositionEvents", params);
							method.invoke(parent, true);
							touchpadPointerEnabled = true;
						} catch (Exception e) {
							touchpadPointerEnabled = false;
						}
					}
				} else {
					System.out.println("root is null");
				}
			} catch(Exception e2) {
				System.out.println("Unable to set processTouchpadAsPointer: " + e2.toString());
			}
		}
	}
	
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
	}
	
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
	}
}
