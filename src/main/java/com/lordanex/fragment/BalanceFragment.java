/*
 * Shows a karma balance screen and records good or bad actions. The "mode" property decides the
 * layout: when it is absent or "global", the big circle shows the world score and the small one
 * shows the user's own karma, and "person" swaps them. The good and bad buttons open an
 * ActionDialog. Its result comes back through onAction, which checks the daily limit against the
 * stored activity log, saves the message, log, user and score, starts a sync, and redraws. A sync
 * response or a timezone change reloads or saves state and then calls refresh, which rebuilds
 * every label from the current systemUser and score.
 */
package com.lordanex.fragment;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.lordanex.R;
import com.lordanex.application.App;
import com.lordanex.application.Screen;
import com.lordanex.dialog.ActionDialog;
import com.lordanex.dialog.interfaces.IActionListener;
import com.lordanex.dto.ActivityLog;
import com.lordanex.dto.Message;
import com.lordanex.dto.Score;
import com.lordanex.fragment.base.BaseFragment;
import com.lordanex.global.LevelService;
import com.lordanex.utils.DateUtils;
import com.lordanex.utils.StringUtils;

import java.util.TimeZone;

public class BalanceFragment extends BaseFragment implements View.OnClickListener, IActionListener, AdapterView.OnItemSelectedListener {

    private static final String TAG = BalanceFragment.class.getSimpleName();

    /**
     * Holds every timezone ID the runtime knows. The same array feeds the spinner adapter and
     * findPosition, so an index here is also a spinner position.
     */
    private static final String[] tzones = TimeZone.getAvailableIDs();

    private Button goodButton;
    private Button badButton;
    private Button settingsButton;
    private Button infoButton;

    private View karmaBigLayout;
    private View karmaSmallLayout;
    private TextView karmaState;
    private TextView balanceSync;
    private TextView balanceTimezone;
    private Spinner balanceTimezoneSpinner;

    private TextView karmaBigText;
    private TextView karmaBigMode;
    private TextView karmaSmallText;
    private TextView karmaSmallMode;

    private TextView karmaDescription;

    private Drawable blueCircle;
    private Drawable redCircle;
    private Drawable blueBackground;
    private Drawable redBackground;

    private View backgroundLayout;
    private View balanceRefresh;

    // score

    private Score score;

    @Override
    public void onActivityCreated(Bundle savedInstanceState){
    	
        super.onActivityCreated(savedInstanceState);

		goodButton = (Button) getView().findViewById(R.id.balanceGoodButton);
		goodButton.setOnClickListener(this);
		
		badButton = (Button) getView().findViewById(R.id.balanceBadButton);
		badButton.setOnClickListener(this);
		
		settingsButton = (Button) getView().findViewById(R.id.balanceSettingsButton);
		settingsButton.setOnClickListener(this);
		
		infoButton = (Button) getView().findViewById(R.id.balanceInfoButton);
		infoButton.setOnClickListener(this);
		
		balanceTimezoneSpinner = (Spinner) getView().findViewById(R.id.balanceTimezoneSpinner);
		// The spinner's items are the tzones array in its own order, which lets findPosition's
		// index be used directly as the selection.
		balanceTimezoneSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1, tzones));
		// The position comes from a case-insensitive match on the user's timezone. If nothing
		// matches, findPosition returns -1.
		balanceTimezoneSpinner.setSelection(findPosition(systemUser.getTimezone()));
		// attach the listener only after the initial selection has been applied
		balanceTimezoneSpinner.post(new Runnable() {
			@Override
			public void run() {
				 // Posting defers this until after the pending selection is processed. Without it,
				 // the initial setSelection would reach onItemSelected, which saves the user and
				 // sends a sync request every time the screen opens.
				 balanceTimezoneSpinner.setOnItemSelectedListener(BalanceFragment.this);
			}
		});


		karmaBigLayout = getView().findViewById(R.id.balanceKarmaBigLayout);
		karmaSmallLayout = getView().findViewById(R.id.balanceKarmaSmallLayout);
		karmaState = (TextView) getView().findViewById(R.id.balanceKarmaState);
		balanceSync = (TextView) getView().findViewById(R.id.balanceSync);
		balanceTimezone = (TextView) getView().findViewById(R.id.balanceTimezone);
		
		karmaBigText = (TextView) getView().findViewById(R.id.balanceKarmaBigText);
		karmaBigMode = (TextView) getView().findViewById(R.id.balanceKarmaBigMode);
		
		karmaSmallText = (TextView) getView().findViewById(R.id.balanceKarmaSmallText);
		karmaSmallMode = (TextView) getView().findViewById(R.id.balanceKarmaSmallMode);
		
		karmaDescription = (TextView) getView().findViewById(R.id.balanceKarmaDescription);
		
		blueCircle = context.getResources().getDrawable(R.drawable.btn_circle_blue_slr);
		redCircle = context.getResources().getDrawable(R.drawable.btn_circle_red_slr);
		
		blueBackground = context.getResources().getDrawable(R.drawable.gradient_blue);
		redBackground = context.getResources().getDrawable(R.drawable.gradient_red);

		backgroundLayout = getView().findViewById(R.id.balanceBackgroundLayout);
		balanceRefresh = getView().findViewById(R.id.balanceRefresh);

		balanceRefresh.setOnClickListener(this);
		karmaSmallLayout.setOnClickListener(this);
		karmaBigLayout.setOnClickListener(this);
		balanceTimezone.setOnClickListener(this);

		// The score may be null before any sync has stored one. Both refresh and onAction treat
		// null as a zero score.
		score = globalServices.getPersistanceManager().getScore();
		
	   	// refresh current view
    	
    	refresh();
    	
    	// check version and alert
	    	
    	int version = globalServices.getPropertyManager().getInteger("version", 0);
    	
    	// A stored 0 means first launch, so the info alert is shown. A stored value equal to
    	// APP_VERSION means the previous run stored its version plus one, so the changes alert is
    	// shown. Both branches store APP_VERSION+1, so neither alert repeats until the version
    	// changes. For example, with APP_VERSION 5, a stored 0 shows info and stores 6, a stored 5
    	// shows changes and stores 6, and a stored 6 shows nothing.
    	if(version == 0){
    		alert(getString(R.string.balance_info_title), getString(R.string.balance_info_message));
    		globalServices.getPropertyManager().put("version", App.APP_VERSION+1);
    	}else if(version == App.APP_VERSION.intValue()){
    		alert(getString(R.string.balance_changes_title), getString(R.string.balance_changes_message));
    		globalServices.getPropertyManager().put("version", App.APP_VERSION+1);
    	}
    }
    
    /**
     * Works out all label texts into locals and writes them together at the end. The drawables for
     * the big circle and the page background are set as each branch decides the sign. It reads the
     * mode property on every call, so a toggle in onClick takes effect at once.
     */
    private void refresh(){
    	
    	// Every one of these locals is assigned in both mode branches before the setText calls
    	// below, so none reaches a TextView as null.
    	String state = null, description = null, syncText = null, statsText = null, bigText = null, bigModeText = null, smallModeText = null, timezoneText = null;
    	
    	String mode = globalServices.getPropertyManager().get("mode", null);
    	
    	// 1. timezone
    	
    	timezoneText = getString(R.string.balance_locale_timezone, systemUser.getTimezone());
    	
    	// 2. sync
    	
    	if(score == null){
    		syncText = getString(R.string.balance_refresh_to_sync);	
    	}else{
    		// When a score exists, its sync time is shown. Otherwise the label prompts the user to
    		// refresh.
    		syncText = DateUtils.format(score.getSync());
    	}
    	
    	// 3. data
    	
    	if(mode == null || "global".equals(mode)){
    		
    		// A missing score counts as harmony, the same as a world karma of exactly 0, and uses
    		// the blue drawables. Only a negative value switches to red.
    		if(score == null || score.getKarma().intValue() == 0){
	    		state = getString(R.string.balance_world_state_harmony);
	    		description = getString(R.string.balance_world_desc_harmony);
	    		karmaBigLayout.setBackgroundDrawable(blueCircle);
	    		backgroundLayout.setBackgroundDrawable(blueBackground);
	    	}else if(score.getKarma().intValue() > 0){
	    		state = getString(R.string.balance_world_state_good);
	    		description = getString(R.string.balance_world_desc_good);
	    		karmaBigLayout.setBackgroundDrawable(blueCircle);
	    		backgroundLayout.setBackgroundDrawable(blueBackground);
	    	}else{
	    		state = getString(R.string.balance_world_state_bad);
	    		description = getString(R.string.balance_world_desc_bad);
	    		karmaBigLayout.setBackgroundDrawable(redCircle);
	    		backgroundLayout.setBackgroundDrawable(redBackground);
	    	}
    		
    		statsText = systemUser.getKarma().toString();
    		smallModeText = getString(R.string.balance_person_karma_small);
    		
    		if(score == null){
		    	// With no stored score the big circle shows "0", which matches the harmony state
		    	// chosen above.
		    	bigText = "0";
	    	}else{
	    		bigText = score.getKarma().toString();
	    	}

    		// Timezone IDs longer than 15 characters are cut to 14 plus "...". For example,
    		// "America/Argentina/Buenos_Aires" becomes "America/Argent...", while an ID of exactly
    		// 15 characters is shown whole.
    		if(systemUser.getTimezone().length() > 15){
    			bigModeText = getString(R.string.balance_world_karma_big, systemUser.getTimezone().substring(0, 14) + "...");
    		}else{
    			bigModeText = getString(R.string.balance_world_karma_big, systemUser.getTimezone());
    		}
    		
    	}else{
	    	// In person mode the state and colours follow the sign of the user's own karma. For
	    	// non-zero karma, the level from LevelService is included in the state text.
	    	if(systemUser.getKarma().intValue() == 0){
	    		state = getString(R.string.balance_person_state_harmony);
	    		karmaBigLayout.setBackgroundDrawable(blueCircle);
	    		backgroundLayout.setBackgroundDrawable(blueBackground);
	    	}else if(systemUser.getKarma().intValue() > 0){
	    		state = getString(R.string.balance_person_state_good, LevelService.getLevel(systemUser.getKarma().intValue()));
	    		karmaBigLayout.setBackgroundDrawable(blueCircle);
	    		backgroundLayout.setBackgroundDrawable(blueBackground);
	    	}else{
	    		state = getString(R.string.balance_person_state_bad, LevelService.getLevel(systemUser.getKarma().intValue()));
	    		karmaBigLayout.setBackgroundDrawable(redCircle);
	    		backgroundLayout.setBackgroundDrawable(redBackground);
	    	}
	    	
	    	if(systemUser.getLikes().intValue() > systemUser.getDislikes().intValue()){
	    		description = getString(R.string.balance_person_desc_like);
	    	}else if(systemUser.getLikes().intValue() < systemUser.getDislikes().intValue()){
	    		description = getString(R.string.balance_person_desc_dislike);
	    	}else{
	    		description = getString(R.string.balance_person_desc_equal);
	    	}
	    	
	    	description += getString(R.string.balance_person_desc_rate, systemUser.getLikes(), systemUser.getDislikes());
	    	
	    	// In person mode the small circle shows the world score, falling back to "0" without
	    	// one.
	    	if(score == null){
	    		statsText = "0";
	    	}else{
	    		statsText = score.getKarma().toString();
	    	}
    		
    		bigText = systemUser.getKarma().toString();
    		bigModeText = getString(R.string.balance_person_karma_big);
    		smallModeText = getString(R.string.balance_world_karma_small);
    		
    	}
    	
    	// set information
    	
    	karmaBigText.setText(bigText);
    	karmaState.setText(state);
    	karmaDescription.setText(description);
    	balanceSync.setText(syncText);
    	karmaSmallText.setText(statsText);
    	balanceTimezone.setText(timezoneText);
    	karmaBigMode.setText(bigModeText);
    	karmaSmallMode.setText(smallModeText);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        return inflater.inflate(R.layout.fragment_balance, container, false);
    }

    @Override
    public void onClick(View v){
    	
        // Handles every clickable view registered in onActivityCreated. Views that are not listed
        // are ignored.
        switch (v.getId()){
        
	        case R.id.balanceKarmaSmallLayout:
	        	
	        	String mode = globalServices.getPropertyManager().get("mode", null);
	        	
	        	// An absent mode counts as global, so the first tap on the small circle switches
	        	// to person mode. Each later tap flips between the two.
	        	if((mode == null) || "global".equals(mode)){
	        		globalServices.getPropertyManager().put("mode", "person");
	        	}else{
	        		globalServices.getPropertyManager().put("mode", "global");
	        	}
	        	
	        	refresh();
	        	
	        	break;
	        	
	        case R.id.balanceKarmaBigLayout:
	        	
	        	String messagesMode = globalServices.getPropertyManager().get("mode", null);
	        	
	        	Bundle args = null;
	        	
	        	// Only in person mode is the user's id passed. MessageListFragment then adds it to
	        	// its message request, while global mode opens the list without arguments.
	        	if("person".equals(messagesMode)){
	        		args = new Bundle();
    				args.putLong("id", systemUser.getId());
	        	}
	        	
	        	navigate(Screen.MESSAGES_SCREEN, args, true);
	        	
	        	break;
	        	
	        // A tap on the timezone label opens the spinner's drop-down, since the label is what
	        // the layout shows for the timezone.
	        case R.id.balanceTimezone:
	        	
	        	// init with click
	        	
	        	balanceTimezoneSpinner.performClick();
	        	
	        	break;
	        	
	        // Starts the same sync request that onAction and onItemSelected send. Its response
	        // arrives in onHttpResponse, which reloads the data and redraws.
	        case R.id.balanceRefresh:
	        	
	        	// check data
	        	
	        	sendRequestInternal(App.INTERNAL_SYNC_DATA_REQ, true);
	        	
        	break;
        	
        case R.id.balanceGoodButton:
        	
        	// The boolean tells the dialog whether the action is good (true) or bad (false). The
        	// dialog reports back through onAction on this fragment.
        	ActionDialog.newInstance(this, true).show(getFragmentManager(), "action");
        	
        	break;
            
        case R.id.balanceBadButton:
        	
        	ActionDialog.newInstance(this, false).show(getFragmentManager(), "action");
        	
        break;
            
        case R.id.balanceSettingsButton:
        	
        	navigate(Screen.SETTINGS_SCREEN, null, true);
        	
        break;
        
        case R.id.balanceInfoButton:
        	
        	alert(getString(R.string.balance_info_title), getString(R.string.balance_info_message));
        	
        	break;
            
        }
    }
    
    /**
     * The karma parameter is a magnitude, and positive gives its sign. The signed value is used
     * for the limit check, the activity log and the message, while the user's and score's good and
     * bad totals add the magnitude.
     */
    @Override
	public void onAction(Integer karma, boolean positive, String text) {
		
		ActivityLog log = globalServices.getPersistanceManager().getActivityLog();
		
		// The activity log holds the signed karma total of the current day, and isActionAllowed
		// compares that total plus this action with the daily limit.
		if(isActionAllowed(log, positive? karma : -karma, systemUser.getTimezone())){
		
			if(StringUtils.isEmpty(text)){
				// The warning does not return, so the action is still recorded below with the
				// empty text.
				warning(getString(R.string.balance_warning_title), getString(R.string.balance_warning_message), "empty_text_warning");
			}
			
			/// save activity log
			
			if(log == null || !DateUtils.isToday(log.getTime())){
				// A missing log or one from an earlier day is replaced by a fresh one, which
				// resets the daily total. For example, a log from yesterday holding 40 followed by
				// a bad action of 10 starts a new log at -10. A log from today holding 40 followed
				// by a good action of 10 becomes 50.
				log = new ActivityLog(System.currentTimeMillis(), positive ? karma : -karma);
			}else{
				log.addKarma(positive ? karma : -karma);
				log.setTime(System.currentTimeMillis());
			}
			
			// save message
			
			Message message = new Message();
			   
			// The message carries the signed value, so bad actions are stored as negative.
			message.setValue(positive ? karma : -karma);
			message.setText(text);
			
			// save result
			
			globalServices.getPersistanceManager().saveMessage(message);
	   		globalServices.getPersistanceManager().saveActivityLog(log);
		
			// update score
			
			if(positive){
				// Good and bad totals are kept as positive magnitudes on both the user and the
				// score. A null counter starts at this action's karma rather than being added to.
				systemUser.setGood(systemUser.getGood() == null ? karma : systemUser.getGood() + karma);
				// A first action before any sync creates the score here, so saveScore below never
				// receives null.
				score = score == null ? Score.newScore() : score;
				score.setGood(score.getGood() == null ? karma : score.getGood() + karma);
			}else{
				systemUser.setBad(systemUser.getBad() == null ? karma : systemUser.getBad() + karma);
				score = score == null ? Score.newScore() : score;
				score.setBad(score.getBad() == null ? karma : score.getBad() + karma);
			}
			
			// update database
			
			globalServices.getPersistanceManager().saveUser(systemUser);
			// Both are saved before the sync request so that the request, and the reload in
			// onHttpResponse, see the new totals.
			globalServices.getPersistanceManager().saveScore(score);
			
			// send on server

			sendRequestInternal(App.INTERNAL_SYNC_DATA_REQ, false);
			
			// refresh current scores from local
			
			refresh();
			
		}else{
			// Rejected because today's net total would go past App.MAX_DAY_KARMA, which the
			// message shows to the user.
			alert(getString(R.string.balance_not_allowed_title), getString(R.string.balance_not_allowed_message, App.MAX_DAY_KARMA));
		}

	}
    
    /**
     * A log that exists but lacks a time or karma makes the action disallowed. The limit applies
     * to the absolute value of the day's net sum, so opposite actions offset each other. For
     * example, with a limit of 100 and 90 already logged today, +20 gives 110 and is refused,
     * while -20 gives 70 and is allowed.
     */
    private boolean isActionAllowed(ActivityLog log, Integer karma, String timezone){
    	// Protocol :
    	// If activity isn't in activity log - we can do action without condition
    	// If activity in activity log exists:
    	// 1. Check it's date. 
    	// If activity already done in some other day, than it's allowed
    	// 2. If activity in same day, sum current with activity log one and compare with limit
    	
    	return (log == null) || (log.getTime() != null && log.getKarma() != null &&
    		    (!DateUtils.isToday(log.getTime()) || DateUtils.isToday(log.getTime()) &&
    		      Math.abs(log.getKarma()+karma) <= App.MAX_DAY_KARMA));
    }
    
	/**
	 * Every sync response, whatever its code, reloads the user and score from persistence and
	 * redraws, so the screen shows what the sync stored.
	 */
	@Override
	protected void onHttpResponse(int id, String response, int code) {
		
		switch (id){
		
			case App.INTERNAL_SYNC_DATA_REQ:
				
				systemUser = globalServices.getPersistanceManager().getUser();
				score = globalServices.getPersistanceManager().getScore();
				refresh();
				
			break;
			
		}
	}
	
	@Override
	public void onItemSelected(AdapterView<?> adapter, View view, int position, long id) {
		
		// The item is one of the tzones strings, which the spinner's adapter holds.
		String timezone = (String)adapter.getAdapter().getItem(position);		
		String timezoneText = getString(R.string.balance_locale_timezone, timezone);
		
		// The new timezone is saved at once. It changes the timezone label, the world-mode title
		// and the timezone later passed to the message list, and the sync below fetches data for
		// it.
		systemUser.setTimezone(timezone);
		globalServices.getPersistanceManager().saveUser(systemUser);
		
		balanceTimezone.setText(timezoneText);
		
		// refresh data from internet

		sendRequestInternal(App.INTERNAL_SYNC_DATA_REQ, true);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
				
	}
    
    /**
     * Case-insensitive linear search over tzones that returns the first match or -1. The tz
     * argument must be non-null, because equalsIgnoreCase is called on it.
     */
    private int findPosition(String tz){
    	
    	for(int i=0;i<tzones.length;i++){
    		if(tz.equalsIgnoreCase(tzones[i])) return i;
    	}
    	
    	return -1;
    }
    
}
