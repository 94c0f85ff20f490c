package com.lordanex.fragment.base;

import android.os.Bundle;
import android.view.View;

import com.lordanex.R;
import com.lordanex.adapter.EndlessAdapter;
import com.lordanex.dialog.MessageDialog;
import com.lordanex.dto.BaseDto;
import com.lordanex.log.Log;

public abstract class BaseAdapterFragment<T> extends BaseFragment {

	protected EndlessAdapter<? extends BaseDto> adapter;
	
	// adapter's request id
	private static final int ADAPTER_REQ = 999;

	/**
	 * Click on an adapter item
	 * @param data
	 * @param v
	 */
	public abstract void onClick(T data, View v);
	
	@Override
	protected void onHttpResponse(int id, String response, int code) {
		if(id == ADAPTER_REQ) {
			Exception ex;
			if(code != -1)
				try {
					adapter.append(response);
					return;
				} catch (Exception e) {
					ex = e;
				}
			else
				try {
					adapter.showEmptyView();
					return;
				} catch (Exception e) {
					ex = e;
				}
			MessageDialog.newInstance(getString(R.string.dialog_json_error_title), getString(R.string.dialog_json_error_message)).show(getFragmentManager(), "error");
			adapter.showEmptyView();
			Log.e(TAG, ex.getMessage());
		} else {
			nonAdapterHttpResponse(id, response, code);
		}
	}
	
	/**
	 * Override this method if your fragment send multiple requests
	 * @param id
	 * @param response
	 * @param code
	 */
	protected void nonAdapterHttpResponse(int id, String response, int code) {
	}
	
	/**
	 * Send adapter request; the progress dialog is shown only while the adapter is empty
	 * @param url
	 * @param params
	 */
	public void sendAdapterRequest(String url, Bundle params) {
		if(adapter.getCount() == 0)
			sendRequestExternal(ADAPTER_REQ, url, params, true);
		else
			sendRequestExternal(ADAPTER_REQ, url, params, false);
	}
}
