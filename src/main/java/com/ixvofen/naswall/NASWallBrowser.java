/*
 * Full-screen activity without a title bar that hosts a WallBrowser set up from the saved state.
 */
package com.ixvofen.naswall;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

@SuppressWarnings("unused")
public final class NASWallBrowser extends Activity {

  public WallBrowser browserView = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    requestWindowFeature(Window.FEATURE_NO_TITLE);
    getWindow().setFlags(
        WindowManager.LayoutParams.FLAG_FULLSCREEN,
        WindowManager.LayoutParams.FLAG_FULLSCREEN
    );

    browserView = new WallBrowser(this);
    browserView.setUpBrowser(savedInstanceState);
  }

  @Override
  public void onBackPressed() {
    // Back navigates inside the browser when it can; only when goBackIfPossible returns false does
    // the activity handle back itself.
    if(!browserView.goBackIfPossible()) {
      super.onBackPressed();
    }
  }
}
