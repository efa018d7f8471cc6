// Stand-in for the libAdMaker ad SDK, which no registry here serves: a plain View that shows no
// ad and fetches nothing.
package jp.co.nobot.libAdMaker;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class libAdMaker extends View {
	public String siteId;
	public String zoneId;

	public libAdMaker(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setUrl(String url) {
	}

	public void start() {
	}
}
