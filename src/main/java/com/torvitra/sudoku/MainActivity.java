/*
 * Runs a Sudoku game as one activity that swaps page layouts inside a single surface view, keeps a
 * stack of visited pages for back navigation, and hands board play to a GameView. onCreate reads
 * preferences and the saved GameState, builds the records connector and the params helper, then
 * shows the logo page. The end of the logo animation calls initPublicitat, which picks the first
 * real page: upgrade, new package, policies, vote, avatars or main menu. Helper-library callbacks
 * are wrapped into Message bundles with "action" and "value" keys and sent to AppHandler, while
 * refresh(Bundle) dispatches on the same "action" key. Preferences are written by saveConfig, and
 * the board is serialized to state.json by saveState and read back by loadState.
 */
package com.torvitra.sudoku;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.AssetManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Vibrator;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.PopupMenu;

import cat.lib.locale.LocaleUtils;
import cat.lib.piles.Lifo;
import cat.lib.utils.NumberToString;
import cat.lib.utils.StringToNumber;
import cat.lib.utils.StringUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.torvitra.sudoku.classes.Difficulty;
import com.torvitra.sudoku.utils.AppUtils;
import com.torvitra.sudoku.utils.GameState;
import com.jalvotra.mypubli.jdk.AppParams;
import com.jalvotra.mypubli.jdk.PubliInterface;
import com.jalvotra.myrecord.jdk.MyRecord;
import com.jalvotra.myrecord.jdk.RecordConnector;
import com.jalvotra.myrecord.jdk.RecordInterface;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.Locale;
import java.util.UUID;

/**
 * Also acts as the listener for the digit and tool buttons, for their long presses and for the
 * in-game popup menu, so onClick, onLongClick and onMenuItemClick tell their sources apart by view
 * or item id.
 */
public class MainActivity extends AppCompatActivity implements AppActivity, PubliInterface, RecordInterface,
		PopupMenu.OnMenuItemClickListener, View.OnClickListener, View.OnLongClickListener {

	/**
	 * Passed to openPackage from the vote and new-version pages, and forms the store link that
	 * sharing puts into the share text.
	 */
	public final static String APP_PACKAGE = "com.torvitra.sudoku";
	public final static String RECORDS_URL = "http://records.example/recordsweb2";
	public final static String GOOGLE_PLAY = "https://play.google.com/store/apps/details?id=" + APP_PACKAGE;
	public final static String POLICIES_URL = "https://policies.example/apps/privatePolicyNoAds.xml";
	/**
	 * Preference keys. A value stored under a key is found only while the key string stays the
	 * same; after a rename, every getX call in onCreate falls back to its default.
	 */
	public final static String SETTING_PUNTS="com.torvitra.sudoku.punts2";
	public final static String SETTING_ID_USER="com.torvitra.sudoku.idUser2";
	public final static String SETTING_NAME="com.torvitra.sudoku.player";
	public final static String SETTING_IDIOMA="com.torvitra.sudoku.idioma";
	public final static String SETTING_CONTADOR_PARTIDES="com.torvitra.sudoku.partides";
	public final static String SETTING_GOOGLE_PLAY_VOTED="com.torvitra.sudoku.votat";
	public final static String SETTING_SHOW_POLICIES="com.torvitra.sudoku.showPolicies5";
	public final static String SETTING_AUDIO="com.torvitra.sudoku.audio";
	public final static String SETTING_SHOW_LINKS="com.torvitra.sudoku.showLinks";
	public final static String SETTING_SHOW_EQUALS="com.torvitra.sudoku.showEquals";
	public final static String SETTING_SHOW_VALIDATED="com.torvitra.sudoku.showValidated";
	public final static String SETTING_SHOW_TIME="com.torvitra.sudoku.showTime";
	public final static String SETTING_SHOW_COUNTER="com.torvitra.sudoku.showCounter";
	public final static String SETTING_HELP_CONFLICTS="com.torvitra.sudoku.helpCOnflicts";
	public final static String SETTING_HELP_SUBINDEX="com.torvitra.sudoku.helpSubindex";
	public final static String SETTING_HELP_ERRORS="com.torvitra.sudoku.helpErrors";
	public final static String SETTING_AVATAR="com.torvitra.sudoku.avatar";
	public final static String SETTING_AVATAR_CHOOSED="com.torvitra.sudoku.avatarChoosed";
	/**
	 * The audio button cycles by incrementing and wraps past AUDIO_VIBRATE back to AUDIO_OFF, so
	 * these three values must stay consecutive in this order.
	 */
	public final static int AUDIO_OFF=0;
	public final static int AUDIO_ON=1;
	public final static int AUDIO_VIBRATE=2;
	private final String CODI_RECORD_TABLE = "SUDOKU2_ALTA";
	/**
	 * Indexes into SOUNDS and into the parallel sounds array of loaded ids, so each constant must
	 * match its resource's position in SOUNDS.
	 */
	public static final int SOUND_WINNER = 0;
	public static final int SOUND_CLICK = 1;
	private final int[] SOUNDS = new int[]{
		R.raw.excellent,R.raw.click
	};
	public String ADMOB_BANNER_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	/**
	 * Indexes into CODI_IDIOMES, IDIOMES_DRAWABLE and both rows of IDIOMA_BUTTONS. Index 5 has no
	 * constant, yet the language menu lists it, so it can only be chosen by hand and never becomes
	 * the device default.
	 */
	public static final int IDIOMA_CATALA = 0;
	public static final int IDIOMA_ESPANYOL = 1;
	public static final int IDIOMA_ANGLES = 2;
	public static final int IDIOMA_ITALIA = 3;
	public static final int IDIOMA_FRANCES = 4;
	public static final int IDIOMA_PORTUGUES = 6;
	public final String[] CODI_IDIOMES = new String[]{
		"CA",  "ES",  "EN", "IT",  "FR",  "DE",  "PT"
	};
	public final String[] CODI_DIFICULTAT = new String[]{
			"MF",  "FA",  "MI", "DI",  "MD",  "EX"
	};
	public final int[] IDIOMES_DRAWABLE =new int[] {
		R.drawable.idioma_ca_selector,
		R.drawable.idioma_es_selector,
		R.drawable.idioma_en_selector,
		R.drawable.idioma_it_selector,
		R.drawable.idioma_fr_selector,
		R.drawable.idioma_de_selector,
		R.drawable.idioma_pt_selector
	};
	/**
	 * Row 0 holds the icon and row 1 the label, each indexed by a Difficulty ordinal. The
	 * difficulty menu turns a row position back into Difficulty.values()[index], so the column
	 * order must follow the enum's declaration order.
	 */
	public final int[][] DIFICULTAT_BUTTONS =new int[][] {
			new int[] {
					R.drawable.btn_dificultat_easy,
					R.drawable.btn_dificultat_normal,
					R.drawable.btn_dificultat_advanced,
					R.drawable.btn_dificultat_hard,
					R.drawable.btn_dificultat_pro,
					R.drawable.btn_dificultat_extrem,
			},
			new int[] {
					R.string.dificultat_molt_facil,
					R.string.dificultat_facil,
					R.string.dificultat_mitjana,
					R.string.dificultat_alta,
					R.string.dificultat_molt_alta,
					R.string.dificultat_extrema,
			}
	};
	/**
	 * Same shape as DIFICULTAT_BUTTONS: row 0 holds icons and row 1 labels, indexed by the idioma
	 * value.
	 */
	public final int[][] IDIOMA_BUTTONS = new int[][]{
		new int[] {
			R.drawable.idioma_ca,
			R.drawable.idioma_es,
			R.drawable.idioma_en,
			R.drawable.idioma_it,
			R.drawable.idioma_fr,
			R.drawable.idioma_de,
			R.drawable.idioma_pt,
		},
		new int[] {
			R.string.idioma_catala,
			R.string.idioma_espanyol,
			R.string.idioma_english,
			R.string.idioma_italiano,
			R.string.idioma_français,
			R.string.idioma_deutsch,
			R.string.idioma_portugues,
		}
	};
	/**
	 * Page ids kept in page and pushed on pagesStack. back() treats any negative id as the main
	 * menu, so each real page id must stay at zero or above.
	 */
	public final static int PAGE_LOGO = 0;
	public final static int PAGE_MAIN_MENU = 1;
	public final static int PAGE_GAME = 2;
	public final static int PAGE_DIFICULTAT = 3;
	public final static int PAGE_IDIOMA = 4;
	public final static int PAGE_AVATARS = 5;
	public final static int PAGE_VOTE = 6;
	public final static int PAGE_NEED_UPGRADE = 7;
	public final static int PAGE_NEW_PACKAGE = 8;
	public final static int PAGE_POLICIES = 9;
	public final static int PAGE_MANUAL = 10;
	public final static int PAGE_RECORDS = 11;
	public final static int PAGE_GAME_OVER = 12;
	public final static int PAGE_CONFIG = 13;
	public final static int PAGE_QUERY_RESET = 14;
	public final static int PAGE_QUERY_VALIDATE = 15;
	public final static int PAGE_QUERY_SOLVE = 16;
	public final static int PAGE_ERROR = 17;
	/**
	 * Positions in BUTTONS and in the caption, counter and image id arrays. The digit keys are not
	 * contiguous (digits 1 to 5 sit at positions 0 to 4, digits 6 to 9 at positions 7 to 10), so
	 * onGameChange numbers digits by skipping slots without a caption.
	 */
	public final static int BUTTON_1 = 0;
	public final static int BUTTON_2 = 1;
	public final static int BUTTON_3 = 2;
	public final static int BUTTON_4 = 3;
	public final static int BUTTON_5 = 4;
	public final static int BUTTON_UNDO = 5;
	public final static int BUTTON_HELP = 6;
	public final static int BUTTON_6 = 7;
	public final static int BUTTON_7 = 8;
	public final static int BUTTON_8 = 9;
	public final static int BUTTON_9 = 10;
	public final static int BUTTON_DELETE = 11;
	public final static int BUTTON_REDO = 12;
	public final static int BUTTON_CONFIG = 13;

	/**
	 * The chosen avatar is stored as its index in text form in the records extra field.
	 * BTN_NORMAL_AVATARS, BTN_SELECTED_AVATARS and MIN_LEVEL_AVATARS are indexed the same way, so
	 * all four arrays must keep the same length of 30.
	 */
	public final int[] AVATARS = new int[] {
			R.drawable.abatar00,
			R.drawable.abatar01,
			R.drawable.abatar02,
			R.drawable.abatar03,
			R.drawable.abatar04,
			R.drawable.abatar05,
			R.drawable.abatar06,
			R.drawable.abatar07,
			R.drawable.abatar08,
			R.drawable.abatar09,
			R.drawable.abatar10,
			R.drawable.abatar11,
			R.drawable.abatar12,
			R.drawable.abatar13,
			R.drawable.abatar14,
			R.drawable.abatar15,
			R.drawable.abatar16,
			R.drawable.abatar17,
			R.drawable.abatar18,
			R.drawable.abatar19,
			R.drawable.abatar20,
			R.drawable.abatar21,
			R.drawable.abatar22,
			R.drawable.abatar23,
			R.drawable.abatar24,
			R.drawable.abatar25,
			R.drawable.abatar26,
			R.drawable.abatar27,
			R.drawable.abatar28,
			R.drawable.abatar29,
	};
	public final int[] BTN_NORMAL_AVATARS = new int[] {
			R.drawable.btn_abatar_normal_selector6,
			R.drawable.btn_abatar_normal_selector2,
			R.drawable.btn_abatar_normal_selector6,
			R.drawable.btn_abatar_normal_selector6,
			R.drawable.btn_abatar_normal_selector1,
			R.drawable.btn_abatar_normal_selector5,
			R.drawable.btn_abatar_normal_selector3,
			R.drawable.btn_abatar_normal_selector2,
			R.drawable.btn_abatar_normal_selector5,
			R.drawable.btn_abatar_normal_selector3,
			R.drawable.btn_abatar_normal_selector6,
			R.drawable.btn_abatar_normal_selector5,
			R.drawable.btn_abatar_normal_selector4,
			R.drawable.btn_abatar_normal_selector3,
			R.drawable.btn_abatar_normal_selector4,
			R.drawable.btn_abatar_normal_selector5,
			R.drawable.btn_abatar_normal_selector2,
			R.drawable.btn_abatar_normal_selector3,
			R.drawable.btn_abatar_normal_selector4,
			R.drawable.btn_abatar_normal_selector5,
			R.drawable.btn_abatar_normal_selector1,
			R.drawable.btn_abatar_normal_selector4,
			R.drawable.btn_abatar_normal_selector6,
			R.drawable.btn_abatar_normal_selector1,
			R.drawable.btn_abatar_normal_selector2,
			R.drawable.btn_abatar_normal_selector5,
			R.drawable.btn_abatar_normal_selector4,
			R.drawable.btn_abatar_normal_selector2,
			R.drawable.btn_abatar_normal_selector5,
			R.drawable.btn_abatar_normal_selector3,
	};
	public final int[] BTN_SELECTED_AVATARS = new int[] {
			R.drawable.btn_abatar_selected_selector6,
			R.drawable.btn_abatar_selected_selector2,
			R.drawable.btn_abatar_selected_selector6,
			R.drawable.btn_abatar_selected_selector6,
			R.drawable.btn_abatar_selected_selector1,
			R.drawable.btn_abatar_selected_selector5,
			R.drawable.btn_abatar_selected_selector3,
			R.drawable.btn_abatar_selected_selector2,
			R.drawable.btn_abatar_selected_selector5,
			R.drawable.btn_abatar_selected_selector3,
			R.drawable.btn_abatar_selected_selector6,
			R.drawable.btn_abatar_selected_selector5,
			R.drawable.btn_abatar_selected_selector4,
			R.drawable.btn_abatar_selected_selector3,
			R.drawable.btn_abatar_selected_selector4,
			R.drawable.btn_abatar_selected_selector5,
			R.drawable.btn_abatar_selected_selector2,
			R.drawable.btn_abatar_selected_selector3,
			R.drawable.btn_abatar_selected_selector4,
			R.drawable.btn_abatar_selected_selector5,
			R.drawable.btn_abatar_selected_selector1,
			R.drawable.btn_abatar_selected_selector4,
			R.drawable.btn_abatar_selected_selector6,
			R.drawable.btn_abatar_selected_selector1,
			R.drawable.btn_abatar_selected_selector2,
			R.drawable.btn_abatar_selected_selector5,
			R.drawable.btn_abatar_selected_selector4,
			R.drawable.btn_abatar_selected_selector2,
			R.drawable.btn_abatar_selected_selector5,
			R.drawable.btn_abatar_selected_selector3,
	};
	/**
	 * Level a player needs to pick each avatar. For example, index 17 needs level 5, which
	 * calculaLevel reaches at 125 points; the first 17 are open from level 0.
	 */
	public final int[] MIN_LEVEL_AVATARS = new int[] {
		   0,  0,  0,  0,  0,  0,  0,  0,  0, 0,
		   0,  0,  0,  0,  0,  0,  0,  5,  5, 5,
		  10, 10, 15, 15, 20, 30, 40, 50, 60,70,
	};
	/**
	 * Points a solved game earns, indexed by Difficulty ordinal: the easiest gives 2 and the sixth
	 * gives 20, before any penalty.
	 */
	private final int[] SCORES = new int[] {
			2,  3,  5,  8,  12, 20
	};
	/**
	 * Points per level in calculaLevel: 0 to 24 points is level 0, and 25 to 49 is level 1.
	 */
	private final int PUNTS_BY_LEVEL = 25;
	private final int[] BUTTONS = new int[] {
		R.id.btn1,
		R.id.btn2,
		R.id.btn3,
		R.id.btn4,
		R.id.btn5,
		R.id.btn_undo,
		R.id.btn_help,
		R.id.btn6,
		R.id.btn7,
		R.id.btn8,
		R.id.btn9,
		R.id.btn_delete,
		R.id.btn_redo,
		R.id.btn_config
	};
	/**
	 * Holds -1 where a button has no caption view; refreshGame then stores null in buttonCaptions,
	 * and onGameChange uses that null to skip non-digit buttons.
	 */
	private final int[] BUTTON_CAPTIONS = new int[] {
		R.id.tv1,
		R.id.tv2,
		R.id.tv3,
		R.id.tv4,
		R.id.tv5,
		-1,
		-1,
		R.id.tv6,
		R.id.tv7,
		R.id.tv8,
		R.id.tv9,
		-1,
		-1,
		-1
	};
	private final int[] BUTTON_COUNTERS = new int[] {
		R.id.tvCounter1,
		R.id.tvCounter2,
		R.id.tvCounter3,
		R.id.tvCounter4,
		R.id.tvCounter5,
		-1,
		-1,
		R.id.tvCounter6,
		R.id.tvCounter7,
		R.id.tvCounter8,
		R.id.tvCounter9,
		-1,
		-1,
		-1
	};
	private final int[] BUTTON_IMAGES = new int[] {
		-1,
		-1,
		-1,
		-1,
		-1,
		R.id.imUndo,
		R.id.imHelp,
		-1,
		-1,
		-1,
		-1,
		R.id.imDelete2,
		R.id.imRedo,
		R.id.imConfig2
	};
	/**
	 * Every page layout is inflated into this container and removed from it again in changePage.
	 */
	private LinearLayout surface = null;
	/**
	 * Banner container; loadAdvertising makes it visible and resizes it before adding the ad view.
	 */
	private LinearLayout publiSurface = null;
	/**
	 * Filled by refreshGame from the ids in BUTTONS and the parallel arrays, so they are still
	 * unfilled until the game page has been shown once.
	 */
	RelativeLayout buttons[] = new RelativeLayout[14];
	TextView buttonCaptions[]  = new TextView[14];
	TextView buttonCounters[]  = new TextView[14];
	ImageView buttonImages[]  = new ImageView[14];
	private MainActivity activity = null;
	private GameView gameView = null;
	private AppHandler handler = null;
	private SharedPreferences settings = null;
	private Gson json  = null;
	private AppParams appParams = null;
	/**
	 * Pages to return to with back(). refresh pushes the current page on each forward move and
	 * empties the stack when the main menu is reached.
	 */
	private Lifo pagesStack = null;
	private RecordConnector records = null;
	private SoundPool soundPool = null;
	private GameState gameState = null;
	private Vibrator vibrator = null;
	private int[] sounds = null;
	/**
	 * Set true in onResume and false in onPause, and reported by isInFront.
	 */
	private boolean appFocused = false;
	/**
	 * Starts at -1 so the first refresh(PAGE_LOGO) sees a page change and inflates the logo; that
	 * -1 is also what gets pushed on the stack first.
	 */
	private int page=-1;
	private int partides=0;
	private int idioma=0;
	private boolean googlePlayVoted=false;
	public int screenWidth=0;
	public int screenHeight=0;
	/**
	 * Cache of dp-to-pixel values for 0 to MAX_SIZES-1 dp, filled once by initSizes and read by
	 * getPixels.
	 */
	public int[] sizeInPx = null;
	private float SCALE = 0;
	private int MAX_SIZES = 200;
	private int audioType = AUDIO_ON;
	private boolean showVote=false;
	private boolean showPolicies=true;
	private boolean showAvatars=false;
	/**
	 * Set once the logo animation ends; initPublicitat does nothing until this is true.
	 */
	private boolean logoComplited=false;
	private boolean avatarChoosed=false;
	/**
	 * Counts taps on the version label on the main menu; developerMode turns on after the eleventh
	 * tap.
	 */
	private int developerCounter=0;
	private boolean developerMode=false;
	private boolean advertisingLoaded=false;
	private boolean		showLinks=true;
	private boolean		showEquals=true;
	private boolean		showValidated=true;
	private boolean		showTime=true;
	private boolean		showCounter=true;
	private boolean		helpConflicts=false;
	private boolean		helpSubindex=false;
	private boolean		helpErrors=false;
	/**
	 * Values from the last solved game, stored by onGameOver and shown by refreshGameOver on the
	 * next page.
	 */
	private int gameScoreTemp= 0;
	private int gamePenaltyTemp= 0;
	private int gameTimeTemp= 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, so these calls stay ahead of
		// it.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
							 WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.activity_main);
		this.activity = this;
		DisplayMetrics dm = getResources().getDisplayMetrics();
		initSizes(dm.density);
		WindowManager wm = getWindowManager();
		DisplayMetrics metrics = new DisplayMetrics();
		wm.getDefaultDisplay().getMetrics(metrics);
		screenHeight = metrics.heightPixels;
		screenWidth = metrics.widthPixels;
		// Builds a Gson that serializes only fields marked with @Expose; other classes get this
		// instance through getJson.
		json = new GsonBuilder().excludeFieldsWithoutExposeAnnotation().create();
		//-------------
		//Prefereces
		//-------------
		Configuration config = getResources().getConfiguration();
		// The device language picks the default idioma, used only when no language has been saved
		// yet. A language with no branch here, such as German, defaults to English.
		String lang = config.locale.getLanguage();

		lang = StringUtils.toLowerCase(lang);
		int defaultIdioma = 0;
		if (lang.equals("es")) {
			defaultIdioma = IDIOMA_ESPANYOL;
		} else if (lang.equals("ca")) {
			defaultIdioma = IDIOMA_CATALA;
		} else if (lang.equals("it")) {
			defaultIdioma = IDIOMA_ITALIA;
		} else if (lang.equals("pt")) {
			defaultIdioma = IDIOMA_PORTUGUES;
		} else if (lang.equals("fr")) {
			defaultIdioma = IDIOMA_FRANCES;
		} else {
			defaultIdioma = IDIOMA_ANGLES;
		}
		settings = PreferenceManager.getDefaultSharedPreferences(activity);
		idioma = settings.getInt(SETTING_IDIOMA,defaultIdioma);
		partides = settings.getInt(SETTING_CONTADOR_PARTIDES,0);
		googlePlayVoted = settings.getBoolean(SETTING_GOOGLE_PLAY_VOTED,false);
		showPolicies= settings.getBoolean(SETTING_SHOW_POLICIES,true);
		audioType=settings.getInt(SETTING_AUDIO,AUDIO_ON);
		String idUser=settings.getString(SETTING_ID_USER,null);
		long punts=settings.getLong(SETTING_PUNTS,0);
		String playerName = settings.getString(SETTING_NAME,null);
		int avatar=settings.getInt(SETTING_AVATAR,0);
		avatarChoosed=settings.getBoolean(SETTING_AVATAR_CHOOSED,false);
		// The counter read here has not been incremented yet, so the avatar prompt appears on
		// launches where the stored count ends in 4 (4, 14, 24...), and only while no avatar has
		// ever been chosen.
		if ((avatar==0) && !avatarChoosed && ((partides%10)==4))  {
			showAvatars=true;
		}
		showLinks = settings.getBoolean(SETTING_SHOW_LINKS,true);
		showEquals = settings.getBoolean(SETTING_SHOW_EQUALS,true);
		showValidated = settings.getBoolean(SETTING_SHOW_VALIDATED,true);
		showTime = settings.getBoolean(SETTING_SHOW_TIME,true);
		showCounter = settings.getBoolean(SETTING_SHOW_COUNTER,true);
		helpConflicts = settings.getBoolean(SETTING_HELP_CONFLICTS,false);
		helpSubindex = settings.getBoolean(SETTING_HELP_SUBINDEX,false);
		helpErrors = settings.getBoolean(SETTING_HELP_ERRORS,false);
		vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
		//----------------------
		//Identificamos al usuario
		//----------------------
		UUID uuid = null;
		// On first run a random UUID becomes the user id. changeIdioma further down calls
		// saveConfig, which reads the id back from records and stores it right away, so later
		// launches parse the same id.
		if (StringUtils.isEmpty(idUser)) {
			uuid =  UUID.randomUUID();
			idUser = uuid.toString();
		} else {
			uuid =  UUID.fromString(idUser);
		}
		// Packs the id into 16 bytes, least significant half first and most significant half
		// second, and hands them to GameState through loadState.
		ByteBuffer byteBuffer = ByteBuffer.allocate(16);
		byteBuffer.putLong(uuid.getLeastSignificantBits());
		byteBuffer.putLong(uuid.getMostSignificantBits());
		gameState = loadState(byteBuffer.array());
		//-------
		surface = findViewById(R.id.surface);
		publiSurface = findViewById(R.id.publiSurface);
		handler = new AppHandler(this);
		// The records connector is created with the stored identity, score and avatar;
		// onGetRecords("getRecords") begins fetching the records list.
		records = new RecordConnector(this,idUser,playerName, NumberToString.toString(avatar),punts,CODI_RECORD_TABLE);
		records.onGetRecords("getRecords");
		//----------------------
		//Inicializamos App Builder
		//----------------------
		appParams = new AppParams(this,getPackageName());
		appParams.setDefaultBannerNetwork(1);
		appParams.setDeveloper("Sample Studio");
		appParams.setSurface(publiSurface);
		appParams.setShowPolicies(1);
		appParams.init();
		//----------------------
		//Inicializamos valores
		//----------------------
		changeIdioma();
		//----------------------
		//inicializamos el reproductor de sonidos
		//----------------------
		soundPool = new SoundPool(10, AudioManager.STREAM_MUSIC,100);
		sounds = new int[SOUNDS.length];
		for (int i=0;i<sounds.length;i++) {
			sounds[i]= soundPool.load(this,SOUNDS[i],1);
		}
		//----------------------
		//inicializamos el dibujo
		//----------------------
		if (!googlePlayVoted && ((partides%10)==3)) {
			showVote=true;
		}
		// Counts this launch in memory only; the new count is written at the next saveConfig.
		partides++;
		pagesStack = new Lifo();
		// page is still -1 here, so the logo counts as a page change and -1 is pushed on the
		// stack; a later back() that pops it lands on the main menu.
		refresh(PAGE_LOGO);
	}

	@Override
	public AssetManager getAssets() {
		return super.getAssets();
	}


	private void showPopupMenu(View v) {
		// Builds the in-game popup on each tap so its enabled flags match the board at that
		// moment. Items are reached by position in R.menu.menu (0, 1, 2 and 4), so reordering that
		// resource moves these flags; position 3 is never disabled.
		PopupMenu popup = new PopupMenu(activity, v);
		popup.setOnMenuItemClickListener(activity);
		MenuInflater inflater = popup.getMenuInflater();
		inflater.inflate(R.menu.menu, popup.getMenu());
		popup.getMenu().getItem(0).setEnabled(gameView.canUndo());
		popup.getMenu().getItem(1).setEnabled(gameView.canRedo());
		popup.getMenu().getItem(2).setEnabled(!gameView.isGameOver());
		popup.getMenu().getItem(4).setEnabled(!gameView.isGameOver());
		popup.show();
	}

	/**
	 * Rounds each value to the nearest pixel: at density 2.75, 10 dp gives 27.5 + 0.5 = 28 px. The
	 * table is built only while sizeInPx is null, so a later call changes SCALE but keeps the old
	 * table.
	 */
	private void initSizes(Float scale) {
		SCALE = scale;
		if (sizeInPx == null) {
			sizeInPx = new int[MAX_SIZES];
			for (int i=0;i<MAX_SIZES;i++) {
				sizeInPx[i] = (int) ( i * scale + 0.5f);
			}
		}
	}
	@Override
	public void onResume() {
		super.onResume();

		appFocused = true;
		// Redraws the board when the activity comes back while the game page is shown.
		if (page == PAGE_GAME) {
			if (gameView != null) {
				gameView.refresh();
			}
		}
	}
	@Override
	public void onPause() {
		super.onPause();

		appFocused = false;
		// Saves the board whenever the activity leaves the foreground during play, so a process
		// kill after this keeps the game.
		if (page == PAGE_GAME) {
			if (gameView != null) {
				saveGame(gameView);
			}
		}
	}

	@Override
	public void onDestroy() {

		// Releases the params helper and the sound pool before the activity is destroyed;
		// playSound must not be called after this.
		appParams.destroy();
		soundPool.release();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onGameOver() {
		playSound(SOUND_WINNER);
		// Base points come from SCORES by difficulty, and the penalty is a percentage of them
		// capped at 100, so a game never removes points. Example: ordinal 2 gives 5, and a 40%
		// penalty gives (int)(5 × 40 / 100f) = 2, so 3 points are added.
		int score = SCORES[gameState.getDifficulty().ordinal()];
		int penalitzacioPerc = gameView.getTotalPenalitzacio();
		if (penalitzacioPerc > 100) {
			penalitzacioPerc = 100;
		}
		int penalitzacio = (int) (score * penalitzacioPerc / 100f);
		gameScoreTemp=score;
		gamePenaltyTemp=penalitzacio;
		gameTimeTemp=gameView.getTime();
		if (score > 0) {
			records.incScore(score - penalitzacio); //Incrementem els punts
			// Compares the new total with the last entry of the fetched list; if it beats that
			// entry or no entry exists, the list is fetched again with "addRecord" so the new
			// record can be sent.
			MyRecord record = records.getRecord(records.getNumRecords()-1);
			if ((record==null) || (records.getScore() > record.getPunts())) {
				records.onGetRecords("addRecord"); //Quan finalitzi el llistat pujem el nou rècord
			}
			// A fresh board is created and saved before the result page is shown, so the finished
			// game is not resumed later. The refresh is marked as back so the finished game page
			// is not pushed on the stack.
			newGame();
			saveGame(gameView);
			refresh(PAGE_GAME_OVER, true);
		} else {
			newGame();
			saveGame(gameView);
			refresh(PAGE_MAIN_MENU, true);
		}
	}

	@Override
	public void onTimeChange() {
		 // Posts the update to the UI thread so this method can be called from any thread; the
		 // label is only touched while the game page is shown.
		 runOnUiThread(new Runnable() {
			 @Override
			 public void run() {
				 if (page==PAGE_GAME) {
					 TextView tv = findViewById(R.id.tvTemps);
					 tv.setText(getResources().getString(R.string.temps) + ": " + AppUtils.tempsAsString(gameView.getTime(), false));
					 tv.setVisibility(showTime ? View.VISIBLE : View.GONE);
				 }
			 }
		 });
	}
	@Override
	public void onGameChange() {
		if (page==PAGE_GAME) {
			// Undo and redo lose their click listener and show a dimmed icon when there is nothing
			// to undo or redo, while delete keeps its listener and only switches its icon.
			if (gameView.canUndo()) {
				buttons[BUTTON_UNDO].setOnClickListener(this);
				buttonImages[BUTTON_UNDO].setImageResource(R.drawable.undo);
			} else {
				buttonImages[BUTTON_UNDO].setImageResource(R.drawable.undo2);
				buttons[BUTTON_UNDO].setOnClickListener(null);
			}
			if (gameView.canRedo()) {
				buttonImages[BUTTON_REDO].setImageResource(R.drawable.redo);
				buttons[BUTTON_REDO].setOnClickListener(this);
			} else {
				buttonImages[BUTTON_REDO].setImageResource(R.drawable.redo2);
				buttons[BUTTON_REDO].setOnClickListener(null);
			}
			if (gameView.canDelete()) {
				buttonImages[BUTTON_DELETE].setImageResource(R.drawable.delete_normal);
				buttons[BUTTON_DELETE].setOnClickListener(this);
			} else {
				buttonImages[BUTTON_DELETE].setImageResource(R.drawable.delete_disabled);
				buttons[BUTTON_DELETE].setOnClickListener(this);
			}
			//Nums
			int color2 = getResources().getColor(R.color.light_gray);
			// index counts digit buttons only. Slots with a null caption are skipped, so position
			// 7 (BUTTON_6) gets index 5: buttonEnabled takes 5 and getCountValue takes 6.
			int index=0;
			for (int i=0;i<buttonCaptions.length; i++) {
				if (buttonCaptions[i]==null) {
					continue;
				}
				if (gameView.buttonEnabled(index)) {
					buttonCaptions[i].setTextColor(Color.BLACK);
					buttonCounters[i].setTextColor(Color.BLACK);
					buttons[i].setOnClickListener(this);
					buttons[i].setOnLongClickListener(this);
				} else {
					buttonCaptions[i].setTextColor(color2);
					buttonCounters[i].setTextColor(color2);
					buttons[i].setOnClickListener(null);
				}
				// With counters shown, each digit shows the number returned by getCountValue for
				// that digit; otherwise the counter view is removed from layout with GONE.
				if (showCounter) {
					String sNum= NumberToString.toString(gameView.getCountValue(index+1));
					buttonCounters[i].setText(sNum);
					buttonCounters[i].setVisibility(View.VISIBLE);
				} else {
					buttonCounters[i].setVisibility(View.GONE);
				}
				index++;
			}
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean ok = true;
		// The click sound plays for any key before it is handled, including keys passed on to the
		// superclass.
		playSound(SOUND_CLICK);
		if (keyCode==KeyEvent.KEYCODE_BACK) {
			// Back on the main menu closes the app, and on the game page it saves the board first.
			// On the vote, upgrade and game-over pages it goes straight to the main menu, which
			// also empties the page stack; the sub-pages return through back().
			if (page == PAGE_MAIN_MENU) {  //Tanquem directament perque el player volia eixir
				finish();
			} else if (page == PAGE_LOGO) {
				refresh(PAGE_MAIN_MENU);
			} else if (page == PAGE_GAME) {  //Sortim pero conserven la partida
				saveGame(gameView);
				refresh(PAGE_MAIN_MENU);
			} else if (page == PAGE_DIFICULTAT) {
				back();
			} else if (page == PAGE_AVATARS) {
				back();
			} else if (page == PAGE_IDIOMA) {
				back();
			} else if (page == PAGE_MANUAL) {
				back();
			} else if (page == PAGE_RECORDS) {
				back();
			} else if (page == PAGE_CONFIG) {
				back();
			} else if (page == PAGE_QUERY_RESET) {
				back();
			} else if (page == PAGE_QUERY_VALIDATE) {
				back();
			} else if (page == PAGE_QUERY_SOLVE) {
				back();
			} else if (page == PAGE_VOTE) {
				refresh(PAGE_MAIN_MENU);  //Si no vol vota no es voto directament
			} else if (page == PAGE_NEED_UPGRADE) {
				refresh(PAGE_MAIN_MENU);
			} else if (page == PAGE_NEW_PACKAGE) {
				finish();
			} else if (page == PAGE_POLICIES) {
				// Refusing the policies with back also hides them for later launches once
				// saveConfig writes the flag.
				showPolicies=false;   //Si no vol acceptar les policies voto l'opció a false perque no les tornin a demana
				refresh(PAGE_MAIN_MENU);
			} else if (page == PAGE_GAME_OVER) {
				refresh(PAGE_MAIN_MENU);
			}
		} else {
			ok = super.onKeyDown(keyCode, event);
		}
		return ok;
	}
	@Override
	public boolean onMenuItemClick(MenuItem item) {
		playSound(SOUND_CLICK);
		// Menu actions only apply during play with a board in place; returning false for any other
		// case leaves the event unhandled.
		if (page == PAGE_GAME && gameView != null) {
			if (item.getItemId() == R.id.undoItem) {
				gameView.undo();
			} else if (item.getItemId() == R.id.redoItem) {
				gameView.redo();
			} else if (item.getItemId() == R.id.validateItem) {
				refresh(PAGE_QUERY_VALIDATE);
			} else if (item.getItemId() == R.id.resetItem) {
				// On a finished board, reset starts a new game at once; on a board still in play
				// it first asks for confirmation on the reset query page.
				if (gameView.isGameOver()) {
					newGame();
					saveGame(gameView);
					refresh(PAGE_GAME);
				} else {
					refresh(PAGE_QUERY_RESET);
				}
			} else if (item.getItemId() == R.id.solveItem) {
				refresh(PAGE_QUERY_SOLVE);
			} else {
				return false;
			}
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onError() {
		refresh(PAGE_ERROR);
	}

	@Override
	public void finish() {
		saveConfig();
		super.finish();
	}

	@Override
	public void onHandle(AppParams builder, String action, String data) {
		Message		message = handler.obtainMessage();
		Bundle		bundle = new Bundle();
		bundle.putString("action",action);
		if (StringUtils.isNotEmpty(data)) {
			bundle.putString("value",data);
		}
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void onRecordHandle(RecordConnector builder, final String action, final String data) {
		Message		message = handler.obtainMessage();
		Bundle		bundle = new Bundle();
		bundle.putString("action",action);
		if (StringUtils.isNotEmpty(data)) {
			bundle.putString("value",data);
		}
		message.setData(bundle);
		handler.sendMessage(message);
	}

	@Override
	public void onClick(View view) {
		playSound(SOUND_CLICK);
		// Each digit button enters its digit on the board through setValue; the help and config
		// buttons open their pages instead.
		if (view.getId() == R.id.btn1) {
			gameView.setValue(1);
		} else if (view.getId() == R.id.btn2) {
			gameView.setValue(2);
		} else if (view.getId() == R.id.btn3) {
			gameView.setValue(3);
		} else if (view.getId() == R.id.btn4) {
			gameView.setValue(4);
		} else if (view.getId() == R.id.btn5) {
			gameView.setValue(5);
		} else if (view.getId() == R.id.btn6) {
			gameView.setValue(6);
		} else if (view.getId() == R.id.btn7) {
			gameView.setValue(7);
		} else if (view.getId() == R.id.btn8) {
			gameView.setValue(8);
		} else if (view.getId() == R.id.btn9) {
			gameView.setValue(9);
		} else if (view.getId() == R.id.btn_undo) {
			gameView.undo();
			gameView.canUndo();
		} else if (view.getId() == R.id.btn_redo) {
			gameView.redo();
		} else if (view.getId() == R.id.btn_delete) {
			gameView.delete();
		} else if (view.getId() == R.id.btn_help) {
			refresh(PAGE_MANUAL);
		} else if (view.getId() == R.id.btn_config) {
			refresh(PAGE_CONFIG);
		}
	}

	@Override
	public boolean onLongClick(View view) {
		playSound(SOUND_CLICK);
		// Long press on a digit goes to changeSubvalue instead of setValue. Returning true
		// consumes the event, so the normal click for that press does not also fire.
		if (view.getId() == R.id.btn1) {
			gameView.changeSubvalue(1);
		} else if (view.getId() == R.id.btn2) {
			gameView.changeSubvalue(2);
		} else if (view.getId() == R.id.btn3) {
			gameView.changeSubvalue(3);
		} else if (view.getId() == R.id.btn4) {
			gameView.changeSubvalue(4);
		} else if (view.getId() == R.id.btn5) {
			gameView.changeSubvalue(5);
		} else if (view.getId() == R.id.btn6) {
			gameView.changeSubvalue(6);
		} else if (view.getId() == R.id.btn7) {
			gameView.changeSubvalue(7);
		} else if (view.getId() == R.id.btn8) {
			gameView.changeSubvalue(8);
		} else if (view.getId() == R.id.btn9) {
			gameView.changeSubvalue(9);
		} else {
			return false;
		}
		return true;

	}

	public void initAdvertising() {
		// Starts the mobile ads SDK. The completion callback is empty, so loading does not wait
		// for initialization to finish.
		MobileAds.initialize(this, new OnInitializationCompleteListener() {
			@Override
			public void onInitializationComplete(InitializationStatus initializationStatus) {
			}
		});
	}
	public void loadAdvertising(LinearLayout adSurface, String adUnitId) {
		// Adds a banner only when the params helper reports network 2. The ad's load result is
		// written back as the "AdmobBanner" param, "Loaded" or "FAILED (code)".
		if (appParams.getBannerNetwork()==2 && adSurface != null) {
			AdView adView = new AdView(activity);
			adView.setAdSize(AdSize.BANNER);
			adView.setAdUnitId(adUnitId);
			adSurface.addView(adView);
			AdRequest adRequest = new AdRequest.Builder().build();
			adView.loadAd(adRequest);
			adView.setAdListener(new AdListener() {
				@Override
				public void onAdLoaded() {
					appParams.setParam("AdmobBanner","Loaded");
				}

				@Override
				public void onAdFailedToLoad(@NonNull LoadAdError error) {
					Log.d("Ads",error.toString());
					appParams.setParam("AdmobBanner","FAILED ("+error.getCode()+")");
				}

				@Override
				public void onAdOpened() {

				}

				@Override
				public void onAdClicked() {
				}

				@Override
				public void onAdClosed() {

				}
			});
		}
	}
	public void loadAdvertising() {
		// Opens the banner container to wrap its content before the ad view is added, then marks
		// advertising as loaded.
		publiSurface.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = publiSurface.getLayoutParams();
		layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
		publiSurface.setLayoutParams(layoutParams);
		loadAdvertising(publiSurface,this.ADMOB_BANNER_ID);
		advertisingLoaded=true;
	}

	private void initPublicitat() {
		// Runs only once the logo has finished and the logo is still on screen; if back already
		// left the logo, none of the first-page choices below happen. The checks run in priority
		// order, and ads are set up only on the plain main-menu path.
		if (logoComplited && page == PAGE_LOGO) {
			appParams.initPublicitat();
			if (appParams.getNeedUpgrade()) {
				refresh(PAGE_NEED_UPGRADE);
			} else if (appParams.getNeedNewPackage()) {
				refresh(PAGE_NEW_PACKAGE);
			} else if (showPolicies && appParams.getShowPolicies()) {
				refresh(PAGE_POLICIES);
			} else if (showVote) {
				refresh(PAGE_VOTE);
			} else if (showAvatars) {
				refresh(PAGE_AVATARS, true);
			} else {
				if (appParams.getBannerNetwork()==2) { //Banner d'Admob
					initAdvertising();
					loadAdvertising();
				}
				refresh(PAGE_MAIN_MENU);
			}
		}
	}
	private int calculaLevel(int score) {
		// Example: 260 points give 260 / 25 = 10. The result is clamped to 0..99, so 3000 points
		// (level 120) give 99 and a negative score gives 0.
		int level = score / PUNTS_BY_LEVEL;
		if (level>=100) {
			level = 99;
		}
		if (level<0) {
			level=0;
		}
		return level;
	}
	private void newGame() {
		// Passing a null map gives GameView an empty new board, and startGame resets the saved
		// state; nothing is written to disk until saveGame or saveState runs.
		gameView = new GameView(activity,gameState.getDifficulty(),null);
		gameState.startGame();
	}

	private void setIdioma(int idioma) {
		// changePage only re-inflates the current layout in the new language without wiring it;
		// the language menu's back() right after this does the full refresh.
		this.idioma=idioma;
		changeIdioma();
		changePage(page); //Refresquem el contingut amb el nou idioma
	}
	private void changeIdioma() {
		// Locale.setDefault matters beyond resources: refreshManual reads the default locale to
		// choose the help file.
		String codi = StringUtils.toLowerCase(CODI_IDIOMES[idioma]);
		Locale locale = new Locale(codi);
		Locale.setDefault(locale);
		Configuration config = new Configuration();
		config.locale = locale;
		final Context ctx = getBaseContext();
		ctx.getResources().updateConfiguration(config, null);
		saveConfig();
	}
	private void saveConfig() {
		// commit writes synchronously, so the values are on disk when finish() continues.
		// Identity, name, score and avatar are copied from records, and the avatar is parsed from
		// its text form in the extra field.
		SharedPreferences.Editor editor=settings.edit();
		editor.putInt(SETTING_IDIOMA,idioma);
		editor.putInt(SETTING_CONTADOR_PARTIDES,partides);
		editor.putBoolean(SETTING_GOOGLE_PLAY_VOTED,googlePlayVoted);
		editor.putBoolean(SETTING_SHOW_POLICIES,showPolicies);
		editor.putInt(SETTING_AUDIO,audioType);
		editor.putBoolean(SETTING_SHOW_LINKS,showLinks);
		editor.putBoolean(SETTING_SHOW_EQUALS,showEquals);
		editor.putBoolean(SETTING_SHOW_VALIDATED,showValidated);
		editor.putBoolean(SETTING_SHOW_TIME,showTime);
		editor.putBoolean(SETTING_SHOW_COUNTER,showCounter);
		editor.putBoolean(SETTING_HELP_CONFLICTS,helpConflicts);
		editor.putBoolean(SETTING_HELP_SUBINDEX,helpSubindex);
		editor.putBoolean(SETTING_HELP_ERRORS,helpErrors);
		if (records!=null) {
			editor.putString(SETTING_ID_USER,records.getIdUser());
			editor.putString(SETTING_NAME, records.getName());
			editor.putLong(SETTING_PUNTS, records.getScore());
			editor.putInt(SETTING_AVATAR, StringToNumber.intValue(records.getExtra()));
		}
		editor.putBoolean(SETTING_AVATAR_CHOOSED,avatarChoosed);
		editor.commit();
	}
	private void saveGame(GameView gameView) {
		// A finished board is saved as no game, so the main menu hides the new-game button and
		// Play starts a fresh board.
		if (gameView == null || gameView.isGameOver()) {
			gameState.setGame(null);
		} else {
			gameState.setGame(gameView.getJsonMapa());
		}
		saveState(gameState);
	}

	public void changePage(int page) {
		// Leaving the game page empties gameSurface so the GameView has no parent; refreshGame
		// only adds it again when getParent() is null.
		if (this.page == PAGE_GAME) {
			unrefreshGame();
		}
		this.page = page;
		int idLayout = -1;
		if (page == PAGE_MAIN_MENU)  {
			idLayout = R.layout.page_main_menu;
		} else if (page == PAGE_LOGO) {
			idLayout = R.layout.page_logo;
		} else if (page == PAGE_DIFICULTAT) {
			// Difficulty and language share one generic menu layout, and the three confirm queries
			// share another; the refresh method for each page fills in the content.
			idLayout = R.layout.page_menu;
		} else if (page == PAGE_IDIOMA) {
			idLayout = R.layout.page_menu;
		} else if (page == PAGE_AVATARS) {
			idLayout = R.layout.page_avatars;
		} else if (page == PAGE_VOTE) {
			idLayout = R.layout.page_vote;
		} else if (page == PAGE_NEW_PACKAGE) {
			idLayout = R.layout.page_new_version;
		} else if (page == PAGE_NEED_UPGRADE) {
			idLayout = R.layout.page_new_version;
		} else if (page == PAGE_POLICIES) {
			idLayout = R.layout.page_policies;
		} else if (page == PAGE_MANUAL) {
			idLayout = R.layout.page_manual;
		} else if (page == PAGE_GAME) {
			idLayout = R.layout.page_game;
		} else if (page == PAGE_RECORDS) {
			idLayout = R.layout.page_records;
		} else if (page == PAGE_GAME_OVER) {
			idLayout = R.layout.page_game_over;
		} else if (page == PAGE_CONFIG) {
			idLayout = R.layout.page_config;
		} else if (page == PAGE_QUERY_RESET) {
			idLayout = R.layout.page_query;
		} else if (page == PAGE_QUERY_VALIDATE) {
			idLayout = R.layout.page_query;
		} else if (page == PAGE_QUERY_SOLVE) {
			idLayout = R.layout.page_query;
		} else if (page == PAGE_ERROR) {
			idLayout = R.layout.page_error;
		}
		// Remove the previous view
		surface.removeAllViews();
		if (idLayout != -1) {
			// LayoutInflater for the current configuration
			Configuration config = new Configuration(activity.getResources().getConfiguration());
			// Inflates through a context built from the current configuration, so a language set
			// by changeIdioma is used for the new layout.
			LayoutInflater layoutInflater = LayoutInflater.from(activity.createConfigurationContext(config));
			// Inflate the new view
			layoutInflater.inflate(idLayout, surface, true);
		}
	}

	private void openUrl(String sUrl) {
		if (sUrl != null) {
			String prots = StringUtils.copy(sUrl,4);
			if (!prots.equalsIgnoreCase("http")) {
				sUrl = "http://" + sUrl;
			}
			startActivity(new Intent(Intent.ACTION_VIEW).setData(Uri.parse(sUrl)));
		}
	}

	private void shareToSocialApps() {
		String s = getResources().getString(R.string.share);

		// Fills the #LINK# and #APP_NAME# placeholders of the share string before handing it to
		// the share helper.
		s = StringUtils.substString(s,"#LINK#",GOOGLE_PLAY,(byte) 1,0,true);
		s = StringUtils.substString(s,"#APP_NAME#",getResources().getString(R.string.app_name),(byte) 1,0,true);
		AppUtils.shareToSocialApps(this,getResources().getString(R.string.app_name),s);
	}

	@Override
	public void playSound(int soundId) {
		// AUDIO_OFF does nothing; AUDIO_VIBRATE vibrates for 50 ms instead of playing.
		if (this.audioType == AUDIO_ON) {
			soundPool.play(sounds[soundId], 1f, 1f, 1, 0, 1f);
		} else if (this.audioType == AUDIO_VIBRATE) {
			vibrator.vibrate(50);
		}
	}

	//Para convertir de dps a píxeles
	@Override
	public int getPixels(int dpSize) {
		// Sizes from 0 to 199 dp come from the table; any other size, negative ones included, is
		// computed with the same rounding.
		if (dpSize>=0 && dpSize<MAX_SIZES) {
			return sizeInPx[dpSize];
		} else {
			// Convert the dps to pixels, based on density scale
			return (int) (dpSize * SCALE + 0.5f);
		}
	}

	private void refreshBottomPanel() {
		// Runs on every refresh, so its listeners are set again for each page. The panel is hidden
		// only on the logo page.
		LinearLayout layout = findViewById(R.id.bottomLayout);
		if (page == PAGE_LOGO) {
			layout.setVisibility(LinearLayout.GONE);
		} else {
			layout.setVisibility(LinearLayout.VISIBLE);
		}
		ImageView imIdioma = findViewById(R.id.btnIdioma);
		if (imIdioma != null) {
			if (page == PAGE_IDIOMA) {
				imIdioma.setEnabled(false);
			} else {
				imIdioma.setEnabled(true);
				imIdioma.setImageResource(IDIOMES_DRAWABLE[idioma]);
				if (page != PAGE_IDIOMA) {
					imIdioma.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							refresh(PAGE_IDIOMA);
						}
					});
				}
			}
		}
		ImageView imShare = findViewById(R.id.btnShare);
		if (imShare != null) {
			imShare.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					shareToSocialApps();
				}
			});
		}
		ImageView imNotyx = findViewById(R.id.btnNotyx);
		if (imNotyx != null) {
			imNotyx.setImageResource(R.drawable.btn_ads_selector);
			if (appParams.getParam("ads_icon").equalsIgnoreCase("notyx")) {
				imNotyx.setImageResource(R.drawable.btn_notyx_selector);
			}
			imNotyx.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					appParams.showNotyxApps();
				}
			});
		}
		ImageView imInfoCompilacio = findViewById(R.id.btnInfo);
		if (imInfoCompilacio != null) {
			// The build info button shows only after developer mode has been turned on from the
			// version label.
			if (developerMode) {
				imInfoCompilacio.setVisibility(View.VISIBLE);
				imInfoCompilacio.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						appParams.showVariables();
					}
				});
			} else {
				imInfoCompilacio.setVisibility(View.GONE);
			}
		}
		ImageView imRecords = findViewById(R.id.btnRecords);
		if (imRecords != null) {
			imRecords.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					refresh(PAGE_RECORDS);
				}
			});
		}
		ImageView imAudo = findViewById(R.id.btnAudio);
		if (imAudo != null) {
			if (audioType == AUDIO_ON) {
				imAudo.setImageResource(R.drawable.btn_audio_on_selector);
			} else 	if (audioType == AUDIO_VIBRATE) {
				imAudo.setImageResource(R.drawable.btn_vibrate_selector);
			} else {
				imAudo.setImageResource(R.drawable.btn_audio_off_selector);
			}
			imAudo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Cycles ON → VIBRATE → OFF → ON. On a device without a vibrator, VIBRATE is
					// skipped, so ON goes straight to OFF. The choice is saved at once.
					audioType++;
					if (audioType > AUDIO_VIBRATE) {
						audioType = AUDIO_OFF;
					}
					if (audioType == AUDIO_VIBRATE && !vibrator.hasVibrator()) {
						audioType = AUDIO_OFF;  //No te vibrator
					}
					if (audioType == AUDIO_ON) {
						imAudo.setImageResource(R.drawable.btn_audio_on_selector);
					} else if (audioType == AUDIO_VIBRATE) {
						imAudo.setImageResource(R.drawable.btn_vibrate_selector);
					} else {
						imAudo.setImageResource(R.drawable.btn_audio_off_selector);
					}
					saveConfig();
				}
			});
		}
	}

	private void refreshLogo() {
		ImageView imNotyx=findViewById(R.id.imLogoNotyx);
		// Scales the logo from 0 to 80% around its centre over 1.5 s. When it ends, the listener
		// waits another 800 ms, then marks the logo done and lets initPublicitat choose the next
		// page.
		final Animation anim=new ScaleAnimation(0f, 0.8f, 0f,0.8f, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		anim.setDuration(1500);
		anim.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation arg0) {
			}
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationEnd(Animation arg0) {
				try {
					Thread.sleep(800);
				} catch (InterruptedException e) {
				}
				logoComplited=true;
				initPublicitat();
			}
		});
		AnimationSet animSet=new AnimationSet(true);
		animSet.setFillEnabled(true);
		animSet.addAnimation(anim);
		imNotyx.startAnimation(animSet);
	}

	private void refreshMainMenu() {
		// The avatar index is parsed from the records extra and used directly as an index into the
		// avatar arrays.
		int avatar=StringToNumber.intValue(records.getExtra());
		int level=calculaLevel((int)records.getScore());
		ImageView iv = findViewById(R.id.imAvatarBackground);
		if (iv != null) {
			iv.setImageResource(BTN_NORMAL_AVATARS[avatar]);
			iv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(SOUND_CLICK);
					refresh(PAGE_AVATARS);
				}
			});
		}
		iv = findViewById(R.id.imAvatar);
		if (iv != null) {
			iv.setImageResource(AVATARS[avatar]);
		}
		TextView tv = findViewById(R.id.tvPlayer1level);
		tv.setText(NumberToString.toString(level));
		EditText et = findViewById(R.id.eName);
		et.setText(records.getName());
		// Each edit goes straight to records.setName; it reaches the preferences at the next
		// saveConfig.
		et.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				records.setName(s.toString());
			}
			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		LinearLayout layout = findViewById(R.id.btnDificultat);
		TextView eDificultat = findViewById(R.id.eDificultat);
		ImageView imDificultat = findViewById(R.id.imDificultat);
		if (eDificultat != null) {
			int idDificultat = gameState.getDifficulty().ordinal();
			eDificultat.setText(DIFICULTAT_BUTTONS[1][idDificultat]);
			imDificultat.setImageResource(DIFICULTAT_BUTTONS[0][idDificultat]);
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(SOUND_CLICK);
					refresh(PAGE_DIFICULTAT);
				}
			});
		}
		LinearLayout btnConfig = findViewById(R.id.btnConfig);
		TextView eConfig = findViewById(R.id.eConfig);
		ImageView imConfig = findViewById(R.id.imConfig);
		if (btnConfig != null) {
			String s;
			// Conflict or error help counts as full help and is checked first; otherwise any of
			// links, equals or subindex counts as light help.
			if (helpConflicts || helpErrors) {
				s = getResources().getString(R.string.help_enabled);
				imConfig.setImageResource(R.drawable.btn_help_on);
			} else if (showLinks || showEquals || helpSubindex) {
				s = getResources().getString(R.string.help_enabled2);
				imConfig.setImageResource(R.drawable.btn_help_on2);
			} else {
				s = getResources().getString(R.string.help_disabled);
				imConfig.setImageResource(R.drawable.btn_help_off);
			}
			eConfig.setText(s);
			btnConfig.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(SOUND_CLICK);
					refresh(PAGE_CONFIG);
				}
			});
		}
		LinearLayout btnManual = findViewById(R.id.btnManual);
		if (btnManual != null) {
			btnManual.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(SOUND_CLICK);
					refresh(PAGE_MANUAL);
				}
			});
		}
		ImageView btnNewGame = findViewById(R.id.btnNewGame);
		// The new-game button shows only while a game is saved and throws it away. Play resumes
		// the saved game and creates one only when there is none.
		if (gameState.getGame() != null) { //Show
			btnNewGame.setVisibility(View.VISIBLE);
			btnNewGame.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(SOUND_CLICK);
					newGame();
					refresh(PAGE_GAME);
				}
			});
		} else {
			btnNewGame.setVisibility(View.GONE);
		}
		Button btnPlay = findViewById(R.id.btnPlay);
		btnPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				if (gameState.getGame() == null) {
					newGame();
				}
				refresh(PAGE_GAME);
			}
		});
		TextView tvVersion = findViewById(R.id.tvVersion);
		tvVersion.setText(getResources().getString(R.string.version) + ": " + appParams.getAppVersionName());
		tvVersion.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				developerCounter++;
				// The eleventh tap and every tap after it turn on developer mode and redraw the
				// bottom panel so the info button appears.
				if (developerCounter > 10) {
					developerMode = true;
					refreshBottomPanel();
				}
			}
		});
	}

	public void refreshDificultat() {
		refreshBottomPanel();
		TextView tv = findViewById(R.id.menuHead);
		tv.setText(getResources().getString(R.string.dificultat_head));
		LinearLayout content = findViewById(R.id.menuSurface);
		content.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		int currentDifficulty = gameState.getDifficulty().ordinal();
		// Each inflated line reuses the same view ids. findViewById returns the first view with an
		// id, so the ids of the wired views are set to 0 at the end of the loop to make the next
		// lookup find the newly inflated line.
		for (int i=0;i<DIFICULTAT_BUTTONS[0].length;i++) {
			if (i > 0) {
				inflater.inflate(R.layout.line_menu_separa, content, true);
			}
			inflater.inflate(R.layout.line_menu_item,content,true);
			LinearLayout layout = findViewById(R.id.btnMenuItem);
			ImageView imDificultat = findViewById(R.id.imMenuItem);
			TextView tvDificultat = findViewById(R.id.tvMenuItem);
			if (i == currentDifficulty) {
				layout.setBackgroundResource(R.drawable.btn_menu_selector2);
			} else {
				layout.setBackgroundResource(R.drawable.btn_menu_selector);
			}
			imDificultat.setImageResource(DIFICULTAT_BUTTONS[0][i]);
			tvDificultat.setText(DIFICULTAT_BUTTONS[1][i]);
			final int index=i;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(SOUND_CLICK);
					// Picking a different difficulty restarts the game state; picking the current
					// one keeps it. back() runs before saveState, so the new page is drawn first
					// and the choice is written afterwards.
					if (currentDifficulty!=index) {
						gameState.startGame();
					}
					gameState.setDifficulty(Difficulty.values()[index]);
					back();
					saveState(gameState);
				}
			});
			layout.setId(0);
			imDificultat.setId(0);
			tvDificultat.setId(0);
		}
	}

	public void refreshIdioma() {
		refreshBottomPanel();
		TextView tv = findViewById(R.id.menuHead);
		tv.setText(getResources().getString(R.string.idioma));
		LinearLayout content = findViewById(R.id.menuSurface);
		content.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		// Same inflate-then-clear-ids pattern as refreshDificultat, with one line per entry of
		// IDIOMA_BUTTONS.
		for (int i=0;i<IDIOMA_BUTTONS[0].length;i++) {
			if (i > 0) {
				inflater.inflate(R.layout.line_menu_separa, content, true);
			}
			inflater.inflate(R.layout.line_menu_item,content,true);
			LinearLayout layout = findViewById(R.id.btnMenuItem);
			ImageView imIdioma = findViewById(R.id.imMenuItem);
			TextView tvIdioma = findViewById(R.id.tvMenuItem);
			if (i==idioma) {
				layout.setBackgroundResource(R.drawable.btn_menu_selector2);
			} else {
				layout.setBackgroundResource(R.drawable.btn_menu_selector);
			}
			imIdioma.setImageResource(IDIOMA_BUTTONS[0][i]);
			tvIdioma.setText(IDIOMA_BUTTONS[1][i]);
			final int index=i;
			layout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					playSound(SOUND_CLICK);
					setIdioma(index);
					back();
				}
			});
			layout.setId(0);
			imIdioma.setId(0);
			tvIdioma.setId(0);
		}
	}

	public void refreshAvatars() {
		LinearLayout content = findViewById(R.id.avatarsSurface);
		content.removeAllViews();
		LayoutInflater inflater = getLayoutInflater();
		RelativeLayout relatives[] = new RelativeLayout[3];
		LinearLayout blocks[] = new LinearLayout[3];
		TextView tvLevels[] = new TextView[3];
		ImageView imAvatars[] = new ImageView[3];
		int avatar=StringToNumber.intValue(records.getExtra(),0);
		int level=calculaLevel((int)records.getScore());
		int nLines=0;
		// Each line_avatar row holds three slots, and nLines is the slot position 0..2 within the
		// current row, so 30 avatars fill 10 rows. A new row is inflated each time the position
		// returns to 0, with all three slots hidden until used.
		for (int i=0;i<AVATARS.length;i++) {
			if (nLines==0) {  //Creem un layat nou
				inflater.inflate(R.layout.line_avatar, content, true);
				for (int j=0;j<3; j++) {
					if (j==0) {
						relatives[j] = findViewById(R.id.row_avatar0);
						blocks[j] = findViewById(R.id.row_block0);
						tvLevels[j] = findViewById(R.id.row_level0);
						imAvatars[j] = findViewById(R.id.imAvatar0);
					} else if (j == 1) {
						relatives[j] = findViewById(R.id.row_avatar1);
						blocks[j] = findViewById(R.id.row_block1);
						tvLevels[j] = findViewById(R.id.row_level1);
						imAvatars[j] = findViewById(R.id.imAvatar1);
					} else if (j == 2) {
						relatives[j] = findViewById(R.id.row_avatar2);
						blocks[j] = findViewById(R.id.row_block2);
						tvLevels[j] = findViewById(R.id.row_level2);
						imAvatars[j] = findViewById(R.id.imAvatar2);
					}
					relatives[j].setVisibility(View.GONE);
					blocks[j].setVisibility(View.GONE);
				}
			}
			if (i==avatar) {
				relatives[nLines].setBackgroundResource(BTN_SELECTED_AVATARS[i]);
			} else {
				relatives[nLines].setBackgroundResource(BTN_NORMAL_AVATARS[i]);
			}
			imAvatars[nLines].setImageResource(AVATARS[i]);
			relatives[nLines].setVisibility(View.VISIBLE);
			// Unlocked avatars get a click listener that stores the index in records and marks an
			// avatar as chosen, which stops the launch prompt. Locked ones are drawn at half
			// opacity with their required level and get no click listener.
			if (level>=MIN_LEVEL_AVATARS[i]) {  //Mostrem el apartat com activat i creem el evento onclick
				final int index=i;
				relatives[nLines].setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						playSound(SOUND_CLICK);
						records.setExtra(NumberToString.toString(index));
						avatarChoosed=true;
						back();
					}
				});
			} else {  //No tiene el nivel suficiente, lo mostramos atenuado
				relatives[nLines].setAlpha(0.5f);
				blocks[nLines].setVisibility(View.VISIBLE);
				tvLevels[nLines].setText(NumberToString.toString(MIN_LEVEL_AVATARS[i]));
			}
			relatives[nLines].setId(0);
			blocks[nLines].setId(0);
			tvLevels[nLines].setId(0);
			imAvatars[nLines].setId(0);
			nLines++;
			if (nLines>2) {
				nLines=0;
			}
		}
	}

	public void refreshVote() {
		Button btn = findViewById(R.id.btnVote);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				// Marked as voted as soon as the button is tapped, whatever happens in the store,
				// so the prompt does not return.
				googlePlayVoted = true; //Fem el vot encara que hagen cancel·lat
				appParams.openPackage(APP_PACKAGE);
				refresh(PAGE_MAIN_MENU);
			}
		});
	}
	public void refreshNewPackage() {
		Button btn = findViewById(R.id.btnAccept);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				// Opens the package named by the params helper and then closes this app.
				appParams.openPackage(appParams.getNewPackage());
				finish();
			}
		});
	}
	public void refreshNewVersion() {
		Button btn = findViewById(R.id.btnAccept);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				appParams.openPackage(APP_PACKAGE);
				refresh(PAGE_MAIN_MENU);
			}
		});
	}

	public void refreshPolicies() {
		TextView tv = findViewById(R.id.btnReadPolicies);
		Button btn = findViewById(R.id.btnAccept);
		btn.setEnabled(true);
		tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				appParams.openUrl(POLICIES_URL);
			}
		});
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				// Accepting stores the flag at once through saveConfig, so the policies page is
				// not shown on later launches.
				showPolicies=false;
				saveConfig();
				refresh(PAGE_MAIN_MENU);
			}
		});
	}

	public void refreshManual() {
		WebView webview = findViewById(R.id.webView);
		String s = StringUtils.toUpperCase(LocaleUtils.getISO1Language(Locale.getDefault()));
		// Only Spanish and Catalan get help.html; every other language, including one chosen in
		// the menu, gets help_en.html.
		if (!s.equalsIgnoreCase("ES") && !s.equalsIgnoreCase("CA")) {
			s = "file:///android_asset/help_en.html";
		} else {
			s = "file:///android_asset/help.html";
		}
		webview.loadUrl(s);
	}

	private void refreshRecord(LinearLayout linearLayout, MyRecord record,int i) {
		// The player's own line is drawn in a dark red, and other lines in brown. Negative points
		// show as 0, and the level is computed from the raw points, which calculaLevel also clamps
		// to 0.
		boolean me = records.isMyRecord(record);
		int color = Color.argb(255,69,44,22);
		if (me) {
			color = Color.argb(255,127,0,0);
		}
		long punts = record.getPunts();
		if (punts < 0) {
			punts = 0;
		}
		int avatar=StringToNumber.intValue(record.getExtra());
		// Another player's record may name an avatar that this app does not have: it shows the first one.
		if ((avatar < 0) || (avatar >= AVATARS.length)) {
			avatar = 0;
		}
		int level= calculaLevel((int)record.getPunts());
		LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
		inflater.inflate(R.layout.line_record, linearLayout, true);
		ImageView iv = findViewById(R.id.imAvatar);
		ImageView imABackground = findViewById(R.id.imAvatarBackground);
		iv.setImageResource(AVATARS[avatar]);
		imABackground.setImageResource(BTN_NORMAL_AVATARS[avatar]);
		TextView tvName = findViewById(R.id.nomRecord);
		if (tvName != null) {
			String name = record.getNom();
			if (StringUtils.isEmpty(name) || name.equals("noname")) {
				if (me) {
					name = getResources().getString(R.string.me);
				} else {
					name = getResources().getString(R.string.noname);
				}
			}
			name = StringUtils.firstCharToUpperCase(name);
			tvName.setText(name);
			tvName.setTextColor(color);
		}
		TextView tvScore = findViewById(R.id.scoreRecord);
		if (tvScore != null) {
			tvScore.setText(NumberToString.toString(punts));
			tvScore.setTextColor(color);
		}
		TextView tvLevel = findViewById(R.id.tvLevel);
		if (tvLevel != null) {
			tvLevel.setText(NumberToString.toString(level));
		}
		// The ids are cleared so the next line_record inflated into the same list is the one
		// findViewById finds.
		iv.setId(0);
		tvName.setId(0);
		tvScore.setId(0);
		tvLevel.setId(0);
		imABackground.setId(0);
	}

	private void refreshRecords() {
		LinearLayout linearLayout = findViewById(R.id.progressSurface);
		LinearLayout linearLayout2 = findViewById(R.id.recordSurface);
		if (linearLayout2 != null) {
			linearLayout2.removeAllViews();
			// Three states are shown in order: busy shows the progress area and a busy line, error
			// shows an error line, and ok shows the list or an empty-list line.
			if (records.isStatusBusy()) {
				linearLayout.setVisibility(View.VISIBLE);
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				inflater.inflate(R.layout.line_record_error, linearLayout2, true);
				TextView tv = findViewById(R.id.nomRecord);
				if (tv != null) {
					tv.setText(getResources().getString(R.string.listBussy));
					tv.setId(0);
				}
			} else if (records.isStatusError()) {
				linearLayout.setVisibility(View.GONE);
				LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
				inflater.inflate(R.layout.line_record_error, linearLayout2, true);
				TextView tv = findViewById(R.id.nomRecord);
				if (tv != null) {
					tv.setText(getResources().getString(R.string.listError));
					tv.setId(0);
				}
			} else if (records.isStatusOk()) {
				linearLayout.setVisibility(View.GONE);
				if (records.getNumRecords() == 0) {
					LayoutInflater inflater = LayoutInflater.from(getApplicationContext());
					inflater.inflate(R.layout.line_record_error, linearLayout2, true);
					TextView tv = findViewById(R.id.nomRecord);
					if (tv != null) {
						tv.setText(getResources().getString(R.string.listEmpty));
						tv.setId(0);
					}
				} else {
					boolean youAreOnList = false;
					for (int i = 0; i < records.getNumRecords(); i++) {
						MyRecord record = records.getRecord(i);
						if (record.getIdUser().equals(records.getIdUser())) {
							youAreOnList = true;
						}
						refreshRecord(linearLayout2, record,i);
					}
					// When the player's id is not in the fetched list, an extra line is added for
					// them with their current name, avatar and score.
					if (youAreOnList == false) {
						refreshRecord(linearLayout2, new MyRecord(records.getIdUser(), records.getName(), records.getExtra(), "", records.getScore()),99); //Posición 99
					}
				}
			}
		}
		Button btn = findViewById(R.id.btnPlay);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				// Marked as back so the records page is not pushed and back from the game does not
				// return here.
				refresh(PAGE_GAME,true);
			}
		});
	}

	private void refreshGameOver() {
		// The total shown comes from the records connector's last score, while the base and
		// penalty come from the values onGameOver stored.
		int total = (int) records.getLastScore();
		TextView tv = findViewById(R.id.tvMessage1);
		String s =  getResources().getString(R.string.gameOverMessage1);
		s = StringUtils.substString(s,"#TIME#",AppUtils.tempsAsString(gameTimeTemp,false));
		tv.setText(s);
		tv = findViewById(R.id.tvGameScore);
		tv.setText(NumberToString.toString(gameScoreTemp));
		tv = findViewById(R.id.tvGamePenalty);
		if (gamePenaltyTemp < 0) {
			tv.setText("-"+NumberToString.toString(gamePenaltyTemp));
		} else {
			tv.setText(NumberToString.toString(gamePenaltyTemp));
		}
		tv = findViewById(R.id.tvTotalScore);
		tv.setText(NumberToString.toString(total));
		Button btn = findViewById(R.id.btnAccept);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				saveConfig();
				refresh(PAGE_RECORDS,true);
			}
		});
	}

	private void refreshConfig() {
		ImageView cbLinks = findViewById(R.id.cbLinks);
		LinearLayout botó = findViewById(R.id.btnLinks);
		// Each toggle only flips its field and its checkbox image. The settings reach the board
		// through setPreferences the next time refreshGame runs, and reach storage at the next
		// saveConfig.
		if (showLinks) {
			cbLinks.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			cbLinks.setImageResource(android.R.drawable.checkbox_off_background);
		}
		botó.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				showLinks=!showLinks;
				if (showLinks) {
					cbLinks.setImageResource(android.R.drawable.checkbox_on_background);
				} else {
					cbLinks.setImageResource(android.R.drawable.checkbox_off_background);
				}
			}
		});
		ImageView cbValues = findViewById(R.id.cbValues);
		botó = findViewById(R.id.btnValues);
		if (showEquals) {
			cbValues.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			cbValues.setImageResource(android.R.drawable.checkbox_off_background);
		}
		botó.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				showEquals=!showEquals;
				if (showEquals) {
					cbValues.setImageResource(android.R.drawable.checkbox_on_background);
				} else {
					cbValues.setImageResource(android.R.drawable.checkbox_off_background);
				}
			}
		});
		ImageView cbValidated = findViewById(R.id.cbValidated);
		botó = findViewById(R.id.btnValidated);
		if (showValidated) {
			cbValidated.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			cbValidated.setImageResource(android.R.drawable.checkbox_off_background);
		}
		botó.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				showValidated=!showValidated;
				if (showValidated) {
					cbValidated.setImageResource(android.R.drawable.checkbox_on_background);
				} else {
					cbValidated.setImageResource(android.R.drawable.checkbox_off_background);
				}
			}
		});
		ImageView cbTime = findViewById(R.id.cbTime);
		botó = findViewById(R.id.btnTime);
		if (showTime) {
			cbTime.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			cbTime.setImageResource(android.R.drawable.checkbox_off_background);
		}
		botó.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				showTime=!showTime;
				if (showTime) {
					cbTime.setImageResource(android.R.drawable.checkbox_on_background);
				} else {
					cbTime.setImageResource(android.R.drawable.checkbox_off_background);
				}
			}
		});
		ImageView cbCounter = findViewById(R.id.cbCounter);
		botó = findViewById(R.id.btnCounter);
		if (showCounter) {
			cbCounter.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			cbCounter.setImageResource(android.R.drawable.checkbox_off_background);
		}
		botó.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				showCounter=!showCounter;
				if (showCounter) {
					cbCounter.setImageResource(android.R.drawable.checkbox_on_background);
				} else {
					cbCounter.setImageResource(android.R.drawable.checkbox_off_background);
				}
			}
		});
		ImageView cbSubindex = findViewById(R.id.cbSubindex);
		botó = findViewById(R.id.btnSubindex);
		if (helpSubindex) {
			cbSubindex.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			cbSubindex.setImageResource(android.R.drawable.checkbox_off_background);
		}
		botó.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				helpSubindex=!helpSubindex;
				if (helpSubindex) {
					cbSubindex.setImageResource(android.R.drawable.checkbox_on_background);
				} else {
					cbSubindex.setImageResource(android.R.drawable.checkbox_off_background);
				}
			}
		});
		ImageView cbConflicts = findViewById(R.id.cbConflicts);
		botó = findViewById(R.id.btnConflicts);
		if (helpConflicts) {
			cbConflicts.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			cbConflicts.setImageResource(android.R.drawable.checkbox_off_background);
		}
		botó.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				helpConflicts=!helpConflicts;
				if (helpConflicts) {
					cbConflicts.setImageResource(android.R.drawable.checkbox_on_background);
				} else {
					cbConflicts.setImageResource(android.R.drawable.checkbox_off_background);
				}
			}
		});
		ImageView cbErrors = findViewById(R.id.cbErrors);
		botó = findViewById(R.id.btnErrors);
		if (helpErrors) {
			cbErrors.setImageResource(android.R.drawable.checkbox_on_background);
		} else {
			cbErrors.setImageResource(android.R.drawable.checkbox_off_background);
		}
		botó.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				helpErrors=!helpErrors;
				if (helpErrors) {
					cbErrors.setImageResource(android.R.drawable.checkbox_on_background);
				} else {
					cbErrors.setImageResource(android.R.drawable.checkbox_off_background);
				}
			}
		});
		Button btn = findViewById(R.id.btnBack);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				back();
			}
		});
	}

	private void refreshQuery() {
		TextView tvTitol = findViewById(R.id.tvQueryTitle);
		TextView tv = findViewById(R.id.tvQuery);
		// One layout serves all three questions; the current page picks the title and label texts
		// and later the action taken on yes.
		if (page == PAGE_QUERY_RESET) {
			tv.setText(getResources().getString(R.string.resetTitle));
			tvTitol.setText(getResources().getString(R.string.resetLabel));
		} else if (page == PAGE_QUERY_VALIDATE) {
			tv.setText(getResources().getString(R.string.validateTitle));
			tvTitol.setText(getResources().getString(R.string.validateLabel));
		} else if (page == PAGE_QUERY_SOLVE) {
			tv.setText(getResources().getString(R.string.solveTitle));
			tvTitol.setText(getResources().getString(R.string.solveLabel));
		}
		Button btnYes = findViewById(R.id.btnYes);
		btnYes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				// Yes runs the chosen action on the board when one exists; both answers then
				// return with back().
				if (gameView != null) {
					if (page == PAGE_QUERY_RESET) {
						gameView.reset();
					} else if (page == PAGE_QUERY_VALIDATE) {
						gameView.validate();
					} else if (page == PAGE_QUERY_SOLVE) {
						gameView.solve();
					}
				}
				back();
			}
		});
		Button btnNo = findViewById(R.id.btnNo);
		btnNo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				back();
			}
		});
	}

	private void unrefreshGame() {
		// Detaches the board from its container so the same GameView can be added to the next
		// inflated game layout.
		LinearLayout linearLayout = findViewById(R.id.gameSurface);
		if (linearLayout != null) {
			linearLayout.removeAllViews();
		}
	}
	private void refreshGame() {
		// The board is rebuilt from the saved state only when none exists in memory; otherwise the
		// existing GameView, with its undo history, is reused.
		if (gameView == null) {
			gameView = new GameView(this,gameState.getGameDifficulty(),gameState.getGame());
		}
		gameView.setPreferences(showLinks,showEquals,showValidated,showTime,showCounter,helpConflicts,helpSubindex,helpErrors);
		ImageView iv = findViewById(R.id.btnMenu);
		iv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showPopupMenu(v);
			}
		});
		// Seven buttons share the width left after a 65 dp reserve. At 1080 px and density 2.75,
		// 65 dp = 179 px, so each button is (1080 - 179) / 7 = 128 px. The digit font is 80% of
		// that, 102 px, which getDps turns into 36, and the counter font is 30%.
		int totalButtonsDps = 65;
		int totalButtonsPixels = getPixels(totalButtonsDps);
		int buttonSizePixels = (screenWidth-totalButtonsPixels) / 7;
		int buttonFontSizeDps = getDps((int)(buttonSizePixels * 0.80));
		int smallFontSizeDps = getDps((int)(buttonSizePixels * 0.30));
		for (int i=0;i<buttons.length; i++) {
			buttons[i] = findViewById(BUTTONS[i]);
			if (BUTTON_CAPTIONS[i] != -1) {
				buttonCaptions[i] = findViewById(BUTTON_CAPTIONS[i]);
				buttonCaptions[i].setTextSize(buttonFontSizeDps);
			} else {
				buttonCaptions[i]=null;
			}
			if (BUTTON_IMAGES[i] != -1) {
				buttonImages[i] = findViewById(BUTTON_IMAGES[i]);
			} else {
				buttonImages[i]=null;
			}
			if (BUTTON_COUNTERS[i] != -1) {
				buttonCounters[i] = findViewById(BUTTON_COUNTERS[i]);
				buttonCounters[i].setTextSize(smallFontSizeDps);
			} else {
				buttonCounters[i]=null;
			}
			ViewGroup.LayoutParams layoutParams = buttons[i].getLayoutParams();
			layoutParams.width = buttonSizePixels;
			layoutParams.height = buttonSizePixels;
			buttons[i].setLayoutParams(layoutParams);
			buttons[i].setOnClickListener(this);
		}
		//Obtenemos la reducción del taman del panel para saber su tamaño en píxeles
		int widthPixels = (screenWidth-getPixels(20));
		int cellSizePixels = (widthPixels-8)/9; //8 pixels de separación más el borde
		LinearLayout gameSurface = findViewById(R.id.gameSurface);
		ViewGroup.LayoutParams layoutParams = gameSurface.getLayoutParams();
		layoutParams.width = (cellSizePixels * 9) + 8;
		layoutParams.height = layoutParams.width;
		gameSurface.setLayoutParams(layoutParams);
		if (gameView.getParent() == null) {
			gameSurface.removeAllViews();
			gameSurface.addView(gameView);
		}
		// Draws the time label right away instead of waiting for the next time change.
		onTimeChange();
	}

	public void refreshError() {
		Button btn = findViewById(R.id.btnAccept);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playSound(SOUND_CLICK);
				finish();
			}
		});
	}


	public void saveState(GameState gameState) {
		File filesDir = getFilesDir();
		if (filesDir != null) {
			FileOutputStream fos = null;
			try {
				// Overwrites state.json in the app's private files directory. Only a failure to
				// open the file is caught here; the stream is flushed and closed in either case.
				fos = new FileOutputStream(new File(filesDir, "state.json"));
				gameState.write(fos);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} finally {
				if (fos != null) {
					try {
						fos.flush();
						fos.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
	public GameState loadState(byte[] uuid) {
		// Starts from a fresh GameState for this id; when state.json is missing, the fresh state
		// is returned unchanged.
		GameState gameState = new GameState(uuid);
		FileInputStream fis = null;
		File filesDir = getFilesDir();
		if (filesDir != null) {
			try {
				fis = new FileInputStream(new File(filesDir, "state.json"));
				gameState.read(fis);
			} catch (FileNotFoundException e) {
				// Could not read file from storage
			} finally {
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		return gameState;
	}

	public void clearStack() {
		pagesStack.clear();
	}
	public void back() {
		// A negative page id, such as the -1 pushed by the first refresh, sends the player to the
		// main menu.
		int lastPage = (int) pagesStack.pop();
		if (lastPage<0) {
			lastPage = PAGE_MAIN_MENU; //Caso de error, volvemos siempre al menú principal
		}
		refresh(lastPage,true);
	}

	public void refresh(int a_page,boolean isBack) {
		// Going forward pushes the current page, while a back move does not, so back() can pop it.
		// Reaching the main menu empties the stack. Example: main menu → difficulty pushes the
		// main-menu id, and back pops it.
		boolean notEquals = a_page != page;
		if (notEquals) {
			if (!isBack) {
				this.pagesStack.push(page);
			}
			if (a_page == PAGE_MAIN_MENU) {
				clearStack(); //Al menú principal buidem la pila de pàgines
			}
			changePage(a_page);
		}
		//----------------
		//Refrescamos el panel inferior
		//----------------
		refreshBottomPanel();
		// The page-specific wiring runs even when the page is unchanged, which is how refresh()
		// redraws the current page; only the logo is skipped then, so its animation is not
		// restarted.
		if (a_page == PAGE_LOGO && notEquals) {
			refreshLogo();
		} else if (a_page == PAGE_MAIN_MENU) {
			refreshMainMenu();
		} else if (a_page == PAGE_GAME) {
			refreshGame();
		} else if (a_page == PAGE_AVATARS) {
			refreshAvatars();
		} else if (a_page == PAGE_DIFICULTAT) {
			refreshDificultat();
		} else if (a_page == PAGE_IDIOMA) {
			refreshIdioma();
		} else if (a_page == PAGE_VOTE) {
			refreshVote();
		} else if (a_page == PAGE_NEW_PACKAGE) {
			refreshNewPackage();
		} else if (a_page == PAGE_NEED_UPGRADE) {
			refreshNewVersion();
		} else if (a_page == PAGE_POLICIES) {
			refreshPolicies();
		} else if (a_page == PAGE_MANUAL) {
			refreshManual();
		} else if (a_page == PAGE_RECORDS) {
			refreshRecords();
		} else if (a_page == PAGE_GAME_OVER) {
			refreshGameOver();
		} else if (a_page == PAGE_CONFIG) {
			refreshConfig();
		} else if (a_page == PAGE_QUERY_RESET) {
			refreshQuery();
		} else if (a_page == PAGE_QUERY_VALIDATE) {
			refreshQuery();
		} else if (a_page == PAGE_QUERY_SOLVE) {
			refreshQuery();
		} else if (a_page == PAGE_ERROR) {
			refreshError();
		}
	}
	public void refresh(int page) {
		refresh(page,false);
	}
	public void refresh() {
		// Since the page equals the current one, nothing is pushed and the layout is not
		// re-inflated; only the bottom panel and page wiring run again.
		refresh(page,false);
	}

	@Override
	public void refresh(Bundle bundle) {
		String action = null;
		if (bundle != null) {
			action = bundle.getString("action");
		}
		if (action != null) {
			// Only these actions are acted on. RECORDS_COMPLITED redraws the current page only
			// while the records page is shown; any other action, or a bundle without one, is
			// ignored.
			if (action.equals("REFRESH")) {
				refresh();
			} else if (action.equals("INIT_PUBLICITAT")) {
				initPublicitat();
			} else if (action.equals("FINISH")) {
				finish();
			} else if (action.equals("RECORDS_COMPLITED") && page == PAGE_RECORDS) {
				refresh();
			}
		}
	}
	//Para convertir de pixels a dps
	public int getDps(int pixels) {
		// The reverse of getPixels, rounded down: at density 2.75, 102 px gives (102 - 0.5) / 2.75
		// = 36.9, which becomes 36 dp.
		return (int) ((pixels - 0.5f) / SCALE);
	}

	@Override
	public Gson getJson() {
		return json;
	}
	@Override
	public boolean isInFront() {
		// True between onResume and onPause.
		return appFocused;
	}
	@Override
	public boolean isPlaying() {
		// True only while the game page is shown.
		return (page == PAGE_GAME);
	}
}
