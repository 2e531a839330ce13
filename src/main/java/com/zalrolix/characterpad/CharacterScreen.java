/*
 * Hosts the main character-picking screen. The screen has a shared text field with copy, paste,
 * share and clear actions, a toolbar search over Unicode character names, and a drawer that lists
 * character blocks. It shows either a swipeable tab pager (view type 0) or one fragment in the
 * continuousFrame container (types 1 and 2). onCreate finds the views, wires the listeners and
 * calls setViewType. It then registers a SharedPreferences listener that reacts to settings
 * changes by rebuilding blocks, switching layouts or adjusting the visible grid. Block names and
 * their Unicode ranges live in two parallel arrays, charsBlocks and charsRange. These are kept
 * aligned by index through filtering (initializeCharsBlocks, setCharBlocks) and sorting
 * (sortCharsBlocks). Unless ads were removed, the screen also loads a banner ad and binds the
 * in-app billing service.
 */
package com.zalrolix.characterpad;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.android.vending.billing.IInAppBillingService;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.material.internal.ScrimInsetsFrameLayout;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Most fields are assigned in onCreate, and nearly every method here assumes onCreate has already
 * run. setViewType, setCharBlocks and the preference listener all read views and adapters
 * directly, without null checks beyond the few noted below.
 */
public class CharacterScreen extends AppCompatActivity {

    /*
    Declare variables and their types:
     */
    private CharsDatabase charsDatabase;
    /**
     * Receives the status bar height as top padding in the insets listener, and the theme color as
     * its background in setAppTheme.
     */
    private CoordinatorLayout mainBackground;
    /**
     * Gets both a top padding and extra height equal to the status bar height, so its own content
     * keeps the dimension declared for it.
     */
    private LinearLayout drawerHeader;

    // Toolbar
    public Toolbar toolbar;
    /**
     * Toolbar search; its suggestion adapter is attached only after a background thread has built
     * the full character-name list, so early queries find no adapter.
     */
    public SearchView searchView;

    // Navigation Drawer
    private DrawerLayout drawerLayout;
    /**
     * The drawer panel itself; every closeDrawer call passes this view, and it must be a child of
     * drawerLayout.
     */
    private LinearLayout drawerLinear;
    /**
     * Created in initializeNavigationDrawer after the first setCharBlocks call, which is why
     * setCharBlocks checks it for null; everything from setViewType onward uses it unguarded.
     */
    public BlocksAdapter blocksAdapter;
    /**
     * Parallel arrays: charsBlocks[i] names the block whose range is charsRange[i], written as two
     * hex code points joined by a U+2212 minus sign. Every filter and sort reassigns both together
     * so the indexes stay matched. charsRange is always replaced by a new array and never changed
     * in place, while charsBlocks can be sorted in place.
     */
    public String[] charsBlocks, charsRange;
    /**
     * Drives the hamburger icon; it must be synced in onPostCreate and given configuration changes
     * to stay in step with the drawer.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Filters the drawer block list through blocksAdapter.setQuery; it is closed automatically
     * whenever the drawer closes.
     */
    private SearchView blocksSearchView;
    /**
     * Empty-state label, shown whenever blocksAdapter reports zero rows after filtering or a block
     * reload.
     */
    private TextView noBlocks;
    /**
     * Container for the banner and the buy button; hidden at startup when ads_removed is set, and
     * later by the ads_removed preference change.
     */
    private FrameLayout adLayout;

    // Views
    public LinearLayout topBar;
    /**
     * Tab rows for the basic view, filled by initializeBasicBlocks; bottomTabs stays hidden unless
     * the tabs must be split over two rows.
     */
    private LinearLayout topTabs, bottomTabs;
    /**
     * The text the user builds; copy, share, paste and the clear icon all act on it, and it is
     * cleared when the top bar is toggled.
     */
    public EditText charactersET;
    /**
     * recents through currencies are the tab icons of the basic view; clipboard and settings are
     * also tabs but share click listeners with the drawer buttons of the same purpose.
     */
    private ImageView copyButton, pasteButton, shareButton,
            recents, favorites, clipboard, settings, smileys,
            animals, food, travel, activities, objects, symbols,
            flags, math, arrows, currencies;
    /**
     * Holds the eleven basic-block tabs in a fixed order; initializeBasicBlocks indexes this
     * array, R.array.basicBlockNames and BasicBlocks.ALL_BLOCKS with the same i, so the three must
     * stay in the same order and length.
     */
    private ImageView[] allTabs;
    /**
     * Starts the purchase flow; it is hidden as soon as an ad loads, so it only shows while no ad
     * is displayed.
     */
    private Button adButton;

    // In-App Billing
    private String inappid = "remove_ads";
    /**
     * Created and bound only when ads are not removed; onDestroy unbinds it only when the service
     * reference is non-null.
     */
    private ServiceConnection serviceConnection;
    /**
     * Null until the billing service connects and again after it disconnects; the buy button
     * checks it before every call.
     */
    private IInAppBillingService inAppBillingService;

    // Fragments
    private Fragment selectedFragment;
    /**
     * Used only by view type 0; it is hidden in types 1 and 2, where continuousFrame holds the
     * content instead.
     */
    private ViewPager viewPager;
    /**
     * Pager pages for view type 0, index-matched with the tabs list built in
     * initializeBasicBlocks; it stays null until the basic view is built once, which setViewType
     * checks before removing them.
     */
    private ArrayList<Fragment> fragmentsList;
    /**
     * Assigned after initializeNavigationDrawer has already run, so sortCharsBlocks can see it as
     * null during startup and guards against that.
     */
    private FragmentManager fragmentManager;

    // Others
    private ToastWrapper toastWrapper;
    /**
     * Comes from CharsDatabase and is read by almost every method, so it must be set before
     * checkAppVersion and the initializers below.
     */
    private SharedPreferences sharedPreferences;
    /**
     * Kept in a field because SharedPreferences holds registered listeners only weakly, and
     * because onDestroy needs the same instance to unregister it.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener changeListener;

    /*
    Activity methods:
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate must run before setContentView and before any view lookup.
        super.onCreate(savedInstanceState);

        // Set up the user interface
        setContentView(R.layout.activity_character_screen);

        // Handle the system window insets
        ScrimInsetsFrameLayout scrimInsetsFrameLayout =
                (ScrimInsetsFrameLayout) findViewById(R.id.scrimInsetsFrameLayout);
        mainBackground = (CoordinatorLayout) findViewById(R.id.mainBackground);
        drawerHeader = (LinearLayout) findViewById(R.id.drawerHeader);
        final View statusBarBackground = findViewById(R.id.status_bar_background);
        // Applies the top system inset by hand. Main content and drawer header are padded by it,
        // the drawer header also grows by it, and the status bar background view takes exactly
        // that height.
        ViewCompat.setOnApplyWindowInsetsListener(scrimInsetsFrameLayout, new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                int statusBarHeight = insets.getSystemWindowInsetTop();
                mainBackground.setPadding(0, statusBarHeight, 0, 0);
                drawerHeader.setPadding(0, statusBarHeight, 0, 0);
                LinearLayout.LayoutParams drawerHeaderParams =
                        (LinearLayout.LayoutParams) drawerHeader.getLayoutParams();
                // Example: a 72 px status bar with a 160 px drawerHeader dimension gives a header
                // 232 px tall with 72 px of top padding, so the visible header area stays 160 px.
                drawerHeaderParams.height = getResources().getDimensionPixelSize(R.dimen.drawerHeader) + statusBarHeight;
                drawerHeader.setLayoutParams(drawerHeaderParams);
                FrameLayout.LayoutParams statusBarBgParams =
                        (FrameLayout.LayoutParams) statusBarBackground.getLayoutParams();
                statusBarBgParams.height = statusBarHeight;
                statusBarBackground.setLayoutParams(statusBarBgParams);
                // Consuming the insets stops child views from applying the same status bar padding
                // a second time.
                return insets.consumeSystemWindowInsets();
            }
        });

        // Define and initialize of variables and views
        charsDatabase = new CharsDatabase(this);
        // Every later step reads this preferences object, including the version check right below.
        sharedPreferences = charsDatabase.getSharedPreferences();
        // checkAppVersion runs preference migrations and returns true only when the stored version
        // differs from the current one, so the dialog shows once after each update and on a fresh
        // install.
        if (checkAppVersion())
            showWhatsNew();
        // Must run before initializeNavigationDrawer: setSupportActionBar happens here, and the
        // drawer setup passes toolbar to ActionBarDrawerToggle and calls getSupportActionBar.
        initializeToolbar();
        // Builds charsBlocks, charsRange and blocksAdapter, which setViewType and the blocks
        // search setup below rely on.
        initializeNavigationDrawer();
        viewPager = (ViewPager) findViewById(R.id.viewPager);
        topBar = (LinearLayout) findViewById(R.id.topBar);
        charactersET = (EditText) findViewById(R.id.charactersET);
        copyButton = (ImageView) findViewById(R.id.copyButton);
        pasteButton = (ImageView) findViewById(R.id.pasteButton);
        shareButton = (ImageView) findViewById(R.id.shareButton);
        // Drawer buttons, kept as locals because they only need click listeners.
        ImageView recentsBtn = (ImageView) findViewById(R.id.recentsBtn);
        ImageView favoritesBtn = (ImageView) findViewById(R.id.favoritesBtn);
        ImageView clipboardBtn = (ImageView) findViewById(R.id.clipboardBtn);
        ImageView settingsBtn = (ImageView) findViewById(R.id.settingsBtn);

        topTabs = (LinearLayout) findViewById(R.id.topTabs);
        bottomTabs = (LinearLayout) findViewById(R.id.bottomTabs);
        recents = (ImageView) findViewById(R.id.recents);
        favorites = (ImageView) findViewById(R.id.favorites);
        clipboard = (ImageView) findViewById(R.id.clipboard);
        settings = (ImageView) findViewById(R.id.settings);
        smileys = (ImageView) findViewById(R.id.smileys);
        animals = (ImageView) findViewById(R.id.animals);
        food = (ImageView) findViewById(R.id.food);
        travel = (ImageView) findViewById(R.id.travel);
        activities = (ImageView) findViewById(R.id.activities);
        objects = (ImageView) findViewById(R.id.objects);
        symbols = (ImageView) findViewById(R.id.symbols);
        flags = (ImageView) findViewById(R.id.flags);
        math = (ImageView) findViewById(R.id.math);
        arrows = (ImageView) findViewById(R.id.arrows);
        currencies = (ImageView) findViewById(R.id.currencies);
        // Leaves out recents, favorites, clipboard and settings; those four are placed separately
        // around the basic-block tabs.
        allTabs = new ImageView[]{
                smileys, animals, food, travel, activities, objects, symbols, flags, math, arrows, currencies
        };
        blocksSearchView = (SearchView) findViewById(R.id.blocksSearchView);
        ImageView blocksSearchBtn = (ImageView) findViewById(R.id.blocksSearchBtn);
        noBlocks = (TextView) findViewById(R.id.noBlocks);
        adLayout = (FrameLayout) findViewById(R.id.adLayout);
        final AdView adView = (AdView) findViewById(R.id.adView);
        adButton = (Button) findViewById(R.id.adButton);
        toastWrapper = new ToastWrapper(0);
        fragmentManager = getSupportFragmentManager();

        // Check some settings before starting
        if (!sharedPreferences.getBoolean("show_top_bar", true))
            topBar.setVisibility(View.GONE);
        // When ads are not removed, the Mobile Ads SDK is initialized, a banner is requested and
        // the billing service is bound so earlier purchases can be restored.
        if (!sharedPreferences.getBoolean("ads_removed", false)) {
            // Initialize the Mobile Ads SDK (AdMob) using your AdMob App ID.
            MobileAds.initialize(this, getString(R.string.admob_app_id));

            // Load an ad into the AdMob banner view.
            AdRequest adRequest = new AdRequest.Builder()
                    .addTestDevice("EEADE4ADA543828F86176C52A2F56F8B")
                    .build();
            // The request carries one registered test device id, as the builder call above shows.
            adView.loadAd(adRequest);

            // The buy button hides once an ad has loaded, so it remains only while the banner area
            // would otherwise be empty.
            adView.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                    adButton.setVisibility(View.GONE);
                }
            });

            // Set up in-app billing
            adButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The billing service binds asynchronously; until it connects, a tap only
                    // shows a network error toast.
                    if (inAppBillingService != null) {
                        try {
                            // Uses billing API version 3 with this package, the remove_ads product
                            // id and the "inapp" type; the final string is passed as developer
                            // payload.
                            Bundle buyIntentBundle = inAppBillingService.getBuyIntent(3, getPackageName(), inappid, "inapp", "bGoa+V7g/yqDXvKRqq+JTFn4uQZbPiQJo4pf9RzJ");
                            // The returned bundle carries a PendingIntent under BUY_INTENT; if the
                            // service returns no such entry, getParcelable yields null.
                            PendingIntent pendingIntent = buyIntentBundle.getParcelable("BUY_INTENT");
                            // Request code 1001 routes the purchase result to onActivityResult,
                            // which stores ads_removed on success.
                            startIntentSenderForResult(pendingIntent.getIntentSender(), 1001, new Intent(), 0, 0, 0);
                        } catch (RemoteException | IntentSender.SendIntentException e) {
                            // Billing failures are only logged; the user gets no message in this
                            // case.
                            e.printStackTrace();
                        }
                    } else {
                        // Shown when the billing service is not connected yet or has disconnected.
                        Toast.makeText(CharacterScreen.this, "Network Error. Please try again later.", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            serviceConnection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    // Clearing the reference makes the buy button fall back to its error toast and
                    // makes onDestroy skip unbinding.
                    inAppBillingService = null;
                }

                @Override
                public void onServiceConnected(ComponentName name, IBinder service) {
                    // Converts the raw binder into the billing interface; every later call goes
                    // through this reference.
                    inAppBillingService = IInAppBillingService.Stub.asInterface(service);

                    try {
                        // The null continuation token asks for the first batch of owned in-app
                        // items, so earlier purchases are restored on each start.
                        Bundle ownedItems = inAppBillingService.getPurchases(3, getPackageName(), "inapp", null);
                        // A response code of 0 means the query succeeded; any other code leaves
                        // the preferences untouched.
                        int response = ownedItems.getInt("RESPONSE_CODE");
                        if (response == 0) {
                            ArrayList<String> purchasedItems = ownedItems.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
                            if (purchasedItems != null) {
                                for (String item : purchasedItems) {
                                    // Each entry is a JSON string; a malformed entry throws
                                    // JSONException and stops processing of the remaining entries.
                                    JSONObject itemDetails = new JSONObject(item);
                                    String productId = itemDetails.getString("productId");
                                    String purchaseState = itemDetails.getString("purchaseState");
                                    // purchaseState "0" marks a completed purchase. Writing
                                    // ads_removed fires changeListener, which hides adLayout at
                                    // once.
                                    if (productId.equals(inappid) && purchaseState.equals("0")) {
                                        // Ads removed
                                        sharedPreferences.edit().putBoolean("ads_removed", true).apply();
                                        // Notify user
                                        Toast.makeText(CharacterScreen.this, "Ads are removed because you already purchased the Ads Removal.", Toast.LENGTH_LONG).show();
                                    }
                                }
                            }
                        }
                    } catch (RemoteException | JSONException e) {
                        e.printStackTrace();
                    }
                }
            };
            // Binds by action name with an explicit package; newer Android versions reject
            // implicit intents for bindService.
            Intent serviceIntent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
            serviceIntent.setPackage("com.android.vending");
            // BIND_AUTO_CREATE starts the service if it is not running; onServiceConnected fires
            // later on the main thread.
            bindService(serviceIntent, serviceConnection, BIND_AUTO_CREATE);
        } else {
            // With ads already removed, the banner area is hidden and neither the SDK nor billing
            // is touched.
            adLayout.setVisibility(View.GONE);
        }

        // Set view type based on sharedPreferences
        int viewType = Integer.parseInt(sharedPreferences.getString("view_type", "2"));
        // Needs drawerLayout, toolbar, both search views, blocksAdapter and the tab rows, all of
        // which are assigned above.
        setViewType(viewType);

        // InputEditText functions
        charactersET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() == 0) {
                    charactersET.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                } else {
                    // Index 2 of getCompoundDrawables is the right drawable just set; it is tinted
                    // gray on the black theme and dark gray on every other theme.
                    charactersET.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_clear_black_24dp, 0);
                    // The color value used here is the same default app_theme value used
                    // throughout this file.
                    if (sharedPreferences.getInt("app_theme", 0xFFFF9800) == Color.BLACK)
                        charactersET.getCompoundDrawables()[2].setColorFilter(Color.GRAY, PorterDuff.Mode.SRC_IN);
                    else
                        charactersET.getCompoundDrawables()[2].setColorFilter(Color.DKGRAY, PorterDuff.Mode.SRC_IN);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Clears the field when a touch is released over the clear icon at the right edge.
        // Example: with getRight() at 1080 and a 48 px icon, a release at raw x 1032 or more
        // clears the text.
        charactersET.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // The empty check comes first because an empty field has no right drawable,
                    // and reading its bounds would fail.
                    if (charactersET.getText().toString().length() <= 0)
                        return false;
                    else if (event.getRawX() >= charactersET.getRight() - charactersET.getCompoundDrawables()[2].getBounds().width())
                        charactersET.setText(null);
                }
                // Returning false lets the EditText still handle the touch itself, so cursor
                // placement and the keyboard keep working.
                return false;
            }
        });

        // Copy button functions
        copyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = charactersET.getText().toString();
                if (!text.isEmpty()) {
                    // Only non-empty text is copied; the toast repeats the copied text back to the
                    // user.
                    CharacterUtils.copyToClipboard(CharacterScreen.this, text);
                    toastWrapper.showToast(CharacterScreen.this, text + " copied");
                } else toastWrapper.showToast(CharacterScreen.this, "No text to copy");
            }
        });

        // Paste button functions
        pasteButton.setOnClickListener(new View.OnClickListener() {
            // NewApi is suppressed because the branch below checks the SDK level itself before
            // using the newer clipboard API.
            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                String characters = "";
                // From Honeycomb on, only a primary clip with a text/plain description is read,
                // taking its first item; anything else leaves characters empty.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    if (clipboard.hasPrimaryClip()) {
                        ClipDescription description = clipboard.getPrimaryClipDescription();
                        ClipData data = clipboard.getPrimaryClip();
                        if (data != null && description != null && description.hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN))
                            characters = data.getItemAt(0).getText().toString();
                    }
                } else {
                    // Older devices use the text-only clipboard manager, which returns the
                    // clipboard contents directly.
                    android.text.ClipboardManager clipboard = (android.text.ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                    characters = clipboard.getText().toString();
                }
                // A paste replaces the current selection: the selected span is deleted, then the
                // text is inserted at the cursor, which now sits at the old start. Example: "abcd"
                // with selection 1..3, pasting "X" gives "aXd"; with no selection, start equals
                // end and it is a plain insert.
                if (!characters.isEmpty()) {
                    int start = charactersET.getSelectionStart();
                    int end = charactersET.getSelectionEnd();
                    charactersET.getText().delete(start, end);
                    charactersET.getText().insert(charactersET.getSelectionStart(), characters);
                } else toastWrapper.showToast(CharacterScreen.this, "No text to paste");
            }
        });

        // Share button functions
        shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String text = charactersET.getText().toString();
                // Sends the text as plain text through a chooser; an empty field only shows a
                // toast.
                if (!text.isEmpty()) {
                    Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
                    shareIntent.setType("text/plain");
                    shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);
                    startActivity(Intent.createChooser(shareIntent, "Share text using"));
                } else toastWrapper.showToast(CharacterScreen.this, "No text to share");
            }
        });

        // recentsBtn click listener
        final View.OnClickListener clickRecentsBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Replaces the frame content only when it is not already a RecentsFragment, so a
                // repeated tap does not reload the list; the drawer closes either way.
                Fragment fragment = fragmentManager.findFragmentById(R.id.continuousFrame);
                if (!(fragment instanceof RecentsFragment)) {
                    selectedFragment = new RecentsFragment();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.continuousFrame, selectedFragment);
                    ft.commit();
                    setTitle("Recents");
                    toolbar.setSubtitle(null);
                    // Clearing the adapter selection removes the highlight from any block row,
                    // since no block is open anymore.
                    blocksAdapter.setSelection(null);
                }
                drawerLayout.closeDrawer(drawerLinear);
            }
        };
        recentsBtn.setOnClickListener(clickRecentsBtn);

        // favoritesBtn click listener
        final View.OnClickListener clickFavoritesBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same pattern as Recents: a new FavoritesFragment is committed only if one is not
                // already shown, and the title, subtitle and block highlight are reset.
                Fragment fragment = fragmentManager.findFragmentById(R.id.continuousFrame);
                if (!(fragment instanceof FavoritesFragment)) {
                    selectedFragment = new FavoritesFragment();
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.replace(R.id.continuousFrame, selectedFragment);
                    ft.commit();
                    setTitle("Favorites");
                    toolbar.setSubtitle(null);
                    blocksAdapter.setSelection(null);
                }
                drawerLayout.closeDrawer(drawerLinear);
            }
        };
        favoritesBtn.setOnClickListener(clickFavoritesBtn);

        // clipboardBtn click listener
        final View.OnClickListener clickClipboardBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // From Android M on, overlay permission is granted at runtime, so the service
                // starts only once canDrawOverlays is true; otherwise a dialog offers the settings
                // screen.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (!Settings.canDrawOverlays(CharacterScreen.this)) {
                        AlertDialog.Builder builder = new AlertDialog.Builder(CharacterScreen.this);
                        builder.setTitle("Permission needed");
                        builder.setMessage("To start the clipboard, you need to grant permission first.");
                        builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Opens the overlay permission page for this package; request code
                                // 1002 brings the user back to onActivityResult, which starts the
                                // service if permission was granted.
                                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                                        Uri.parse("package:" + getPackageName()));
                                startActivityForResult(intent, 1002);
                            }
                        });
                        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.create().show();
                    } else
                        startService(new Intent(CharacterScreen.this, ClipboardService.class));
                } else
                    startService(new Intent(CharacterScreen.this, ClipboardService.class));
            }
        };
        // The drawer button and the basic-view clipboard tab share one listener, so both follow
        // the same permission flow.
        clipboardBtn.setOnClickListener(clickClipboardBtn);
        clipboard.setOnClickListener(clickClipboardBtn);

        // settingsBtn click listener
        final View.OnClickListener clickSettingsBtn = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings changed in PreferencesActivity come back to this screen only through
                // changeListener.
                startActivity(new Intent(CharacterScreen.this, PreferencesActivity.class));
            }
        };
        // The drawer button and the basic-view settings tab share this listener.
        settingsBtn.setOnClickListener(clickSettingsBtn);
        settings.setOnClickListener(clickSettingsBtn);

        // blocksSearchView functions
        blocksSearchView.setTheme(3000, true);
        blocksSearchView.setNavigationIconAnimation(false);
        // Sets the empty-state label at startup, since the blocks list may already be empty after
        // settings filtering.
        if (blocksAdapter.getCount() == 0)
            noBlocks.setVisibility(View.VISIBLE);
        blocksSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                blocksSearchView.open(true);
            }
        });
        blocksSearchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                // Returning false leaves submit to the search view's default handling; filtering
                // happens on every text change instead.
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Re-filters the drawer list on each change, then shows the empty label only when
                // no block matches.
                blocksAdapter.setQuery(newText);
                if (blocksAdapter.getCount() == 0)
                    noBlocks.setVisibility(View.VISIBLE);
                else noBlocks.setVisibility(View.GONE);
                // Returning true marks the change as handled by this listener.
                return true;
            }
        });

        // sharedPreferences change listener
        changeListener = new SharedPreferences.OnSharedPreferenceChangeListener() {
            @Override
            public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String setting) {
                // Looks up the frame's current fragment once per change; several cases below
                // branch on its type.
                Fragment fragment = fragmentManager.findFragmentById(R.id.continuousFrame);
                // Keys not listed below are ignored.
                switch (setting) {
                    case "app_theme":
                        // Repaints colors for the new theme value; the default is the same default
                        // theme color used elsewhere.
                        setAppTheme(sharedPreferences.getInt(setting, 0xFFFF9800));
                        break;
                    case "char_blocks":
                        // Resetting the view type first returns the frame to Recents, so no open
                        // fragment keeps a block that may have been removed.
                        setViewType(Integer.parseInt(sharedPreferences
                                .getString("view_type", "2")));
                        // Characters blocks functions
                        Set<String> defaultSet = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.charsBlockNames)));
                        // Defaults to every block name when char_blocks was never saved.
                        setCharBlocks(new ArrayList<>(sharedPreferences.getStringSet(setting, defaultSet)));
                        break;
                    case "view_type":
                        setViewType(Integer.parseInt(sharedPreferences.getString(setting, "2")));
                        break;
                    // Basic blocks only affect view type 0, but setViewType runs for any type; for
                    // 0 it rebuilds tabs and pages from the new set.
                    case "basic_blocks":
                        // Set view type to reinitialize tabs and basic fragments
                        setViewType(Integer.parseInt(sharedPreferences
                                .getString("view_type", "2")));
                        break;
                    case "show_top_bar":
                        boolean showTopBar = sharedPreferences.getBoolean(setting, true);
                        // The text is cleared whenever the top bar setting changes, whether it is
                        // being shown or hidden.
                        charactersET.setText(null);
                        if (showTopBar)
                            topBar.setVisibility(View.VISIBLE);
                        else topBar.setVisibility(View.GONE);
                        break;
                    // initializeCharsBlocks reads supported_chars, so rebuilding the block arrays
                    // applies the new filter; the open view is then refreshed according to its
                    // type.
                    case "supported_chars":
                        // Reload the characters blocks
                        Set<String> defaultBlocks = new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.charsBlockNames)));
                        setCharBlocks(new ArrayList<>(sharedPreferences.getStringSet("char_blocks", defaultBlocks)));
                        switch (sharedPreferences.getString("view_type", "2")) {
                            case "0":
                                // Type 0 rebuilds the pager, then restores the page index saved
                                // before the rebuild so the user stays on the same tab.
                                int currentPageIndex = viewPager.getCurrentItem();
                                setViewType(0);
                                viewPager.setCurrentItem(currentPageIndex);
                                break;
                            case "1":
                                // Type 1 replaces the open fragment with a fresh one of the same
                                // kind; a block page keeps its range but drops any highlight.
                                Fragment newFragment = null;
                                if (fragment instanceof CharactersFragment) {
                                    newFragment = new CharactersFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("range", ((CharactersFragment) fragment).range);
                                    bundle.putString("highlight", null);
                                    newFragment.setArguments(bundle);
                                } else if (fragment instanceof RecentsFragment)
                                    newFragment = new RecentsFragment();
                                else if (fragment instanceof FavoritesFragment)
                                    newFragment = new FavoritesFragment();
                                // Committed with state loss allowed because this can run while the
                                // settings screen is in front and this activity has already saved
                                // its state, where commit() would throw.
                                if (newFragment != null)
                                    fragmentManager.beginTransaction()
                                            .replace(R.id.continuousFrame, newFragment)
                                            .commitAllowingStateLoss();
                                break;
                            // Type 2 simply returns to Recents; the continuous grid is rebuilt the
                            // next time a block is chosen.
                            case "2":
                                setViewType(2);
                                break;
                        }
                        break;
                    case "blocks_highlight":
                        // Only the continuous grid uses block highlighting; the flag is copied to
                        // the fragment and to whichever of the two adapter types it uses.
                        boolean blocksHighlight = sharedPreferences.getBoolean(setting, false);
                        if (fragment instanceof ContinuousFragment) {
                            ContinuousFragment continuousFragment = (ContinuousFragment) fragment;
                            continuousFragment.blocksHighlight = blocksHighlight;
                            BaseAdapter baseAdapter = (BaseAdapter) continuousFragment.gridView.getAdapter();
                            if (baseAdapter instanceof CharactersAdapter)
                                ((CharactersAdapter) baseAdapter).blocksHighlight = blocksHighlight;
                            else if (baseAdapter instanceof CharactersListAdapter)
                                ((CharactersListAdapter) baseAdapter).blocksHighlight = blocksHighlight;
                            // Forces the visible cells to redraw with the new highlight setting.
                            baseAdapter.notifyDataSetChanged();
                        }
                        break;
                    case "cc_portrait":
                        // The new column count is applied now only if the device is currently in
                        // portrait; landscape keeps its own setting.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
                            switch (sharedPreferences.getString("view_type", "2")) {
                                case "0":
                                    // In view type 0 every pager page stays alive, so only pages
                                    // that are currently visible are updated.
                                    for (int i = 0; i < fragmentsList.size(); i++) {
                                        Fragment listFragment = fragmentsList.get(i);
                                        if (listFragment.isVisible()) {
                                            if (listFragment instanceof BasicListFragment)
                                                ((BasicListFragment) listFragment).gridView
                                                        .setNumColumns(Integer.parseInt(sharedPreferences
                                                                .getString(setting, getString(R.string.def_cc_portrait))));
                                            else if (listFragment instanceof RecentsFragment)
                                                ((RecentsFragment) listFragment).gridView
                                                        .setNumColumns(Integer.parseInt(sharedPreferences
                                                                .getString(setting, getString(R.string.def_cc_portrait))));
                                            else if (listFragment instanceof FavoritesFragment)
                                                ((FavoritesFragment) listFragment).gridView
                                                        .setNumColumns(Integer.parseInt(sharedPreferences
                                                                .getString(setting, getString(R.string.def_cc_portrait))));
                                        }
                                    }
                                    break;
                                case "1":
                                    // In view type 1 the frame may hold a block page, Recents,
                                    // Favorites or search results, and each has its own gridView
                                    // field.
                                    if (fragment instanceof CharactersFragment)
                                        ((CharactersFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_portrait))));
                                    else if (fragment instanceof RecentsFragment)
                                        ((RecentsFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_portrait))));
                                    else if (fragment instanceof FavoritesFragment)
                                        ((FavoritesFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_portrait))));
                                    else if (fragment instanceof SearchResultsFragment)
                                        ((SearchResultsFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_portrait))));
                                    break;
                                case "2":
                                    // View type 2 mirrors type 1, but uses the continuous grid in
                                    // place of the per-block page.
                                    if (fragment instanceof ContinuousFragment)
                                        ((ContinuousFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_portrait))));
                                    else if (fragment instanceof RecentsFragment)
                                        ((RecentsFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_portrait))));
                                    else if (fragment instanceof FavoritesFragment)
                                        ((FavoritesFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_portrait))));
                                    else if (fragment instanceof SearchResultsFragment)
                                        ((SearchResultsFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_portrait))));
                                    break;
                            }
                        }
                        break;
                    case "cc_landscape":
                        // The landscape column count mirrors the portrait case and is applied only
                        // while the device is in landscape.
                        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                            switch (sharedPreferences.getString("view_type", "2")) {
                                case "0":
                                    for (int i = 0; i < fragmentsList.size(); i++) {
                                        Fragment listFragment = fragmentsList.get(i);
                                        if (listFragment.isVisible()) {
                                            if (listFragment instanceof BasicListFragment)
                                                ((BasicListFragment) listFragment).gridView
                                                        .setNumColumns(Integer.parseInt(sharedPreferences
                                                                .getString(setting, getString(R.string.def_cc_landscape))));
                                            else if (listFragment instanceof RecentsFragment)
                                                ((RecentsFragment) listFragment).gridView
                                                        .setNumColumns(Integer.parseInt(sharedPreferences
                                                                .getString(setting, getString(R.string.def_cc_landscape))));
                                            else if (listFragment instanceof FavoritesFragment)
                                                ((FavoritesFragment) listFragment).gridView
                                                        .setNumColumns(Integer.parseInt(sharedPreferences
                                                                .getString(setting, getString(R.string.def_cc_landscape))));
                                        }
                                    }
                                    break;
                                case "1":
                                    if (fragment instanceof CharactersFragment)
                                        ((CharactersFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_landscape))));
                                    else if (fragment instanceof RecentsFragment)
                                        ((RecentsFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_landscape))));
                                    else if (fragment instanceof FavoritesFragment)
                                        ((FavoritesFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_landscape))));
                                    else if (fragment instanceof SearchResultsFragment)
                                        ((SearchResultsFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_landscape))));
                                    break;
                                case "2":
                                    if (fragment instanceof ContinuousFragment)
                                        ((ContinuousFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_landscape))));
                                    else if (fragment instanceof RecentsFragment)
                                        ((RecentsFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_landscape))));
                                    else if (fragment instanceof FavoritesFragment)
                                        ((FavoritesFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_landscape))));
                                    else if (fragment instanceof SearchResultsFragment)
                                        ((SearchResultsFragment) fragment).gridView
                                                .setNumColumns(Integer.parseInt(sharedPreferences
                                                        .getString(setting, getString(R.string.def_cc_landscape))));
                                    break;
                            }
                        }
                        break;
                    case "ads_removed":
                        // Only a true value acts; turning it off does not show the ad area again
                        // during this session.
                        boolean adsRemoved = sharedPreferences.getBoolean(setting, false);
                        if (adsRemoved)
                            adLayout.setVisibility(View.GONE);
                        break;
                }
            }
        };
        // Registered last so that no change event can arrive before every view and listener above
        // is ready.
        sharedPreferences.registerOnSharedPreferenceChangeListener(changeListener);
    }

    /**
     * Runs preference migrations once per app update. The stored version defaults to 1, so a fresh
     * install also runs every step, which only removes absent keys, and returns true. Example: a
     * stored 19 runs the steps for 19 or lower and 20 or lower, skips the earlier two, stores 22
     * and returns true.
     */
    private boolean checkAppVersion() {
        int appVersion = 22; // This var is required to check for the app update
        int currentVersion = sharedPreferences.getInt("version_code", 1); // Use 1 as default value
        // when the preference is missing

        if (currentVersion == appVersion) {
            // No update occurred
            return false;
        }

        // The thresholds are independent ifs, not else-ifs, so an older install runs every later
        // migration step too.
        if (currentVersion <= 10) {
            // Remove unused preferences
            sharedPreferences.edit()
                    .remove("recent_chars")
                    .remove("open_recents")
                    .remove("readable_only")
                    .apply();
        }
        if (currentVersion <= 12) {
            // Remove the shared preference that saves whether the user had rated the app or not
            sharedPreferences.edit().remove("app_rated").apply();
        }
        // Moves the old advanced_view boolean to view_type: true becomes "1", false becomes "0";
        // installs without the key keep the "2" default.
        if (currentVersion <= 19) {
            // Migrate from advanced_view->view_type boolean->String
            if (sharedPreferences.contains("advanced_view")) {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString("view_type", sharedPreferences.getBoolean("advanced_view", false) ? "1" : "0");
                editor.remove("advanced_view");
                editor.apply();
            }
        }
        // Both keys are checked before removal, so each removal edit runs only when that key
        // exists.
        if (currentVersion <= 20) {
            // Remove unused preferences
            if (sharedPreferences.contains("disclaimer_shown"))
                sharedPreferences.edit().remove("disclaimer_shown").apply();
            if (sharedPreferences.contains("long_click_paste"))
                sharedPreferences.edit().remove("long_click_paste").apply();
        }

        // Update versionCode preference
        sharedPreferences.edit().putInt("version_code", appVersion).apply();
        // Returning true makes onCreate show the what's-new dialog once, right after the stored
        // version is updated.
        return true;
    }

    /**
     * Not cancelable, so the dialog closes only through Dismiss or Rate App; the message is a
     * string resource with a fixed suffix appended.
     */
    private void showWhatsNew() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setCancelable(false);
        builder.setTitle("What's new? (v1.2.1)");
        builder.setMessage(getString(R.string.whatsnew_desc) + " \uD83D\uDE0A");
        builder.setPositiveButton("Dismiss", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        // Tries the market: URI first and falls back to the store web page when no installed app
        // handles that scheme.
        builder.setNeutralButton("Rate App", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("market://details?id=" + getPackageName())));
                } catch (ActivityNotFoundException anfe) {
                    startActivity(new Intent(Intent.ACTION_VIEW,
                            Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
                }
            }
        });
        builder.create().show();
    }

    /**
     * Sets the toolbar as the action bar and attaches the search view; the search suggestions are
     * built afterwards on a background thread.
     */
    private void initializeToolbar() {
        // Set up the toolbar and its search view
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        searchView = (SearchView) findViewById(R.id.searchView);
        // Without this call, getSupportActionBar returns null in initializeNavigationDrawer.
        setSupportActionBar(toolbar);

        // Initialize searchView settings
        searchView.setTheme(3000, true);
        searchView.setNavigationIconAnimation(true);
        // Scans every code point from 0 to hex 2FA1F, which is too much work for the UI thread.
        // The result reaches the views through runOnUiThread, so toolbar search gets suggestions
        // only after this loop finishes.
        new Thread(new Runnable() {
            @Override
            public void run() {
                final String maxCode = "2FA1F";
                final int max = Integer.parseInt(maxCode, 16);

                final ArrayList<SearchItem> searchItems = new ArrayList<>();
                // The bound is inclusive. Code points whose Character.getName is null are skipped,
                // as are names containing the lowercase text "control".
                for (int i = 0; i <= max; i++) {
                    String charName = Character.getName(i);
                    if (charName != null && !charName.contains("control")) {
                        // Character.toChars gives a surrogate pair for code points above the Basic
                        // Multilingual Plane, so character can be two chars long.
                        String character = String.valueOf(Character.toChars(i));
                        searchItems.add(new SearchItem(character, charName));
                    }
                }
                // Views may only be touched on the UI thread, so the adapter and listeners are
                // attached there.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Add suggestions in searchView
                        final SearchAdapter adapter = new SearchAdapter(searchItems);
                        adapter.setOnSearchItemClickListener(new SearchAdapter.OnSearchItemClickListener() {
                            @Override
                            public void onSearchItemClick(View view, int position, String character) {
                                // A suggestion tap opens the character dialog directly, then
                                // closes the search view with animation.
                                CharacterUtils.showCharDialog(CharacterScreen.this,
                                        character, toastWrapper, charsDatabase, true);
                                searchView.close(true);
                            }
                        });
                        searchView.setAdapter(adapter);
                        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
                            @Override
                            public boolean onQueryTextSubmit(String query) {
                                Fragment searchResultsFragment = new SearchResultsFragment();
                                Bundle bundle = new Bundle();
                                ArrayList<String> characters = new ArrayList<>();
                                // If the search view is still working on results, only the query
                                // is passed and the fragment is left to search itself; otherwise
                                // the adapter's current results are passed and the query is left
                                // null.
                                if (searchView.isShowingProgress()) {
                                    bundle.putStringArrayList("characters", null);
                                    bundle.putCharSequence("query", adapter.getKey());
                                } else {
                                    for (SearchItem item : adapter.getResultsList())
                                        characters.add(item.getCharacter().toString());
                                    bundle.putStringArrayList("characters", characters);
                                    bundle.putCharSequence("query", null);
                                }
                                searchResultsFragment.setArguments(bundle);
                                fragmentManager.beginTransaction()
                                        .replace(R.id.continuousFrame, searchResultsFragment)
                                        .commit();
                                // The submitted query becomes the title, and the subtitle and
                                // block highlight are cleared, since no single block is shown.
                                setTitle(query);
                                toolbar.setSubtitle(null);
                                blocksAdapter.setSelection(null);
                                drawerLayout.closeDrawer(drawerLinear);
                                searchView.close(true);
                                // Returning true stops the search view's own submit handling after
                                // the results fragment is shown.
                                return true;
                            }

                            @Override
                            public boolean onQueryTextChange(String query) {
                                return false;
                            }
                        });
                    }
                });
            }
        }).start();
    }

    /**
     * setCharBlocks runs first so charsBlocks exists when the adapter is built; blocksAdapter is
     * still null here, so that call skips the adapter refresh.
     */
    private void initializeNavigationDrawer() {
        setCharBlocks(new ArrayList<String>(sharedPreferences.getStringSet("char_blocks",
                new HashSet<>(Arrays.asList(getResources().getStringArray(R.array.charsBlockNames))))));
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);
        drawerLinear = (LinearLayout) findViewById(R.id.drawerLinear);
        ListView blocksList = (ListView) findViewById(R.id.blocksList);
        Spinner spinner = (Spinner) findViewById(R.id.blocksSort);
        // Closing the drawer also closes the block search, and opening it closes the toolbar
        // search, so only one search view is open at a time; both paths rebuild the options menu.
        drawerToggle = new ActionBarDrawerToggle(
                this, drawerLayout, toolbar, R.string.drawerOpen, R.string.drawerClose) {

            @Override
            public void onDrawerClosed(View drawerView) {
                super.onDrawerClosed(drawerView);
                invalidateOptionsMenu(); // This calls onPrepareOptionsMenu
                if (blocksSearchView.isOpen())
                    blocksSearchView.close(true);
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                super.onDrawerOpened(drawerView);
                invalidateOptionsMenu(); // This calls onPrepareOptionsMenu
                if (searchView.isOpen())
                    searchView.close(true);
            }
        };
        // Keeps the toggle icon fixed instead of animating it as the drawer slides.
        drawerToggle.setDrawerSlideAnimationEnabled(false);
        drawerLayout.addDrawerListener(drawerToggle);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        // Blocks sort
        String[] sortBy = new String[]{"by relevance", "alphabetically"};
        ArrayAdapter<String> adapter = new ArrayAdapter<>
                (this, R.layout.spinner_selected_item, sortBy);
        adapter.setDropDownViewResource(R.layout.spinner_dropdown_item);
        spinner.setAdapter(adapter);
        spinner.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The grid update is requested here because the user changed the order, so an open
                // continuous grid must be reordered too.
                sortCharsBlocks(position, true);
                sharedPreferences.edit().putInt("blocks_sort", position + 1).apply();
                // The adapter gets the freshly sorted array, which sortCharsBlocks may have
                // replaced or sorted in place.
                blocksAdapter.setCharsBlocks(charsBlocks);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        // Blocks list
        blocksAdapter = new BlocksAdapter(this, charsBlocks);
        // Starts with the saved theme color; setAppTheme later swaps in a fixed color for light
        // and black themes.
        blocksAdapter.setSelectionColor(sharedPreferences.getInt("app_theme", 0xFFFF9800));
        blocksList.setAdapter(blocksAdapter);
        // Selecting may call the listener at once, which needs the blocks adapter.
        spinner.setSelection(sharedPreferences.getInt("blocks_sort", 1) - 1);
        // The row text is mapped back to its range through its index in charsBlocks, so block
        // names must be unique and the row view must be a TextView.
        blocksList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String title = ((TextView) view).getText().toString();
                selectCharsBlock(title, charsRange[Arrays.asList(charsBlocks).indexOf(title)], null);
            }
        });
        // A long press shows the block dialog; returning true consumes it so the normal click does
        // not also fire.
        blocksList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                String title = ((TextView) view).getText().toString();
                CharacterUtils.showBlockDialog(CharacterScreen.this,
                        title, charsRange[Arrays.asList(charsBlocks).indexOf(title)]);
                return true;
            }
        });
    }

    /**
     * Builds two index-matched lists: tabs and pager fragments. Recents and Favorites come first,
     * then each basic block enabled in basic_blocks, in resource order. For example, enabling only
     * the second and fifth blocks gives five tabs and five fragments.
     */
    private void initializeBasicBlocks() {
        // Initialize basic tabs and fragments:
        final ArrayList<ImageView> tabs = new ArrayList<>();
        final String[] basicBlockNames = getResources().getStringArray(R.array.basicBlockNames);
        fragmentsList = new ArrayList<>();
        Set<String> defaultSet = new HashSet<>(Arrays.asList(basicBlockNames));
        // Every basic block is enabled when basic_blocks was never saved.
        Set<String> basicBlocks = sharedPreferences.getStringSet("basic_blocks", defaultSet);

        tabs.add(recents);
        tabs.add(favorites);
        fragmentsList.add(new RecentsFragment());
        fragmentsList.add(new FavoritesFragment());
        // The same i selects the block name, its tab icon in allTabs and its character list in
        // BasicBlocks.ALL_BLOCKS.
        for (int i = 0; i < basicBlockNames.length; i++) {
            if (basicBlocks.contains(basicBlockNames[i])) {
                tabs.add(allTabs[i]);
                Fragment basicListFragment = new BasicListFragment();
                Bundle bundle = new Bundle();
                bundle.putStringArray("list", BasicBlocks.ALL_BLOCKS[i]);
                basicListFragment.setArguments(bundle);
                fragmentsList.add(basicListFragment);
            }
        }

        // Put tabs in their layouts
        topTabs.removeAllViews();
        bottomTabs.removeAllViews();
        // Hidden here even though setViewType(0) has just made it visible; only the two-row branch
        // below shows it again.
        bottomTabs.setVisibility(View.GONE);
        // Up to six tabs fit in one row, with clipboard and settings added at the end. Beyond six,
        // the top row takes ceil((n + 2) / 2) tabs and the bottom row takes the rest plus
        // clipboard and settings. Example: n = 9 gives 6 on top and 3 + 2 below.
        if (tabs.size() <= 6) {
            for (ImageView tab : tabs)
                topTabs.addView(tab);
            topTabs.addView(clipboard);
            topTabs.addView(settings);
        } else {
            int topTabsCount = (int) Math.ceil((tabs.size() + 2) / 2.0);
            for (int i = 0; i < topTabsCount; i++)
                topTabs.addView(tabs.get(i));
            for (int i = topTabsCount; i < tabs.size(); i++)
                bottomTabs.addView(tabs.get(i));
            bottomTabs.addView(clipboard);
            bottomTabs.addView(settings);
            bottomTabs.setVisibility(View.VISIBLE);
        }

        // Create view pager, tabs and fragments
        FragmentStatePagerAdapter pagerAdapter = new FragmentStatePagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return fragmentsList.get(position);
            }

            @Override
            public int getCount() {
                return fragmentsList.size();
            }
        };
        viewPager.setAdapter(pagerAdapter);
        // Keeping every page attached means swiping never recreates a page, and the visibility
        // checks in the preference listener can reach each page.
        viewPager.setOffscreenPageLimit(fragmentsList.size());
        // This method runs again on each rebuild, so old listeners still holding the previous tabs
        // list are removed first.
        viewPager.clearOnPageChangeListeners();
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // As the offset goes from 0 to 1, the current tab fades from alpha 1 to 0.5 and
            // shrinks from scale 1.2 to 1, while the next tab does the reverse. All other tabs are
            // reset to 0.5 and scale 1. Example: offset 0.5 gives both tabs alpha 0.75 and scale
            // 1.1.
            @SuppressLint("NewApi")
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Change tab alphas and scale to create smooth ui
                tabs.get(position).setAlpha(1 - positionOffset * 0.5f);
                tabs.get(position).setScaleX(1.2f - positionOffset * 0.2f);
                tabs.get(position).setScaleY(1.2f - positionOffset * 0.2f);
                // On the last page there is no next tab, so tab 0 takes that role; the offset
                // stays 0 there, which leaves tab 0 at alpha 0.5.
                if (position + 1 == tabs.size()) {
                    tabs.get(0).setAlpha(0.5f + positionOffset * 0.5f);
                    tabs.get(0).setScaleX(1 + positionOffset * 0.2f);
                    tabs.get(0).setScaleY(1 + positionOffset * 0.2f);
                    for (int i = 0; i < tabs.size(); i++) {
                        if (i != position && i != 0) {
                            tabs.get(i).setAlpha(0.5f);
                            tabs.get(i).setScaleX(1);
                            tabs.get(i).setScaleY(1);
                        }
                    }
                } else {
                    tabs.get(position + 1).setAlpha(0.5f + positionOffset * 0.5f);
                    tabs.get(position + 1).setScaleX(1 + positionOffset * 0.2f);
                    tabs.get(position + 1).setScaleY(1 + positionOffset * 0.2f);
                    for (int i = 0; i < tabs.size(); i++) {
                        if (i != position && i != (position + 1)) {
                            tabs.get(i).setAlpha(0.5f);
                            tabs.get(i).setScaleX(1);
                            tabs.get(i).setScaleY(1);
                        }
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageSelected(int position) {
            }
        });
        // The index is copied into a final local so each listener keeps its own page number.
        for (int i = 0; i < tabs.size(); i++) {
            final int currentPos = i;
            tabs.get(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    viewPager.setCurrentItem(currentPos);
                }
            });
        }
    }

    /**
     * Reloads the full block arrays from resources on every call. On Android M and above with
     * supported_chars on, it keeps only blocks in which at least one code point has a glyph in the
     * default Paint font. The scan of a block stops at the first glyph found, so blocks without
     * one are scanned in full on the calling thread.
     */
    private void initializeCharsBlocks() {
        // Set up all characters Strings
        charsBlocks = getResources().getStringArray(R.array.charsBlockNames);
        charsRange = getResources().getStringArray(R.array.charsUnicodeRange);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (sharedPreferences.getBoolean("supported_chars", false)) {
                final ArrayList<String> supportedBlocks = new ArrayList<>();
                final ArrayList<String> supportedRange = new ArrayList<>();
                final Paint paint = new Paint();
                for (int i = 0; i < charsRange.length; i++) {
                    // Keep the block if any character in its range has a glyph
                    String[] unicodeRange = charsRange[i].split("\u2212"); // Minus sign, don't use a hyphen
                    int first = Integer.parseInt(unicodeRange[0], 16), last = Integer.parseInt(unicodeRange[1], 16);
                    for (int j = first; j <= last; j++) {
                        String character = String.valueOf(Character.toChars(j));
                        if (paint.hasGlyph(character)) {
                            supportedBlocks.add(charsBlocks[i]);
                            supportedRange.add(charsRange[i]);
                            break;
                        }
                    }
                }

                // Update all characters Strings (add only the supported blocks, others are removed)
                charsBlocks = supportedBlocks.toArray(new String[supportedBlocks.size()]);
                charsRange = supportedRange.toArray(new String[supportedRange.size()]);
            }
        }
    }

    /**
     * Starts from the full, possibly glyph-filtered block list and drops every block not in
     * blocks, removing the matching range at the same index. The index advances only when nothing
     * was removed. Example: [A, B, C] with {A, C} removes B, so C moves to index 1 and is kept,
     * giving [A, C].
     */
    private void setCharBlocks(ArrayList<String> blocks) {
        initializeCharsBlocks();
        // Filter supported blocks based on settings
        final ArrayList<String> selectedBlocks = new ArrayList<>(Arrays.asList(charsBlocks));
        ArrayList<String> ranges = new ArrayList<>(Arrays.asList(charsRange));
        for (int i = 0; i < selectedBlocks.size(); ) {
            if (!blocks.contains(selectedBlocks.get(i))) {
                selectedBlocks.remove(i);
                ranges.remove(i);
            } else i++;
        }

        // Update char blocks
        charsBlocks = selectedBlocks.toArray(new String[selectedBlocks.size()]);
        charsRange = ranges.toArray(new String[ranges.size()]);
        // Applies the saved sort order without touching any open grid; only the spinner path
        // passes true.
        sortCharsBlocks(sharedPreferences.getInt("blocks_sort", 1) - 1, false);
        // Null on the first call from initializeNavigationDrawer; on later calls the drawer list
        // and its empty label are refreshed.
        if (blocksAdapter != null) {
            blocksAdapter.setCharsBlocks(charsBlocks);
            if (blocksAdapter.getCount() == 0)
                noBlocks.setVisibility(View.VISIBLE);
            else noBlocks.setVisibility(View.GONE);
        }
    }

    /**
     * sortBy 0 restores resource order, limited to the current blocks, and sortBy 1 sorts names
     * alphabetically and looks each range up again by name. When asked, and a continuous grid is
     * shown, the old block order is kept so the grid's flattened data can be reordered rather than
     * reloaded.
     */
    private void sortCharsBlocks(int sortBy, boolean updateContinuousGrid) {
        String[] defCharBlocks = getResources().getStringArray(R.array.charsBlockNames);
        String[] defCharRange = getResources().getStringArray(R.array.charsUnicodeRange);
        // Empty defaults keep the later calls valid when no continuous grid is present.
        int[] oldBlocksStart = new int[0], newBlocksStart = new int[0];
        List<String> oldCharsBlocks = null, oldCharacters = null;
        ArrayList<String> newCharacters = null;
        ContinuousFragment continuousFragment = null;
        Fragment fragment = null;

        // Get the old data of the continuous grid
        if (updateContinuousGrid && fragmentManager != null) {
            fragment = fragmentManager.findFragmentById(R.id.continuousFrame);
            if (fragment instanceof ContinuousFragment) {
                continuousFragment = (ContinuousFragment) fragment;
                oldBlocksStart = continuousFragment.blocksStart;
                newBlocksStart = new int[oldBlocksStart.length];
                if (continuousFragment.gridView.getAdapter() instanceof CharactersListAdapter) {
                    oldCharacters = ((CharactersListAdapter) continuousFragment.gridView.getAdapter()).getCharacters();
                    newCharacters = new ArrayList<>();
                }
            }
        }

        // Sort
        if (sortBy == 0 || (fragmentManager != null && fragment instanceof ContinuousFragment))
            oldCharsBlocks = Arrays.asList(charsBlocks.clone());
        switch (sortBy) {
            case 0:
                ArrayList<String> latestBlocks = new ArrayList<>();
                ArrayList<String> latestRanges = new ArrayList<>();
                for (int i = 0; i < defCharBlocks.length; i++) {
                    // Walks the resource order and keeps each block still present, so ranges come
                    // out aligned with the names.
                    if (oldCharsBlocks.contains(defCharBlocks[i])) {
                        latestBlocks.add(defCharBlocks[i]);
                        latestRanges.add(defCharRange[i]);
                    }
                }
                charsBlocks = latestBlocks.toArray(new String[latestBlocks.size()]);
                charsRange = latestRanges.toArray(new String[latestRanges.size()]);
                break;
            case 1:
                // Sorts names in place, then rebuilds charsRange by finding each name in the
                // default arrays; this relies on block names being unique.
                Arrays.sort(charsBlocks);
                ArrayList<String> alphabetical = new ArrayList<>();
                for (String item : charsBlocks) {
                    for (int i = 0; i < defCharBlocks.length; i++) {
                        if (defCharBlocks[i].equals(item)) {
                            alphabetical.add(defCharRange[i]);
                            break;
                        }
                    }
                }
                charsRange = alphabetical.toArray(new String[alphabetical.size()]);
                break;
        }

        // Update ContinuousFragment's gridView (if the fragment is created with the adapter, otherwise wait for the adapter to be created)
        if (updateContinuousGrid && fragmentManager != null && fragment instanceof ContinuousFragment && oldCharsBlocks != null) {
            if (continuousFragment.gridView.getAdapter() instanceof CharactersListAdapter
                    || continuousFragment.gridView.getAdapter() instanceof CharactersAdapter) {
                sortContinuousGridView(continuousFragment, oldCharsBlocks, oldCharacters, newCharacters, oldBlocksStart, newBlocksStart);
            } else {
                final ContinuousFragment finalFragment = continuousFragment;
                final List<String> finalOldCharsBlocks = oldCharsBlocks;
                continuousFragment.setOnAdapterCreateListener(new ContinuousFragment.OnAdapterCreateListener() {
                    @Override
                    public void onCreate(List<String> charsList, int[] oldBlocksStart, int[] newBlocksStart) {
                        // The callback reorders only when the saved sort differs from the order
                        // the fragment was built with.
                        if (sharedPreferences.getInt("blocks_sort", 1) != finalFragment.sort)
                            sortContinuousGridView(finalFragment, finalOldCharsBlocks, charsList, new ArrayList<String>(), oldBlocksStart, newBlocksStart);
                    }
                });
            }
        }
    }

    /**
     * blocksStart[j] is the flat index where block j begins, and its last entry is the total
     * count, so block j spans [blocksStart[j], blocksStart[j+1]). Segment lengths are copied in
     * the new block order. Example: blocks [A, B] with starts [0, 3, 5], reordered to [B, A], give
     * starts [0, 2, 5].
     */
    private void sortContinuousGridView(ContinuousFragment continuousFragment,
                                        List<String> oldCharsBlocks, List<String> oldCharacters,
                                        List<String> newCharacters, int[] oldBlocksStart, int[] newBlocksStart) {
        // List adapter case: the characters themselves are copied segment by segment into the new
        // order as the offsets are rebuilt.
        if (continuousFragment.gridView.getAdapter() instanceof CharactersListAdapter) {
            newBlocksStart[0] = 0;
            for (int i = 0; i < charsBlocks.length; i++) {
                for (int j = 0; j < oldCharsBlocks.size(); j++) {
                    if (oldCharsBlocks.get(j).equals(charsBlocks[i])) {
                        for (int k = oldBlocksStart[j]; k < oldBlocksStart[j + 1]; k++)
                            newCharacters.add(oldCharacters.get(k));
                        // Each new start is the previous start plus the length of the matching old
                        // segment; newBlocksStart has one more entry than charsBlocks, since a
                        // sort does not change the block count.
                        newBlocksStart[i + 1] = newBlocksStart[i] + oldBlocksStart[j + 1] - oldBlocksStart[j];
                        break;
                    }
                }
            }
            final String oldSelectedRange = continuousFragment.range;
            // Sets the final entry to the total so the last block's span is closed.
            newBlocksStart[newBlocksStart.length - 1] = newCharacters.size();
            continuousFragment.blocksStart = newBlocksStart;
            ((CharactersListAdapter) continuousFragment.gridView.getAdapter()).updateData(newCharacters);
            // Posted so the scroll runs after the grid has laid out the reordered data.
            continuousFragment.gridView.post(new Runnable() {
                @Override
                public void run() {
                    // Looks up the previously selected range in the new arrays and reopens that
                    // block, so the grid scrolls back to it.
                    selectCharsBlock(charsBlocks[Arrays.asList(charsRange).indexOf(oldSelectedRange)], oldSelectedRange, null);
                }
            });
        } else if (continuousFragment.gridView.getAdapter() instanceof CharactersAdapter) {
            // Adapter case that builds its own cells: only the block offsets are recomputed, and
            // the adapter gets the reordered range array.
            newBlocksStart[0] = 0;
            for (int i = 0; i < charsBlocks.length; i++) {
                for (int j = 0; j < oldCharsBlocks.size(); j++) {
                    if (oldCharsBlocks.get(j).equals(charsBlocks[i])) {
                        newBlocksStart[i + 1] = newBlocksStart[i] + oldBlocksStart[j + 1] - oldBlocksStart[j];
                        break;
                    }
                }
            }
            final String oldSelectedRange = continuousFragment.range;
            continuousFragment.blocksStart = newBlocksStart;
            ((CharactersAdapter) continuousFragment.gridView.getAdapter()).updateData(charsRange);
            continuousFragment.gridView.post(new Runnable() {
                @Override
                public void run() {
                    selectCharsBlock(charsBlocks[Arrays.asList(charsRange).indexOf(oldSelectedRange)], oldSelectedRange, null);
                }
            });
        }
    }

    // Select and load characters blocks or search results
    public void selectCharsBlock(String title, String range, String highlight) {
        // Closes the drawer first, then opens the block according to view_type, and updates the
        // title, the U+ range subtitle and the drawer highlight.
        Fragment fragment = fragmentManager.findFragmentById(R.id.continuousFrame);
        drawerLayout.closeDrawer(drawerLinear);

        // View type 1 shows one block per fragment and skips reloading when the same range is
        // already open and no highlight was asked for.
        if (sharedPreferences.getString("view_type", "2").equals("1")) {
            // Do not reload if the selected block is already opened
            if (fragment instanceof CharactersFragment && range.equals(((CharactersFragment) fragment).range)
                    && highlight == null) return;

            selectedFragment = new CharactersFragment();
            Bundle bundle = new Bundle();
            bundle.putString("range", range);
            bundle.putString("highlight", highlight);
            selectedFragment.setArguments(bundle);
            fragmentManager.beginTransaction()
                    .replace(R.id.continuousFrame, selectedFragment).commit();
            // Builds the subtitle from the two range halves. Example: "0100−017F" shows "U+0100 −
            // U+017F".
            String[] blockRange = range.split("\u2212");
            setTitle(title);
            toolbar.setSubtitle("U+" + blockRange[0] + " \u2212 U+" + blockRange[1]);
            blocksAdapter.setSelection(title);
        } else {
            // Do not reload if the continuous grid view is already created
            if (fragment instanceof ContinuousFragment && highlight == null) {
                for (int i = 0; i < charsRange.length; i++) {
                    if (range.equals(charsRange[i])) {
                        ContinuousFragment continuousFragment = (ContinuousFragment) fragment;
                        if (continuousFragment.progressLayout.getVisibility() == View.VISIBLE) {
                            // The grid is not loaded yet, update range to go to it
                            continuousFragment.range = charsRange[i];
                            continuousFragment.rangeIndex = i;
                        } else {
                            continuousFragment.gridView.setSelection(continuousFragment.blocksStart[i]);
                        }
                        break;
                    }
                }
            } else {
                selectedFragment = new ContinuousFragment();
                Bundle bundle = new Bundle();
                // Names are cloned because sortCharsBlocks can sort charsBlocks in place, which
                // would reorder the fragment's arguments. Ranges need no copy, since charsRange is
                // always replaced rather than modified.
                bundle.putStringArray("blocks", charsBlocks.clone());
                bundle.putStringArray("ranges", charsRange);
                bundle.putString("range", range);
                bundle.putString("highlight", highlight);
                selectedFragment.setArguments(bundle);
                fragmentManager.beginTransaction()
                        .replace(R.id.continuousFrame, selectedFragment)
                        .commit();
            }
            String[] blockRange = range.split("\u2212");
            setTitle(title);
            toolbar.setSubtitle("U+" + blockRange[0] + " \u2212 U+" + blockRange[1]);
            blocksAdapter.setSelection(title);
        }
    }

    /**
     * Type 0 shows the tab pager; types 1 and 2 share the same layout and start on Recents, and
     * differ only later in selectCharsBlock. Any other value changes nothing.
     */
    private void setViewType(int type) {
        switch (type) {
            case 0: // Basic
                // Basic mode has no drawer or toolbar, so the drawer is locked closed and both
                // search views are closed without animation.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                toolbar.setVisibility(View.GONE);
                viewPager.setVisibility(View.VISIBLE);
                topTabs.setVisibility(View.VISIBLE);
                bottomTabs.setVisibility(View.VISIBLE);
                searchView.close(false);
                blocksSearchView.close(false);
                toolbar.setSubtitle(null);
                blocksAdapter.setSelection(null);
                // Removes whatever frame fragment the drawer views last opened, so it does not
                // remain behind the pager.
                if (selectedFragment != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    ft.remove(selectedFragment);
                    ft.commitAllowingStateLoss();
                    selectedFragment = null;
                }
                // Always rebuilt, so basic_blocks changes and theme colors reach fresh tabs and
                // pages.
                initializeBasicBlocks();
                break;
            case 1:// Advanced
            case 2:// Continuous
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
                viewPager.setVisibility(View.GONE);
                topTabs.setVisibility(View.GONE);
                bottomTabs.setVisibility(View.GONE);
                toolbar.setVisibility(View.VISIBLE);
                searchView.close(false);
                blocksSearchView.close(false);
                toolbar.setSubtitle(null);
                blocksAdapter.setSelection(null);
                // Pager fragments from an earlier basic view are removed in a single transaction
                // before Recents is shown.
                if (fragmentsList != null) {
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    for (Fragment fragment : fragmentsList)
                        ft.remove(fragment);
                    ft.commitAllowingStateLoss();
                }
                selectedFragment = new RecentsFragment();
                fragmentManager.beginTransaction()
                        .replace(R.id.continuousFrame, selectedFragment).commitAllowingStateLoss();
                setTitle("Recents");
                break;
        }
    }

    /**
     * Three specific light theme values get black foreground colors and, on M and above, dark
     * status bar icons; every other value gets white. Menu icons must exist, so this runs from
     * onCreateOptionsMenu and on theme changes.
     */
    private void setAppTheme(int theme) {
        // Handle background colors
        mainBackground.setBackgroundColor(theme);
        toolbar.setBackgroundColor(theme);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decor = getWindow().getDecorView();
            if (theme == 0xFFCDDC39 || theme == 0xFFFFEB3B || theme == 0xFFFFFFFF)
                decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
            else decor.setSystemUiVisibility(0);
        }

        // Handle colors based on background
        if (theme == 0xFFCDDC39 || theme == 0xFFFFEB3B || theme == 0xFFFFFFFF) {
            // Theme is light/white
            toolbar.setTitleTextColor(Color.BLACK);
            toolbar.setSubtitleTextColor(Color.BLACK);
            // Assumes the toolbar already has a navigation icon, which the drawer toggle supplies.
            toolbar.getNavigationIcon().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            // Each menu icon is mutated first so its tint does not spread to other users of the
            // same drawable resource.
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                Drawable drawable = toolbar.getMenu().getItem(i).getIcon();
                drawable.mutate();
                drawable.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            }
            // Hint color uses alpha 0x80, roughly half-transparent black.
            charactersET.setHintTextColor(0x80000000);
            charactersET.setTextColor(Color.BLACK);
            copyButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            pasteButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            shareButton.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            recents.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            favorites.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            clipboard.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            settings.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            smileys.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            animals.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            food.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            travel.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            activities.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            objects.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            symbols.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            flags.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            math.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            arrows.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            currencies.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            adButton.setTextColor(Color.BLACK);
            adButton.getBackground().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
            // In view type 0 the visible pager pages are tinted one by one; types 1 and 2 look the
            // views up by id in the window, which reaches the fragment now in the frame.
            switch (sharedPreferences.getString("view_type", "2")) {
                case "0":
                    for (int i = 0; i < fragmentsList.size(); i++) {
                        Fragment listFragment = fragmentsList.get(i);
                        if (listFragment.isVisible()) {
                            if (listFragment instanceof BasicListFragment) {
                                BasicListFragment basicListFragment = ((BasicListFragment) listFragment);
                                basicListFragment.progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                                basicListFragment.progressText.setTextColor(Color.BLACK);
                                basicListFragment.noRecents.setTextColor(Color.BLACK);
                                basicListFragment.recentsDesc.setTextColor(Color.BLACK);
                            } else if (listFragment instanceof RecentsFragment) {
                                RecentsFragment recentsFragment = ((RecentsFragment) listFragment);
                                recentsFragment.progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                                recentsFragment.progressText.setTextColor(Color.BLACK);
                                recentsFragment.noRecents.setTextColor(Color.BLACK);
                                recentsFragment.recentsDesc.setTextColor(Color.BLACK);
                            } else if (listFragment instanceof FavoritesFragment) {
                                FavoritesFragment favoritesFragment = ((FavoritesFragment) listFragment);
                                favoritesFragment.progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                                favoritesFragment.progressText.setTextColor(Color.BLACK);
                                favoritesFragment.noRecents.setTextColor(Color.BLACK);
                                favoritesFragment.recentsDesc.setTextColor(Color.BLACK);
                            }
                        }
                    }
                    break;
                case "1":
                case "2":
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    TextView progressText = (TextView) findViewById(R.id.progressText);
                    TextView noRecents = (TextView) findViewById(R.id.noRecents);
                    TextView recentsDesc = (TextView) findViewById(R.id.recentsDesc);
                    progressBar.getIndeterminateDrawable().setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_ATOP);
                    progressText.setTextColor(Color.BLACK);
                    noRecents.setTextColor(Color.BLACK);
                    recentsDesc.setTextColor(Color.BLACK);
                    break;
            }
        } else {
            // Theme is dark/black
            toolbar.setTitleTextColor(Color.WHITE);
            toolbar.setSubtitleTextColor(Color.WHITE);
            // Dark theme branch: the same steps as the light branch, with white instead of black.
            toolbar.getNavigationIcon().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            for (int i = 0; i < toolbar.getMenu().size(); i++) {
                Drawable drawable = toolbar.getMenu().getItem(i).getIcon();
                drawable.mutate();
                drawable.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            }
            // Hint color uses alpha 0x80, roughly half-transparent white.
            charactersET.setHintTextColor(0x80FFFFFF);
            charactersET.setTextColor(Color.WHITE);
            copyButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            pasteButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            shareButton.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            recents.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            favorites.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            clipboard.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            settings.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            smileys.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            animals.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            food.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            travel.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            activities.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            objects.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            symbols.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            flags.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            math.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            arrows.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            currencies.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            adButton.setTextColor(Color.WHITE);
            adButton.getBackground().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
            // Tints the progress and empty-state views per view type, as in the light branch.
            switch (sharedPreferences.getString("view_type", "2")) {
                case "0":
                    for (int i = 0; i < fragmentsList.size(); i++) {
                        Fragment listFragment = fragmentsList.get(i);
                        if (listFragment.isVisible()) {
                            if (listFragment instanceof BasicListFragment) {
                                BasicListFragment basicListFragment = ((BasicListFragment) listFragment);
                                basicListFragment.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                basicListFragment.progressText.setTextColor(Color.WHITE);
                                basicListFragment.noRecents.setTextColor(Color.WHITE);
                                basicListFragment.recentsDesc.setTextColor(Color.WHITE);
                            } else if (listFragment instanceof RecentsFragment) {
                                RecentsFragment recentsFragment = ((RecentsFragment) listFragment);
                                recentsFragment.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                recentsFragment.progressText.setTextColor(Color.WHITE);
                                recentsFragment.noRecents.setTextColor(Color.WHITE);
                                recentsFragment.recentsDesc.setTextColor(Color.WHITE);
                            } else if (listFragment instanceof FavoritesFragment) {
                                FavoritesFragment favoritesFragment = ((FavoritesFragment) listFragment);
                                favoritesFragment.progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                                favoritesFragment.progressText.setTextColor(Color.WHITE);
                                favoritesFragment.noRecents.setTextColor(Color.WHITE);
                                favoritesFragment.recentsDesc.setTextColor(Color.WHITE);
                            }
                        }
                    }
                    break;
                case "1":
                case "2":
                    ProgressBar progressBar = (ProgressBar) findViewById(R.id.progressBar);
                    TextView progressText = (TextView) findViewById(R.id.progressText);
                    TextView noRecents = (TextView) findViewById(R.id.noRecents);
                    TextView recentsDesc = (TextView) findViewById(R.id.recentsDesc);
                    progressBar.getIndeterminateDrawable().setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_ATOP);
                    progressText.setTextColor(Color.WHITE);
                    noRecents.setTextColor(Color.WHITE);
                    recentsDesc.setTextColor(Color.WHITE);
                    break;
            }
        }

        // Handle blocks selection color
        if (theme == 0xFFCDDC39 || theme == 0xFFFFEB3B || theme == Color.BLACK || theme == 0xFFFFFFFF)
            blocksAdapter.setSelectionColor(Color.parseColor("#009688"));
        else
            blocksAdapter.setSelectionColor(theme);
    }

    /**
     * Syncs the toggle after the drawer state has been restored, so the icon matches an open or
     * closed drawer.
     */
    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        drawerToggle.syncState();
    }

    /**
     * Unbinds only when the billing service is connected, which matches the only case in which it
     * was bound and still alive here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        sharedPreferences.unregisterOnSharedPreferenceChangeListener(changeListener);
        if (inAppBillingService != null)
            unbindService(serviceConnection);
    }

    /**
     * Forwards configuration changes the activity handles itself, so the toggle can refresh its
     * icon.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * The theme is first applied here rather than in onCreate, because the toolbar menu icons it
     * tints exist only after inflation.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        setAppTheme(sharedPreferences.getInt("app_theme", 0xFFFF9800));
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * The search item opens the toolbar search anchored to it; other items go to the superclass
     * first, then to the drawer toggle.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_search:
                searchView.open(true, item);
                return true;
            default:
                return super.onOptionsItemSelected(item)
                        || drawerToggle.onOptionsItemSelected(item);
        }
    }

    /**
     * Exposes the toast wrapper so fragments can reuse it instead of creating their own.
     */
    public ToastWrapper getToastWrapper() {
        return toastWrapper;
    }

    /**
     * Request 1001 is the purchase flow; success stores ads_removed, which makes changeListener
     * hide the ad area. Request 1002 returns from the overlay settings page and starts the
     * clipboard service only if the permission is now granted.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 1001:
                if (resultCode == RESULT_OK) {
                    // Payment successful
                    sharedPreferences.edit().putBoolean("ads_removed", true).apply();
                    // Notify user
                    Toast.makeText(this, "You have successfully removed ads! Thanks for contributing.",
                            Toast.LENGTH_LONG).show();
                }
                break;
            case 1002:
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (Settings.canDrawOverlays(this))
                        startService(new Intent(this, ClipboardService.class));
                }
                break;
        }
    }
}
