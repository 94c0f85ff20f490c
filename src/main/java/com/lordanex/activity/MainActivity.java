/*
 * Shows one of four screens as a fragment in a single content frame and moves between them. On a
 * fresh start, onCreate picks the first screen from a screen name in the launching intent, or else
 * from whether a stored user exists. selectItem is public, so other code can switch screens too,
 * optionally keeping the old one on the back stack. back pops that stack while a screen lies
 * beneath, and otherwise hands over to the default Back handling.
 */
package com.lordanex.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBarActivity;

import com.lordanex.R;
import com.lordanex.application.App;
import com.lordanex.application.Screen;
import com.lordanex.dto.User;
import com.lordanex.fragment.BalanceFragment;
import com.lordanex.fragment.MessageListFragment;
import com.lordanex.fragment.SettingsFragment;
import com.lordanex.fragment.WelcomeFragment;
import com.lordanex.global.GlobalServices;

public class MainActivity extends ActionBarActivity {

	private static final String TAG = MainActivity.class.getSimpleName();
	private GlobalServices globalServices;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		globalServices = GlobalServices.getInstance(this);
		// After a rotation the fragment manager brings back the screen and its dialogs itself.
		if (savedInstanceState != null) {
			return;
		}
		
		// The stored user only matters when the intent carries no screen name.
		User user = globalServices.getPersistanceManager().getUser();
		String navigateData = getIntent().getStringExtra(App.KEY_NAVIGATION);
		if (navigateData != null) {
			// The extra must be the exact name of a Screen constant; valueOf throws
			// IllegalArgumentException for any other text.
			Screen screen = Screen.valueOf(navigateData);
			selectItem(screen, null, false);
		} else {
			if (user != null) {
				selectItem(Screen.BALANCE_SCREEN, null, false);
			} else {
				selectItem(Screen.WELCOME_SCREEN, null, false);
			}
		}
	}

	public void selectItem(Screen view, Bundle args, boolean backstack) {
		// update the main content by replacing fragments
		Fragment fragment = null;
		switch (view) {
		case WELCOME_SCREEN:
			fragment = new WelcomeFragment();
			break;
		case BALANCE_SCREEN:
			fragment = new BalanceFragment();
			break;
		case MESSAGES_SCREEN:
			fragment = new MessageListFragment();
			break;
        case SETTINGS_SCREEN:
                fragment = new SettingsFragment();
                break;
		default:
			break;
		}
		// args may be null, as every call in onCreate passes.
		fragment.setArguments(args);
		FragmentManager fragmentManager = getSupportFragmentManager();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.mainContentFrame, fragment);
		// The first screen is committed without a back stack entry, so Back from it leaves the
		// activity.
		if (backstack) {
			transaction.addToBackStack(null);
		}
		transaction.commit();
	}
	
	public void back() {
		FragmentManager fm = getSupportFragmentManager();
		// With one entry or none, popping would leave the frame empty or unchanged, so
		// onBackPressed decides instead.
		if(fm.getBackStackEntryCount() > 1) {
			fm.popBackStack();
		} else {
			onBackPressed();
		}
	}
 }
