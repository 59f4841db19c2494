/*
 * Lets the user type a message to customer service and send it through Wyx.sendCustomService.
 * onCreate reads the strings, creates the handler, sets the counter to the full 80 units and binds
 * the views. The text field starts empty. The send button or the keyboard's send action checks the
 * length in GB2312 byte pairs. The async result becomes a handler message: success shows a toast
 * and closes the screen 1500 ms later, while failure shows a toast and keeps the screen open.
 */
package com.telrifen.android.sdk.ui.customservice;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.renren.api.connect.android.R;
import com.telrifen.android.sdk.Wyx;
import com.telrifen.android.sdk.WyxConfig;
import com.telrifen.android.sdk.ui.WyxBaseActivity;
import com.telrifen.android.sdk.util.WyxAsyncRunner;
import com.telrifen.android.sdk.util.WyxUtil;

import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class CServiceAct extends WyxBaseActivity implements View.OnClickListener {
	private EditText messageEt;
	private TextView characters_remain;
	private Button sendBtn;
	private Button backButton;
	private TextWatcher mTextEditorWatcher;
	/**
	 * Starts at WEIBO_LENGTH because the field starts empty; it goes negative when the text is too
	 * long.
	 */
	private int remain = 0;
	ImageView gameView;
	FrameLayout gameimageLayout;
	private Handler handler;

	private String thi_share_no_content = "";
	private String thi_share_too_more = "";
	private String thi_share_send_success = "";
	private String thi_share_send_fail = "";

	/**
	 * Units are GB2312 bytes divided by two, rounded down, so 80 Chinese characters fit.
	 */
	private final int WEIBO_LENGTH = 80;
	private final int WEIBO_SEND_SUCCESS_INDEX = 2;
	private final int WEIBO_SEND_FAIL_INDEX = 3;
	private final int TOAST_FINISH_INDEX = 4;

	private void initHandler() {
		// Built on the thread running onCreate; the response listener only posts codes here, so
		// the toasts and finish run on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case WEIBO_SEND_SUCCESS_INDEX:
					showCentredToast(thi_share_send_success, null);
					// The delay lets the success toast be seen before the screen closes.
					handler.sendEmptyMessageDelayed(TOAST_FINISH_INDEX, 1500);
					break;
				case WEIBO_SEND_FAIL_INDEX:
					showCentredToast(thi_share_send_fail, null);
					break;
				case TOAST_FINISH_INDEX:
					finish();
					break;
				default:
					break;
				}
				super.handleMessage(msg);
			}
		};
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.renren_sdk_contactus);
		// initData must precede initView, because initTextView shows remain.
		initData();
		initView();
	}

	public void initData() {
		initString();
		initHandler();
		initVariables();
	}

	public void initView() {
		// The watcher is created before initMessageEt attaches it.
		initTextWatcher();
		initMessageEt();
		initTextView();
		initOnEditorActionListener();
		initButton();
	}

	public void initVariables() {
		remain = WEIBO_LENGTH;
	}

	public void initString() {
		thi_share_no_content = getString(R.string.renren_sdk_capture_share_no_content);
		thi_share_send_success = getString(R.string.renren_sdk_capture_share_success);
		thi_share_send_fail = getString(R.string.renren_sdk_capture_share_fail);
		thi_share_too_more = getString(R.string.renren_sdk_capture_share_too_more);
	}

	public void initButton() {
		sendBtn = (Button) findViewById(R.id.renren_share_weibo_add_btn);
		sendBtn.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.renren_share_weibo_add_back);
		backButton.setOnClickListener(this);
	}

	// 根据Drawable对象获取Bitmpa对象
	public static Bitmap drawableToBitmap(Drawable drawable, int top) {
		// Canvas is enlarged by 3*top px in width and top px in height, and the drawable is drawn
		// at intrinsic size at the top-left; e.g. 100x40 with top 20 gives 160x60.
		Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth() + top
				* 3, drawable.getIntrinsicHeight() + top,
				drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888
						: Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmap);
		drawable.setBounds(0, 0, drawable.getIntrinsicWidth(),
				drawable.getIntrinsicHeight());
		drawable.draw(canvas);
		return bitmap;
	}

	public void initTextView() {
		characters_remain = (TextView) findViewById(2131361835);
		// No text is preset, so this shows the full 80 until the user types.
		characters_remain.setText(String.valueOf(remain));
		TextView title = (TextView) findViewById(R.id.click_contact_title);
		title.setText("联系客服");
	}

	public void initTextWatcher() {
		mTextEditorWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Recomputed from the full text on each change; e.g. "hello" is 5 bytes, 5/2 =
					// 2, leaving 78. A negative value means sendWeibo will refuse the text.
					remain = WEIBO_LENGTH - (s.toString().getBytes("gb2312").length) / 2;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				if (remain < 0) {
					characters_remain.setTextColor(Color.RED);
				} else {
					characters_remain.setTextColor(Color.BLACK);
				}
				characters_remain.setText(String.valueOf(remain));
			}

			public void afterTextChanged(Editable s) {
			}
		};
	}

	private void initMessageEt() {
		messageEt = (EditText) findViewById(2131361834);

		// No text is set here, so the watcher fires only on user input, by which time
		// characters_remain is bound.
		messageEt.addTextChangedListener(mTextEditorWatcher);
	}

	private void initOnEditorActionListener() {
		messageEt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean result = false;
						switch (actionId) {
						// Only the send action is consumed; others fall through to default
						// handling.
						case EditorInfo.IME_ACTION_SEND:
							sendWeibo();
							result = true;
							break;
						default:
							break;
						}
						return result;
					}
				});
	}

	/**
	 * 调用接口发送客服消息
	 */

	private void sendPostWeiboMessage(final String newString) {
		showToast(getString(R.string.wyx_uploading), Integer.MAX_VALUE);
		// Passes the activity along with the text; this screen sends no image.
		Wyx.getInstance().sendCustomService(CServiceAct.this, newString,
				new WyxAsyncRunner.ResponseListener() {

					@Override
					public void onComplete(String response) {
						JSONObject jsonObject = WyxUtil.parseToJSON(response);
						String errorcode = jsonObject
								.optString(WyxConfig.ERRORCODE);
						// Any non-empty error code counts as failure; no code gets its own message
						// here.
						if (TextUtils.isEmpty(errorcode)) {
							handler.sendEmptyMessage(WEIBO_SEND_SUCCESS_INDEX);
						} else {
							handler.sendEmptyMessage(WEIBO_SEND_FAIL_INDEX);
						}
					}

					@Override
					public void onFail(Exception e) {
						handler.sendEmptyMessage(WEIBO_SEND_FAIL_INDEX);
					}
				});
	}

	private void sendWeibo() {
		String newString = messageEt.getText().toString();
		int length = 0;
		try {
			length = newString.getBytes("gb2312").length / 2;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		// Empty text gets the no-content toast. Example: 81 Chinese characters are 162 bytes, or
		// 81 units, so the too-long message shows with 80 appended. If GB2312 is unsupported,
		// length stays 0 and any non-empty text passes.
		if (newString.length() > 0 && length <= WEIBO_LENGTH) {
			sendPostWeiboMessage(newString);
		} else {
			if (length > WEIBO_LENGTH) {
				showToast(thi_share_too_more + WEIBO_LENGTH, null);
			} else {
				showToast(thi_share_no_content, null);
			}
		}
	}

	private void showCentredToast(String msg, Integer duration) {
		// Null keeps mToast's current duration.
		if (null != duration) {
			mToast.setDuration(duration);
		}
		mToast.setText(msg);
		mToast.setGravity(Gravity.CENTER, 0, 0);
		mToast.show();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.renren_share_weibo_add_btn:
			sendWeibo();
			break;
		case R.id.renren_share_weibo_add_back:
			finish();
			break;
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back closes the screen and consumes the key, so the base class never sees it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
