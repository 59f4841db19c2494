/*
 * Shows a screen of seven recommended games, one featured slot plus six smaller ones, and opens a
 * game's address in the browser when its tile is tapped. onCreate picks the layout and icon sizes
 * by orientation, and initView collects the tiles and labels into lists indexed by slot. loadData
 * fetches the list through RecommendTask or, offline, from the JSON cached by WyxUtil.
 * loadDataToView fills the tiles and records each game's address in the same slot order that
 * onClick later looks up by the tile's tag. Refresh reruns loadData, and onDestroy cancels a
 * running fetch.
 */
package com.telrifen.android.sdk.ui.recommend;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.renren.api.connect.android.R;
import com.telrifen.android.cache.LazyImageLoader;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.http.HttpException;
import com.telrifen.android.http.Response;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.ui.WyxBaseActivity;
import com.telrifen.android.sdk.util.WyxUtil;
import com.telrifen.android.task.GenericTask;
import com.telrifen.android.task.TaskAdapter;
import com.telrifen.android.task.TaskListener;
import com.telrifen.android.task.TaskParams;
import com.telrifen.android.task.TaskResult;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class RecommendAct extends WyxBaseActivity implements View.OnClickListener{
    
    private GenericTask recommendTask;
    
    private Button backButton;
    private Button refreshButton;
    TextView custom_head_title_tv ;
    
    /**
     * Tile views by slot: index 0 is the featured tile (recommand01 in portrait, recommand0 in
     * landscape), and indexes 1 to 6 are the small tiles.
     */
    ArrayList<ImageView> recommandArray ;
    /**
     * Name labels in the same slot order. Slot 0 holds null in portrait, which loadDataToView uses
     * to draw the featured game's large image instead of its logo and name.
     */
    ArrayList<TextView> recommandNameArray ;
    /**
     * Game addresses in slot order, filled only after a list of the expected size is shown.
     * onClick ignores taps on slots beyond its size.
     */
    ArrayList<String> recommandGameUrlArray;
    
    ImageButton recommand0;
    TextView recommand0_name;
    RelativeLayout recommand0_layout;
    ImageView recommand01;

    ImageButton recommand1;
    TextView recommand1_name;
    ImageButton recommand2;
    TextView recommand2_name;
    ImageButton recommand3;
    TextView recommand3_name;
    ImageButton recommand4;
    TextView recommand4_name;
    ImageButton recommand5;
    TextView recommand5_name;
    ImageButton recommand6;
    TextView recommand6_name;
     
    String headImageUrl;

    /**
     * Width in pixels of the featured tile's container, set only in landscape.
     */
    int relativeWidth;
    /**
     * Side length in pixels of the small square icons.
     */
    int scale;
    /**
     * Side length of the featured logo in landscape. It stays 0 in portrait, where the featured
     * tile shows its image without resizing.
     */
    int bigLogoScale;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // orientation, screenWidth, screenHeight and density come from the base activity.
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            setContentView(R.layout.renren_sdk_pay_repair_item);
            // Icons take 12/64 of the screen width, so a 480-pixel-wide screen gives 90-pixel
            // icons.
            scale = (screenWidth * 12)/ 64  ;
            
        }else{
            setContentView(R.layout.renren_sdk_pay_repair);   
            // In landscape the icons follow the height instead, and the featured column takes
            // 300/854 of the width: 300 pixels on an 854-pixel screen.
            scale = (screenHeight * 12)/ 64  ;
            relativeWidth = (screenWidth*300)/854;
            // 160 × (density − 0.5): density 1.5 gives 160 pixels and density 2.0 gives 240.
            bigLogoScale = (int) (160.0 * (1.0F + density - 1.5));
        }

        // Sizes must be set before initView, which applies relativeWidth to the featured
        // container.
        initView();
        
        loadData(this);
        
    }
    
    /**
     * Looks up the tiles and labels by id, makes this activity their click handler and creates the
     * address list. The order of the add calls defines the slot numbers, which must match the
     * digits in the tags read by onClick.
     */
    public void initView() {
        this.recommand0_layout = (RelativeLayout) findViewById(R.id.recommand0_layout);
        recommandArray = new ArrayList<ImageView>();
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            recommand01 = (ImageView)findViewById(R.id.recommand01);
            recommandArray.add(recommand01);   
        }else{
            recommand0 = (ImageButton)findViewById(R.id.recommand0);
            recommandArray.add(recommand0);
            // The featured container gets the computed width and sits below the title bar.
            RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(relativeWidth,RelativeLayout.LayoutParams.WRAP_CONTENT);
            p.addRule(RelativeLayout.BELOW,R.id.bak_title_layout);
            recommand0_layout.setLayoutParams(p);
        }

        recommand1 = (ImageButton)findViewById(R.id.recommand1);
        recommandArray.add(recommand1);
        recommand2 = (ImageButton)findViewById(R.id.recommand2);
        recommandArray.add(recommand2);
        recommand3 = (ImageButton)findViewById(R.id.recommand3);
        recommandArray.add(recommand3);
        recommand4 = (ImageButton)findViewById(R.id.recommand4);
        recommandArray.add(recommand4);
        recommand5 = (ImageButton)findViewById(R.id.recommand5);
        recommandArray.add(recommand5);
        recommand6 = (ImageButton)findViewById(R.id.recommand6);
        recommandArray.add(recommand6);
            
        for (int i = 0; i < recommandArray.size(); i++) {
            recommandArray.get(i).setOnClickListener(this);
        }

        recommandNameArray = new ArrayList<TextView>();
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            recommand0_name = (TextView)findViewById(R.id.recommand0_p_name);
            recommandNameArray.add(recommand0_name);
        }else{
            // A null placeholder keeps the labels aligned with the tiles by index.
            recommandNameArray.add(null);    
        }
        recommand1_name = (TextView)findViewById(R.id.recommand1_p_name);
        recommandNameArray.add(recommand1_name);
        recommand2_name = (TextView)findViewById(R.id.recommand2_p_name);
        recommandNameArray.add(recommand2_name);
        recommand3_name = (TextView)findViewById(R.id.recommand3_p_name);
        recommandNameArray.add(recommand3_name);
        recommand4_name = (TextView)findViewById(R.id.recommand4_p_name);
        recommandNameArray.add(recommand4_name);
        recommand5_name = (TextView)findViewById(R.id.recommand5_p_name);
        recommandNameArray.add(recommand5_name);
        recommand6_name = (TextView)findViewById(R.id.recommand6_p_name);
        recommandNameArray.add(recommand6_name);
            
        for (int i = 0; i < recommandNameArray.size(); i++) {
            if(recommandNameArray.get(i)!=null){
                recommandNameArray.get(i).setOnClickListener(this);
            }
        }
        
        custom_head_title_tv = (TextView) findViewById(R.id.head_title_tv);
        custom_head_title_tv.setText("推荐游戏");
        
        backButton = (Button) findViewById(R.id.back_btn);
        backButton.setOnClickListener(this);
        
        refreshButton = (Button) findViewById(R.id.refresh_btn);
        // Refresh has its own listener because onClick sends every id other than back to tag
        // parsing.
        refreshButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                loadData(RecommendAct.this);
            }
        });
        
        recommandGameUrlArray = new ArrayList<String>();
    }
    
    /**
     * Loads recommendations from the server when the network is available,
     * otherwise from the locally cached JSON.
     */
    void loadData(Context context) {
        if (WyxUtil
                .isNetAvailable(context)) {
            // A new task starts only when none is running, so repeated refresh taps during a load
            // do nothing.
            if (recommendTask == null
                    || recommendTask.getStatus() != AsyncTask.Status.RUNNING) {
                recommendTask = new RecommendTask();
                recommendTask.setListener(recommendTaskListener);
                recommendTask.execute();
            }
        }else{
            try {
                // Offline, the last response saved by the task listener is parsed; any failure
                // while reading or parsing it shows the error toast instead.
                RecommendJson recommendJson =  JSON.parseObject(WyxUtil.getRecommandJson(this),RecommendJson.class);
                // An empty list still goes on to loadDataToView, which fills the featured slot and
                // then shows its own size-mismatch toast.
                if (recommendJson.getData().getList().size() == 0) {
                    showToast(getString(R.string.recommend_error_message),Toast.LENGTH_SHORT);    
                }
                loadDataToView(recommendJson);
                
            }catch (Exception e) {
                showToast(getString(R.string.recommend_error_message),Toast.LENGTH_SHORT);
            }
        }
    }
    
    /**
     * Shows the base activity's progress dialog while the fetch runs and hides it when the fetch
     * ends, whether it succeeded or not.
     */
    private final TaskListener recommendTaskListener = new TaskAdapter() {
        public String getName() {
            return "recommend";
        }

        public void onPreExecute(GenericTask task) {
            if (!progressDialog.isShowing()) {
                progressDialog.show();
            }
        }

        public void onPostExecute(GenericTask task, TaskResult result) {
            RecommendJson recommendJson = (RecommendJson) result.resultObject;
            if (result.resultCode == TaskResult.OK) {
                
                // On success the response is cached before display, so loadData can show it later
                // when offline.
                WyxUtil.saveRecommandJson(RecommendAct.this, recommendJson.toString());
                
                loadDataToView(recommendJson);
                
            } else {
                // Failures show the task's own error message.
                showToast(result.errorMsg,Toast.LENGTH_SHORT);
            }
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
        }
    };
    
    /**
     * Needs at least one featured entry. Without one it shows the server-error toast and leaves
     * the tiles untouched.
     */
    private void loadDataToView(RecommendJson recommendJson) {
        
        if (recommendJson.getData().getBig().isEmpty()) {
            showToast(getString(R.string.recommend_server_error),Toast.LENGTH_SHORT);
            return;
        }
        Recommend big = recommendJson
                .getData().getBig().get(0);
        // The featured slot is drawn here first, so it appears even when the size check below
        // fails.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            setImageBitmap(recommand0,big.getLogo(),true,bigLogoScale);
            recommand0_name.setText(big.getName());
        }else{
            setImageBitmap(recommand01,big.getImage(),false,scale);
        }

        List<Recommend> list = recommendJson
                .getData().getList();
        
        // The featured entry goes to index 0 of the server's own list object, so list indexes line
        // up with slot indexes.
        list.add(0, big);
        
        // The code expects one featured entry and six others to match the seven tiles. A list of
        // any other size shows the toast and leaves the address list as it was.
        if( list.size() != recommandArray.size()){
            showToast(getString(R.string.recommend_server_error),Toast.LENGTH_SHORT);
        }else{

            int tempScale = scale;  
            recommandGameUrlArray.clear();
            
            for (int i = 0; i < list.size(); i++) {
                Recommend recommend = list.get(i);
                
                String imageUrl = "";
                boolean enlarge = true;
                
                // Portrait featured slot: the large image, not resized.
                if(i == 0 && recommandNameArray.get(i) == null ){
                    imageUrl = recommend.getImage();
                    enlarge = false;
                }else{

                    tempScale = scale;
                    // The landscape featured slot uses the larger logo size; every other slot uses
                    // scale.
                    if (i == 0) {
                        tempScale = bigLogoScale;
                    }
                    imageUrl = recommend.getLogo();
                    enlarge = true;
                    recommandNameArray.get(i).setText(recommend.getName());
                }
                setImageBitmap(recommandArray.get(i),imageUrl,enlarge,tempScale);
                // Addresses are appended in slot order, so after the loop index i holds the
                // address for tile i.
                recommandGameUrlArray.add(recommend.getUrl());
            }
        }
    }
    
    /**
     * Asks LazyImageLoader for the image. A bitmap returned at once is shown directly; otherwise
     * the callback shows it once it has loaded. ImageButtons take it as their image, and other
     * views take it as their background.
     */
    void setImageBitmap(
            final ImageView imageView, String url, final boolean enlarge,  final int scale) {

        Bitmap bitmap = LazyImageLoader.getInstance(RecommendAct.this).get(url,
                new LazyImageLoader.ImageLoaderCallback() {
                    public void refresh(String url, Bitmap bitmap) {
                        // Only the bitmap delivered to the callback is resized here, to a scale ×
                        // scale square. enlarge and scale are also passed to the loader.
                        if (enlarge) {
                            bitmap = Bitmap.createScaledBitmap(bitmap, scale, scale, true);
                        }
                        if(imageView instanceof ImageButton){
                            ((ImageButton)imageView).setImageBitmap(bitmap);
                        } else {
                            imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
                        }
                    }
                }, enlarge,scale);
        if (bitmap != null) {
            if(imageView instanceof ImageButton){
                ((ImageButton)imageView).setImageBitmap(bitmap);
            } else {
                imageView.setBackgroundDrawable(new BitmapDrawable(bitmap));
            }
        } 
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()) {
            case R.id.back_btn:
                finish();
                break;
            default:
                // The tag must start with "recommand" and end in a digit that gives the slot
                // index, so only slots 0 to 9 can be reached this way.
                String tag = v.getTag().toString();
                // Until the games are loaded there is no page to open.
                if (tag.startsWith("recommand")
                        && Integer.valueOf(tag.substring(tag.length()-1)) < recommandGameUrlArray.size()) {
                    // The browser opens only while external storage is mounted; otherwise a
                    // message about the storage card is shown.
                    if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
                        String url = recommandGameUrlArray.get(Integer.valueOf(tag.substring(tag.length()-1)));
                        fireBrowser(url);
                    } else {
                        this.showToast("SD卡不可用", 1000);
                    }
                }
        }
    }
    
    /**
     * Starts a VIEW intent on the address and lets the system pick the app that handles it.
     */
    private void fireBrowser(String url) {
        Intent intent = new Intent();        
        intent.setAction("android.intent.action.VIEW");
        Uri content_url = Uri.parse(url);
        intent.setData(content_url);
        this.startActivity(intent);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a fetch that is still running when the screen closes.
        if (recommendTask != null
                && recommendTask.getStatus() == AsyncTask.Status.RUNNING) {
            recommendTask.cancel(true);
        }
    }
    
    /**
     * Fetches the recommendation list over HTTPS with the app key, session key and platform type.
     * It turns the response into a TaskResult that carries a RecommendJson.
     */
    private class RecommendTask extends GenericTask {

        @Override
        protected TaskResult _doInBackground(TaskParams... params) {
            HttpClient hc = Wyx.getInstance().getHttpClient(); 
            TaskResult hcr = new TaskResult(); 
            
            try { 

                BasicNameValuePair source = new BasicNameValuePair(
                        "source", Wyx.getInstance().getAppKey());
                BasicNameValuePair sessionKey = new BasicNameValuePair(
                        "session_key", Wyx.getInstance().getSessionKey());
                BasicNameValuePair type = new BasicNameValuePair(
                        "type", "android");
                ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
                parameters.add(source);
                parameters.add(sessionKey);
                parameters.add(type);
    
                Response response = hc.get("https://game.weibo.com/api/2/mobilegame/recommend",
                        HttpClient.createParams(parameters));
                hcr = response.asTaskResult(RecommendJson.class); 
            } catch ( HttpException e) { 
                e.printStackTrace();
                hcr.resultCode = TaskResult.FAILED; 
            } 
            return hcr; 
        }
    }
}
