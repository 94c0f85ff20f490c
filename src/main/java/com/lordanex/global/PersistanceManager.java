/*
 * Saves app objects as JSON strings under fixed preference keys through PropertyManager, using
 * GsonParser in both directions. Score, user and activity log each occupy one key and are
 * overwritten whole. Messages are kept as a JSON list under "message", which saveMessage extends
 * by reading, appending and writing back. Clearing writes null, which removes the key, so later
 * reads get a null string.
 */
package com.lordanex.global;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.lordanex.dto.ActivityLog;
import com.lordanex.dto.Message;
import com.lordanex.dto.Score;
import com.lordanex.dto.User;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class PersistanceManager {
    private Context mContext;
    private GsonParser gsonParser;
    private PropertyManager propertyManager;

    public PersistanceManager(Context context, GsonParser parser, PropertyManager propertyManager) {
        this.mContext = context;
        this.gsonParser = parser;
        this.propertyManager = propertyManager;
    }

    public void saveScore(Score score) {
        String json = gsonParser.toJson(score);
        propertyManager.put("score", json);
    }

    public Score getScore() {
        String json = propertyManager.get("score");
        return gsonParser.fromJson(json, Score.class);
    }

    public void saveUser(User user) {
        String json = gsonParser.toJson(user);
        propertyManager.put("user", json);
    }

    public User getUser() {
        String json = propertyManager.get("user");
        return gsonParser.fromJson(json, User.class);
    }

    public List<Message> getLocalMessages() {
        // The TypeToken keeps the ArrayList<Message> element type, so the JSON array parses into
        // Message objects instead of generic maps.
        Type listType = new TypeToken<ArrayList<Message>>() {}.getType();
        String json = propertyManager.get("message");
        return gsonParser.fromJson(json, listType);
    }

    public void saveMessage(Message msg) {
        List<Message> store = getLocalMessages();
        // With no stored list yet, this starts an empty one; an existing list gains the message at
        // its end, so two stored messages become three.
        if (store == null) {
            store = new ArrayList<Message>();
        }
        store.add(msg);
        String json = gsonParser.toJson(store);
        propertyManager.put("message", json);
    }

    public void clearLocalMessages() {
        propertyManager.put("message", null);
    }

    public ActivityLog getActivityLog() {
        String json = propertyManager.get("activitylog");
        return gsonParser.fromJson(json, ActivityLog.class);
    }

    public void saveActivityLog(ActivityLog activityLog) {
        String json = gsonParser.toJson(activityLog);
        propertyManager.put("activitylog", json);
    }

    public void clearActivityLog() {
        propertyManager.put("activitylog", null);
    }
}
