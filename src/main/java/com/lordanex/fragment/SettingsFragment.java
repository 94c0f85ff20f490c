/*
 * Shows and edits the account's nick and mail and the local notification setting. The form is
 * filled from the stored user and the "notify" property. On save, a changed and valid nick and
 * mail pair is signed and sent to App.URL_UPDATE, and the notification change is applied locally
 * at the same time. The server's reply to the update is handled in onHttpResponse, which stores
 * the new values only on success.
 */
package com.lordanex.fragment;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.lordanex.R;
import com.lordanex.application.App;
import com.lordanex.dto.User;
import com.lordanex.fragment.base.BaseFragment;
import com.lordanex.utils.StringUtils;

import java.net.HttpURLConnection;

public class SettingsFragment extends BaseFragment implements View.OnClickListener {

    private static final String TAG = SettingsFragment.class.getSimpleName();

    private static final int REQUEST_UPDATE = 1;

    private Button saveButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        saveButton = (Button) getView().findViewById(R.id.settingsSaveButton);
        saveButton.setOnClickListener(this);

        // Fields are filled only when the stored values are non-empty, so the layout's defaults
        // remain for a blank nick or mail.
        User user = globalServices.getPersistanceManager().getUser();

        // set nick

        if (!StringUtils.isEmpty(user.getNick())) {
            setTextViewText(R.id.settingsNickEditText, user.getNick());
        }

        // set mail

        if (!StringUtils.isEmpty(user.getMail())) {
            setTextViewText(R.id.settingsMailEditText, user.getMail());
        }

        // set notifications

        boolean isNotificationsEnabled = globalServices.getPropertyManager().getBoolean("notify");
        // The checkbox starts from the stored flag. onClick compares the checkbox against the same
        // property to decide whether anything changed.
        setCheckBoxValue(R.id.settingsNotifications, isNotificationsEnabled);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_settings, container, false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.settingsSaveButton:

                String nick = getTextViewText(R.id.settingsNickEditText);
                String mail = getTextViewText(R.id.settingsMailEditText);
                String oldNick = systemUser.getNick();
                String oldMail = systemUser.getMail();

                // update notifications

                boolean isNotificationsEnabled = globalServices.getPropertyManager().getBoolean("notify");
                boolean currentNotificationsEnabled = getCheckBoxValue(R.id.settingsNotifications);

                // A request is sent only when both fields are filled and at least one differs from
                // systemUser's current values. Saving unchanged values sends nothing.
                if (StringUtils.isNotEmpty(nick, mail) &&
                    (!StringUtils.isEquals(nick, oldNick) || !StringUtils.isEquals(mail, oldMail))) {
                    // An invalid mail stops the account update, but the notification change below
                    // is still applied.
                    if (StringUtils.validate(mail)) {
                        saveAccount(nick, mail);
                    } else {
                        toast(getString(R.string.settings_invalid_mail));
                    }
                } else if (StringUtils.isNotEmpty(nick) && StringUtils.isEmpty(mail) ||
                           StringUtils.isNotEmpty(mail) && StringUtils.isEmpty(nick)) {
                    // Exactly one field filled gives this toast. Both empty gives no message at
                    // all.
                    toast(getString(R.string.settings_fill_both));
                }

                // The stored flag is the previous state, so a previously disabled flag means the
                // user just turned notifications on and they are scheduled. Otherwise they are
                // cancelled.
                if (isNotificationsEnabled != currentNotificationsEnabled) {
                    globalServices.getPropertyManager().putBoolean("notify", currentNotificationsEnabled);
                    if (!isNotificationsEnabled) {
                        globalServices.getServiceScheduler().scheduleNotification();
                        toast(getString(R.string.notification_scheduled));
                    } else {
                        globalServices.getServiceScheduler().cancelNotification();
                        toast(getString(R.string.notification_canceled));
                    }
                }

                break;
        }
    }

    /**
     * The signature covers the user id, nick and mail. If signing throws, the error is logged and
     * no request is made, so nothing changes locally either.
     */
    private void saveAccount(String nick, String mail) {
        try {
            String signature = sign(systemUser.getId(), nick, mail);
            Bundle params = prepare("id", systemUser.getId(), "nick", nick, "mail", mail, "signature", signature);
            sendRequestExternal(REQUEST_UPDATE, App.URL_UPDATE, params, true);
        } catch (Exception e) {
            Log.e(TAG, "Can't sign message: " + e.toString());
        }
    }

    /**
     * Local state changes only on HTTP 200. A 409 shows the server's response body in the failure
     * alert, and any other code shows a toast with the code.
     */
    @Override
    protected void onHttpResponse(int id, String response, int code) {

        if (id == REQUEST_UPDATE) {
            if (code == HttpURLConnection.HTTP_OK) {
                // The values come from the form fields at response time and are written to the
                // stored user along with a success alert naming the nick.
                String nick = getTextViewText(R.id.settingsNickEditText);
                String mail = getTextViewText(R.id.settingsMailEditText);

                User user = globalServices.getPersistanceManager().getUser();
                user.setMail(mail);
                user.setNick(nick);

                globalServices.getPersistanceManager().saveUser(user);

                alert(getString(R.string.settings_message_success_title), getString(R.string.settings_message_success_body, nick));
            } else if (code == HttpURLConnection.HTTP_CONFLICT) {
                alert(getString(R.string.settings_message_fail_title), getString(R.string.settings_message_fail_body, response));
            } else {
                toast("Unknown code: " + code);
            }
        }
    }

}
