// The start command's host: runs the app's launcher activity in Robolectric, the app's host here, with the WF server
// stand-in on the address of assets/wfclient.properties, and prints what the screen shows.
package host;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.allelia.sndsxx.R;
import com.allelia.sndsxx.view.main.MainActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import wfstandin.WFServerStandIn;

@RunWith(RobolectricTestRunner.class)
public class StartScreen {

	@Test
	public void start() throws Exception {
		WFServerStandIn server = new WFServerStandIn(8280);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ViewPager pager = (ViewPager) activity.findViewById(R.id.pager);
			ViewPager banner = (ViewPager) activity.findViewById(R.id.pager_gallery);
			long end = System.currentTimeMillis() + 5000;
			while (banner.getAdapter().getCount() < 3 && System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(50);
			}
			System.out.println("Title: " + activity.getTitle().toString().trim());
			System.out.println("Banner images: " + banner.getAdapter().getCount());
			for (int tab = 0; tab < pager.getAdapter().getCount(); tab++) {
				pager.setCurrentItem(tab);
				shadowOf(Looper.getMainLooper()).idle();
				GridView grid = (GridView) activity.getSupportFragmentManager()
						.findFragmentByTag("android:switcher:" + R.id.pager + ":" + tab).getView().findViewById(R.id.grid_fragment);
				List<String> labels = new ArrayList<String>();
				for (int i = 0; i < grid.getAdapter().getCount(); i++) {
					labels.add(String.valueOf(((Map<?, ?>) grid.getAdapter().getItem(i)).get("itemText")));
				}
				System.out.println("Tab " + pager.getAdapter().getPageTitle(tab) + ": " + labels);
			}
		} finally {
			server.stop();
		}
	}
}
