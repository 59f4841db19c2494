/*
 * Shows the user's friends in a grid, lets the user pick several, and sends an invitation to the
 * picked ids. Friends are cached in a local table through InviteDBHelper. onCreate counts the
 * rows, then either loads the first page from the table or, when the table is empty and the
 * network is up, runs QueryTask to fetch the list, replace the table and reload it. invitData
 * holds what the grid shows, and dataTrueSize counts only its real entries; search text, load-more
 * and refresh each clear and rebuild that list. Picks are kept in useridHashMap, SendTask posts
 * them, and background results reach the views through handler messages 0 (toast) and 10
 * (rebuild).
 */
package com.telrifen.android.sdk.ui.invitation;

import android.content.res.Configuration;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.renren.api.connect.android.R;
import com.telrifen.android.db.Page;
import com.telrifen.android.http.HttpClient;
import com.telrifen.android.http.HttpException;
import com.telrifen.android.http.JsonConverter;
import com.telrifen.android.http.Response;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.ui.WyxBaseActivity;
import com.telrifen.android.sdk.util.WyxSha1Util;
import com.telrifen.android.sdk.util.WyxUtil;
import com.telrifen.android.task.GenericTask;
import com.telrifen.android.task.TaskAdapter;
import com.telrifen.android.task.TaskListener;
import com.telrifen.android.task.TaskParams;
import com.telrifen.android.task.TaskResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.message.BasicNameValuePair;

public class InviteAct extends WyxBaseActivity{
  /**
   * Columns per row in landscape, set only by initNum; it stays 0 in portrait, where gridViewNum
   * is used instead.
   */
  public  int lineSize;
  private EditText editText;
  private Button cancleButton;
  private ImageView imageView;
  private Button sendButton;
  private InviteAdapter allDataAdapter;
	/**
	 * Entries per page, 9 by default and two landscape rows after initNum; it is static, so a
	 * value set by initNum is shared by every instance.
	 */
	public static int gameInvitepageSize=9;
	public   GridView gridView;

	private Page page;
	private static final String TAG = "InviteAct";

	private final String appId="";
	/**
	 * Counts getLoadMoreData calls; the page limit is always (loadmore_times + 1) *
	 * gameInvitepageSize.
	 */
	private int loadmore_times = 0;
	/**
	 * Real friends in invitData, not counting the hidden and null padding that setHideAndNullView
	 * adds; padding and tap handling both compare against it.
	 */
	public int dataTrueSize = 0;
	
	/**
	 * Refreshed by getInvitationDataCount; while it is 0 the grid is not built and the edit box
	 * and buttons stay hidden.
	 */
	public int allInviteDataNum;//数据表里所有条数
	public List<Invite> invitData = new ArrayList<Invite>();
	/**
	 * Picked friend ids, stored with the id as both key and value; the values are joined to form
	 * to_uids.
	 */
	public HashMap<String, String> useridHashMap = new HashMap<String, String>();
	/**
	 * Column count used in portrait.
	 */
	private static final int gridViewNum = 3;
	    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903051);
		
			// The helper must exist before initData, which queries it right away.
			inviteDbHelper=InviteDBHelper.getInstance(InviteAct.this);
		// Landscape works out its columns before initData, because the page size sets how many
		// rows the first query reads.
		if(orientation==Configuration.ORIENTATION_LANDSCAPE){
			initNum();	
		}	
		initData();
		init();
	}
	private void initNum() {
		// Example: 1280 by 720 gives 1280 * 3.2 / 720 = 5.68, cut to 5 columns, so a page holds 10
		// friends.
		lineSize = (int) (screenWidth * 3.2 / screenHeight);	
	      gameInvitepageSize = lineSize * 2;
	}
	private void init() {	
		// With an empty table no grid is built here; handler case 10 builds it after a successful
		// fetch.
		if(allInviteDataNum>0){
			initGridView();
		}
		initEditText();
		initCancleButton();
		initImageView();
		initSendButton();
		initTopLayout();
	}
	
	/*获取屏幕方位*/
int getOrientation(){
 return orientation;	
}
	InviteDBHelper inviteDbHelper ;
	private void initData(){
		getInvitationDataCount();
		// Empty table: fetch from the server when online, otherwise post message 0 so the handler
		// closes the dialog and shows a toast.
		if(allInviteDataNum<=0){
			if(WyxUtil.isNetAvailable(InviteAct.this)){
				getInviteDataFromServer();
	              }else{
	            	  Message msg1 = handler.obtainMessage(0,getString(2131230737));
					  handler.sendMessage(msg1);
	            }
		}else{
			 getInvitData(gameInvitepageSize);
		}
			
	}
	/**
	 * 得到数据表中所有的数据的条数
	 */
	private void getInvitationDataCount() {
		 // Counting reads the whole query result, and the cursor is closed straight after.
		 Cursor numCursor = inviteDbHelper.getDataFromDB();
	 allInviteDataNum = numCursor.getCount();
	 numCursor.close();
	}
	/**
	 * 显示发送按钮
	 */
	private void initSendButton() {
		sendButton = (Button) findViewById(R.id.wyx_send_button);
		if (allInviteDataNum == 0) {
			sendButton.setVisibility(View.GONE);
		} else {
			sendButton.setVisibility(View.VISIBLE);
			sendButton.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Ids are joined with a trailing comma that is then cut off, so ids 11 and 22
					// give "11,22," and then "11,22"; their order follows HashMap iteration.
					if (useridHashMap != null && useridHashMap.size() > 0) {
						StringBuilder sb = new StringBuilder();
						for (Map.Entry<String, String> entry : useridHashMap.entrySet()) {
							sb.append(entry.getValue()).append(",");
						}   
						String uids = sb.substring(0, sb.length() - 1);
						// A new task starts only when none is running, so taps during a send are
						// ignored.
						if(sendTask==null||sendTask.getStatus() != AsyncTask.Status.RUNNING){
							sendTask = new SendTask();
							sendTask.setListener(sendTaskListener);
							TaskParams taskParams  = new TaskParams("to_uids",uids);
							sendTask.execute(taskParams);
						}
					} else {
						long nowTime=System.currentTimeMillis();
						/*距上次提示不少于2000毫秒时才再次显示提示*/
						if((nowTime-toastLastTime)>=2000){
							toastLastTime=System.currentTimeMillis();
							showToast(getResources().getString(2131230767),Toast.LENGTH_SHORT);
						}
						
					}	
				}
			});

		}
				
	}
	/**
	 * Time of the last no-selection toast; it starts at 0, so the first tap always shows one.
	 */
	private long toastLastTime;
	
private void initTopLayout() {
	
	/*返回键*/
	Button backButton = (Button) findViewById(R.id.wyx_back_arrow);
	backButton.setOnClickListener(new OnClickListener(){

		@Override
		public void onClick(View arg0) {
			finish();
		}
		
	});
	
	/*刷新键*/
	Button refreshButton = (Button) findViewById(R.id.wyx_refresh_btn);
	refreshButton.setOnClickListener(new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Clearing the search text fires the TextWatcher, which reloads the cached list before
			// any server fetch starts.
			setEditTextEmpty();
			if (WyxUtil.isNetAvailable(InviteAct.this)){
				  // Reset before the fetch; QueryTask's success path rebuilds invitData and counts
				  // it again.
				  dataTrueSize=0;
				  getInviteDataFromServer();
			}
		 }
	});
	TextView topTV = (TextView) findViewById(R.id.wyx_top_text);
	topTV.setText("邀请好友");
	
}
QueryTask queryTask;	
private void getInviteDataFromServer(){
	// Same guard as sending: a query already in progress is not started twice.
	if(queryTask==null||queryTask.getStatus() != AsyncTask.Status.RUNNING){
		queryTask = new QueryTask();
		queryTask.setListener(queryTaskListener);
		queryTask.execute(new TaskParams[0]);
	}
	
}

SendTask sendTask;
private  void setEditTextEmpty(){
	// Only non-empty text is replaced; the change goes through the TextWatcher set up in
	// initEditText.
	if(!"".equals(editText.getText().toString())){
		editText.setText("");	 
	}
}
private void initImageView() {
	imageView = (ImageView) findViewById(R.id.wyx_queding_iv);
	// The clear icon starts hidden, and the TextWatcher shows it once text is typed.
	imageView.setVisibility(View.GONE);
	imageView.setOnClickListener(new OnClickListener() {
		@Override
		public void onClick(View v) {
			setEditTextEmpty();
			imageView.setVisibility(View.GONE);
		}
	});

}

private void initCancleButton() {
	cancleButton = (Button) findViewById(R.id.wyx_cancle_button);

	if (allInviteDataNum == 0) {

		cancleButton.setVisibility(View.GONE);

	} else {
		cancleButton.setVisibility(View.VISIBLE);
		cancleButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Setting empty text reloads the page through the watcher; the selection is then
				// dropped and the adapter told to redraw.
				editText.setText("");
				imageView.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE); 
        	    // 隐藏软键盘
  			    imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
  			    useridHashMap.clear();
  			allDataAdapter.notifyDataSetChanged();
			}
		});
	}

}


    private void initEditText() {
	editText = (EditText) findViewById(R.id.wyx_edit);
	   
	if (allInviteDataNum == 0) {
		editText.setVisibility(View.GONE);
		
	} else {
		editText.setVisibility(View.VISIBLE);
		editText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				
				String key = editText.getText().toString().trim();
				// The clear icon is shown for any non-blank text and is not hidden again here when
				// the text turns blank.
				if(key.length()>0){
					imageView.setVisibility(View.VISIBLE);
				}
				// Non-blank key: the list holds only matching friends with no padding. Blank key:
				// reload as many rows as the loaded pages cover, so after two load-mores with page
				// size 9 the limit is 27.
				if (key != null && !"".equals(key)) {
					invitData.clear();
					dataTrueSize=0;
					getSearchData(key);
					allDataAdapter.notifyDataSetChanged();
				} else {
					int limit=(loadmore_times + 1) * gameInvitepageSize;	
					invitData.clear();
					dataTrueSize=0;
					getInvitData(limit);
					allDataAdapter.notifyDataSetChanged();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}
		
			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}
}
	
/**
 * 搜索框内根据朋友昵称模糊搜索
 * @param key
 */
private void getSearchData(String key) {

	// Name matching is left to the helper; each row becomes an Invite through addDataToList.
	Cursor c = inviteDbHelper.getInviteDataByInviteName(key);
	if (c.moveToFirst()) {
		do {
			addDataToList(c);
		} while (c.moveToNext());
	}
	c.close();
}
/**
 * 得到分页数据
 * @param limit
 */
private void getInvitData(int limit) {
	
	// Reads up to limit rows, then pads the list when the table still has unread rows.
	Cursor c = inviteDbHelper.getLimitInviteData(limit);
	if (c.moveToFirst()) {
		do {
			addDataToList(c);
		} while (c.moveToNext());
	}
	c.close();
	setHideAndNullView();
}
/*还有未加载的数据时，用隐藏项补齐最后一行，再追加一行空项*/
private void setHideAndNullView() {
	
	// Example, portrait with 10 of 20 rows loaded: remainder 1 adds 2 hidden items, then 3 nulls,
	// for 15 entries. With 9 loaded, only the 3 nulls are added. Nothing is added once every row
	// is shown.
	if(dataTrueSize<allInviteDataNum){
	int columns;
	if(orientation==Configuration.ORIENTATION_PORTRAIT){
		columns =  gridViewNum;
	}else{
		// Landscape uses lineSize, which onCreate sets only in that orientation.
		columns =  lineSize;
	}
	int remainder = dataTrueSize % columns;
	
	if (remainder != 0) {
		for (int i = 0; i < columns - remainder; i++) {
			Invite data = new Invite();
			data.setName("hidename");
			data.setProfile_image_url("hideurl");
			invitData.add(data);
		}
	}
	for (int i = 0; i < columns; i++) {
		Invite data = null;
		invitData.add(data);
	}
	}
}
/**
 * 把数据库里的数据添加到列表里
 * @param c
 */
private void addDataToList(Cursor c) {
	Invite data = new Invite();
	// Columns are looked up by name; only rows read here raise dataTrueSize.
	data.setId(c.getLong(c.getColumnIndex("id")));
	data.setName(c.getString(c.getColumnIndex("name")));
	data.setProfile_image_url(c.getString(c.getColumnIndex("profile_image_url")));
	invitData.add(data);
	dataTrueSize++;
}

private void initGridView() {
	gridView = (GridView) findViewById(R.id.wyx_game_gridView);
	
    this.allDataAdapter = new InviteAdapter(this);
	gridView.setAdapter(allDataAdapter);
	gridViewItemClickListener();
	
}
private void gridViewItemClickListener() {
	gridView.setOnItemClickListener(new OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Positions at or past dataTrueSize are padding, so taps on them do nothing.
			if (position<=dataTrueSize-1) {
				    try {
						Invite wyxGameInvite = invitData.get(position);							
						String uid = String.valueOf(wyxGameInvite.getId());// 得到点击的ITEM选项对应的ID
						// The pick mark is toggled straight on the tapped view, in step with the
						// map.
						ImageView pickImage=(ImageView)view.findViewById(R.id.wyx_game_invite_item_over_iv);
						  // Selection is keyed by the friend's id, so it follows the friend when
						  // the list is rebuilt by a search, a load-more or a refresh.
						  if(!useridHashMap.containsKey(uid)){
							  pickImage.setVisibility(View.VISIBLE);
							  useridHashMap.put(uid, uid);
						  
						  }else{
							  pickImage.setVisibility(View.INVISIBLE);
							  useridHashMap.remove(uid);
						  }
						  
					} catch (Exception e) {
					// Any error during the tap is printed and goes no further.
					e.printStackTrace();
					}
			}
		}
	});
}


		/**
		 * 更多数据
		 */
		public void getLoadMoreData() {
			
			// Each call widens the limit by one page and reloads from the start; with page size 9
			// the first call gives a limit of 18.
			loadmore_times++;
			int limit=(loadmore_times + 1) * gameInvitepageSize;
			invitData.clear();
			dataTrueSize=0;
			getInvitData(limit);
			allDataAdapter.notifyDataSetChanged();
		}

		/**
		 * 按下返回键时关闭页面
		 */
		@Override
		public boolean onKeyDown(int keyCode, KeyEvent event) {

			boolean result;
			// Back closes the page at once and consumes the key; other keys go to the default
			// handling.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				finish();
				result = true;
			} else {
				result = super.onKeyDown(keyCode, event);
			}
			return result;
		}

				
		private TaskListener queryTaskListener = new TaskAdapter() {

			@Override
			public void onPreExecute(GenericTask task) {
				super.onPreExecute(task);
				// The progress dialog stays open until the handler gets message 0 or 10.
				progressDialog.show();
			}

			public void onPostExecute(GenericTask task, TaskResult result) {

				if (result.resultCode == TaskResult.OK) {
					
					// The server list replaces the table's contents, invitData is then emptied,
					// and the first page is read back from the table so that dataTrueSize and the
					// padding are rebuilt.
					invitData = ((InviteJson) result.resultObject).getData();
					inviteDbHelper.deleteDBData();
					inviteDbHelper.insert(invitData);
					invitData.removeAll(invitData);
					getInvitationDataCount();
					getInvitData(gameInvitepageSize);
					// Message 10 rebuilds the views, since allInviteDataNum may have gone above
					// zero.
					handler.sendEmptyMessage(10);
				} else {
					String errorMsg = result.errorMsg;
					String msgStr = null;
					// Only this exact error text picks the first message; any other error, null
					// included, gets the general one.
					if ("无响应数据".equals(errorMsg)) {
						msgStr = getString(2131230768);
					} else {
						msgStr = getString(2131230736);
					}
					Message msg1 = handler.obtainMessage(0, msgStr);
					handler.sendMessage(msg1);
					

				}
			}

			@Override
			public String getName() {
				return "QueryTask";
			}
		};

		private TaskListener sendTaskListener = new TaskAdapter() {

			public void onPostExecute(GenericTask task, TaskResult result) {
				String str = null;
				if (result.resultCode == TaskResult.OK) {
					// Either outcome goes through message 0, which closes the dialog and shows a
					// toast.
					str = getString(2131230735);

				} else {
					str = getString(2131230745);

				}

				Message msg = handler.obtainMessage(0, str);
				handler.sendMessage(msg);

			}

			@Override
			public void onPreExecute(GenericTask task) {
				super.onPreExecute(task);
				progressDialog.show();
			}

			@Override
			public String getName() {
				return "SendTask";
			}
		};

		private class QueryTask extends GenericTask {

			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				HttpClient httpClient = Wyx.getInstance().getHttpClient();
				TaskResult taskResult = null;
				try {
					// The request is signed: the parameters are URL-encoded in this order, the
					// value from getAppScrect is appended, a SHA-1 digest is taken and lowercased,
					// and the result is added as signature.
					BasicNameValuePair source = new BasicNameValuePair("source",
							Wyx.getInstance().getAppKey());
					BasicNameValuePair timestamp = new BasicNameValuePair("timestamp",
							String.valueOf(System.currentTimeMillis()));
					BasicNameValuePair session_key = new BasicNameValuePair("session_key",
							Wyx.getInstance().getSessionKey());

					ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
					parameters.add(source);
					parameters.add(timestamp);
					parameters.add(session_key);

			    	String sigstr = WyxUtil.encodeUrl(parameters) + Wyx.getInstance().getAppScrect();
			    	
					WyxSha1Util wyxSha1 = new WyxSha1Util();
					String signature = wyxSha1.getDigestOfString(sigstr.getBytes());
					
					BasicNameValuePair signatureParam = new BasicNameValuePair("signature",
							signature.toLowerCase());
					parameters.add(signatureParam);

					Response response = httpClient.get(
							"https://api.weibo.com/game/1/user/app_friends.json", HttpClient.createParams(parameters));
					taskResult = response.asTaskResult(InviteJson.class, new JsonConverter() {
						
						@Override
						public String convertJson(String str) throws JSONException {
							// 把以键区分的好友对象合并成数组
							JSONArray newJA = new JSONArray();
							// The body is an object whose values are the friend objects; those
							// values are gathered into an array before mapping to InviteJson.
							JSONObject oldJO = JSONObject.parseObject(str);
							for (Iterator<?> iterator = oldJO.keySet().iterator(); iterator.hasNext();) {
								JSONObject old = (JSONObject) oldJO.get(iterator.next());
								newJA.add(old);
								
							}
						    
							return  newJA.toJSONString();
						}
					});

				} catch (HttpException e) {
					e.printStackTrace();
					// Only HttpException is caught; no errorMsg is set on this result, so the
					// listener shows the general failure message.
					taskResult = new TaskResult();
					taskResult.resultCode = TaskResult.FAILED;
				}
				return taskResult;
			}

		}

		private class SendTask extends GenericTask {

			@Override
			protected TaskResult _doInBackground(TaskParams... params) {
				HttpClient httpClient = Wyx.getInstance().getHttpClient();
				TaskResult taskResult = new TaskResult();
				try {
					BasicNameValuePair source = new BasicNameValuePair("source",
							Wyx.getInstance().getAppKey());
					BasicNameValuePair timestamp = new BasicNameValuePair("timestamp",
							String.valueOf(System.currentTimeMillis()));
					BasicNameValuePair session_key = new BasicNameValuePair("session_key",
							Wyx.getInstance().getSessionKey());

					BasicNameValuePair to_uids = new BasicNameValuePair("to_uids",
							params[0].getString("to_uids"));
					BasicNameValuePair platForm = new BasicNameValuePair("platform","4");
					ArrayList<BasicNameValuePair> parameters = new ArrayList<BasicNameValuePair>();
					parameters.add(source);
					parameters.add(timestamp);
					parameters.add(session_key);
					parameters.add(to_uids);
					parameters.add(platForm);
					
					
					String sigstr = WyxUtil.encodeUrl(parameters) + Wyx.getInstance().getAppScrect();
					
					WyxSha1Util wyxSha1 = new WyxSha1Util();
					String signature = wyxSha1.getDigestOfString(sigstr.getBytes());
					
					BasicNameValuePair signatureParam = new BasicNameValuePair("signature",
							signature.toLowerCase());		
					parameters.add(signatureParam);

					Response response = httpClient.post(
							"https://api.weibo.com/game/2/invite/send.json", HttpClient.createParams(parameters));
					
					String sendJson = response.asString();
					// Success is judged by the shape of the body: an array is OK, an object is OK
					// unless it has error_code, and anything else fails.
					if(sendJson.startsWith("[")&&sendJson.endsWith("]")){
						taskResult.resultCode = TaskResult.OK;
	              }else if(sendJson.startsWith("{")&&sendJson.endsWith("}")) {
	        			JSONObject jo = JSONObject.parseObject(sendJson);
	        			if(jo.getString("error_code") ==null){
	        				taskResult.resultCode = TaskResult.OK;
	        			}else{
	        				taskResult.resultCode = TaskResult.FAILED;	
	        			}
	              }else{
					             taskResult.resultCode = TaskResult.FAILED;
	              }

				} catch (HttpException e) {
					e.printStackTrace();
					 taskResult.resultCode = TaskResult.FAILED;
				}
				return taskResult;

			}

		}

	      private final Handler handler = new Handler() {

		            @Override
		   public   void handleMessage(Message msg) {
		    	      // The Handler is created with the activity on the main thread, so view
		    	      // changes here run on the UI thread.
		    	      switch (msg.what) {
				case 10:  
					progressDialog.dismiss();

					// The init methods run again, so views hidden while the table was empty are
					// shown and given their handlers.
					initEditText();
					initCancleButton();
					initImageView();
					initSendButton();
					// The grid is built only on the first successful fetch; later fetches just
					// notify the existing adapter.
					if(allDataAdapter==null)  {
						initGridView();	
					}
					allDataAdapter.notifyDataSetChanged();

					break;

				case 0:
					progressDialog.dismiss();
					showToast((String) msg.obj, Toast.LENGTH_SHORT);
					break;
				}
			}
		};

		@Override
		protected void onDestroy() {
			super.onDestroy();

			// Both tasks are handed to cancelTask when the activity is destroyed, even if one was
			// never started and is still null.
			QueryTask.cancelTask(queryTask);
			SendTask.cancelTask(sendTask);
			
		}
	}
