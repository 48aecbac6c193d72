/*
 * Builds one list row per DynamicData.tabs entry. Every row is inflated from a single layout
 * holding six section blocks, and getView shows only the block matching the tab's type ("onair",
 * "group", "system", "news", "comiccon") while hiding the others. setData replaces the tab list,
 * stores the image loader, arms the isNew and isNewBro flags and zeroes the group counters, then
 * asks the list to redraw; it must run before any row that loads an image is bound. A stored UID
 * of "0" selects the logged-out views, and group and news counts are summed into per-user values
 * kept through MySharedPreference. Image views are tagged with their URL so a late image callback
 * for a recycled row is dropped.
 */
package com.yk.cosmo.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yk.cosmo.R;
import com.yk.cosmo.activity.dynamic.DetailComiccon;
import com.yk.cosmo.activity.dynamic.DetailGroup;
import com.yk.cosmo.activity.dynamic.DetailManage;
import com.yk.cosmo.activity.dynamic.DetailNewMessage;
import com.yk.cosmo.activity.dynamic.DetailSystem;
import com.yk.cosmo.activity.dynamic.PersonLogin;
import com.yk.cosmo.activity.library.LibraryBroadcast;
import com.yk.cosmo.data.DynamicData;
import com.yk.cosmo.tools.AsyncImageLoader;
import com.yk.cosmo.tools.DeviceInfo;
import com.yk.cosmo.tools.LogUtil;
import com.yk.cosmo.tools.MySharedPreference;
import com.yk.cosmo.tools.StringUtil;
import com.yk.cosmo.tools.TimeUtil;
import com.yk.cosmo.tools.Utils;

import java.util.ArrayList;
import java.util.List;

public class DynMainAdapter extends BaseAdapter {

    /**
     * Tabs in display order. Only setData fills this list, clearing it first, so an adapter
     * position indexes straight into it.
     */
    private List<DynamicData.tabs> datas = new ArrayList<DynamicData.tabs>();
    private Context mContext;
    private ListView list;
    private AsyncImageLoader asyncImageLoader;
    /**
     * Preference wrapper built from the constructor's context. It supplies the UID, whose value
     * "0" is treated as logged out, and the per-user counts stored under the keys "totopic",
     * "toviewpoint", "toptopic", "tolike" and "news".
     */
    private MySharedPreference mySharedPreference;
    /**
     * Set by setData. While true, the first group row bound adds each non-zero server count to the
     * stored count for that user, and the group branch then clears the flag so later rebinds don't
     * add the same counts again.
     */
    private boolean isNew = false;
    /**
     * Same one-shot role as isNew, but for the news row's stored count. The news branch clears it
     * after binding.
     */
    private boolean isNewBro = false;
    /**
     * Side length in pixels of each of the five update thumbnails, fixed once at construction from
     * the screen width.
     */
    private int image_width;

    /**
     * Takes the context used for inflation, resources, preferences and starting activities. The
     * image loader is not set here and only arrives through setData.
     */
    public DynMainAdapter(ListView list, Context mContext) {
        super();
        this.mContext = mContext;
        this.list = list;
        mySharedPreference = new MySharedPreference(mContext);
        // Screen width minus the pixel value Utils.dip2px gives for 56.0F, split into five equal
        // slots using integer division. For example, a 1080 px screen with a margin value of 168
        // gives (1080 - 168) / 5 = 182.
        image_width = (DeviceInfo.getInstance(mContext).screenWidth-Utils.dip2px(mContext,56.0F))/5;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    /**
     * Ids are just positions, so they are not stable across setData calls that change the tab
     * order.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder v;
        // A fresh row is inflated with no parent, and all child views are looked up once and kept
        // in a ViewHolder. The holder's arrays must be filled to their declared sizes here, since
        // the branches below index them without null checks.
        if (convertView == null) {

            convertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_dyn_main, null);

            v = new ViewHolder();

            //放送
            v.broLy = (LinearLayout) convertView.findViewById(R.id.item_dyn_bro_main);
            v.broTotal = (TextView) convertView.findViewById(R.id.item_dyn_bro_total);
            v.broTitle = (TextView) convertView.findViewById(R.id.item_dyn_bro_title);
            v.broImg = (ImageView) convertView.findViewById(R.id.item_dyn_bro_img);
            v.broName = (TextView) convertView.findViewById(R.id.item_dyn_bro_name);
            v.broChapter = (TextView) convertView.findViewById(R.id.item_dyn_bro_chapter);
            v.broTime = (TextView) convertView.findViewById(R.id.item_dyn_bro_time);
            v.broNewTotal = (TextView) convertView.findViewById(R.id.item_dyn_bro_renew);
            v.broDrivider = (ImageView) convertView.findViewById(R.id.item_dyn_bro_divider2);
            //更新image
            v.broImagesLL = (LinearLayout) convertView.findViewById(R.id.item_dyn_bro_total_img_ll);
            v.broImages[0] = (ImageView) convertView.findViewById(R.id.bro_image_1);
            v.broImages[1] = (ImageView) convertView.findViewById(R.id.bro_image_2);
            v.broImages[2] = (ImageView) convertView.findViewById(R.id.bro_image_3);
            v.broImages[3] = (ImageView) convertView.findViewById(R.id.bro_image_4);
            v.broImages[4] = (ImageView) convertView.findViewById(R.id.bro_image_5);

            v.broImagesRl[0] = (RelativeLayout) convertView.findViewById(R.id.bro_image_1_rl);
            v.broImagesRl[1] = (RelativeLayout) convertView.findViewById(R.id.bro_image_2_rl);
            v.broImagesRl[2] = (RelativeLayout) convertView.findViewById(R.id.bro_image_3_rl);
            v.broImagesRl[3] = (RelativeLayout) convertView.findViewById(R.id.bro_image_4_rl);
            v.broImagesRl[4] = (RelativeLayout) convertView.findViewById(R.id.bro_image_5_rl);

            //更新推荐
            v.broMainRl = (RelativeLayout) convertView.findViewById(R.id.item_dyn_broadcast_main);
            v.broImg2 = (ImageView) convertView.findViewById(R.id.item_dyn_bro_img2);
            v.broName2 = (TextView) convertView.findViewById(R.id.item_dyn_bro_name2);
            v.broChapter2 = (TextView) convertView.findViewById(R.id.item_dyn_bro_chapter2);
            v.broRecMainRl  = (RelativeLayout) convertView.findViewById(R.id.item_dyn_broadcast_main2);

            //无更新推荐数据
            v.broRecLL[0] = (LinearLayout) convertView.findViewById(R.id.bro_recommend_ll_1);
            v.broRecLL[1] = (LinearLayout) convertView.findViewById(R.id.bro_recommend_ll_2);
            v.broRecImg[0] = (ImageView) convertView.findViewById(R.id.bro_recommend_image_1);
            v.broRecImg[1] = (ImageView) convertView.findViewById(R.id.bro_recommend_image_2);
            v.broRecImg[2] = (ImageView) convertView.findViewById(R.id.bro_recommend_image_3);
            v.broRecImg[3] = (ImageView) convertView.findViewById(R.id.bro_recommend_image_4);
            v.broRecImg[4] = (ImageView) convertView.findViewById(R.id.bro_recommend_image_5);
            v.broRecImg[5] = (ImageView) convertView.findViewById(R.id.bro_recommend_image_6);
            v.broRecTitle[0] = (TextView) convertView.findViewById(R.id.bro_recommend_tv_1);
            v.broRecTitle[1] = (TextView) convertView.findViewById(R.id.bro_recommend_tv_2);
            v.broRecTitle[2] = (TextView) convertView.findViewById(R.id.bro_recommend_tv_3);
            v.broRecTitle[3] = (TextView) convertView.findViewById(R.id.bro_recommend_tv_4);
            v.broRecTitle[4] = (TextView) convertView.findViewById(R.id.bro_recommend_tv_5);
            v.broRecTitle[5] = (TextView) convertView.findViewById(R.id.bro_recommend_tv_6);


            v.noLoginLL = (LinearLayout) convertView.findViewById(R.id.item_dyn_bro_nologin_ll);
            v.nologinTips = (TextView) convertView.findViewById(R.id.item_dyn_bro_nologin_tv);
            v.loginTv = (TextView) convertView.findViewById(R.id.item_dyn_bro_login_tv);
            v.loginLL = (LinearLayout) convertView.findViewById(R.id.item_dyn_bro_login_ll);

            // group
            v.groLy = (LinearLayout) convertView.findViewById(R.id.item_dyn_gro_main);
            v.groTitle = (TextView) convertView.findViewById(R.id.item_dyn_gro_title);
            v.groTotal = (TextView) convertView.findViewById(R.id.item_dyn_gro_total);
            v.groNologinLL = (LinearLayout) convertView.findViewById(R.id.item_dyn_gro_nologin_ll);
            v.recommendMain[0] = (RelativeLayout) convertView.findViewById(R.id.item_dyn_recommendtopic_main);
            v.recommendMain[1] = (RelativeLayout) convertView.findViewById(R.id.item_dyn_recommendtopic_main1);
            v.recommendMain[2] = (RelativeLayout) convertView.findViewById(R.id.item_dyn_recommendtopic_main2);
            //recommendtopic
            v.recommendImg[0] = (ImageView) convertView.findViewById(R.id.item_dyn_recommendtopic_img);
            v.recommendImg[1] = (ImageView) convertView.findViewById(R.id.item_dyn_recommendtopic_img1);
            v.recommendImg[2] = (ImageView) convertView.findViewById(R.id.item_dyn_recommendtopic_img2);
            v.recommendName[0] = (TextView) convertView.findViewById(R.id.item_dyn_recommendtopic_name);
            v.recommendName[1] = (TextView) convertView.findViewById(R.id.item_dyn_recommendtopic_name1);
            v.recommendName[2] = (TextView) convertView.findViewById(R.id.item_dyn_recommendtopic_name2);
            v.recommendTime[0] = (TextView) convertView.findViewById(R.id.item_dyn_recommendtopic_time);
            v.recommendTime[1] = (TextView) convertView.findViewById(R.id.item_dyn_recommendtopic_time1);
            v.recommendTime[2] = (TextView) convertView.findViewById(R.id.item_dyn_recommendtopic_time2);

            //login

            v.groLoginLL = (LinearLayout) convertView.findViewById(R.id.item_dyn_gro_login_ll);
            v.grologinTv = (TextView) convertView.findViewById(R.id.item_dyn_gro_login_tv);
            v.groMain[0] = (RelativeLayout) convertView.findViewById(R.id.item_dyn_topic_main);
            v.groMain[1] = (RelativeLayout) convertView.findViewById(R.id.item_dyn_topic_main1);
            v.groMain[2] = (RelativeLayout) convertView.findViewById(R.id.item_dyn_topic_main2);
            v.groName[0] = (TextView) convertView.findViewById(R.id.item_dyn_gro_name);
            v.groName[1] = (TextView) convertView.findViewById(R.id.item_dyn_gro_name1);
            v.groName[2] = (TextView) convertView.findViewById(R.id.item_dyn_gro_name2);
            v.groImg[0] = (ImageView) convertView.findViewById(R.id.item_dyn_gro_img);
            v.groImg[1] = (ImageView) convertView.findViewById(R.id.item_dyn_gro_img1);
            v.groImg[2] = (ImageView) convertView.findViewById(R.id.item_dyn_gro_img2);
            v.groContent[0] = (TextView) convertView.findViewById(R.id.item_dyn_gro_content);
            v.groContent[1] = (TextView) convertView.findViewById(R.id.item_dyn_gro_content1);
            v.groContent[2] = (TextView) convertView.findViewById(R.id.item_dyn_gro_content2);
            v.groTime[0] = (TextView) convertView.findViewById(R.id.item_dyn_gro_time);
            v.groTime[1] = (TextView) convertView.findViewById(R.id.item_dyn_gro_time1);
            v.groTime[2] = (TextView) convertView.findViewById(R.id.item_dyn_gro_time2);
            //like
            v.groDivider2 = (ImageView) convertView.findViewById(R.id.item_dyn_gro_divider2);
            v.imgsLL = (LinearLayout) convertView.findViewById(R.id.item_dyn_gro_img_ll);
            v.likeLL = (LinearLayout) convertView.findViewById(R.id.item_dyn_gro_like_ll);
            v.likeImg[0] = (ImageView) convertView.findViewById(R.id.like_image_1);
            v.likeImg[1] = (ImageView) convertView.findViewById(R.id.like_image_2);
            v.likeImg[2] = (ImageView) convertView.findViewById(R.id.like_image_3);
            v.likeImg[3] = (ImageView) convertView.findViewById(R.id.like_image_4);
            v.likeImg[4] = (ImageView) convertView.findViewById(R.id.like_image_5);

            v.likeImgRl[0] = (RelativeLayout) convertView.findViewById(R.id.like_image_1_rl);
            v.likeImgRl[1] = (RelativeLayout) convertView.findViewById(R.id.like_image_2_rl);
            v.likeImgRl[2] = (RelativeLayout) convertView.findViewById(R.id.like_image_3_rl);
            v.likeImgRl[3] = (RelativeLayout) convertView.findViewById(R.id.like_image_4_rl);
            v.likeImgRl[4] = (RelativeLayout) convertView.findViewById(R.id.like_image_5_rl);

            v.likeCount = (TextView) convertView.findViewById(R.id.item_dyn_like_renew);

            // system
            v.sysLy = (LinearLayout) convertView.findViewById(R.id.item_dyn_system_main);
            v.sysMain = (RelativeLayout) convertView.findViewById(R.id.item_dyn_system_maincontent);
            v.sysTips = (TextView) convertView.findViewById(R.id.item_dyn_system_no_data_tips);
            v.sysTotal = (TextView) convertView.findViewById(R.id.item_dyn_sys_total);
            v.sysTitle = (TextView) convertView.findViewById(R.id.item_dyn_sys_title);
            v.sysImg = (ImageView) convertView.findViewById(R.id.item_dyn_sys_img);
            v.sysContent= (TextView) convertView.findViewById(R.id.item_dyn_sys_content);
            v.sysName= (TextView) convertView.findViewById(R.id.item_dyn_sys_name);
            // news
            v.newsLy = (LinearLayout) convertView.findViewById(R.id.item_dyn_news_main);
            v.newsTotal = (TextView) convertView.findViewById(R.id.item_dyn_news_total);
            v.newsTitle = (TextView) convertView.findViewById(R.id.item_dyn_news_title);
            v.newsImg = (ImageView) convertView.findViewById(R.id.item_dyn_news_img);
            v.newsName= (TextView) convertView.findViewById(R.id.item_dyn_news_name);
            v.newsContent= (TextView) convertView.findViewById(R.id.item_dyn_news_content);
            v.newsTime= (TextView) convertView.findViewById(R.id.item_dyn_news_time);
            v.newsMain= (RelativeLayout) convertView.findViewById(R.id.item_dyn_news_maincontent);
            v.noData= (RelativeLayout) convertView.findViewById(R.id.item_dyn_news_no_data);
            // expo
            v.expoLy = (LinearLayout) convertView.findViewById(R.id.item_dyn_expo_main);
            v.expoMain = (RelativeLayout) convertView.findViewById(R.id.item_dyn_expo_maincontent);
            v.expoTips = (TextView) convertView.findViewById(R.id.item_dyn_expo_no_data_tips);
            v.expoTotal = (TextView) convertView.findViewById(R.id.item_dyn_expo_total);
            v.expoTitle = (TextView) convertView.findViewById(R.id.item_dyn_expo_title);
            v.expoImg = (ImageView) convertView.findViewById(R.id.item_dyn_expo_img);
            v.expoContent = (TextView) convertView.findViewById(R.id.item_dyn_expo_content);
            v.expoTime = (TextView) convertView.findViewById(R.id.item_dyn_expo_time);
            v.expoName = (TextView) convertView.findViewById(R.id.item_dyn_expo_name);
            // circum
            v.circumLy = (LinearLayout) convertView.findViewById(R.id.item_dyn_circum_main);
            //dyn_pla
            v.pla = (ImageView) convertView.findViewById(R.id.item_dyn_pla);
            v.planet = (LinearLayout) convertView.findViewById(R.id.item_dyn_planet);

            // The holder rides on the row as its tag, so a recycled row skips the findViewById
            // work.
            convertView.setTag(v);
        } else {
            v = (ViewHolder) convertView.getTag();
        }

        // The decoration block appears only under the final tab. It is set on every bind so that a
        // row recycled from the last position loses it again.
        if(position == datas.size()-1){
            v.pla.setVisibility(View.VISIBLE);
            v.planet.setVisibility(View.VISIBLE);
        }else {
            v.pla.setVisibility(View.GONE);
            v.planet.setVisibility(View.GONE);
        }

        // Broadcast section. A count of 0 shows an empty-state prompt and recommendations, and any
        // other count shows a badge. When the count is positive and onairs is non-empty, the
        // latest update, a strip of further updates and possibly one recommended title are filled
        // in as well.
        if(datas.get(position).type.equals("onair")){
            //正在播出
            v.broLy.setVisibility(View.VISIBLE);
            v.groLy.setVisibility(View.GONE);
            v.sysLy.setVisibility(View.GONE);
            v.newsLy.setVisibility(View.GONE);
            v.expoLy.setVisibility(View.GONE);
            v.circumLy.setVisibility(View.GONE);
            // Empty state: the badge is hidden, the title is greyed and the prompt block replaces
            // the logged-in content block.
            if(datas.get(position).count == 0){
                v.broTotal.setVisibility(View.GONE);
                v.broTitle.setTextColor(mContext.getResources().getColor(R.color.grey_aa));
                v.noLoginLL.setVisibility(View.VISIBLE);
                v.loginLL.setVisibility(View.GONE);
                // Logged out: shows a login link that opens PersonLogin. Logged in: hides that
                // link, and the tip text itself opens DetailManage.
                if(mySharedPreference.getUID().equals("0")){
                    //未登录
                    v.loginTv.setVisibility(View.VISIBLE);
                    v.loginTv.setText(Html.fromHtml("马上<font color = \"#53d37e\">登录</font><br>或者先看看推荐话题"));
                    v.nologinTips.setText("当你关注了感兴趣的作品后\n作品更新便会出现在这里");
                    v.loginTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = PersonLogin.createIntent();
                            mContext.startActivity(intent);
                        }
                    });
                }else {
                    //已登录
                    v.loginTv.setVisibility(View.GONE);
                    v.nologinTips.setText(Html.fromHtml(" 你关注的作品暂无更新<br>查看<font color = \"#53d37e\">我的放送</font>，或者先看看推荐吧"));
                    v.nologinTips.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = DetailManage.createIntent();
                            mContext.startActivity(intent);
                        }
                    });
                }
                // Both recommendation rows open the same LibraryBroadcast screen, whatever cell
                // inside them is tapped.
                v.broRecLL[0].setVisibility(View.VISIBLE);
                v.broRecLL[1].setVisibility(View.VISIBLE);
                v.broRecLL[0].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = LibraryBroadcast.createIntent();
                        mContext.startActivity(intent);
                    }
                });
                v.broRecLL[1].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = LibraryBroadcast.createIntent();
                        mContext.startActivity(intent);
                    }
                });
                // With broadcast entries present, the six recommendation cells take the first
                // min(size, 6) entries and hide the rest. With 4 entries, cells 0 to 3 show images
                // and titles and cells 4 and 5 are gone. With no entries, both recommendation rows
                // are hidden.
                if(datas.get(position).onairs!=null&&datas.get(position).onairs.size()>0){
                    //有图片
                    int num = datas.get(position).onairs.size();
                    for (int i = 0;i<6;i++){
                        if(i<num){
                            v.broRecImg[i].setVisibility(View.VISIBLE);
                            v.broRecTitle[i].setVisibility(View.VISIBLE);
                            // Each recommendation image is a square a third of the screen wide,
                            // less one pixel per cell: a 1080 px screen gives (1080 - 3) / 3 = 359
                            // px.
                            v.broRecImg[i].setLayoutParams(new RelativeLayout.LayoutParams((DeviceInfo.getInstance(mContext).screenWidth -3)/3,(DeviceInfo.getInstance(mContext).screenWidth -3)/3));
                            setImage(v.broRecImg[i],datas.get(position).onairs.get(i).thumbnail);
                            v.broRecTitle[i].setText(datas.get(position).onairs.get(i).cnName);
                        }else {
                            v.broRecImg[i].setVisibility(View.GONE);
                            v.broRecTitle[i].setVisibility(View.GONE);
                        }
                    }
                }else {
                    //没图片
                    v.broRecLL[0].setVisibility(View.GONE);
                    v.broRecLL[1].setVisibility(View.GONE);
                }
            }else {
                //有数据
                v.broTotal.setVisibility(View.VISIBLE);
                // Counts above 999 are replaced by the single letter "N" so the badge keeps a
                // fixed small width. For example, 1000 shows "N" and 999 shows "999".
                if(datas.get(position).count>999){
                    v.broTotal.setText("N");
                }else {
                    String total = String.valueOf(datas.get(position).count);
                    v.broTotal.setText(total);
                }
                v.broTitle.setTextColor(mContext.getResources().getColor(R.color.dyn_broadcast));
                v.noLoginLL.setVisibility(View.GONE);
                v.broRecLL[0].setVisibility(View.GONE);
                v.broRecLL[1].setVisibility(View.GONE);
                v.loginLL.setVisibility(View.VISIBLE);

            }
            //正在播出内容
            if(datas.get(position).count >0&&datas.get(position).onairs != null && datas.get(position).onairs.size() > 0){
                // Airtimes are compared with this single timestamp taken once per bind, so every
                // entry is judged against the same moment.
                long systemTime = System.currentTimeMillis();
                List<DynamicData.onair> temp_list = datas.get(position).onairs;
                // Builds a reordered copy that holds only entries of type "user". It walks the
                // source from the end: an entry whose airtime is still in the future is inserted
                // at the front, and any other entry is appended. For example, source [A past, B
                // future, C other type, D future] gives D -> [D], C skipped, B -> [B, D], A -> [B,
                // D, A]. Future entries keep their source order at the front, and aired ones
                // follow in reverse order.
                List<DynamicData.onair> list = new ArrayList<DynamicData.onair>();
                // 尚未播出的排在前面
                for(int i = temp_list.size()-1; i>=0; i--){
                    if (temp_list.get(i).type.equals("user")){
                        if(systemTime < temp_list.get(i).airtime){
                            list.add(0,temp_list.get(i));
                        }else {
                            list.add(temp_list.get(i));
                        }
                    }
                }
                // The headline names the first raw entry of onairs, while the detail below shows
                // the first entry of the sorted list, so the two can name different works.
                v.broNewTotal.setText(temp_list.get(0).cnName + " 等" + datas.get(position).count + "部作品更新");
                // The detail block shows the sorted list's first entry: its thumbnail, name, next
                // serial and airtime formatted by TimeUtil with "放送" appended.
                setImage(v.broImg,list.get(0).thumbnail);
                v.broName.setText(list.get(0).cnName);
                v.broTime.setText(TimeUtil.getNearFormatTime(String.valueOf(list.get(0).airtime))+"放送");
                v.broChapter.setText(list.get(0).nextSerial);
                // Counts "user" entries in the sorted list. Since that list holds nothing else,
                // num equals its size, and it drives both the recommendation choice and the
                // thumbnail strip below.
                int num = 0;
                for (int i = 0;i < list.size();i++){
                    if(list.get(i).type.equals("user")){
                        num++;
                    }
                }
                // With fewer than three followed updates, one extra recommended title is shown
                // that opens LibraryBroadcast. Otherwise the recommendation block is hidden.
                if(num<3){
                    //更新较少时显示推荐
                    v.broRecMainRl.setVisibility(View.VISIBLE);
                    v.broRecMainRl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = LibraryBroadcast.createIntent();
                            mContext.startActivity(intent);
                        }
                    });
                    int tem = 0;
                    // Works on a copy so the removals below don't change the tab's own onairs
                    // list.
                    List<DynamicData.onair> objects = new ArrayList<DynamicData.onair>(temp_list);
                    for (int i = 0;i < list.size();i++){
                        // Removes, from index num upward, any entry whose id matches a sorted user
                        // entry; indices below num are never examined.
                        for (int j = objects.size()-1;j>=num;j--){
                            if(list.get(i).id.equals(objects.get(j).id)){
                                objects.remove(j);
                            }
                        }
                    }
                    // Picks the last remaining entry when more than num are left, otherwise index
                    // 0. For example, source [U1, U2, R1, R2] with two user entries gives num = 2;
                    // nothing at indices 2 and 3 matches U1 or U2, four entries remain, and tem =
                    // 3 selects R2.
                    if(objects.size()>num){
                        tem = objects.size()-1;
                    }
                    setImage(v.broImg2,objects.get(tem).thumbnail);
                    v.broName2.setText(objects.get(tem).cnName);
                    v.broChapter2.setText(objects.get(tem).nextSerial);
                }else {
                    v.broRecMainRl.setVisibility(View.GONE);
                }

                //有数据
                v.broImagesLL.setVisibility(View.VISIBLE);
                // Shows the strip, headline and divider up front; the default case below hides
                // them again when there is nothing to put in the strip.
                v.broNewTotal.setVisibility(View.VISIBLE);
                v.broDrivider.setVisibility(View.VISIBLE);
                // The strip shows the sorted entries after the first, at most five. Mapping: num 1
                // or 0 gives a case value of 0 or -1 and falls to default. num 2 gives 1 thumbnail
                // (list[1]), num 5 gives 4 (list[1..4]), and any num of 6 or more is capped to
                // case 5 (list[1..5]). Every shown thumbnail is forced to an image_width square.
                switch (num > 5?5:num-1){
                    case 1:
                        v.broImagesRl[0].setVisibility(View.VISIBLE);
                        v.broImagesRl[1].setVisibility(View.GONE);
                        v.broImagesRl[2].setVisibility(View.GONE);
                        v.broImagesRl[3].setVisibility(View.GONE);
                        v.broImagesRl[4].setVisibility(View.GONE);

                        setImage(v.broImages[0],list.get(1).thumbnail);
                        v.broImages[0].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        break;
                    case 2:
                        v.broImagesRl[0].setVisibility(View.VISIBLE);
                        v.broImagesRl[1].setVisibility(View.VISIBLE);
                        v.broImagesRl[2].setVisibility(View.GONE);
                        v.broImagesRl[3].setVisibility(View.GONE);
                        v.broImagesRl[4].setVisibility(View.GONE);

                        setImage(v.broImages[0],list.get(1).thumbnail);
                        setImage(v.broImages[1],list.get(2).thumbnail);
                        v.broImages[0].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[1].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        break;
                    case 3:
                        v.broImagesRl[0].setVisibility(View.VISIBLE);
                        v.broImagesRl[1].setVisibility(View.VISIBLE);
                        v.broImagesRl[2].setVisibility(View.VISIBLE);
                        v.broImagesRl[3].setVisibility(View.GONE);
                        v.broImagesRl[4].setVisibility(View.GONE);

                        setImage(v.broImages[0],list.get(1).thumbnail);
                        setImage(v.broImages[1],list.get(2).thumbnail);
                        setImage(v.broImages[2],list.get(3).thumbnail);
                        v.broImages[0].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[1].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[2].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        break;
                    case 4:
                        v.broImagesRl[0].setVisibility(View.VISIBLE);
                        v.broImagesRl[1].setVisibility(View.VISIBLE);
                        v.broImagesRl[2].setVisibility(View.VISIBLE);
                        v.broImagesRl[3].setVisibility(View.VISIBLE);
                        v.broImagesRl[4].setVisibility(View.GONE);

                        setImage(v.broImages[0],list.get(1).thumbnail);
                        setImage(v.broImages[1],list.get(2).thumbnail);
                        setImage(v.broImages[2],list.get(3).thumbnail);
                        setImage(v.broImages[3],list.get(4).thumbnail);
                        v.broImages[0].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[1].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[2].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[3].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        break;
                    case 5:
                        v.broImagesRl[0].setVisibility(View.VISIBLE);
                        v.broImagesRl[1].setVisibility(View.VISIBLE);
                        v.broImagesRl[2].setVisibility(View.VISIBLE);
                        v.broImagesRl[3].setVisibility(View.VISIBLE);
                        v.broImagesRl[4].setVisibility(View.VISIBLE);

                        setImage(v.broImages[0],list.get(1).thumbnail);
                        setImage(v.broImages[1],list.get(2).thumbnail);
                        setImage(v.broImages[2],list.get(3).thumbnail);
                        setImage(v.broImages[3],list.get(4).thumbnail);
                        setImage(v.broImages[4],list.get(5).thumbnail);
                        v.broImages[0].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[1].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[2].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[3].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        v.broImages[4].setLayoutParams(new RelativeLayout.LayoutParams(image_width,image_width));
                        break;
                    // One or no update: the strip and headline are hidden. The divider is hidden
                    // only when the recommendation block is visible, so it isn't drawn between the
                    // single update and that block.
                    default:
                        v.broImagesLL.setVisibility(View.GONE);
                        v.broNewTotal.setVisibility(View.GONE);
                        if(v.broRecMainRl.getVisibility() == View.VISIBLE){
                            v.broDrivider.setVisibility(View.GONE);
                        }

                        break;
                }
            }
            // The position is stored on the block and read back on click. The row opens
            // DetailManage only for a logged-in user whose tab count is non-zero; otherwise the
            // tap does nothing.
            v.broLy.setTag(position);
            v.broLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = (int) v.getTag();
                    if (!mySharedPreference.getUID().equals("0")&& datas.get(position).count != 0) {
                        Intent intent = DetailManage.createIntent();
                        mContext.startActivity(intent);
                    }
                }
            });

        } else if (datas.get(position).type.equals("group")) {
            // 社群
            v.broLy.setVisibility(View.GONE);
            // Community section. When groups is non-null, logged-out users see up to three
            // recommended topics, and logged-in users see four activity blocks: replies to my
            // topics, replies to my viewpoints, recommended topics and likes. The badge total is
            // computed after these blocks even when groups is null.
            v.groLy.setVisibility(View.VISIBLE);
            v.sysLy.setVisibility(View.GONE);
            v.newsLy.setVisibility(View.GONE);
            v.expoLy.setVisibility(View.GONE);
            v.circumLy.setVisibility(View.GONE);
            if(datas.get(position).groups != null){
                // Logged out: the recommendation block replaces the activity block, and a login
                // link opens PersonLogin.
                if (mySharedPreference.getUID().equals("0")) {
                    // 没登陆
                    v.groNologinLL.setVisibility(View.VISIBLE);
                    v.groLoginLL.setVisibility(View.GONE);
                    v.grologinTv.setText(Html.fromHtml("马上<font color = \"#53d37e\">登录</font>"));
                    v.grologinTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = PersonLogin.createIntent();
                            mContext.startActivity(intent);
                        }
                    });
                    //没登陆推荐话题
                    final List<DynamicData.topTopic> list = datas.get(position).groups.topTopics;
                    // Fills topic slot i from topic i. The holder has three slots, and each slot's
                    // index is kept as its tag so the click looks up the matching topic.
                    for (int i = 0;i<list.size();i++){
                        // The thumbnail URL is first passed through StringUtil.getQiniuPicStyle
                        // with the arguments 1, 120 and 120 before loading.
                        setImage(v.recommendImg[i], StringUtil.getQiniuPicStyle(list.get(i).thumbnail, 1, 120, 120));
                        v.recommendName[i].setText(list.get(i).title);
                        v.recommendTime[i].setText(TimeUtil.formatDisplayTime(String.valueOf(list.get(i).createTime)));
                        v.recommendMain[i].setTag(i);
                        v.recommendMain[i].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                int position = (int) v.getTag();
                                // Hands the tapped topic's id to Utils.turnType under the type
                                // "groupTopic", which picks the screen to open.
                                Utils.turnType(mContext, "groupTopic", null, list.get(position).id, null);
                            }
                        });
                    }

                } else {
                    // 已登陆
                    v.groNologinLL.setVisibility(View.GONE);
                    // Logged in: the activity block replaces the recommendation block. Each of the
                    // four sub-blocks below is shown only when its list is non-empty, and its
                    // click opens DetailGroup with a "turn" extra of 0 to 3 matching the block.
                    v.groLoginLL.setVisibility(View.VISIBLE);
                    // 新的社区动态
                    if (!mySharedPreference.getUID().equals("0")) {
                        // Folds the server's new-reply count into the stored total once per
                        // setData. For example, a stored 3 and a server count of 2 save 5 under
                        // "totopic", and the tab's field becomes 5 too. With isNew false, or a
                        // server count of 0, the stored total is left alone.
                        if (isNew && datas.get(position).groups.toTopicCount != 0) {
                            datas.get(position).groups.toTopicCount = datas.get(position).groups.toTopicCount + mySharedPreference.getGroupNum("totopic", mySharedPreference.getUID());
                            mySharedPreference.saveGroupNum("totopic", mySharedPreference.getUID(), datas.get(position).groups.toTopicCount);
                        }
                    }
                    if(datas.get(position).groups.toTopics!=null&&datas.get(position).groups.toTopics.size()>0){
                        final List<DynamicData.toTopic> toTopicList = datas.get(position).groups.toTopics;
                        final DynamicData.toTopic toTopic = toTopicList.get(0);
                        //我的话题回复
                        v.groMain[0].setVisibility(View.VISIBLE);
                        v.groMain[0].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = DetailGroup.createIntent();
                                intent.putExtra("turn",0);
                                mContext.startActivity(intent);
                            }
                        });
                        setHeadImage(v.groImg[0],toTopic.user.avatar);
                        v.groName[0].setText(toTopic.user.nickname);
                        // The number shown is read back from preferences, so it includes the sum
                        // just saved. It is also kept in a field that feeds the badge total below.
                        toTopicNum = mySharedPreference.getGroupNum("totopic",mySharedPreference.getUID());
                        if(toTopicNum == 0){
                            v.groContent[0].setText("暂无人回复我的话题");
                        }else {
                            v.groContent[0].setText("等" + toTopicNum + "人回复了我的话题");
                        }

                        v.groTime[0].setText(TimeUtil.formatDisplayTime(String.valueOf(toTopic.time)));
                    }else {
                        //无数据
                        v.groMain[0].setVisibility(View.GONE);
                    }
                    if (!mySharedPreference.getUID().equals("0")) {
                        // Same one-shot fold for viewpoint replies, stored under "toviewpoint".
                        if (isNew && datas.get(position).groups.toViewpointCount != 0) {
                            datas.get(position).groups.toViewpointCount = datas.get(position).groups.toViewpointCount + mySharedPreference.getGroupNum("toviewpoint", mySharedPreference.getUID());
                            mySharedPreference.saveGroupNum("toviewpoint", mySharedPreference.getUID(), datas.get(position).groups.toViewpointCount);
                        }
                    }
                    // The viewpoint block shows the first reply's avatar, nickname and time, and
                    // the stored count decides between the "none yet" text and the "N people"
                    // text.
                    if(datas.get(position).groups.toViewpoints!=null&&datas.get(position).groups.toViewpoints.size()>0){
                        final List<DynamicData.toViewpoint> toViewpointList = datas.get(position).groups.toViewpoints;
                        final DynamicData.toViewpoint toViewpoint = toViewpointList.get(0);
                        //观点回复
                        v.groMain[1].setVisibility(View.VISIBLE);
                        v.groMain[1].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = DetailGroup.createIntent();
                                intent.putExtra("turn",1);
                                mContext.startActivity(intent);
                            }
                        });
                        setHeadImage(v.groImg[1],toViewpoint.user.avatar);
                        v.groName[1].setText(toViewpoint.user.nickname);
                        toViewpointNum = mySharedPreference.getGroupNum("toviewpoint",mySharedPreference.getUID());
                        if(toViewpointNum == 0){
                            v.groContent[1].setText("暂无人回应我的观点");
                        }else {
                            v.groContent[1].setText("等" + toViewpointNum + "人回应了我的观点");
                        }

                        v.groTime[1].setText(TimeUtil.formatDisplayTime(String.valueOf(toViewpoint.time)));
                    }else {
                        //无数据
                        v.groMain[1].setVisibility(View.GONE);

                    }
                    if (!mySharedPreference.getUID().equals("0")) {
                        // Same one-shot fold for recommended topics, stored under "toptopic". This
                        // count is shown in its block but is not part of the badge total.
                        if (isNew && datas.get(position).groups.topTopicCount != 0) {
                            datas.get(position).groups.topTopicCount = datas.get(position).groups.topTopicCount + mySharedPreference.getGroupNum("toptopic", mySharedPreference.getUID());
                            mySharedPreference.saveGroupNum("toptopic", mySharedPreference.getUID(), datas.get(position).groups.topTopicCount);
                        }
                    }
                    if(datas.get(position).groups.topTopics!=null&&datas.get(position).groups.topTopics.size()>0){
                        //话题推荐
                        final List<DynamicData.topTopic> topTopicList = datas.get(position).groups.topTopics;
                        v.groMain[2].setVisibility(View.VISIBLE);
                        v.groMain[2].setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The recommended-topic block only opens DetailGroup for a
                                // logged-in user, checked again at tap time.
                                if(!mySharedPreference.getUID().equals("0")){
                                    Intent intent = DetailGroup.createIntent();
                                    intent.putExtra("turn",2);
                                    mContext.startActivity(intent);
                                }
                            }
                        });
                        setImage(v.groImg[2],topTopicList.get(0).thumbnail);
                        v.groName[2].setText(topTopicList.get(0).title);
                        // A stored count of 0 shows the no-recommendation text, and any other
                        // value is shown as the number of topics received.
                        topTopicNum = mySharedPreference.getGroupNum("toptopic",mySharedPreference.getUID());
                        if(topTopicNum == 0){
                            v.groContent[2].setText("暂无推荐话题");
                        }else {
                            v.groContent[2].setText("你收到了" + topTopicNum + "个推荐话题");
                        }

                        v.groTime[2].setText(TimeUtil.formatDisplayTime(String.valueOf(topTopicList.get(0).createTime)));
                    }else {
                        //无数据
                        v.groMain[2].setVisibility(View.GONE);

                    }
                    if (!mySharedPreference.getUID().equals("0")) {
                        // Same one-shot fold for likes, stored under "tolike".
                        if (isNew && datas.get(position).groups.toLikesCount != 0) {
                            datas.get(position).groups.toLikesCount = datas.get(position).groups.toLikesCount + mySharedPreference.getGroupNum("tolike", mySharedPreference.getUID());
                            mySharedPreference.saveGroupNum("tolike", mySharedPreference.getUID(), datas.get(position).groups.toLikesCount);
                        }
                    }
                    if(datas.get(position).groups.toLikes!=null&&datas.get(position).groups.toLikes.size()>0){
                        //观点点赞
                        final List<DynamicData.toLikes> toLikeList = datas.get(position).groups.toLikes;
                        // Likes present: the caption, divider and avatar strip are shown, and
                        // tapping the strip opens DetailGroup on tab 3.
                        v.likeLL.setVisibility(View.VISIBLE);
                        v.groDivider2.setVisibility(View.VISIBLE);
                        v.imgsLL.setVisibility(View.VISIBLE);
                        v.imgsLL.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = DetailGroup.createIntent();
                                intent.putExtra("turn",3);
                                mContext.startActivity(intent);
                            }
                        });

                        if(toLikeList != null && toLikeList.size()>0){
                            // The caption names the first liker's nickname with the stored like
                            // count, or shows the "nobody yet" text when that count is 0.
                            toLikeNum = mySharedPreference.getGroupNum("tolike",mySharedPreference.getUID());
                            if(toLikeNum == 0){
                                v.likeCount.setText("暂无人赞了你的观点");
                            }else {
                                v.likeCount.setText(toLikeList.get(0).user.nickname + " 等" + toLikeNum + "人赞了你的观点");
                            }

                            int size = 0;
                            // At most five liker avatars are shown. A list of 7 gives size 5, a
                            // list of 3 gives size 3, and the switch below shows exactly that many
                            // avatar cells and hides the rest.
                            if(toLikeList.size()<6){
                                size = toLikeList.size();
                            }else {
                                size = 5;
                            }
                            switch (size){
                                case 1:
                                    v.likeImgRl[0].setVisibility(View.VISIBLE);
                                    v.likeImgRl[1].setVisibility(View.GONE);
                                    v.likeImgRl[2].setVisibility(View.GONE);
                                    v.likeImgRl[3].setVisibility(View.GONE);
                                    v.likeImgRl[4].setVisibility(View.GONE);

                                    setHeadImage(v.likeImg[0],toLikeList.get(0).user.avatar);
                                    break;
                                case 2:
                                    v.likeImgRl[0].setVisibility(View.VISIBLE);
                                    v.likeImgRl[1].setVisibility(View.VISIBLE);
                                    v.likeImgRl[2].setVisibility(View.GONE);
                                    v.likeImgRl[3].setVisibility(View.GONE);
                                    v.likeImgRl[4].setVisibility(View.GONE);

                                    setHeadImage(v.likeImg[0],toLikeList.get(0).user.avatar);
                                    setHeadImage(v.likeImg[1],toLikeList.get(1).user.avatar);
                                    break;
                                case 3:
                                    v.likeImgRl[0].setVisibility(View.VISIBLE);
                                    v.likeImgRl[1].setVisibility(View.VISIBLE);
                                    v.likeImgRl[2].setVisibility(View.VISIBLE);
                                    v.likeImgRl[3].setVisibility(View.GONE);
                                    v.likeImgRl[4].setVisibility(View.GONE);

                                    setHeadImage(v.likeImg[0],toLikeList.get(0).user.avatar);
                                    setHeadImage(v.likeImg[1],toLikeList.get(1).user.avatar);
                                    setHeadImage(v.likeImg[2],toLikeList.get(2).user.avatar);
                                    break;
                                case 4:
                                    v.likeImgRl[0].setVisibility(View.VISIBLE);
                                    v.likeImgRl[1].setVisibility(View.VISIBLE);
                                    v.likeImgRl[2].setVisibility(View.VISIBLE);
                                    v.likeImgRl[3].setVisibility(View.VISIBLE);
                                    v.likeImgRl[4].setVisibility(View.GONE);

                                    setHeadImage(v.likeImg[0],toLikeList.get(0).user.avatar);
                                    setHeadImage(v.likeImg[1],toLikeList.get(1).user.avatar);
                                    setHeadImage(v.likeImg[2],toLikeList.get(2).user.avatar);
                                    setHeadImage(v.likeImg[3],toLikeList.get(3).user.avatar);
                                    break;
                                case 5:
                                    v.likeImgRl[0].setVisibility(View.VISIBLE);
                                    v.likeImgRl[1].setVisibility(View.VISIBLE);
                                    v.likeImgRl[2].setVisibility(View.VISIBLE);
                                    v.likeImgRl[3].setVisibility(View.VISIBLE);
                                    v.likeImgRl[4].setVisibility(View.VISIBLE);

                                    setHeadImage(v.likeImg[0],toLikeList.get(0).user.avatar);
                                    setHeadImage(v.likeImg[1],toLikeList.get(1).user.avatar);
                                    setHeadImage(v.likeImg[2],toLikeList.get(2).user.avatar);
                                    setHeadImage(v.likeImg[3],toLikeList.get(3).user.avatar);
                                    setHeadImage(v.likeImg[4],toLikeList.get(4).user.avatar);
                                    break;
                                default:
                                    break;
                            }
                        }
                    }else {
                        //无数据
                        v.likeLL.setVisibility(View.GONE);
                        v.imgsLL.setVisibility(View.GONE);
                        v.groDivider2.setVisibility(View.GONE);
                    }
                }
            }
            // Logged out, the badge shows the server count. Logged in, it shows the sum of the
            // stored topic-reply, viewpoint-reply and like counts; recommended topics are
            // excluded. A counter whose block had no data in this bind keeps the value set by an
            // earlier bind, or 0 after setData.
            if(mySharedPreference.getUID().equals("0")){
                totalNum = datas.get(position).count;
            }else {
                totalNum = toTopicNum + toViewpointNum + toLikeNum;
            }
            // A total of 0 hides the badge and greys the title. Totals above 999 show "N", as in
            // the other sections.
            if(totalNum == 0){
                v.groTotal.setVisibility(View.GONE);
                v.groTitle.setTextColor(mContext.getResources().getColor(R.color.grey_aa));
            }else {
                v.groTitle.setTextColor(mContext.getResources().getColor(R.color.dyn_group));
                v.groTotal.setVisibility(View.VISIBLE);
                if(totalNum>999){
                    v.groTotal.setText("N");
                }else {
                    v.groTotal.setText(String.valueOf(totalNum));
                }
            }

            v.groLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the whole community row opens DetailGroup on tab 0, but only when
                    // logged in.
                    if (!mySharedPreference.getUID().equals("0")) {
                        Intent intent = DetailGroup.createIntent();
                        intent.putExtra("turn", 0);
                        mContext.startActivity(intent);
                    }
                }
            });
            // Cleared here so the stored counts are increased at most once per setData, no matter
            // how often the row is rebound while scrolling.
            isNew = false;

        } else if (datas.get(position).type.equals("system")) {
            // 系统通知
            v.broLy.setVisibility(View.GONE);
            // System-notice section. The badge follows the tab count with the same 0 / over-999
            // rules, and the preview shows the first notice's sender avatar, nickname and content.
            v.groLy.setVisibility(View.GONE);
            v.sysLy.setVisibility(View.VISIBLE);
            v.newsLy.setVisibility(View.GONE);
            v.expoLy.setVisibility(View.GONE);
            v.circumLy.setVisibility(View.GONE);
            if (datas.get(position).count == 0) {
                v.sysTotal.setVisibility(View.GONE);
                v.sysTitle.setTextColor(mContext.getResources().getColor(R.color.grey_aa));
            } else {
                v.sysTotal.setVisibility(View.VISIBLE);
                if (datas.get(position).count>999) {
                    v.sysTotal.setText("N");
                } else {
                    String total = String.valueOf(datas.get(position).count);
                    v.sysTotal.setText(total);
                }
                v.sysTitle.setTextColor(mContext.getResources().getColor(R.color.dyn_system));
            }

            // An empty or null notice list swaps the preview for the no-data tip. The row still
            // opens DetailSystem when tapped.
            if (datas.get(position).system != null && datas.get(position).system.size() > 0) {
                v.sysMain.setVisibility(View.VISIBLE);
                v.sysTips.setVisibility(View.GONE);
                final List<DynamicData.system> system = datas.get(position).system;
                setHeadImage(v.sysImg, system.get(0).user.avatar);
                v.sysName.setText(system.get(0).user.nickname);
                v.sysContent.setText(system.get(0).content);

            } else {
                // 无数据
                v.sysMain.setVisibility(View.GONE);
                v.sysTips.setVisibility(View.VISIBLE);

            }
            v.sysLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    Intent intent = DetailSystem.createIntent();
                    mContext.startActivity(intent);
                }
            });


        } else if (datas.get(position).type.equals("news")) {
            // 资讯
            v.broLy.setVisibility(View.GONE);
            // News section. The badge uses a stored per-user count when logged in and the server
            // count when logged out, while the preview line always uses the server count.
            v.groLy.setVisibility(View.GONE);
            v.sysLy.setVisibility(View.GONE);
            v.newsLy.setVisibility(View.VISIBLE);
            v.expoLy.setVisibility(View.GONE);
            v.circumLy.setVisibility(View.GONE);
            int count = 0;

            if (!mySharedPreference.getUID().equals("0")) {
                //已登录

                if(datas.get(position).count != 0){
                    //有新数据
                    if(isNewBro){
                        // On the first bind after setData, a non-zero server count that differs
                        // from the stored value is added to it. For example, a stored 4 and a
                        // server 3 save 7. If the server count equals the stored value, nothing is
                        // added.
                        if(datas.get(position).count != mySharedPreference.getGroupNum("news",mySharedPreference.getUID())){
                            int num = datas.get(position).count + mySharedPreference.getGroupNum("news", mySharedPreference.getUID());
                            mySharedPreference.saveGroupNum("news", mySharedPreference.getUID(), num);
                        }
                    }
                }

                // After the optional update, the badge count is always the stored value for a
                // logged-in user.
                count = mySharedPreference.getGroupNum("news", mySharedPreference.getUID());
            } else {
                count = datas.get(position).count;
            }

            LogUtil.d("资讯资讯count","count = " + datas.get(position).count);
            // The preview shows the first news item's thumbnail, title and time. Its caption
            // reports the raw server count, so it can differ from the badge number.
            if (datas.get(position).news != null && datas.get(position).news.size() > 0) {
                final List<DynamicData.news> news = datas.get(position).news;
                setImage(v.newsImg, news.get(0).thumbnail);
                v.newsName.setText(news.get(0).title);
                if(datas.get(position).count == 0){
                    //无新资讯
                    v.newsContent.setText("暂无新资讯");
                } else {
                    //有新资讯
                    v.newsContent.setText("等" + datas.get(position).count + "条新资讯");
                }
                v.newsTime.setText(TimeUtil.formatDisplayTime(String.valueOf(news.get(0).createTime)));
                v.noData.setVisibility(View.GONE);
                v.newsMain.setVisibility(View.VISIBLE);
            } else {
                // 无数据
                v.noData.setVisibility(View.VISIBLE);
                v.newsMain.setVisibility(View.GONE);
            }
            // A badge count of 0 hides the badge and greys the title; above 999 shows "N".
            if (count == 0) {
                v.newsTotal.setVisibility(View.GONE);
                v.newsTitle.setTextColor(mContext.getResources().getColor(R.color.grey_aa));
            } else {
                v.newsTotal.setVisibility(View.VISIBLE);
                if (count>999) {
                    v.newsTotal.setText("N");
                } else {
                    String total = String.valueOf(count);
                    v.newsTotal.setText(total);
                }
                v.newsTitle.setTextColor(mContext.getResources().getColor(R.color.dyn_news));
            }

            v.newsLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = DetailNewMessage.createIntent();
                    mContext.startActivity(intent);
                }
            });
            // Cleared so the stored news count is increased at most once per setData.
            isNewBro = false;

        } else if (datas.get(position).type.equals("comiccon")) {
            // 漫展
            v.broLy.setVisibility(View.GONE);
            // Convention section. It shows the first convention's thumbnail, title and start time,
            // and the caption and badge both use the tab count. The row always opens
            // DetailComiccon.
            v.groLy.setVisibility(View.GONE);
            v.sysLy.setVisibility(View.GONE);
            v.newsLy.setVisibility(View.GONE);
            v.expoLy.setVisibility(View.VISIBLE);
            v.circumLy.setVisibility(View.GONE);
            if(datas.get(position).comiccons!=null&&datas.get(position).comiccons.size()>0){
                v.expoMain.setVisibility(View.VISIBLE);
                v.expoTips.setVisibility(View.GONE);
                final List<DynamicData.comiccon> comiccon = datas.get(position).comiccons;
                setImage(v.expoImg,comiccon.get(0).thumbnail);
                v.expoName.setText(comiccon.get(0).title);
                v.expoContent.setText("今年还有" + datas.get(position).count + "场漫展");
                v.expoTime.setText(TimeUtil.formatDisplayTime(String.valueOf(comiccon.get(0).startTime)));
            }else {
                //无数据
                v.expoMain.setVisibility(View.GONE);
                v.expoTips.setVisibility(View.VISIBLE);
            }

            // Same badge rules as the other sections: 0 hides the badge and greys the title, and
            // above 999 shows "N".
            if(datas.get(position).count == 0){
                v.expoTotal.setVisibility(View.GONE);
                v.expoTitle.setTextColor(mContext.getResources().getColor(R.color.grey_aa));
            }else {
                v.expoTotal.setVisibility(View.VISIBLE);
                if(datas.get(position).count>999){
                    v.expoTotal.setText("N");
                }else {
                    v.expoTotal.setText(String.valueOf(datas.get(position).count));
                }

                v.expoTitle.setTextColor(mContext.getResources().getColor(R.color.dyn_expo));
            }

            v.expoLy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = DetailComiccon.createIntent();
                    mContext.startActivity(intent);
                }
            });

        } else if(datas.get(position).type.equals("goods")){
            // 周边
            v.broLy.setVisibility(View.GONE);
            // Goods tabs hide every section, so such a row shows nothing except the trailing
            // decoration when it is last.
            v.groLy.setVisibility(View.GONE);
            v.sysLy.setVisibility(View.GONE);
            v.newsLy.setVisibility(View.GONE);
            v.expoLy.setVisibility(View.GONE);
            v.circumLy.setVisibility(View.GONE);

        }

        return convertView;
    }

    /**
     * Holds every child view of one inflated row. The array sizes match the fixed number of slots
     * in the layout: five update thumbnails, two recommendation rows with six cells, three topic
     * slots and five liker avatars.
     */
    public class ViewHolder {
        LinearLayout broLy;
        TextView broTotal;
        TextView broTitle;ImageView broImg;TextView broName;TextView broChapter;TextView broTime;
//        更新
        TextView broNewTotal;LinearLayout broImagesLL ;ImageView[] broImages = new ImageView[5];
        RelativeLayout[] broImagesRl = new RelativeLayout[5];
//        推荐
        ImageView broImg2;TextView broName2;TextView broChapter2;RelativeLayout broRecMainRl;
//        推荐
        LinearLayout[] broRecLL = new LinearLayout[2];
        /**
         * Six recommendation cells split across the two rows in broRecLL.
         */
        ImageView[] broRecImg = new ImageView[6];public TextView[] broRecTitle = new TextView[6];

        RelativeLayout broMainRl;
        LinearLayout loginLL;LinearLayout noLoginLL;TextView loginTv;TextView nologinTips;

        ImageView broDrivider;
        LinearLayout groLy;
        TextView groTitle;
        TextView groTotal;
        //话题推荐
        LinearLayout groNologinLL;
        /**
         * Three recommended-topic slots, shown only to logged-out users.
         */
        RelativeLayout[] recommendMain = new RelativeLayout[3];
        ImageView[] recommendImg = new ImageView[3];
        TextView[] recommendName = new TextView[3];
        TextView[] recommendTime = new TextView[3];
        //login
        LinearLayout groLoginLL;TextView grologinTv;
        /**
         * The first three activity blocks for logged-in users, indexed as topic replies (0),
         * viewpoint replies (1) and recommended topics (2); likes use the separate strip below.
         */
        RelativeLayout[] groMain = new RelativeLayout[3];
        TextView[] groName = new TextView[3];
        ImageView[] groImg = new ImageView[3];
        TextView[] groContent = new TextView[3];
        TextView[] groTime = new TextView[3];
//        like
        ImageView groDivider2;
        LinearLayout imgsLL;LinearLayout likeLL;
        /**
         * Five liker avatar cells, toggled on their RelativeLayout containers.
         */
        ImageView[] likeImg = new ImageView[5];
        RelativeLayout[] likeImgRl = new RelativeLayout[5];
        TextView likeCount;

        LinearLayout sysLy;
        RelativeLayout sysMain;TextView sysTips;TextView sysTotal;TextView sysTitle;ImageView sysImg;TextView sysContent;TextView sysName;
        LinearLayout newsLy;
        TextView newsTotal;TextView newsTitle;ImageView newsImg;TextView newsName;TextView newsContent;TextView newsTime;RelativeLayout newsMain;RelativeLayout noData;
        LinearLayout expoLy;
        RelativeLayout expoMain;TextView expoTips;TextView expoTotal;TextView expoTitle;ImageView expoImg;TextView expoContent;TextView expoTime;TextView expoName;

        LinearLayout circumLy;
        TextView circumTotal;
        //dyn_pla
        ImageView pla;LinearLayout planet;
    }

    /**
     * Shows a thumbnail. It tags the view with the URL, asks the loader for a drawable, and shows
     * a returned (cached) drawable at once or clears the image until the callback arrives. It
     * needs the loader from setData.
     */
    public void setImage(final ImageView iv, final String url) {
        iv.setTag(url);
        Drawable contentcachedImage = asyncImageLoader.loadDrawable(url, "thumbnail",
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        Object tag = iv.getTag();
                        // Drops the callback when the view's tag no longer equals this URL, which
                        // happens once the row has been rebound to another item. A null tag
                        // matches only a null URL.
                        if (tag == null ? url != null : !tag.equals(url)) {
                            return;
                        }
                        // A loaded drawable is shown. A null one clears the image and paints the
                        // bg_ef colour as the background instead.
                        if (imageDrawable != null) {
                            iv.setImageDrawable(imageDrawable);
                        } else {
                            iv.setImageDrawable(null);
                            iv.setBackgroundColor(mContext.getResources()
                                    .getColor(R.color.bg_ef));
                        }
                    }
                });
        if (contentcachedImage != null) {
            iv.setImageDrawable(contentcachedImage);
        } else {
            iv.setImageDrawable(null);
        }
    }

    /**
     * Shows an avatar with the same tag-and-load steps as setImage, but uses the ic_head_s
     * placeholder instead of a blank while nothing is cached.
     */
    public void setHeadImage(final ImageView iv, final String url) {
        iv.setTag(url);
        Drawable contentcachedImage = asyncImageLoader.loadDrawable(url, "thumbnail",
                new AsyncImageLoader.ImageCallback() {
                    @Override
                    public void imageLoaded(Drawable imageDrawable, String imageUrl) {
                        // Compares the callback's URL with the view's current tag and ignores
                        // stale results from a recycled row.
                        if (!imageUrl.equals(iv.getTag())) {
                            return;
                        }
                        // A non-empty URL gets whatever drawable the loader passed. An empty URL
                        // gets the placeholder avatar.
                        if (!StringUtil.isEmpty(imageUrl) ) {
                            iv.setImageDrawable(imageDrawable);
                        } else {
                            iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head_s));
                        }
                    }
                });
        if (contentcachedImage == null) {
            iv.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_head_s));
        } else {
            iv.setImageDrawable(contentcachedImage);
        }

    }


    /**
     * Counters written by the group branch of getView and read there for the badge total. setData
     * zeroes them, and they otherwise carry over between binds.
     */
    private int toTopicNum;
    private int toViewpointNum;
    private int topTopicNum;
    private int toLikeNum;
    private int totalNum;
    /**
     * Replaces the rows with the given tabs and arms the one-shot count updates for the group and
     * news rows. It must run before rows are bound, since the image helpers use the loader stored
     * here.
     */
    public void setData(List<DynamicData.tabs> dynamic, boolean isNew,AsyncImageLoader asyncImageLoader) {
        this.asyncImageLoader = asyncImageLoader;
        // Clears the old tabs, then copies the references from the given list into the adapter's
        // own list, so later changes to the caller's list don't reach the adapter.
        this.datas.clear();
        this.isNew = isNew;
        this.isNewBro = isNew;
        for (DynamicData.tabs tabs : dynamic) {
            this.datas.add(tabs);
        }
        // Zeroes the group counters so a new data set doesn't start from totals computed for the
        // previous one.
        toTopicNum = 0;
        toViewpointNum = 0;
        topTopicNum = 0;
        toLikeNum = 0;
        totalNum = 0;
        // Triggers a rebind of the visible rows, which is when the stored group and news counts
        // are updated.
        notifyDataSetChanged();
    }

}
