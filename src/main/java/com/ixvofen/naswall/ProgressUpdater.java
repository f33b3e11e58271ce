/*
 * Does the UI work that follows one app item being optimised. It advances the progress bar,
 * subtracts the item's size from the shown total and animates the item's icon away. When the
 * icon's shrink-and-fade ends, the row is collapsed if the item is marked for removal. It then
 * updates the running-app text and clears the optimizer's busy flag.
 */
package com.ixvofen.naswall;

import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;

final class ProgressUpdater implements Runnable {
	
	private final Optimizer.AppItem progressInfo;

	private Optimizer.OptimizeRun owner;

	ProgressUpdater(Optimizer.OptimizeRun caller, Optimizer.AppItem item) {

		owner = caller;
		progressInfo = item;
	}

	public void run() {

		owner.optimizer.onItemDone();

		{
			// Items fill the second half of the bar, each adding 100 / (2 × count) percent. With 4
			// items and itemIndex 1 the value is 50 + 12.5 × 2 = 75, and the last item (index 3)
			// reaches 100.
			final int progressValue = 50 + (int)(100.0 / (owner.optimizer.items.size() << 1) * (owner.optimizer.itemIndex + 1));

			Optimizer.setProgress(owner.optimizer, progressValue, true);
		}
		
		owner.optimizer.totalSize -= progressInfo.size;
		
		Optimizer.showTotalSize(owner.optimizer);

		// Without an icon view no animation runs, and runningCount and the status text are left
		// unchanged.
		if(progressInfo.iconView != null) {
			
			final WidthAnimation widthAnim = new WidthAnimation(progressInfo.iconView, 0);
			widthAnim.setDuration(200);

			final AlphaAnimation alphaAnim = new AlphaAnimation(1.0f, 0.0f);
			alphaAnim.setDuration(200);
			alphaAnim.setFillAfter(true);

			// Passing true makes the width and alpha animations share one interpolator. The whole
			// set runs for 200 ms.
			final AnimationSet animSet = new AnimationSet(true);
			animSet.addAnimation(widthAnim);
			animSet.addAnimation(alphaAnim);
			animSet.setDuration(200);

			animSet.setAnimationListener(new Animation.AnimationListener() {

				private final Optimizer.AppItem info = progressInfo;
				
				public void onAnimationStart(Animation animation) {
				}

				public void onAnimationRepeat(Animation animation) {
				}
				
				public void onAnimationEnd(Animation animation) {

					// The row collapses only after the icon has finished vanishing, so the two
					// steps run one after the other.
					if (info.removeRow) {

						HeightAnimation heightAnim = new HeightAnimation(progressInfo.rowView, 0);
						heightAnim.setDuration(150);
						progressInfo.rowView.startAnimation(heightAnim);
					}
				}
			});

			progressInfo.iconView.startAnimation(animSet);
			
			owner.optimizer.runningCount--;

			if(owner.optimizer.runningCount == 0) {
				
				owner.optimizer.statusText.setText("최적화 완료");
				
			} else {
				
				owner.optimizer.statusText.setText("총 " + owner.optimizer.runningCount + "개의 앱 실행중");
			}
		}

		// The busy flag is cleared on every path, including items without an icon.
		owner.optimizer.busy = false;
	}	
}
