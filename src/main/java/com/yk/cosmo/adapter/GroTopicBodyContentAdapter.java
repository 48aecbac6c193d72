/*
 * Renders a topic's body as a list of rows, each showing the item's text, a still picture, or a
 * GIF loaded into a WebView. setDatas copies the items and stores the image loader that getView
 * later uses for still pictures; it does not notify the list, so the caller must. imageWidth is
 * computed once in the constructor and is used both to size still pictures and to request scaled
 * GIFs. Tapping a picture view opens one shared zoom dialog fragment with that item's picture URL.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.group.ImageToZoomFragment;
import com.yk.cosmo.activity.group.TopicBodyActivity;
import com.yk.cosmo.data.TopicBodyContentData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class GroTopicBodyContentAdapter extends BaseAdapter {
    private final String TAG = "TopicBodyContentAdapter";
    private Context mContext;
    public List<TopicBodyContentData> mDatas = new ArrayList<>();
    /**
     * Created on the first tap and reused by every later tap on any row.
     */
    private ImageToZoomFragment fragment;


    MySharedPreference myShare;
    private AsyncImageLoader asyncImageLoader;
    int imageWidth = 0;

    public GroTopicBodyContentAdapter(Context context) {
        mContext = context;
        myShare = new MySharedPreference(context);
        
        // Usable picture width in pixels: screen width minus 24dp converted by Utils.dip2px. For
        // example, if that conversion gives 72 px on a 1080 px screen, imageWidth is 1008.
        imageWidth = DeviceInfo.getInstance(mContext).screenWidth - Utils.dip2px(mContext, 24);
    }

    @Override
    public int getCount() {
        return mDatas.size();
    }

    @Override
    public TopicBodyContentData getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        View view;
        final ViewHolder holder;
        // Views and WebView settings are set up only when a row is first inflated, and stay with
        // that row while it is recycled.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_topicbody_content, null);
            holder = new ViewHolder();
            holder.mContentIv = (ImageView) view.findViewById(R.id.item_topicbody_content_pic_iv);
            holder.mContentTv = (TextView) view.findViewById(R.id.item_topicbody_content_text_tv);
            holder.mContentGif = (WebView) view.findViewById(R.id.item_topicbody_content_gifwebview);

            WebSettings webSettings = holder.mContentGif.getSettings();

            if (Build.VERSION.SDK_INT >= 11) {
                holder.mContentGif.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
            }

            // Colour 0 is fully transparent, so the GIF page shows the row behind it.
            holder.mContentGif.setBackgroundColor(0);

            // On API 19 and up, the page is fitted to the view through wide viewport and overview
            // mode; older versions instead get a single-column layout with zoom turned off.
            if (Build.VERSION.SDK_INT >= 19) {
                webSettings.setUseWideViewPort(true);
                webSettings.setLoadWithOverviewMode(true);
            } else {
                webSettings.setSupportZoom(false);
                webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
            }

            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        final TopicBodyContentData data = mDatas.get(position);

        LogUtil.v(TAG, "--position =" + position + "---data.picUrl =" + data.picUrl);
        // data.content must be non-null. Every "<MHBIMG>" marker followed by a newline is removed,
        // and the text view is hidden when nothing is left.
        final String content = data.content.replaceAll("<MHBIMG>\n", "");
        if (!content.equals("") && content != null) {
            holder.mContentTv.setVisibility(View.VISIBLE);
            holder.mContentTv.setText(content);
        } else {
            holder.mContentTv.setVisibility(View.GONE);
        }

        if (data.picUrl != null && !"".equals(data.picUrl)) {
            // Any URL containing ".gif" anywhere, not only at the end, is shown in the WebView.
            if (data.picUrl.contains(".gif")) {// gif图
                LinearLayout.LayoutParams lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);

                // If showW is 0 or below 100, the raw URL is loaded. Otherwise a styled URL is
                // requested at a third of imageWidth, for example 1008 / 3 = 336.
                if (data.showW == 0) {
                    holder.mContentGif.loadUrl(data.picUrl);
                } else if (data.showW < 100) {
                    holder.mContentGif.loadUrl(data.picUrl);
                } else {

                    String imageStyle;
                    imageStyle = StringUtil.getQiniuPicStyle(data.picUrl, 0, imageWidth / 3, 0);
                    holder.mContentGif.loadUrl(imageStyle);
                }

                holder.mContentGif.setVisibility(View.VISIBLE);

                // When there is no text above the picture, the picture gets an 8dp top margin.
                if (content.equals("") || content == null) {
                    lps.setMargins(0, Utils.dip2px(mContext, 8), 0, 0);
                }

                holder.mContentGif.setLayoutParams(lps);
            } else {
                holder.mContentIv.setVisibility(View.VISIBLE);
                holder.mContentGif.setVisibility(View.GONE);

                LinearLayout.LayoutParams lps;
                // If showW is 0, the picture wraps its content; if below 100, it is a fixed
                // 100×100 px. Otherwise it spans imageWidth with its height scaled by showH/showW.
                // For example, showW 600, showH 400 and imageWidth 1008 give 1008*400/600 = 672.
                // The multiplication happens before the integer division, which keeps precision.
                if (data.showW == 0) {
                    lps = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                            LinearLayout.LayoutParams.WRAP_CONTENT);
                } else if (data.showW < 100) {
                    lps = new LinearLayout.LayoutParams(100, 100);
                } else {
                    lps = new LinearLayout.LayoutParams(imageWidth, imageWidth * data.showH / data.showW);
                }

                if (content.equals("") || content == null) {
                    lps.setMargins(0, Utils.dip2px(mContext, 8), 0, 0);
                }

                holder.mContentIv.setLayoutParams(lps);

                LogUtil.v(TAG, "------------topicbodycontent picurl =" + data.picUrl);
                String picUrl = data.picUrl;
                // asyncImageLoader must already have been set by setDatas. A cached drawable is
                // returned at once; otherwise the callback sets the background when loading
                // finishes.
                Drawable cachedImage = asyncImageLoader.loadDrawable(picUrl, "thumbnail",
                        new AsyncImageLoader.ImageCallback() {
                            @Override
                            public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                                if (imageDrawable != null) {
                                    holder.mContentIv.setBackgroundDrawable(imageDrawable);
                                }
                            }
                        });
                if (cachedImage != null) {
                    holder.mContentIv.setBackgroundDrawable(cachedImage);
                }

            }
        }

        // The position is kept in the tag and read back in the click handler.
        holder.mContentIv.setTag(position);
        holder.mContentIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                int pos = (Integer) arg0.getTag();
                if (fragment == null) {
                    fragment = ImageToZoomFragment.newInstance();
                }
                // Showing is skipped while the dialog is already added or visible.
                if (!fragment.isVisible() && !fragment.isAdded()) {
                    Bundle bundle = new Bundle();
                    bundle.putString("imageUrl", data.picUrl);
                    LogUtil.d("topicbodycontentadapter", pos + "  " + data.picUrl);
                    fragment.setArguments(bundle);
                    // mContext must be a TopicBodyActivity, or this cast throws.
                    fragment.show(((TopicBodyActivity) mContext).getSupportFragmentManager(), "imagetozoom");
                }
            }
        });
        return view;
    }

    View.OnClickListener mCommentListener;

    /**
     * The elements are copied into the adapter's own list, so later changes to the passed list do
     * not affect the rows.
     */
    public void setDatas(List<TopicBodyContentData> mDatas, AsyncImageLoader asyncImageLoader) {
        this.asyncImageLoader = asyncImageLoader;
        this.mDatas.clear();
        for (TopicBodyContentData data : mDatas) {
            this.mDatas.add(data);
        }
        LogUtil.v(TAG, "-------setdatas  mdatas.length=" + this.mDatas.size());
    }

    public void clear() {
        this.mDatas.clear();
    }

    public class ViewHolder {
        ImageView mContentIv;
        TextView mContentTv;
        WebView mContentGif;
    }
}
