/*
 * Shows a grid of stills for one library entry, whose id arrives as the "id" extra. onCreate
 * builds the title bar and the grid, then asks for the entry's "images" details and routes the
 * reply to handler. On success the handler gives the parsed preview list to the adapter. It also
 * keeps the raw "images" array as text for the full-screen viewer. Tapping a cell acts on the
 * item's type: it opens the image viewer, an in-app web page, an external browser or another
 * stills screen.
 */
package com.yk.cosmo.activity.library;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.activity.WebAcitivity;
import com.yk.cosmo.adapter.LibStillAdapter;
import com.yk.cosmo.data.EntryDetailData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 百科_详情_剧照
 */
public class LibraryStill extends BaseActivity {

	/**
	 * Serves as the intent action for createIntent and as the page name reported to MobclickAgent
	 * in onResume and onPause.
	 */
	private static final String LAUNCH_ACTION = "com.yk.cosmo.activity.library.LibraryStill";

	private MyProgressDialog myProgressDialog;
	private MySharedPreference mySharedPreference;
	private Context mContext;
	private GridView mGridView;
	private LibStillAdapter adapter;
	private AsyncImageLoader asyncImageLoader;

	private int page = 0;
	private int pages = 0;
	/**
	 * Read from the launch intent, and passed on when a "more" cell opens another stills screen.
	 */
	private String mId = "";	//数据id
	/**
	 * Text of the reply's "images" array, null until a successful reply contains it. The viewer
	 * gets this text together with the tapped grid position as its index.
	 */
	private String imgJsonArrStr;
	private List<EntryDetailData.BPreviews>mDatas = new ArrayList<EntryDetailData.BPreviews>();//接受数据集合

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lib_still);
		initTitle("剧照",null, true, false, R.drawable.icon_back, null, 0, null,l);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);

		mContext = this;
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		mId = getIntent().getStringExtra("id");

		initUI();
		initListent();
		// With no id there is no request and the grid stays empty; only a toast is shown.
		if(!StringUtil.isEmpty(mId)){
			NetworkAgent.getInstance(mContext)
			.getDBEntryDetailsApi(mId, "images", "0", "20", handler);
		}else{
			Toast.makeText(mContext, "词条id获取异常。", Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Page start and end are paired across onResume and onPause so that MobclickAgent times
		// each visit.
		MobclickAgent.onPageStart(LAUNCH_ACTION);
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LAUNCH_ACTION);
		MobclickAgent.onPause(mContext);
	}

	private void initUI() {
		mGridView = (GridView) findViewById(R.id.lib_still_gridview);
		adapter = new LibStillAdapter(mGridView,mContext);
		mGridView.setAdapter(adapter);
	}

	private void initListent() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int position, long id) {
				// Positions outside the adapter are ignored before its items are read.
				if (position >= 0 && position < adapter.getCount()) {
					String type = adapter.getItem(position).type;
					String url = adapter.getItem(position).url;
					// An empty type marks a plain picture.
					if (StringUtil.isEmpty(type)) {	//图片
						Intent picIntent = LibraryImages.createIntent();
						picIntent.putExtra("data",imgJsonArrStr);
						picIntent.putExtra("index", position);
						startActivity(picIntent);
					}else if (type.equals("innerLink")) {	//内部链接
						Intent it = WebAcitivity.createIntent();
						it.putExtra("url", url);
						mContext.startActivity(it);

					}else if(type.equals("outLink") && url != null){	//外部链接
						if(!url.startsWith("http")){
							url = "http://" + url;
						}
						Uri uri = Uri.parse(url);  
						Intent it = new Intent(Intent.ACTION_VIEW, uri);  
						mContext.startActivity(it);
					}else if (type.equals("more")) {	//more
						// Starts a fresh stills screen for the same id on top of this one.
						Intent picIntent = LibraryStill.createIntent();
						picIntent.putExtra("id", mId);
						startActivity(picIntent);
					}
				}
			}
		});
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			int action = msg.what;
			Bundle ndata = msg.getData();
			String response = ndata.getString("response");
			if (myProgressDialog != null && myProgressDialog.isShowing()) {
				myProgressDialog.cancel();
			}
			switch (action) {
			case MessageData.GET_DB_ENTRYDETAIL_SUCCESS:	// 剧照数据
				if (Utils.judgeCodeValid(response, "1000", mContext)){					
					// The adapter is updated before the raw array is read, so a JSON error below
					// still leaves the grid filled.
					mDatas = EntryDetailData.parsePreviewsListFromJSON(response);

					LogUtil.v(TAG, "-----mDatas.size="+mDatas.size());
					adapter.setDatas(mDatas, asyncImageLoader);
					try {
						JSONObject json = new JSONObject(response);
						// When "images" is missing or null, the text from the previous reply is
						// kept.
						if((!json.isNull("images"))){
							JSONArray imgJsonArr = json.getJSONArray("images");
							imgJsonArrStr = imgJsonArr.toString();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
				break;
			}
		}
	};
	
	/**
	 * Passed to initTitle; only the back button is handled, and it closes the screen.
	 */
	View.OnClickListener l = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.back_ll:
				finish();
				break;
			}
		}
	};

}
