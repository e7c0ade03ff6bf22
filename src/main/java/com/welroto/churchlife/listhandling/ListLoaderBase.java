package com.welroto.churchlife.listhandling;

import android.content.Context;
import android.os.AsyncTask;

import com.welroto.churchlife.exceptionhandling.AppException;

import java.util.ArrayList;

/**
 * Loads a list page by page: the web service call runs off the main thread, then the subclass
 * builds its rows and the caller's Runnable runs on the main thread.
 */
public abstract class ListLoaderBase<T> {

	protected Context _context;
	protected ArrayList<T> _itemList;
	// -1 before the first load, so the first LoadNext fetches page 0.
	protected int _pageIndex = -1;

	private Exception _exception;
	private String _searchText = "";
	private String _nextResultsMessage = "";
	private String _noResultsMessage = "";

	public ListLoaderBase(Context context) {
		_context = context;
	}

	protected abstract void getWebserviceResults() throws AppException;

	protected abstract void buildItemList() throws AppException;

	public void LoadNext(Runnable onLoaded) {
		Load(_pageIndex + 1, onLoaded);
	}

	public void LoadPrevious(Runnable onLoaded) {
		Load(Math.max(_pageIndex - 1, 0), onLoaded);
	}

	public void Load(int pageIndex, final Runnable onLoaded) {
		_pageIndex = pageIndex;
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				_exception = null;
				try {
					getWebserviceResults();
				} catch (Exception e) {
					_exception = e;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				if (_exception == null) {
					try {
						buildItemList();
					} catch (Exception e) {
						_exception = e;
					}
				}
				onLoaded.run();
			}
		}.execute();
	}

	public boolean success() {
		return _exception == null;
	}

	public Exception getException() {
		return _exception;
	}

	public ArrayList<T> getList() {
		return _itemList;
	}

	public int getListSize() {
		return _itemList == null ? 0 : _itemList.size();
	}

	public String getSearchText() {
		return _searchText;
	}

	public void setSearchText(String searchText) {
		_searchText = searchText;
	}

	/**
	 * Loaders find their "more" row by comparing titles with ==, so the same String is returned
	 * each time.
	 */
	public String getNextResultsMessage() {
		return _nextResultsMessage;
	}

	protected void setNextResultsMessage(int resId) {
		_nextResultsMessage = _context.getString(resId);
	}

	public String getNoResultsMessage() {
		return _noResultsMessage;
	}

	protected void setNoResultsMessage(int resId) {
		_noResultsMessage = _context.getString(resId);
	}

	protected void setNoResultsMessage(String message) {
		_noResultsMessage = message;
	}
}
