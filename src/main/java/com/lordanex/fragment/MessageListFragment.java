/*
 * Lists messages in a ListView through a MessagesAdapter that loads from App.URL_MESSAGES,
 * filtered by the user's timezone and, when the fragment has arguments, by the "id" they carry.
 * Tapping a like or dislike control on a row signs a vote and sends it to App.URL_RATE. The vote
 * response arrives in nonAdapterHttpResponse, which copies the new like and dislike counts onto
 * the matching rows and redraws the list.
 */
package com.lordanex.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lordanex.R;
import com.lordanex.adapter.MessagesAdapter;
import com.lordanex.application.App;
import com.lordanex.dto.Message;
import com.lordanex.fragment.base.BaseAdapterFragment;
import com.lordanex.log.Log;

import java.net.HttpURLConnection;

public class MessageListFragment extends BaseAdapterFragment<Message> {

    private static final int REQUEST_VOTE = 1;

    private ListView listView;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        listView = (ListView) getView().findViewById(R.id.messageListView);

        // An existing adapter is reused when the view is rebuilt, so its request parameters are
        // set only once, but trigger runs on every creation.
        if (adapter == null) {
            adapter = new MessagesAdapter(this, R.layout.adapter_view_pending, getView().findViewById(R.id.emptyView), App.URL_MESSAGES);
            adapter.putString("timezone", systemUser.getTimezone());
            if (getArguments() != null) {
                // Only present when the balance screen opened this list in person mode.
                adapter.putLong("id", extractLong("id"));
            }
        }

        listView.setAdapter(adapter);
        adapter.trigger();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_message_list, container, false);
    }

    @Override
    public void onClick(Message element, View subview) {

        // Any subview other than the like button counts as a dislike.
        Integer vote = subview.getId() == R.id.iMessageLikeButton ? 1 : -1;

        String signature;

        try {
            // The signature covers the user id, the message id and the vote. If signing fails, the
            // error is logged and no request is sent.
            signature = sign(systemUser.getId(), element.getId(), vote);
        } catch (Exception e) {
            Log.e(TAG, "Can't sign the message : " + e.toString());
            return;
        }

        Bundle params = prepare("id", systemUser.getId(), "mid", element.getId(), "value", vote, "signature", signature);

        sendRequestExternal(REQUEST_VOTE, App.URL_RATE, params, false);
    }

    @Override
    protected void nonAdapterHttpResponse(int id, String response, int code) {
        // Non-200 responses only show a toast and leave the rows unchanged.
        if (code == HttpURLConnection.HTTP_OK) {
            Message rated = globalServices.getGsonParser().fromJson(response, Message.class);

            // update one element in place
            for (int i=0;i<adapter.getCount();i++) {
                Message item = (Message) adapter.getItem(i);
                // Rows are matched by message id, and the loop does not stop at the first match,
                // so every row with that id is updated.
                if (item.getId().equals(rated.getId())) {
                    item.setLikes(rated.getLikes());
                    item.setDislikes(rated.getDislikes());
                }
            }

            // Needed so the list redraws the changed counts, which were set on the adapter's items
            // in place.
            adapter.notifyDataSetChanged();
        } else {
            toast("Failed:(");
        }
    }
    
}
