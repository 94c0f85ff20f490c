/*
 * Backs a list view with DTOs loaded a page at a time from one URL. trigger moves the "page"
 * parameter forward, seeding page 1 and the limit on the first call, and asks the owning fragment
 * to send the request with all parameters. append takes a response text, parses it through the
 * subclass, adds the items, clears hasMoreItems when a page comes back short, and shows or hides
 * the empty view. getView puts a pending row at the end, which asks for the next page, and
 * markDirty starts again from page one. Subclasses supply the row views and the JSON parsing.
 */
package com.lordanex.adapter;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.lordanex.dto.BaseDto;
import com.lordanex.fragment.base.BaseAdapterFragment;
import com.lordanex.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONArray;

public abstract class EndlessAdapter<T extends BaseDto> extends BaseAdapter {

	protected static final String TAG = EndlessAdapter.class.getSimpleName();
	/**
	 * Page size: a page with fewer items than this ends the paging.
	 */
	private static final int LIMIT = 20;
	protected View pendingView;
	protected List<T> items;
	protected Integer pendingResource;
	protected Integer emptyResource;
	/**
	 * Starts true; only append changes it.
	 */
	protected AtomicBoolean hasMoreItems = new AtomicBoolean(true);
	protected LayoutInflater inflater;
	protected BaseAdapterFragment fragment;
	/**
	 * Request parameters: values from putLong and putString plus "page" and "limit", sent together
	 * with every request.
	 */
	protected Bundle params;
	protected View emptyView;
	protected String url;
	
	public EndlessAdapter(BaseAdapterFragment fragment, int pendingResourceId, View emptyView, String url) {
		inflater = LayoutInflater.from(fragment.getActivity());
		pendingResource = pendingResourceId;
		items = new ArrayList<T>();
		this.fragment = fragment;
		params = new Bundle();
		this.emptyView = emptyView;
		this.url = url;
	}

	public void putLong(String key, Long value) {
		params.putLong(key, value);
	}

	public void putString(String key, String value) {
		params.putString(key, value);
	}
		
	@Override
	public int getCount() {
		return items == null ? 0 : items.size();
	}

	@Override
	public T getItem(int position) {
		return items == null ? null : items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return items == null ? 0 : items.get(position).getId();
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The row at the last position is replaced by the pending view. It requests the next page
		// only once every page asked for so far has arrived, however often it is drawn.
		if (position == getCount() - 1 && hasMoreItems.get()) {
			// Example: page 1 requested and 20 items loaded gives 1*20 <= 20, so page 2 is
			// requested; while it is pending, page is 2 and 40 <= 20 fails, so redraws send
			// nothing more.
			if (params.getInt("page") * LIMIT <= getCount()) {
				trigger();
			}
			if (pendingView == null) {
				pendingView = getPendingView(parent);
			}
			return pendingView;
		} else {
			return getDataView(position, convertView, parent);
		}
	}
	
	protected abstract View getDataView(int position, View convertView,
			ViewGroup parent);

	@Override
	public boolean isEmpty() {
		return getCount() == 0;
	}
		
	protected View getPendingView(ViewGroup parent) {
		return inflater.inflate(pendingResource, parent, false);
	}
	
	protected String getString(int id, Object ... fmtArgs) {
		return StringUtils.getString(fragment.getActivity(), id, fmtArgs);
	}
	
	public void showEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
		}
	}
	
	public void hideEmptyView() {
		if (emptyView != null) {
			emptyView.setVisibility(View.GONE);
		}
	}
	
	public void trigger() {
		// Bundle.getInt gives 0 for a missing key, so the first call, or the first after markDirty
		// removes "page", starts at page 1.
		if (params.getInt("page") == 0) {
			params.putInt("page", 1);
			params.putInt("limit", LIMIT);
		} else {
			params.putInt("page", params.getInt("page") + 1);
		}
		fragment.sendAdapterRequest(url, params);
	}
	
	public void append(String response) throws Exception {
		JSONArray array = new JSONArray(response);
		// The empty view appears only when nothing was ever loaded; an empty later page goes to
		// the else branch, yields 0 items and ends the paging.
		if (array.length() == 0 && items.size() == 0) {
			showEmptyView();
		} else {
			hideEmptyView();
			List<T> lstDto = listFromJSON(response);
			// Example: 20 items keep paging on; 7 items set hasMoreItems false, so the last row is
			// drawn as data instead of the pending view.
			if (lstDto.size() < LIMIT) {
				hasMoreItems.set(false);
			} else {
				hasMoreItems.set(true);
			}
			items.addAll(lstDto);
			notifyDataSetChanged();
		}
	}
	
	protected abstract List<T> listFromJSON(String response) throws Exception;

	/**
	 * Drops loaded items and requests again from page one; the list redraws when the response is
	 * appended.
	 */
	public void markDirty() {
		// hasMoreItems keeps its old value until the next append sets it again.
		items = new ArrayList<T>();
		params.remove("page");
		trigger();
	}
}
