/*
 * Shows a web ad page inside a framed, language-specific background with a close button, then
 * hands control back to Game when it is closed. onCreate reads the language index and orientation
 * from the launching intent's extras, or falls back to the stored languageIndex in landscape. It
 * measures the display, sets scale factors against an 800x480 (or 480x800) reference layout, and
 * creates the views in static fields before showAd fills in the URL and lays them out. Back either
 * steps back in the web view when canGoBack is set or calls closeAd.
 */
package com.solsatra.android.ANMP.GloftSRHM;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.solsatra.android.ANMP.GloftSRHM.GLUtils.Device;
import com.solsatra.android.ANMP.GloftSRHM.GLUtils.SUtils;

import java.util.Locale;

public class IGPFreemiumActivity
    extends Activity
{
    /**
     * These view fields are static, so each onCreate that builds the layout replaces the previous
     * instances.
     */
    public static RelativeLayout rootLayout;
    public static WebView webView;
    public static RelativeLayout imageContainer;
    public static ImageButton closeButton;
    /**
     * Display size divided by the reference size, set in onCreate before showAd uses it; for
     * example, a 1280x720 landscape display gives scaleX 1.6 and scaleY 1.5.
     */
    private static float scaleX;
    private static float scaleY;
    /**
     * Set true at the end of onCreate after showAd, and cleared by closeAd and by the top-right
     * tap in onTouchEvent.
     */
    public static boolean active = false;
    public static boolean canGoBack = false;
    /**
     * Index shared by the four parallel arrays below, which each hold 10 entries in the same
     * language order, so valid values are 0 to 9.
     */
    public static int languageIndex = 0;
    private static boolean windowFocused = false;
    /**
     * The defaults are overwritten from the display in onCreate before showAd reads them.
     */
    private static int screenWidth = 800;
    private static int screenHeight = 480;
    /**
     * Every placeholder word is replaced in showAd; VERSION appears twice, so both ver and
     * game_ver receive the same value.
     */
    private static String urlTemplate = "http://ingameads.publisher.example/redir/freemium/hdfreemium.php?from=GAME_CODE&country=COUNTRY_DETECTED&lg=LANG&udid=UDIDPHONE&ver=VERSION&d=DEVICE&f=FIRMWARE&game_ver=VERSION";
    private static String url = "";
    public static String signalBackUrl = "http://signal-back.com";
    public static String infoUrl = "http://ingameads.publisher.example/redir/android/index.php?page=gameinformation";
    public static String redirectBaseUrl = "http://ingameads.publisher.example/redir/?from=";
    public static int[] loadingTextIds = { R.string.IGP_LOADING_EN, R.string.IGP_LOADING_FR, R.string.IGP_LOADING_DE, R.string.IGP_LOADING_IT, R.string.IGP_LOADING_SP, R.string.IGP_LOADING_JP, R.string.IGP_LOADING_KR, R.string.IGP_LOADING_CN, R.string.IGP_LOADING_BR, R.string.IGP_LOADING_RU };
    private static int[] windowBackgroundIds = { R.drawable.window_en, R.drawable.window_fr, R.drawable.window_de, R.drawable.window_it, R.drawable.window_sp, R.drawable.window_jp, R.drawable.window_kr, R.drawable.window_cn, R.drawable.window_br, R.drawable.window_ru };
    private static int[] portraitBackgroundIds = { R.drawable.window_portrait_en, R.drawable.window_portrait_fr, R.drawable.window_portrait_de, R.drawable.window_portrait_it, R.drawable.window_portrait_sp, R.drawable.window_portrait_jp, R.drawable.window_portrait_kr, R.drawable.window_portrait_cn, R.drawable.window_portrait_br, R.drawable.window_portrait_ru };
    private static String[] languageCodes = { "EN", "FR", "DE", "IT", "SP", "JP", "KR", "CN", "BR", "RU" };
    private Display display;
    private boolean isPortrait = false;
    
    /**
     * Registers this instance with SUtils at construction, before onCreate runs.
     */
    public IGPFreemiumActivity()
    {
        SUtils.setContext(this);
    }
    
    /**
     * Requires the views, scale factors and isPortrait from onCreate, and a language of 0 to 9,
     * because it indexes the arrays directly.
     */
    private void showAd(int language, String gameCode)
    {
        // Stays 0; it is only used as the portrait right margin of the close button.
        int portraitOffset = 0;
        windowFocused = true;
        languageIndex = language;
        getSystemService("phone");
        String deviceId = Device.getDeviceId();
        String country = Locale.getDefault().getCountry();
        String device = Build.MANUFACTURER + "_" + Build.MODEL;
        String firmware = Build.VERSION.RELEASE;
        // String.replace swaps every occurrence of each placeholder, not just the first.
        url = urlTemplate.replace("LANG", languageCodes[languageIndex]);
        url = url.replace("GAME_CODE", gameCode);
        url = url.replace("COUNTRY_DETECTED", country);
        // A null device id becomes an empty string, so the udid parameter is still sent, but with
        // no value.
        url = url.replace("UDIDPHONE", deviceId == null ? "" : deviceId);
        url = url.replace("DEVICE", device);
        url = url.replace("FIRMWARE", firmware);
        url = url.replace("VERSION", "1.0.5");
        // Removes spaces that come from the build fields; for example, a manufacturer "ACME" and
        // model "Tab 7" give d=ACME_Tab7.
        url = url.replaceAll(" ", "");
        url += "&type=GOOGLEMP";
        float sx = scaleX;
        float sy = scaleY;
        if (this.isPortrait) {
            imageContainer.setBackgroundResource(portraitBackgroundIds[languageIndex]);
        } else {
            imageContainer.setBackgroundResource(windowBackgroundIds[languageIndex]);
        }
        // The frame is the screen minus 40 reference pixels on each axis, centered; at 800x480 it
        // is 760x440.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(screenWidth - (int)(sx * 40.0F), screenHeight - (int)(40.0F * sy));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        rootLayout.addView(imageContainer, params);
        // The web view spans the screen size but is inset by both margins and matching padding so
        // its content sits inside the frame; at scale 1 that is 45 left, 100 top, 35 right and 39
        // bottom.
        params = new RelativeLayout.LayoutParams(screenWidth, screenHeight);
        params.setMargins((int)(45.0F * sx), (int)(100.0F * sy + 0.0F), (int)(sx * 35.0F), (int)(sy * 39.0F));
        webView.setPadding((int)(45.0F * sx), (int)(100.0F * sy + 0.0F), (int)(sx * 35.0F), (int)(39.0F * sy));
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        rootLayout.addView(webView, params);
        closeButton.setBackgroundColor(0);
        closeButton.setImageResource(R.drawable.close_but);
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setPadding(0, 0, 0, 0);
        closeButton.setOnTouchListener(new GameButtonTouchListener(this));
        // The button is 52x50 reference pixels, pinned top-right; at scale 1 in landscape its top
        // margin is 28 and its right margin 32, and in portrait 33 and 27.
        params = new RelativeLayout.LayoutParams((int)(sx * 52.0F), (int)(50.0F * sy));
        params.setMargins((int)(sx * 0.0F), (int)((isPortrait ? 5 : 0) + sy * 28.0F), (int)((isPortrait ? portraitOffset : 5) + sx * 27.0F), (int)(0.0F * sy));
        params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rootLayout.addView(closeButton, params);
        // Loading starts only after all three views are attached to the root layout.
        webView.loadUrl(url);
    }
    
    private void openYoutube(String link)
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
        startActivity(getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0 ? new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=" + link.replace("vnd.youtube:", ""))) : intent);
    }
    
    // Static variant of openMarket for callers outside this class.
    static void openMarketFrom(IGPFreemiumActivity activity, String link)
    {
        // Uses the same fallback as openMarket, but starts the activity through the given
        // instance.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
        activity.startActivity(activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0 ? new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/" + link.replace("market://", ""))) : intent);
    }
    
    // Static variant of openYoutube for callers outside this class.
    static void openYoutubeFrom(IGPFreemiumActivity activity, String link)
    {
        // Uses the same fallback as openYoutube, through the given instance.
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(link));
        activity.startActivity(activity.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0 ? new Intent("android.intent.action.VIEW", Uri.parse("http://www.youtube.com/watch?v=" + link.replace("vnd.youtube:", ""))) : intent);
    }
    
    private void openMarket(String linkMarket)
    {
        Intent intent = new Intent("android.intent.action.VIEW", Uri.parse(linkMarket));
        startActivity(getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).size() == 0 ? new Intent("android.intent.action.VIEW", Uri.parse("http://market.android.com/" + linkMarket.replace("market://", ""))) : intent);
    }
    
    public static native void nativeInit();
    
    /**
     * Any exception from starting Game, finishing or removing the web view is swallowed, and
     * active has already been cleared by then.
     */
    public final void closeAd()
    {
        try
        {
            active = false;
            startActivity(new Intent(this, Game.class));
            finish();
            rootLayout.removeView(webView);
        }
        catch (Exception e) {}
    }
    
    public void onCreate(Bundle savedInstanceState)
    {
        // Read before anything else so it can serve as the language when the intent carries no
        // extras.
        int extLanguageIndex = languageIndex;
        super.onCreate(savedInstanceState);	
		// Without a Game instance, no views are built and the activity goes straight back through
		// closeAd.
		if (Game.activityInstance == null)
        {
            closeAd();
        }
        else
        {
            display = ((WindowManager)getSystemService("window")).getDefaultDisplay();
            if ((Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB) || (Build.VERSION.SDK_INT == Build.VERSION_CODES.HONEYCOMB_MR1)) {
                screenHeight -= 48;
            }
            Intent intent = getIntent();
            int language;
			
			if (intent.getExtras() != null)
            {
                // Bundle.getInt returns 0 for a missing key, and values outside 0 to 9 are forced
                // to 0.
                language = intent.getExtras().getInt("language");
				
                if ((language < 0) || (language > 9)) {
                    language = 0;
                }
                this.isPortrait = intent.getExtras().getBoolean("isPortrait");
				
                // Portrait measures against a 480x800 reference instead of 800x480; a 720x1280
                // display gives scaleX 1.5 and scaleY 1.6.
                if (this.isPortrait)
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    screenHeight = display.getHeight();
					// The inner assignment stores the display width in screenWidth before dividing
					// it.
					scaleX = (screenWidth = display.getWidth()) / 480.0F;
                    scaleY = screenHeight / 800.0F;					
				}
                else
                {
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
                    screenHeight = display.getHeight();
                    scaleX = (screenWidth = display.getWidth()) / 800.0F;
                    scaleY = screenHeight / 480.0F;
                }
            }
            else
            {
                // Without extras, the language stored in languageIndex is reused and the layout is
                // always landscape.
                language = extLanguageIndex;
                this.isPortrait = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);				
                screenHeight = display.getHeight();
                scaleX = (screenWidth = display.getWidth()) / 800.0F;
                scaleY = screenHeight / 480.0F;
            }
			
            rootLayout = new RelativeLayout(this);
            webView = new WebView(this);
            imageContainer = new RelativeLayout(this);
            closeButton = new ImageButton(this);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setAppCacheEnabled(false);
            webView.getSettings().setSupportZoom(false);
            webView.getSettings().setDefaultTextEncodingName("utf-8");
            webView.getSettings().setLightTouchEnabled(true);
            webView.getSettings().setLoadsImagesAutomatically(true);
            // JavaScript is enabled, and page navigation is routed through GameWebViewClient.
            webView.setWebViewClient(new GameWebViewClient(this));
            webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
            webView.setHorizontalScrollBarEnabled(false);
            // The root is set as content before showAd adds children to it, so the ad appears in
            // the visible window.
            setContentView(rootLayout);
			
			if ((language < 0) || (language > languageCodes.length)) {
                language = 0; 
            }			
            // "SRHM" fills the GAME_CODE placeholder, and active is set only once the ad has been
            // laid out.
            showAd(language, "SRHM");
            active = true;
        }
    }
	
    protected void onDestroy()
    {
        super.onDestroy();
    }
	
    /**
     * Consumes Menu and starts tracking it, so a held Menu press can reach onKeyLongPress; every
     * other key returns false and gets default handling.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        if (keyCode == KeyEvent.KEYCODE_MENU) {
            event.startTracking();
        } else {
            handled = false;
        }
        return handled;
    }
	
    /**
     * Returns false for Menu and true for every other key.
     */
    public boolean onKeyLongPress(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (keyCode != KeyEvent.KEYCODE_MENU) {
            handled = true;
        }
		
        return handled;
    }
	
    /**
     * Back returns false after either going back in the web view or closing the ad; every other
     * key release is reported as handled.
     */
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = false;
        if (keyCode == KeyEvent.KEYCODE_BACK)
        {
            if (canGoBack) {
                webView.goBack();
            } else {				
                closeAd();
            }
        } else {
            handled = true;
        }
        return handled;
    }
	
    protected void onPause()
    {
        super.onPause();
    }
	
    protected void onResume()
    {
        super.onResume();
    }
	
    protected void onStart()
    {
        super.onStart();
    }
	
    protected void onStop()
    {
        super.onStop();
    }
	
    /**
     * Handles touches only on a 320x240 display, where a release in the top-right band closes the
     * ad the same way closeAd does, but without its try block; on other sizes it returns false.
     */
    public boolean onTouchEvent(MotionEvent motionEvent)
    {
        boolean handled = true;
        Display localDisplay = getWindowManager().getDefaultDisplay();
        int dwidth = localDisplay.getWidth();
        int dheight = localDisplay.getHeight();	
        if ((dwidth == 320) && (dheight == 240))
        {
            float x = motionEvent.getX();
            float y = motionEvent.getY();	
            int action = motionEvent.getAction();
            Log.i("IGP", "     ===========  X = " + x + " Y = " + y + "width " + dwidth + " height " + dheight);
            switch (action)
            {
            default: 
                handled = false;
                break;
            case MotionEvent.ACTION_UP: 
                Log.i("IGP", "      MotionEvent.ACTION_UP ");
                // The band is x from 300 to the display width and y from 0 to 50, which on a
                // 320-wide screen is the right-most 20 pixels of the top 50.
                if (!(x < 300.0F) && !(x > dwidth) && !(y < 0.0F) && !(y > 50.0F)) {
                    active = false;
                    startActivity(new Intent(this, Game.class));
                    finish();
                    rootLayout.removeView(webView);
                }
				break;
            case MotionEvent.ACTION_DOWN:				
                break;				
            case MotionEvent.ACTION_MOVE: 							
                Log.i("IGP", "      MotionEvent.ACTION_MOVE");
                break;				
            }
        }
        else
        {
            handled = false;
        }
        return handled;
    }
	
    public void onWindowFocusChanged(boolean hasFocus)
    {
        windowFocused = hasFocus;
    }
}
