package com.belsaro.android.lib.gui.helper.thread;

import android.os.AsyncTask;

/**
 * A task run once: onPreExecute on the calling thread, doInBackground on a background thread,
 * then onPostExecute on the main thread. Tasks run one after another.
 */
public abstract class OneAsyncTask {

	protected abstract void onPreExecute();

	protected abstract void doInBackground();

	protected abstract void onPostExecute();

	public void execute() {
		new AsyncTask<Void, Void, Void>() {
			@Override
			protected void onPreExecute() {
				OneAsyncTask.this.onPreExecute();
			}

			@Override
			protected Void doInBackground(Void... params) {
				OneAsyncTask.this.doInBackground();
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				OneAsyncTask.this.onPostExecute();
			}
		}.execute();
	}
}
