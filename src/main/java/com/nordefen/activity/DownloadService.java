/*
 * A bound service that queues downloads on one DownloadableContentUtil shared through static
 * fields, and signals the bound activity's ResultReceiver on download events. onBind stores the
 * latest receiver and creates the util on the first bind from the "path" extra. add queues a URL
 * on a new thread. destroy stops downloading but keeps the util.
 */
package com.nordefen.activity;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;
import android.os.ResultReceiver;

import com.nordefen.util.DownloadableContentUtil;

public class DownloadService extends Service {

	/**
	 * Static, so the util and its queue outlive a single service instance and are created once per
	 * process.
	 */
	private static DownloadableContentUtil downloadableContentUtil;
	private static ResultReceiver receiver;

	private IBinder myBinder = new MyLocalBinder();

	/**
	 * Does nothing until onBind has created the util. Queueing and starting run on a thread named
	 * after the URL.
	 */
	public void add(final String url) {
		if (downloadableContentUtil != null) {
			new Thread(new Runnable() {

				@Override
				public void run() {
					downloadableContentUtil.addUrlToQueue(url);
					downloadableContentUtil.start();
					if (receiver != null) {
						// Code -1 with no data is the only signal this service sends, and the
						// receiving activity treats it as a general refresh.
						receiver.send(-1, null);
					}
				}
			}, "Load " + (url == null ? "NULL" : url)).start();
		}
	}

	public void destroy() {
		if (downloadableContentUtil != null) {
			downloadableContentUtil.stopDownload();
		}
	}

	public DownloadableContentUtil getDownloadableContentUtil() {
		return downloadableContentUtil;
	}

	@Override
	public IBinder onBind(Intent intent) {

		receiver = intent.getParcelableExtra("receiver");

		if (downloadableContentUtil == null) {
			downloadableContentUtil = new DownloadableContentUtil(intent.getStringExtra("path")) {
				/* Start downloading */
				@Override
				public void doOnDownloadStart() {
					super.doOnDownloadStart();
					if (receiver != null) {
						receiver.send(-1, null);
					}
				}

				/* Whole download queue finished. */
				@Override
				public void doOnFinished() {
					super.doOnFinished();
				}

				/* Item download failed */
				@Override
				public void doOnFailed() {
					super.doOnFailed();

					if (receiver != null) {
						receiver.send(-1, null);
					}

				}

				/* Item download succeeded */
				@Override
				public void doOnSuccess() {
					super.doOnSuccess();

					if (receiver != null) {
						receiver.send(-1, null);
					}
				}
			};
		}

		if (receiver != null) {
			receiver.send(-1, null);
		}

		return myBinder;
	}

	@Override
	public boolean onUnbind(Intent intent) {
		// The last client has gone, so its receiver is not kept.
		receiver = null;
		return super.onUnbind(intent);
	}

	public class MyLocalBinder extends Binder {
		public DownloadService getService() {
			return DownloadService.this;
		}
	}
}
