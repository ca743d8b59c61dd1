/*
 * Opens the system live wallpaper chooser as soon as it is created. It finishes when a result with
 * its own request code comes back, and it never sets a layout of its own.
 */
package telnelor.livewallpaper.free;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

public class OpenActivity extends Activity {

	private int requestCode = 1;
	  
	@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			if (requestCode == this.requestCode)
				finish();
		}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    Intent intent = new Intent();
	    intent.setAction("android.service.wallpaper.LIVE_WALLPAPER_CHOOSER");
	    startActivityForResult(intent, this.requestCode);
	    }
	}
