/*
 * Settings screen that starts an ad view and offers a spinner of three redraw intervals. The
 * chosen position is stored as a string under "interval" in the private "siglive" preferences. The
 * wallpaper engine reads it there and maps 0, 1 and 2 to 10, 15 and 30 minutes.
 */
package sig.android.livewalllite;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import java.util.ArrayList;

import jp.co.nobot.libAdMaker.libAdMaker;

public class setting extends Activity implements AdapterView.OnItemSelectedListener {
	libAdMaker AdMaker;
	Spinner interval;

	/*
	 * (非 Javadoc)
	 * 
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.main);

		// The ad view gets its site id, zone id and page URL before start is called.
		this.AdMaker = findViewById(R.id.admakerview);
		this.AdMaker.siteId = "111";
		this.AdMaker.zoneId = "1111";
		this.AdMaker.setUrl("http://images.ad-maker.info/apps/YOUR_APP_ID.html");
		this.AdMaker.start();

		this.interval = findViewById(R.id.interval);

		// The list order defines the stored positions, so it must stay aligned with the case
		// numbers in the engine's getInterval.
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item,
				getIntervalInit());
		this.interval.setAdapter(adapter);
		this.interval.setEnabled(true);
		// Restores the saved choice; loadInterval returns 0, the 10-minute entry, when nothing has
		// been stored yet.
		this.interval.setSelection(this.loadInterval());
		this.interval.setOnItemSelectedListener(this);
	}

	protected void onDestroy() {
		super.onDestroy();
		// onItemSelected saves each choice as it is made; this saves the last one once more.
		this.saveInterval();
	}

	private ArrayList<String> getIntervalInit() {
		final ArrayList<String> ret = new ArrayList<String>();
		
		ret.add("10min");
		
		ret.add("15min");
		
		ret.add("30min");
		return ret;
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onItemSelected(android
	 * .widget.AdapterView, android.view.View, int, long)
	 */
	public void onItemSelected(final AdapterView<?> parent, final View view,
			final int position, final long id) {
		this.saveInterval();
	}

	/*
	 * (非 Javadoc)
	 * 
	 * @see
	 * android.widget.AdapterView.OnItemSelectedListener#onNothingSelected(android
	 * .widget.AdapterView)
	 */
	public void onNothingSelected(final AdapterView<?> parent) {

	}

	// ******************************************************/
	//
	// 設定情報のローカル保存・読み込みルーチン
	//
	// ******************************************************/
	public void saveInterval() {
		// sharedPreferencesの読み込み
		final SharedPreferences pref = getSharedPreferences("siglive",
				MODE_PRIVATE);
		// sharedPreferenceviewの書き換え
		final SharedPreferences.Editor e = pref.edit();

		// Stores the position rather than the label or the milliseconds, and as a string because
		// the engine reads it with getString and parses it.
		e.putString("interval",
				Integer.toString(this.interval.getSelectedItemPosition()));

		// 保存を適用
		e.commit();
	}

	/**
	 * 間隔の設定を読み込みます。
	 * 
	 * @return 間隔の選択位置
	 */
	public int loadInterval() {
		final SharedPreferences pref = getSharedPreferences("siglive",
				MODE_PRIVATE);

		// parseInt throws NumberFormatException if the stored string is not a number.
		return Integer.parseInt(pref.getString("interval", "0"));
	}

}
