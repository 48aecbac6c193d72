package com.yk.cosmo.personal;

import org.json.JSONException;
import org.json.JSONObject;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;

import com.yk.cosmo.AppTestBase;
import com.yk.cosmo.R;

/** The personal screens' tabbed lists and their rows, and the ids in the server's replies. */
public abstract class PersonalTestBase extends AppTestBase {

	/** The list of a tab of the personal screens' pager, as FragmentPagerAdapter tags its fragments. */
	protected static ListView tabList(FragmentActivity screen, int tab) {
		View page = screen.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.post_viewpager + ":" + tab).getView();
		return (ListView) page.findViewById(R.id.topic_lv);
	}

	/** The list, once it holds a row besides its header and footer. */
	protected static ListView loaded(ListView list) {
		waitFor(() -> list.getAdapter().getCount() > list.getHeaderViewsCount() + list.getFooterViewsCount());
		return list;
	}

	/** The visible row views of a list (headers and footers left out). */
	protected static View row(ListView list, int index) {
		return list.getChildAt(list.getHeaderViewsCount() + index - list.getFirstVisiblePosition());
	}

	/** The id of the reply's object under key, or of the index-th in its list under key + "s". */
	protected static String id(String response, String key, int index) {
		try {
			JSONObject o = new JSONObject(response);
			return (o.has(key + "s") ? o.getJSONArray(key + "s").getJSONObject(index) : o.getJSONObject(key)).getString("id");
		} catch (JSONException e) {
			throw new AssertionError(response);
		}
	}
}
