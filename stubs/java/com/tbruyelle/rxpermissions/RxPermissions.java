/* Stand-in for RxPermissions (the library is not available here): asks Android for the permissions not
   yet granted and emits once whether all are granted; with some missing it checks again on the next
   main-looper turn after asking. */
package com.tbruyelle.rxpermissions;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;

public class RxPermissions {
	private static final int REQUEST_CODE = 42;

	private final Activity activity;

	public RxPermissions(Activity activity) {
		this.activity = activity;
	}

	public Observable<Boolean> request(final String... permissions) {
		return Observable.create(new Observable.OnSubscribe<Boolean>() {
			@Override
			public void call(final Subscriber<? super Boolean> subscriber) {
				List<String> missing = notGranted(permissions);
				if (missing.isEmpty()) {
					subscriber.onNext(true);
					subscriber.onCompleted();
					return;
				}
				activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
				// This checks on the next main-looper turn instead of waiting for the user's
				// answer as the library does. While the dialog is still open, it gives false.
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					public void run() {
						subscriber.onNext(notGranted(permissions).isEmpty());
						subscriber.onCompleted();
					}
				});
			}
		});
	}

	private List<String> notGranted(String[] permissions) {
		List<String> missing = new ArrayList<String>();
		for (String permission : permissions) {
			if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
				missing.add(permission);
			}
		}
		return missing;
	}
}
