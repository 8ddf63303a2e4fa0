/*
 * Runs the main menu screen. onCreate binds the buttons, animates them in, starts the background
 * music and increments a stored counter. It then loads the menu entries from the "main_menu"
 * config section and hides buttons whose feature is switched off. Every click goes through
 * onClick, which plays a click sound and, while canClick allows, opens the matching menu intent or
 * a Membership action. Each accepted click clears canClick for 700 ms. AppConfig.returnPending is
 * set before a section is launched and is consumed in onResume to call Membership.handleReturn.
 */
package app.image;

import app.resources.R;
import app.helper.AdHelper;
import app.support.AppLifecycle;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.common.model.MenuItem;
import com.common.tools.CommonUtils;
import com.common.tools.ImagePool;
import com.common.tools.Membership;
import com.common.widget.PrivacyView;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends AppCompatActivity implements View.OnClickListener
{
	/**
	 * Created in initStorage. onClick plays the click sound through it and onDestroy releases it.
	 */
	public AdHelper soundPlayer;
	public ImageView foodButton, fruitButton, vegButton, preschoolButton, closeButton, rateButton, moreAppsButton, settingsButton, glowButton, gameButton;
	public ImageView leftView, rightView;
	public LinearLayout topLayout, preschoolBackground;
	public RelativeLayout doorLayout;
	public MusicPlayer musicPlayer;
	/**
	 * Gate checked by every button branch in onClick. It stays false until the end of onCreate,
	 * and debounceClicks clears it for 700 ms.
	 */
	public boolean canClick;
	/**
	 * Static, so one store is shared across instances of this activity; initStorage creates it
	 * only while it is still null.
	 */
	public static PrefsStore prefs;
	/**
	 * Starts empty and is replaced in onCreate by the parsed main_menu entries. If the key is
	 * absent or parsing throws, it stays empty and every menu lookup receives an empty list.
	 */
	public List<MenuItem> menuItems = new ArrayList<>();

	/**
	 * Plays the door-open animation on the overlay, then hides the overlay when the animation ends
	 * so it no longer covers the menu.
	 */
	public void openDoor()
	{
		Animation animationSet;
		animationSet = AnimationUtils.loadAnimation(this, R.anim.dooropen);
		doorLayout.startAnimation(animationSet);

		animationSet.setAnimationListener(new Animation.AnimationListener()
		{
			@Override
			public void onAnimationEnd(Animation animation)
			{
				doorLayout.setVisibility(View.GONE);
			}

			@Override
			public void onAnimationRepeat(Animation animation)
			{
			}

			@Override
			public void onAnimationStart(Animation animation)
			{
			}
		});
	}

	public final void addPrivacyView(RelativeLayout content)
	{
		RelativeLayout.LayoutParams privacyParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		privacyParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		privacyParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// bottomMargin is in pixels, not dp, so the gap above the bottom edge looks different
		// across screen densities.
		int marginBottom = 75;
		privacyParams.bottomMargin = marginBottom;

		PrivacyView privacyView = new PrivacyView(this);
		content.addView(privacyView, privacyParams);
	}

	/**
	 * Staggers move_down over the five top buttons. index starts at 1, so close starts after 200
	 * ms, settings after 400 ms, and so on up to more_apps at 1000 ms. onResume calls this again,
	 * so the drop-in replays each time the screen returns.
	 */
	public final void animateMenuButtons()
	{
		Animation animation;
		int index = 1;
		int[] ids = {R.id.close, R.id.settings, R.id.rate, R.id.game, R.id.more_apps};

		for (int id : ids)
		{
			animation = AnimationUtils.loadAnimation(this, R.anim.move_down);
			animation.setStartOffset(index * 200);
			// ids[index - 1] is the same entry the loop is currently visiting.
			ImageView imageView = findViewById(ids[index - 1]);
			imageView.startAnimation(animation);
			index++;
		}
	}

	/**
	 * Must run right after setContentView, before anything reads these fields. Every button is
	 * routed to this activity's onClick.
	 */
	public final void bindViews()
	{
		topLayout = findViewById(R.id.top);
		doorLayout = findViewById(R.id.door);
		leftView = findViewById(R.id.left);
		rightView = findViewById(R.id.right);
		closeButton = findViewById(R.id.close);
		settingsButton = findViewById(R.id.settings);
		rateButton = findViewById(R.id.rate);
		moreAppsButton = findViewById(R.id.more_apps);
		gameButton = findViewById(R.id.game);
		gameButton.setOnClickListener(this);
		foodButton = findViewById(R.id.btn_food);
		fruitButton = findViewById(R.id.btn_fruit);
		vegButton = findViewById(R.id.btn_veg);
		glowButton = findViewById(R.id.btn_glow);
		preschoolButton = findViewById(R.id.btn_preschool);
		preschoolBackground = findViewById(R.id.bg_preschool);

		closeButton.setOnClickListener(this);
		settingsButton.setOnClickListener(this);
		rateButton.setOnClickListener(this);
		moreAppsButton.setOnClickListener(this);
		foodButton.setOnClickListener(this);
		fruitButton.setOnClickListener(this);
		vegButton.setOnClickListener(this);
		glowButton.setOnClickListener(this);
		preschoolButton.setOnClickListener(this);
	}

	/**
	 * Closes the click gate and reopens it 700 ms later on the main looper. Every accepted click
	 * calls this first, so a second tap inside that window is ignored.
	 */
	public final void debounceClicks()
	{
		canClick = false;

		Handler handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				canClick = true;
			}
		}, 700);
	}

	/**
	 * Creates the sound helper and makes sure the shared store exists. It then adds one to the
	 * stored counter (for example, 4 becomes 5) and copies the sound and music switches into
	 * AppConfig.
	 */
	public final void initStorage()
	{
		soundPlayer = new AdHelper(this);
		if (prefs == null)
		{
			prefs = new PrefsStore("pref_name", "pref_key");
		}
		int counter = prefs.loadInt(this);
		prefs.saveInt(this, ++counter);
		AppConfig.soundEnabled = prefs.isSoundEnabled(this);
		AppConfig.musicEnabled = prefs.isMusicEnabled(this);
	}

	public final void playBackgroundMusic()
	{
		// musicPlayer is dereferenced in onPause, onResume and onDestroy, so this must run in
		// onCreate.
		musicPlayer = new MusicPlayer();
		musicPlayer.load(this, R.raw.gobaby);
	}

	@Override
	public void onClick(View v)
	{
		// The sound plays before any canClick check, so taps dropped by the debounce are still
		// heard.
		soundPlayer.playSound(R.raw.click);

		Intent intent;
		// The food, fruit, glow and veg branches share one pattern: look up the entry by key and,
		// only if an intent is found, set returnPending, start it and finish this screen with no
		// transition. If no entry matches, the click only starts the debounce.
		if (v.getId() == R.id.btn_food)
		{
			if (canClick)
			{
				debounceClicks();
				intent = CommonUtils.findMenuIntent(this, menuItems, "food");
				if (intent != null)
				{
					AppConfig.returnPending = true;
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}
		else if (v.getId() == R.id.btn_fruit)
		{
			if (canClick)
			{
				debounceClicks();
				intent = CommonUtils.findMenuIntent(this, menuItems, "fruits");
				if (intent != null)
				{
					AppConfig.returnPending = true;
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}
		else if (v.getId() == R.id.btn_glow)
		{
			if (canClick)
			{
				debounceClicks();
				intent = CommonUtils.findMenuIntent(this, menuItems, "glow");
				if (intent != null)
				{
					AppConfig.returnPending = true;
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}
		else if (v.getId() == R.id.btn_veg)
		{
			if (canClick)
			{
				debounceClicks();
				intent = CommonUtils.findMenuIntent(this, menuItems, "veggie");
				if (intent != null)
				{
					AppConfig.returnPending = true;
					startActivity(intent);
					finish();
					overridePendingTransition(0, 0);
				}
			}
		}
		else if (v.getId() == R.id.btn_preschool)
		{
			if (canClick)
			{
				debounceClicks();
				intent = CommonUtils.findMenuIntent(this, menuItems, "preschool");
				if (intent != null)
				{
					// This screen is not finished here. Going back resumes it, and the returnPending
					// flag makes onResume call Membership.handleReturn.
					AppConfig.returnPending = true;
					startActivity(intent);
					overridePendingTransition(0, 0);
				}
			}
		}
		else if (v.getId() == R.id.close)
		{
			if (canClick)
			{
				debounceClicks();
				// The close button goes through onBackPressed, the same Membership.handleBack
				// route as the hardware back key.
				onBackPressed();
			}
		}
		else if (v.getId() == R.id.settings)
		{
			if (canClick)
			{
				debounceClicks();
				startActivity(new Intent(this, SettingsActivity.class));
				overridePendingTransition(0, 0);
			}
		}
		else if (v.getId() == R.id.game)
		{
			if (canClick)
			{
				debounceClicks();
				Membership.openGame(this, true);
			}
		}
		else if (v.getId() == R.id.more_apps)
		{
			if (canClick)
			{
				debounceClicks();
				Membership.openMoreApps(this, true);
			}
		}
		else if (v.getId() == R.id.rate)
		{
			if (canClick)
			{
				debounceClicks();
				Membership.openRate(this, true);
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView, or the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.activity_main);

		Membership.init(this, true);

		bindViews();

		animateMenuButtons();

		playBackgroundMusic();

		initStorage();

		// The click gate opens only once setup is done, since the field defaults to false.
		canClick = true;

		// firstLaunch is used up on first read. The door opens 2 s later only on that launch;
		// otherwise it is hidden at once.
		if (AppConfig.firstLaunch)
		{
			AppConfig.firstLaunch = false;

			Handler handler = new Handler(Looper.getMainLooper());
			handler.postDelayed(new Runnable()
			{
				@Override
				public void run()
				{
					openDoor();
				}
			}, 2000);
		}
		else
		{
			doorLayout.setVisibility(View.GONE);
		}

		try
		{
			// The raw config value is round-tripped through Gson (serialized, then parsed as
			// List<MenuItem>) to turn the generic map structure into typed MenuItem objects. Any
			// exception is printed and leaves menuItems unchanged.
			HashMap map = ImagePool.getConfig(this);
			if (map.containsKey("main_menu"))
			{
				menuItems = new Gson().fromJson(
						new Gson().toJson(map.get("main_menu")),
						new TypeToken<List<MenuItem>>()
						{
						}.getType()
				);
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// R.id.content must be a RelativeLayout in the layout, or this cast throws.
		addPrivacyView((RelativeLayout) findViewById(R.id.content));

		// This check must follow the config load, because it asks the just-loaded menu for a
		// preschool entry.
		if (CommonUtils.findMenuIntent(this, menuItems, "preschool") == null)
		{
			preschoolBackground.setVisibility(View.GONE);
		}
		// The game, more-apps and rate buttons are each hidden independently when their ImagePool
		// flag is off.
		if (!ImagePool.isGameEnabled(this))
		{
			gameButton.setVisibility(View.GONE);
		}
		if (!ImagePool.isMoreAppsEnabled(this))
		{
			moreAppsButton.setVisibility(View.GONE);
		}
		if (!ImagePool.isRateEnabled(this))
		{
			rateButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onDestroy()
	{
		soundPlayer.release();
		musicPlayer.release();
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The back key is consumed here and handed to Membership.handleBack, so the default
		// handling does not run for it.
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			Membership.handleBack(this, true);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		musicPlayer.pause();
	}

	@Override
	public void onResume()
	{
		super.onResume();

		// System bars are hidden again on every resume.
		CommonUtils.hideSystemBars(this);

		animateMenuButtons();

		AppLifecycle.onResume(getApplicationContext());

		musicPlayer.resume();

		// The flag is cleared before handleReturn runs, so each launched section causes at most
		// one handleReturn call.
		if (AppConfig.returnPending)
		{
			AppConfig.returnPending = false;
			Membership.handleReturn(this, true);
		}
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so back never finishes this activity directly;
		// Membership.handleBack decides what happens.
		Membership.handleBack(this, true);
	}
}
