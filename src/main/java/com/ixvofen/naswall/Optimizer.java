/*
 * Builds the panel views in code, fills the app list from /proc through runningApps, and shares
 * the stop run between a worker thread and the UI thread. The list state (items, totalSize,
 * runningCount) is rebuilt only on the UI thread by refresh. refresh skips its work while the
 * overlay is visible, so the list the worker indexes stays unchanged for the whole run. The worker
 * and the UI thread hand each app over through the volatile busy and itemIndex fields: the worker
 * sets busy, posts a ProgressUpdater, then polls until busy is false again.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Timer;

/**
 * The running-apps panel of the charge lock screen. It lists the apps whose processes run, with
 * their memory, and its optimize action stops them one by one: OptimizeRun hands each app to a
 * ProgressUpdater on the UI thread, then HideTask fades the progress overlay out. RefreshSchedule
 * rescans the list every few seconds through AppListRefreshTask.
 */
final class Optimizer {

	/** One running app of the list. size is its resident memory in KB. */
	static final class AppItem {

		final String packageName;
		final long size;
		/**
		 * Set by addRow, so they stay null for an item that was never given a row.
		 */
		View rowView = null;
		View iconView = null;
		boolean removeRow = true;

		AppItem(String packageName, long size) {
			this.packageName = packageName;
			this.size = size;
		}
	}

	/** The optimize action, on its own thread: one app at a time, then the overlay hides. */
	static final class OptimizeRun implements Runnable {

		final Optimizer optimizer;

		OptimizeRun(Optimizer optimizer) {
			this.optimizer = optimizer;
		}

		@Override
		public void run() {
			try {
				// The first half of the progress is the scan
				for (int progress = 10; progress <= 50; progress += 10) {
					// A final copy is needed because the posted Runnable runs later, after
					// progress has moved on.
					final int value = progress;
					optimizer.activity.runOnUiThread(new Runnable() {
						@Override
						public void run() {
							Optimizer.setProgress(optimizer, value, true);
						}
					});
					Thread.sleep(100);
				}
				// Reads items.size() on every pass. This holds only because refresh leaves items
				// alone while the overlay is shown.
				for (int i = 0; i < optimizer.items.size(); i++) {
					// Set before posting, so the poll below cannot pass before the UI thread has
					// even started on this app.
					optimizer.busy = true;
					optimizer.itemIndex = i;
					optimizer.activity.runOnUiThread(new ProgressUpdater(this, optimizer.items.get(i)));
					// Ends only when busy is cleared from the other side. Nothing in this thread
					// clears it except an interrupt.
					while (optimizer.busy) {
						Thread.sleep(20);
					}
					Thread.sleep(200);
				}
			} catch (InterruptedException e) {
				// After an interrupt the loop is abandoned, but the overlay is still hidden
				// through the schedule below.
				optimizer.busy = false;
			}
			// A daemon timer, so it does not keep the process alive. It waits 500 ms after the
			// last app before the overlay hides.
			new Timer(true).schedule(new HideTask(this), 500);
		}
	}

	/** Rescans the running apps every five seconds while the screen is shown. */
	static final class RefreshSchedule {

		final Optimizer optimizer;
		private Timer timer = null;

		RefreshSchedule(Optimizer optimizer) {
			this.optimizer = optimizer;
		}

		/**
		 * Does nothing if already started. The first rescan comes five seconds after start, not
		 * immediately.
		 */
		void start() {
			if (timer == null) {
				timer = new Timer(true);
				timer.schedule(new AppListRefreshTask(this), 5000, 5000);
			}
		}

		void stop() {
			if (timer != null) {
				timer.cancel();
				// Clearing the field lets start create a new timer later, since a cancelled Timer
				// cannot be scheduled again.
				timer = null;
			}
		}
	}

	final Activity activity;
	final RefreshSchedule refreshSchedule;

	// The panel; overlayPanel covers it while the optimize action runs
	final FrameLayout view;
	final TextView statusText;
	final TextView sizeText;
	final TextView unitText;
	final LinearLayout listLayout;
	final View overlayPanel;
	final RelativeLayout animationLayout;
	final ProgressBar progressBar;
	final TextView progressText;

	final ArrayList<AppItem> items = new ArrayList<AppItem>();
	/**
	 * Both fields are written on one thread and read on the other, so volatile makes each change
	 * visible across threads.
	 */
	volatile int itemIndex = 0;
	volatile boolean busy = false;
	/**
	 * Sum of the item sizes, in KB. showTotalSize converts it for display.
	 */
	double totalSize = 0;
	int runningCount = 0;

	Optimizer(Activity activity) {

		this.activity = activity;
		this.refreshSchedule = new RefreshSchedule(this);

		view = new FrameLayout(activity);
		LinearLayout content = new LinearLayout(activity);
		content.setOrientation(LinearLayout.VERTICAL);
		content.setPadding(dp(16), dp(12), dp(16), dp(12));
		GradientDrawable panelBg = new GradientDrawable();
		panelBg.setCornerRadius(dp(10));
		panelBg.setColor(Color.parseColor("#66000000"));
		ReviewResponseHandler.setViewBackground(content, panelBg);
		view.addView(content, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		LinearLayout header = new LinearLayout(activity);
		header.setGravity(Gravity.CENTER_VERTICAL);
		statusText = label(activity, "", 15);
		header.addView(statusText, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		sizeText = label(activity, "0", 22);
		sizeText.setTypeface(null, Typeface.BOLD);
		header.addView(sizeText);
		unitText = label(activity, "MB", 14);
		header.addView(unitText);
		content.addView(header);

		listLayout = new LinearLayout(activity);
		listLayout.setOrientation(LinearLayout.VERTICAL);
		content.addView(listLayout);

		Button optimizeButton = new Button(activity);
		optimizeButton.setText("최적화");
		optimizeButton.setTextColor(Color.WHITE);
		GradientDrawable buttonBg = new GradientDrawable();
		buttonBg.setCornerRadius(dp(6));
		buttonBg.setColor(Color.parseColor("#0e78d8"));
		ReviewResponseHandler.setViewBackground(optimizeButton, buttonBg);
		optimizeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				optimize();
			}
		});
		content.addView(optimizeButton, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

		// The overlay: the progress, and the app icons orbiting while they are stopped
		FrameLayout overlay = new FrameLayout(activity);
		overlay.setBackgroundColor(Color.parseColor("#CC000000"));
		overlay.setVisibility(View.INVISIBLE);
		// While shown, the clickable overlay takes the taps, so the optimize button beneath cannot
		// be pressed again mid-run.
		overlay.setClickable(true);
		animationLayout = new RelativeLayout(activity);
		overlay.addView(animationLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		LinearLayout progressLayout = new LinearLayout(activity);
		progressLayout.setOrientation(LinearLayout.VERTICAL);
		progressLayout.setGravity(Gravity.CENTER);
		progressText = label(activity, "0%", 20);
		progressLayout.addView(progressText);
		progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
		progressBar.setMax(100);
		progressLayout.addView(progressBar, new LinearLayout.LayoutParams(dp(200), ViewGroup.LayoutParams.WRAP_CONTENT));
		overlay.addView(progressLayout, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		overlayPanel = overlay;
		// Added after the content, so the FrameLayout draws it on top.
		view.addView(overlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	/** Stops the apps of the list, one by one; ignored while a run is shown or with no apps. */
	final void optimize() {

		// Overlay visibility doubles as the running flag. A second tap during a run, or a tap on
		// an empty list, does nothing.
		if (overlayPanel.getVisibility() == View.VISIBLE || items.isEmpty()) {
			return;
		}
		setProgress(this, 0, false);
		// Drops any animation still attached to the overlay, such as an unfinished fade, so it
		// shows at once.
		overlayPanel.clearAnimation();
		overlayPanel.setVisibility(View.VISIBLE);
		animationLayout.removeAllViews();
		for (AppItem item : items) {
			ImageView orbiting = new ImageView(activity);
			orbiting.setImageDrawable(ReviewResponseHandler.getAppIcon(activity, item.packageName));
			RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(dp(24), dp(24));
			lp.addRule(RelativeLayout.CENTER_IN_PARENT);
			animationLayout.addView(orbiting, lp);
			// one turn a second, for as long as the run may take
			OrbitAnimation orbit = new OrbitAnimation(orbiting, dp(60), 100000);
			orbit.setDuration(100000000L);
			orbiting.startAnimation(orbit);
		}
		new Thread(new OptimizeRun(this)).start();
	}

	/** Stops the background processes of the app that OptimizeRun has reached. */
	final void onItemDone() {

		ActivityManager am = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		// itemIndex is the index OptimizeRun set last. killBackgroundProcesses needs the
		// KILL_BACKGROUND_PROCESSES permission and affects only processes the system treats as
		// background.
		am.killBackgroundProcesses(items.get(itemIndex).packageName);
	}

	static void setProgress(Optimizer optimizer, int value, boolean animate) {

		// This two-argument ProgressBar overload exists from API level 24 onward.
		optimizer.progressBar.setProgress(value, animate);
		optimizer.progressText.setText(value + "%");
	}

	/**
	 * Rescans the running apps and rebuilds the list, unless the optimize action is shown. From a
	 * timer thread (background true) the work is posted to the UI thread.
	 */
	static void refresh(final Optimizer optimizer, boolean background) {

		if (background) {
			// Posts a call with background false, so the rescan and every view change run on the
			// UI thread.
			optimizer.activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					refresh(optimizer, false);
				}
			});
			return;
		}
		// Skipped during a run, so OptimizeRun's indices into items stay valid.
		if (optimizer.overlayPanel.getVisibility() == View.VISIBLE) {
			return;
		}

		optimizer.items.clear();
		optimizer.listLayout.removeAllViews();
		optimizer.totalSize = 0;
		for (AppItem item : runningApps(optimizer.activity)) {
			optimizer.addRow(item);
			optimizer.items.add(item);
			optimizer.totalSize += item.size;
		}
		optimizer.runningCount = optimizer.items.size();
		if (optimizer.runningCount == 0) {
			optimizer.statusText.setText("최적화 완료");
		} else {
			optimizer.statusText.setText("총 " + optimizer.runningCount + "개의 앱 실행중");
		}

		showTotalSize(optimizer);
	}

	/** The memory of the listed apps, in KB, MB or GB. */
	static void showTotalSize(Optimizer optimizer) {

		double size = optimizer.totalSize;
		String unit = "KB";
		
		// Divides by 1024 but compares with 1000, so 1010 KB becomes 0.99 MB and displays as "1".
		// 1500 KB becomes 1.46 MB and displays as "1".
		if(size > 1000) {
			
			size = size / 1024;
			unit = "MB";
		}
		
		if(size > 1000) {
			
			size = size / 1024;
			unit = "GB";
		}

		// An empty list shows "0 MB", not "0 KB".
		if(size == 0) {

			optimizer.sizeText.setText("0");
			optimizer.unitText.setText("MB");

		} else {

			// Precision zero rounds to a whole number in the default locale. For example,
			// 2,500,000 KB goes to 2441.4 MB, then to 2.38 GB, and shows as "2 GB".
			optimizer.sizeText.setText(String.format("%.00f", size));
			optimizer.unitText.setText(unit);
		}
	}

	/**
	 * The installed apps, other than this one, that have a process in /proc, with the summed
	 * resident memory of their processes.
	 */
	static ArrayList<AppItem> runningApps(Context context) {

		// Keeps the first-seen order of listProcesses, so the rows appear in that order.
		Map<String, Long> sizes = new LinkedHashMap<String, Long>();
		for (ProcessInfo process : ReviewResponseHandler.listProcesses()) {
			// Sub-processes named "pkg:remote" count toward "pkg". A name without ':' stays whole.
			String packageName = process.processName.split(":")[0];
			if (packageName.equals(context.getPackageName()) || !ReviewResponseHandler.isPackageInstalled(context, packageName)) {
				continue;
			}
			Long size = sizes.get(packageName);
			// A package's first process finds no entry, so its sum starts at 0.
			sizes.put(packageName, (size == null ? 0 : size) + residentKb(process.pid));
		}
		ArrayList<AppItem> apps = new ArrayList<AppItem>();
		for (Map.Entry<String, Long> entry : sizes.entrySet()) {
			apps.add(new AppItem(entry.getKey(), entry.getValue()));
		}
		return apps;
	}

	// VmRSS of /proc/<pid>/status, in KB
	private static long residentKb(int pid) {

		try {
			for (String line : new ProcFile("/proc/" + pid + "/status").contents.split("\n")) {
				if (line.startsWith("VmRSS:")) {
					// A line such as "VmRSS:   12345 kB" becomes "   12345 kB" after the prefix,
					// then 12345 once "kB" is removed and the rest trimmed.
					return Long.parseLong(line.substring(6).replace("kB", "").trim());
				}
			}
		} catch (IOException | NumberFormatException e) {
			// an ended process counts as empty
		}
		// Also the result when a status has no VmRSS line, so such a process adds nothing.
		return 0;
	}

	private void addRow(AppItem item) {

		LinearLayout row = new LinearLayout(activity);
		row.setGravity(Gravity.CENTER_VERTICAL);
		row.setPadding(0, dp(4), 0, dp(4));

		ImageView icon = new ImageView(activity);
		Drawable drawable = ReviewResponseHandler.getAppIcon(activity, item.packageName);
		if (drawable != null) {
			icon.setImageDrawable(drawable);
		} else {
			icon.setBackgroundColor(Color.LTGRAY);
		}
		row.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));

		String name = item.packageName;
		try {
			PackageManager pm = activity.getPackageManager();
			name = pm.getApplicationLabel(pm.getApplicationInfo(item.packageName, 0)).toString();
		} catch (PackageManager.NameNotFoundException e) {
			// the package name stays
		}
		TextView nameView = label(activity, name, 14);
		nameView.setPadding(dp(8), 0, 0, 0);
		row.addView(nameView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f));
		// Integer division, so an app under 1024 KB shows "0 MB".
		row.addView(label(activity, (item.size / 1024) + " MB", 13));

		item.rowView = row;
		item.iconView = icon;
		listLayout.addView(row, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
	}

	private int dp(float value) {
		return ReviewResponseHandler.dpToPixels(activity, value);
	}

	private static TextView label(Context context, String text, int size) {
		TextView view = new TextView(context);
		view.setText(text);
		view.setTextSize(size);
		view.setTextColor(Color.WHITE);
		return view;
	}
}
