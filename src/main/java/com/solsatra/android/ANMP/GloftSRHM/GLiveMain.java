package com.solsatra.android.ANMP.GloftSRHM;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AbsoluteLayout;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * GL Live screen: a title bar over the GL Live web page, with the inbox, interact and recommend
 * buttons below it. The inbox and the user's entry open in an overlay with the message fields.
 * Pages load by URL from baseUrl and report to the screen through GLiveJavaScriptInterface.
 */
public class GLiveMain extends Activity
{
	// Base of every page of the GL Live web service this screen loads.
	public static String baseUrl = "http://live.example/glive/";
	// Language codes by the game's language index.
	private static final String[] languageCodes = { "EN", "FR", "SP", "IT", "DE", "BR", "JP", "KR", "CN", "RU" };
	/**
	 * All per-language tables follow the order of languageCodes, and selectedIndex must stay below
	 * 10 for each of them.
	 */
	private static final int[] titleArrayIds = { R.array.glive_titles_en, R.array.glive_titles_fr, R.array.glive_titles_sp, R.array.glive_titles_it, R.array.glive_titles_de, R.array.glive_titles_br, R.array.glive_titles_jp, R.array.glive_titles_kr, R.array.glive_titles_cn, R.array.glive_titles_ru };
	// Per language: view profile, compare games, add friend, friend request, e-mail, accept, refuse.
	private static final int[] itemArrayIds = { R.array.glive_items_en, R.array.glive_items_fr, R.array.glive_items_sp, R.array.glive_items_it, R.array.glive_items_de, R.array.glive_items_br, R.array.glive_items_jp, R.array.glive_items_kr, R.array.glive_items_cn, R.array.glive_items_ru };
	/**
	 * Title of the interact dialog for each language, indexed by selectedIndex.
	 */
	static int[] titleIds = { R.string.glive_interact_en, R.string.glive_interact_fr, R.string.glive_interact_sp, R.string.glive_interact_it, R.string.glive_interact_de, R.string.glive_interact_br, R.string.glive_interact_jp, R.string.glive_interact_kr, R.string.glive_interact_cn, R.string.glive_interact_ru };
	static int[] recommendTitleIds = { R.string.glive_recommend_en, R.string.glive_recommend_fr, R.string.glive_recommend_sp, R.string.glive_recommend_it, R.string.glive_recommend_de, R.string.glive_recommend_br, R.string.glive_recommend_jp, R.string.glive_recommend_kr, R.string.glive_recommend_cn, R.string.glive_recommend_ru };

	/**
	 * These views are static, so they refer to the last GLiveMain created, and listeners reach
	 * them without a reference to the activity.
	 */
	static AbsoluteLayout rootLayout;
	static AbsoluteLayout overlayLayout;
	static View overlayView;
	static WebView webView;
	static WebView friendsView;
	static View currentView;
	static ImageButton inboxButton;
	static ImageButton inboxMenuButton;
	static ImageButton interactMenuButton;
	static ImageButton recommendMenuButton;
	static EditText searchField;
	static EditText secondField;
	static TextView titleView;
	static String[] titles;
	static AlertDialog activeDialog;

	static int selectedIndex = 0;
	static String gginame = "";
	static int layoutWidth;
	static int layoutHeight;
	/**
	 * Ratios of the screen to the 800 by 480 layout that place works in; on a 1600 by 960 screen
	 * both are 2.
	 */
	static float scaleX;
	static float scaleY;
	static int overlayOffsetX = 8;
	static int overlayOffsetY = 40;
	// Stack of the entries open in the overlay, from index 2 of overlayLayout on.
	static int menuCount = 0;
	/**
	 * Ten slots. menuViews and menuIds share an index, and the top entry is at menuCount - 1.
	 */
	static View[] menuViews = new View[10];
	static String[] menuIds = new String[10];
	// Page number the web page reported; 1 is the home page.
	static int pageState = 0;

	// What the page reports about the user shown: flags are "1" or "0".
	static String userId = "";
	static String productFlag = "0";
	static String modelFlag = "0";
	static String platformFlag = "0";
	static String friendId = "";
	static String friendResponseUrl = "";
	private static String userName;
	private static String password;

	static boolean inputDialogOpen = false;
	static boolean recommendOpen = false;
	static boolean isTwitter = false;
	static boolean isFacebook = false;
	static boolean titleUpdated = false;
	static boolean friendsRequested = false;
	// Set while GL Live is open, so the end of a call does not bring the game over it.
	static boolean callHandled = false;
	static boolean launched = false;
	// One slot per trophy of the game.
	static int[] trophies = new int[20];

	Context context;
	private GLiveJavaScriptInterface jsInterface;

	/**
	 * Called by the web page; each report updates the screen on the UI thread.
	 */
	final class GLiveJavaScriptInterface
	{
		int titleIndex = 0;

		@JavascriptInterface
		public void setPage(int index)
		{
			// The index is kept both for the label task and in the static pageState.
			titleIndex = index;
			pageState = index;
			// WebView calls these methods on a background thread, so view updates are posted to
			// the UI thread. The static fields are written first, on the calling thread.
			runOnUiThread(new UpdateLabelTask(this));
		}

		@JavascriptInterface
		public void setUser(String id, String product, String model, String platform)
		{
			userId = id;
			productFlag = product;
			modelFlag = model;
			platformFlag = platform;
			runOnUiThread(new UpdateWebViewTask(this));
		}

		@JavascriptInterface
		public void setFriendRequest(String id, String responseUrl)
		{
			friendId = id;
			friendResponseUrl = responseUrl;
			runOnUiThread(new UpdateWebViewYieldTask(this));
		}

		@JavascriptInterface
		public void setLogin(String name, String pass)
		{
			userName = name;
			password = pass;
		}
	}

	public static String UserName()
	{
		return userName;
	}

	public static String Password()
	{
		return password;
	}

	// Facebook is left out of the recommend list for the Chinese language.
	static boolean needToRemoveFacebook()
	{
		// Index 8 is CN in languageCodes.
		return selectedIndex == 8;
	}

	static void updateWebView()
	{
		webView.invalidate();
	}

	/**
	 * Shows an entry of the overlay stack below the overlay offsets and loads its user's page.
	 */
	final void openMenuEntry(View entry)
	{
		// Index 1 + menuCount puts the entry just after the close and inbox buttons: with one
		// entry open, index 2. The width keeps overlayOffsetX on each side. At 800 by 480 with
		// default offsets, the entry is 784 by 375 at (8, 40).
		overlayLayout.addView(entry, 1 + menuCount, new AbsoluteLayout.LayoutParams(layoutWidth - 2 * overlayOffsetX, layoutHeight - overlayOffsetY - (int)(65 * scaleY), overlayOffsetX, overlayOffsetY));
		((WebView) entry).loadUrl(baseUrl + "account/profile/uid/" + menuIds[menuCount - 1]);
	}

	private static AbsoluteLayout.LayoutParams place(float w, float h, float x, float y)
	{
		// Scales a rectangle given in 800 by 480 units, and the casts truncate. On 1280 by 720,
		// place(45, 46, 650, 432) gives 72 by 69 at (1040, 648).
		return new AbsoluteLayout.LayoutParams((int)(w * scaleX), (int)(h * scaleY), (int)(x * scaleX), (int)(y * scaleY));
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		callHandled = true;
		// An intent without the language extra gets index 0, which is EN.
		selectedIndex = getIntent().getIntExtra("language", 0);
		gginame = getIntent().getStringExtra("gginame");
		inputDialogOpen = false;
		recommendOpen = false;
		friendsRequested = false;
		// The overlay stack starts empty for each new screen, because the static count outlives
		// the activity.
		menuCount = 0;
		layoutWidth = getWindowManager().getDefaultDisplay().getWidth();
		layoutHeight = getWindowManager().getDefaultDisplay().getHeight();
		scaleX = layoutWidth / 800.0F;
		scaleY = layoutHeight / 480.0F;
		titles = getResources().getStringArray(titleArrayIds[selectedIndex]);

		// Item lists by language for the interact and recommend dialogs.
		CharSequence[][] friendRequest = new CharSequence[10][], profileOrCompare = new CharSequence[10][], addFriend = new CharSequence[10][], answers = new CharSequence[10][], noFacebook = new CharSequence[10][], all = new CharSequence[10][];
		// Lists are built for every language, not only the selected one. Each items array needs at
		// least seven entries, since w[6] is read.
		for (int i = 0; i < 10; i++)
		{
			String[] w = getResources().getStringArray(itemArrayIds[i]);
			friendRequest[i] = new CharSequence[] { w[0], w[1], w[3] };
			profileOrCompare[i] = new CharSequence[] { w[0], w[1] };
			addFriend[i] = new CharSequence[] { w[0], w[1], w[2] };
			answers[i] = new CharSequence[] { w[5], w[6] };
			// Without Facebook the list is Twitter and e-mail, so the e-mail item moves from index
			// 2 to index 1.
			noFacebook[i] = new CharSequence[] { "Twitter", w[4] };
			all[i] = new CharSequence[] { "Facebook", "Twitter", w[4] };
		}

		rootLayout = new AbsoluteLayout(this);
		titleView = new TextView(this);
		titleView.setTextSize(20);
		// The title bar takes the top 40 layout units, and the page starts below it.
		rootLayout.addView(titleView, new AbsoluteLayout.LayoutParams(layoutWidth, (int)(40 * scaleY), 0, 0));

		jsInterface = new GLiveJavaScriptInterface();
		webView = new WebView(this);
		webView.getSettings().setJavaScriptEnabled(true);
		// Page scripts reach jsInterface as the global GLive.
		webView.addJavascriptInterface(jsInterface, "GLive");
		// Twitter and Facebook pages name the title bar themselves.
		webView.setWebViewClient(new WebViewClient()
		{
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				// The match is a substring anywhere in the URL, query string included.
				isTwitter = url.indexOf("twitter") != -1;
				isFacebook = url.indexOf("facebook") != -1;
				// Run directly, because onPageStarted already runs on the UI thread.
				new UpdateLabelTask(jsInterface).run();
			}
		});
		// The height leaves 40 units for the title and 50 for the button row; at 800 by 480, the
		// page is 390 high at y 40.
		rootLayout.addView(webView, new AbsoluteLayout.LayoutParams(layoutWidth, layoutHeight - (int)(90 * scaleY), 0, (int)(40 * scaleY)));

		inboxMenuButton = new ImageButton(this);
		inboxMenuButton.setBackgroundResource(R.drawable.inbox_new_msg);
		inboxMenuButton.setOnTouchListener(new InboxTouchListener(this));
		// The three buttons sit at x 650, 700 and 750, each 45 by 46 units, at y 432.
		rootLayout.addView(inboxMenuButton, place(45, 46, 650, 432));
		interactMenuButton = new ImageButton(this);
		interactMenuButton.setBackgroundResource(R.drawable.interact_new);
		interactMenuButton.setOnTouchListener(new ItemsTouchListener(this, friendRequest, answers, profileOrCompare, addFriend, profileOrCompare));
		rootLayout.addView(interactMenuButton, place(45, 46, 700, 432));
		recommendMenuButton = new ImageButton(this);
		recommendMenuButton.setBackgroundResource(R.drawable.recommend);
		recommendMenuButton.setOnTouchListener(new RecommendTouchListener(this, noFacebook, all));
		rootLayout.addView(recommendMenuButton, place(45, 46, 750, 432));

		// Overlay: close and inbox buttons first, then the open entries, then the message fields.
		overlayLayout = new AbsoluteLayout(this);
		ScrollView scroll = new ScrollView(this);
		scroll.addView(overlayLayout);
		overlayView = scroll;
		Button close = new Button(this);
		close.setText("X");
		close.setOnClickListener(new CloseInputClickListener(this));
		overlayLayout.addView(close, place(45, 40, 0, 0));
		inboxButton = new ImageButton(this);
		inboxButton.setBackgroundResource(R.drawable.inbox_new_msg);
		overlayLayout.addView(inboxButton, place(45, 46, 650, 432));
		searchField = new EditText(this);
		overlayLayout.addView(searchField, place(400, 40, 60, 0));
		Button friends = new Button(this);
		// Reads titles entry 2, so the titles array needs at least three entries.
		friends.setText(titles[2]);
		friends.setOnClickListener(new FriendsClickListener(this));
		overlayLayout.addView(friends, place(120, 40, 470, 0));
		secondField = new EditText(this);
		overlayLayout.addView(secondField, place(784, 60, 8, 415));

		currentView = new WebView(this);
		friendsView = new WebView(this);
		setContentView(rootLayout);
		// gginame comes from the intent; if the extra is missing it is null, and the concatenation
		// writes it as the text null.
		webView.loadUrl(baseUrl + "?ggi=" + gginame + "&lang=" + languageCodes[selectedIndex]);
		webView.requestFocus();
	}

	@Override
	protected void onDestroy()
	{
		// Only the flags are cleared here. The static views keep referring to this activity's
		// views until another onCreate replaces them.
		callHandled = false;
		launched = false;
		super.onDestroy();
	}
}
