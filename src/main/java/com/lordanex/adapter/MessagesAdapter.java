/*
 * Draws each loaded message as a row with an author line, a comment, a weight badge and like and
 * dislike buttons, on top of the paging base class with Message.listFromJSON as the parser.
 * Clicking either button in a row hides both buttons and both counts, shows that row's loading
 * text, and passes the row's message and the clicked view to the fragment's onClick.
 */
package com.lordanex.adapter;

import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lordanex.R;
import com.lordanex.dto.Message;
import com.lordanex.fragment.base.BaseAdapterFragment;
import com.lordanex.global.LevelService;
import com.lordanex.utils.DateUtils;
import com.lordanex.utils.StringUtils;

import java.util.List;

public class MessagesAdapter extends EndlessAdapter<Message> implements View.OnClickListener {

	/**
	 * These fields are reassigned for every row drawn and so hold only the latest row's views;
	 * onClick finds its views through the clicked button's parent instead.
	 */
	private TextView authorTextView;
	private TextView commentTextView;
	private TextView dealWeight;
	private LinearLayout layout;
	private Button likeButton;
	private Button dislikeButton;
	private TextView likeText;
	private TextView dislikeText;
	/**
	 * Loaded once in the constructor; getDataView colours the weight badge with the filled ones.
	 */
	private Drawable redBackground;
	private Drawable blueBackground;
	private Drawable redBackgroundFilled;
	private Drawable blueBackgroundFilled;

	public MessagesAdapter(BaseAdapterFragment fragment, int pendingResourceId,
			View emptyView, String url) {
		super(fragment, pendingResourceId, emptyView, url);
		blueBackground = fragment.getActivity().getResources().getDrawable(R.drawable.rect_blue);
		redBackground = fragment.getActivity().getResources().getDrawable(R.drawable.rect_red);
		blueBackgroundFilled = fragment.getActivity().getResources().getDrawable(R.drawable.rect_blue_filled);
		redBackgroundFilled = fragment.getActivity().getResources().getDrawable(R.drawable.rect_red_filled);
	}

	@Override
	protected View getDataView(int position, View convertView, ViewGroup parent) {
		// A fresh row is inflated on every call and convertView is ignored, so each row gets its
		// own listeners and tags.
		View row = inflater.inflate(R.layout.view_message_item, parent, false);
		authorTextView = (TextView) row.findViewById(R.id.iMessageAuthor);
		commentTextView = (TextView) row.findViewById(R.id.iMessageComment);
		layout = (LinearLayout) row.findViewById(R.id.iMessageLayout);
		dealWeight = (TextView) row.findViewById(R.id.iMessageWeight);
		likeButton = (Button) row.findViewById(R.id.iMessageLikeButton);
		dislikeButton = (Button) row.findViewById(R.id.iMessageDislikeButton);
		likeText = (TextView) row.findViewById(R.id.iMessageLikeText);
		dislikeText = (TextView) row.findViewById(R.id.iMessageDislikeText);
		likeButton.setOnClickListener(this);
		dislikeButton.setOnClickListener(this);
		Message message = items.get(position);
		// The position stored in the tag lets onClick map a button back to its message.
		likeButton.setTag(position);
		dislikeButton.setTag(position);
		String author = message.getAuthor();
		String date = DateUtils.reformat(message.getMsgDate());
		Integer weight = message.getValue();
		if (StringUtils.isEmpty(author)) {
			author = getString(R.string.message_anonim);
		}
		String levelText;
		// The level comes from the karma; a karma of zero or more gives the angel text, a negative
		// one the devil text.
		Integer level = LevelService.getLevel(message.getKarma());
		if (message.getKarma() >= 0) {
			levelText = getString(R.string.message_angel, level);
		} else {
			levelText = getString(R.string.message_devil, level);
		}
		String authorText = getString(R.string.message_author, author, levelText, date);
		String comment = message.getText();
		// Missing counts are shown as "0".
		String likes = message.getLikes() == null ? "0" : message.getLikes().toString();
		String dislikes = message.getDislikes() == null ? "0" : message.getDislikes().toString();
		if (StringUtils.isEmpty(comment)) {
			// With no text, a positive value gives the good default and zero or a negative value
			// the evil one.
			if (items.get(position).getValue() > 0) {
				comment = getString(R.string.message_default_good);
			} else {
				comment = getString(R.string.message_default_evil);
			}
		}
		dealWeight.setText(weight.toString());
		// Weight 3 gets the blue badge; 0 or -2 gets the red one.
		dealWeight.setBackgroundDrawable(weight > 0 ? blueBackgroundFilled : redBackgroundFilled);
		authorTextView.setText(authorText);
		commentTextView.setText(comment);
		likeText.setText(likes);
		dislikeText.setText(dislikes);

		return row;
	}
	
	@Override
	public boolean isEnabled(int position) {
		// Rows cannot be selected; the like and dislike buttons are the only way to act on a
		// message.
		return false;
	}

	@Override
	protected List<Message> listFromJSON(String response) throws Exception {
		return Message.listFromJSON(response);
	}

	@Override
	public void onClick(View v) {
		// Looking up views under the clicked button's parent changes that row, not the last one
		// drawn.
		LinearLayout row = (LinearLayout)v.getParent();
		row.findViewById(R.id.iMessageLikeButton).setVisibility(View.GONE);
		row.findViewById(R.id.iMessageDislikeButton).setVisibility(View.GONE);
		row.findViewById(R.id.iMessageLikeText).setVisibility(View.GONE);
		row.findViewById(R.id.iMessageDislikeText).setVisibility(View.GONE);
		row.findViewById(R.id.iMessageLoadingText).setVisibility(View.VISIBLE);
		// Set in getDataView to the row's position in items.
		Integer position = (Integer)v.getTag();
		Message message = items.get(position);
		fragment.onClick(message, v);
	}

}
