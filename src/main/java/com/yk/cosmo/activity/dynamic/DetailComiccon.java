/*
 * Lists expo entries in pages of 20 after taking one location fix. onCreate shows the progress
 * dialog, sets up the list and starts a LocationClient. MyLocationListener stores latitude and
 * longitude in fields. For a signed-in user it uploads the address, and the
 * PUT_USER_LOCATION_SUCCESS reply then requests the first page; with UID "0" it requests the first
 * page directly. handler merges each page into datas and passes the stored coordinates to the
 * adapter, while onBottom and pull-to-refresh drive paging through the counters page, pages,
 * listSize, time and timestamp.
 */
package com.yk.cosmo.activity.dynamic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;
import com.yk.cosmo.R;
import com.yk.cosmo.adapter.LibExpoAdapter;
import com.yk.cosmo.data.LibComicconData;
import com.yk.cosmo.data.MessageData;
import com.yk.cosmo.network.NetworkAgent;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.Utils;
import com.yk.cosmo.view.BaseActivity;
import com.yk.cosmo.view.LXListView;
import com.yk.cosmo.view.MyProgressDialog;

import java.util.ArrayList;
import java.util.List;

public class DetailComiccon extends BaseActivity {
	private static final String LAUNCH_ACTION = DetailComiccon.class
			.getName();

	private LXListView mList;
	private LibExpoAdapter mAdapter;
	private int page = 0;
	private int pages = 0;
	private int listSize = 0;
	private String time = "";
	private String timestamp = "";
	private List<LibComicconData> datas = new ArrayList<LibComicconData>();
	/**
	 * The dialog shown in onCreate stays up through the location fix and closes here on the first
	 * network reply of any kind.
	 */
	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {

			int action = msg.what;

			Bundle bundle = msg.getData();
			String response = bundle.getString("response");
			if (myProgressDialog != null) {
				if (myProgressDialog.isShowing())
					myProgressDialog.cancel();
			}
			switch (action) {
				case MessageData.GET_DYNAMIC_DETAIL_SUCCESS:
					if (Utils.judgeCodeValid(response, "1000", mContext)) {
						if (page == 0) {
							datas.clear();
						}
						List<LibComicconData> comicconData = LibComicconData
								.parseLibComicconDataListFromJSON(response);
						// A null or empty batch stops the refresh indicator and shows the footer
						// but leaves page unchanged, so onBottom sends nothing further until a
						// refresh.
						if (comicconData != null && comicconData.size() > 0) {
							datas.addAll(comicconData);
							// The adapter gets the whole accumulated list plus the coordinate
							// fields, which stay 0.0 until onReceiveLocation has run.
							mAdapter.setDatas(datas, Latitude, Longitude,
									asyncImageLoader);
							mList.stopLoad();
							mList.stopRefresh();
							listSize = comicconData.size();
							// The cursor for the next page is the startTime of this batch's last
							// entry.
							timestamp = String.valueOf(comicconData.get(
									comicconData.size() - 1).startTime);
							// Fewer than 20 marks the end of the list; exactly 20 keeps paging
							// open.
							if (comicconData.size() < 20) {
								mList.setNoMore(true);
							} else {
								mList.setFooterViewState(false);
								mList.setNoMore(false);
								mList.setHeaderViewState(false);
							}
							page++;
						} else {
							mList.stopRefresh();
							mList.setFooterViewState(true);
						}
					} else {
						mList.stopRefresh();
						mList.stopLoad();
					}
					break;
				case MessageData.PUT_USER_LOCATION_SUCCESS:
					// 上传地址后立即更新展会列表
					Utils.judgeCodeValid(response, "1000", mContext);
					NetworkAgent
							.getInstance(mContext)
							.getDynamicOthersDetailApi(
									mySharedPreference.getUID(), "comiccon",
									"0", "20", handler);
					break;

				default:
					break;
			}

		}
	};

	private MySharedPreference mySharedPreference;
	private MyProgressDialog myProgressDialog;
	private AsyncImageLoader asyncImageLoader;

	public static Intent createIntent() {
		Intent intent = new Intent(LAUNCH_ACTION);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.group_more);
		// backListener is a field initializer, so it is already set when onCreate passes it here,
		// even though it is declared further down.
		initTitle("展会", null, true, false, R.drawable.icon_back, null, 0, null,
				backListener);
		changeBackground(R.color.white, 0, R.color.black_46, R.color.blue_4963);
		myProgressDialog = new MyProgressDialog(mContext);
		asyncImageLoader = new AsyncImageLoader(mContext);
		mySharedPreference = new MySharedPreference(mContext);
		myProgressDialog.show();
		page = 0;
		initUI();
		initListent();
		mLocationClient = new LocationClient(getApplicationContext()); // 声明LocationClient类
		mMyLocationListener = new MyLocationListener();
		mLocationClient
				.registerLocationListener(mMyLocationListener); // 注册监听函数
		// 配置定位SDK各配置参数，比如定位模式、定位时间间隔、坐标系类型等
		InitLocation(); // 定位初始化
		// 调用start()方法开始定位，定位SDK根据配置的参数自动进行定位，异步调用响应的监听函数
		mLocationClient.start();
	}

	/**
	 * Only the back_ll id finishes the activity; clicks from any other view given this listener do
	 * nothing.
	 */
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
				case R.id.back_ll:
					finish();
					break;
				default:
					break;
			}
		}
	};

	private void initUI() {
		mList = (LXListView) findViewById(R.id.group_more_lv);
		mAdapter = new LibExpoAdapter(mList, true, mContext);
		mList.setAdapter(mAdapter);
		mList.setFooterMode(0);
		mList.setHeaderViewState(false);
	}

	private void initListent() {
		mList.setRefreshListener(new LXListView.RefreshListener() {
			@Override
			public void dealRefreshing() {
				page = 0;
				pages = 0;
				time = "";
				myProgressDialog.show();
				NetworkAgent
						.getInstance(mContext)
						.getDynamicOthersDetailApi(
								mySharedPreference.getUID(), "comiccon", "0",
								"20", handler);
			}
		});
		mList.setLoadMoreListener(new LXListView.LoadMoreListener() {
			@Override
			public void dealLoading() {
			}
		});
		mList.setOnScrollListener(new LXListView.OnScrollListeners() {
			@Override
			public void onTop() {
			}

			@Override
			public void onSelectItem() {
			}

			@Override
			public void onScroll() {
			}

			@Override
			public void onBottom() {
				// A request goes out only if a reply has advanced page since the last bottom hit,
				// the last batch was full, and its cursor differs from the one last sent. For
				// example, page 1, pages 0 and listSize 20 send one request from timestamp and set
				// pages to 1.
				if (page != pages) {
					pages = page;
					if (listSize == 20) {
						if (timestamp != null && !time.equals(timestamp)) {
							time = timestamp;
							NetworkAgent
									.getInstance(mContext)
									.getDynamicOthersDetailApi(
											mySharedPreference.getUID(),
											"comiccon", timestamp, "20", handler);
						}
					}

				}
			}

			@Override
			public void onAutoScroll(int firstvisibleitem, int visibleitem,
									 int totalitem, int state) {
			}

			@Override
			public void checkShowItem() {

			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(LAUNCH_ACTION);// 统计页面
		MobclickAgent.onResume(mContext);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(LAUNCH_ACTION);// 保证 onPageEnd 在 onPause 之前调用,因为 onPause 中会保存信息
		MobclickAgent.onPause(mContext);
	}

	private LocationClient mLocationClient;
	public MyLocationListener mMyLocationListener;
	private double Latitude;
	private double Longitude;

	/**
	 * 实现定位回调
	 */
	public class MyLocationListener implements BDLocationListener {
		@Override
		public void onReceiveLocation(BDLocation location) {
			// 国测局经纬度坐标系 ： gcj02
			// 百度墨卡托坐标系 ： bd09
			// 百度经纬度坐标系 ： bd09ll

			StringBuffer sb = new StringBuffer(256);
			sb.append("time : ");
			sb.append(location.getTime());
			sb.append("\nerror code : ");
			sb.append(location.getLocType());
			sb.append("\nlatitude : ");
			sb.append(location.getLatitude());
			sb.append("\nlontitude : ");
			sb.append(location.getLongitude());

			sb.append("\n详细");
			sb.append("\n国家" + location.getCountry());
			sb.append("\n省" + location.getProvince());
			sb.append("\n市" + location.getCity());
			sb.append("\n区" + location.getDistrict());
			sb.append("\n街道"
					+ location.getStreet());
			sb.append("\n街道号"
					+ location.getStreetNumber());

			LogUtil.i("BaiduLocationApiDem", sb.toString());

			// These local strings shadow the double fields of the same name. The strings go to the
			// upload, while the fields, set next through DetailComiccon.this, feed the adapter.
			String Latitude = String.valueOf(location.getLatitude());
			String Longitude = String.valueOf(location.getLongitude());

			DetailComiccon.this.Latitude = location.getLatitude();
			DetailComiccon.this.Longitude = location.getLongitude();

			String country = location.getCountry();
			String province = location.getProvince();
			String city = location.getCity();
			String district = location.getDistrict();
			String street = location.getStreet();
			String streetNumber = location.getStreetNumber();

			// Signed-in users reach the list only through the upload reply handled in handler; UID
			// "0" skips the upload and asks for the first page at once.
			if (!"0".equals(mySharedPreference.getUID())) {
				NetworkAgent.getInstance(DetailComiccon.this).putUserLocationApi(
						Latitude, Longitude, country, province, city, district,
						street, streetNumber, handler);
			} else {
				NetworkAgent
						.getInstance(mContext)
						.getDynamicOthersDetailApi(
								mySharedPreference.getUID(), "comiccon", "0",
								"20", handler);
			}

		}
	}

	/**
	 * 设置相关参数
	 */
	private void InitLocation() {
		// Runs before mLocationClient.start(), so these options govern the fix. Address output is
		// requested because the listener reads the country-to-street details for its log and for
		// the upload.
		LocationClientOption option = new LocationClientOption();
		option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);// 设置定位模式
		// Battery_Saving：低功耗，Device_Sensors：仅设备,Hight_Accuracy：高精度

		option.setCoorType("gcj02");// 返回国测局经纬度坐标系 gcj02 的定位结果

		int span = 0;
		option.setScanSpan(span);// 间隔设置为0，定位成功一次后自动停止定位

		option.setIsNeedAddress(true);// 返回的定位结果包含地址信息
		mLocationClient.setLocOption(option);
	}
}
