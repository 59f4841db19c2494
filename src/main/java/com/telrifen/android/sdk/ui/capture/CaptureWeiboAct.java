/*
 * Lets the user post a captured image with an editable message. setBitmap stores the image in a
 * static field before the screen starts. onCreate then reads the strings, builds the prefilled
 * text, binds the views and draws a watermarked copy of the image. The send button or the
 * keyboard's send action checks the text against an 80-unit limit, counted in pairs of GB2312
 * bytes. It then compresses the watermarked copy to PNG and passes both to Wyx.sendFeed. The
 * listener's result becomes a handler message, so the toasts and the delayed finish run on the
 * thread that created the handler.
 */
package com.telrifen.android.sdk.ui.capture;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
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
import android.view.ViewGroup;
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

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

import org.json.JSONObject;

public class CaptureWeiboAct extends WyxBaseActivity implements
		View.OnClickListener {
	private EditText messageEt;
	private TextView characters_remain;
	private Button sendBtn;
	private Button backButton;
	private TextWatcher mTextEditorWatcher;
	/**
	 * Units still free out of WEIBO_LENGTH; it goes negative once the text is too long, which
	 * turns the counter red.
	 */
	private int remain = 0;
	ImageView gameView;
	FrameLayout gameimageLayout;
	int width;
	private Handler handler;
	private String thi_share_default1 = "";
	private String thi_share_default2 = "";
	private String thi_share_no_content = "";
	private String thi_share_too_more = "";
	private String thi_share_send_success = "";
	private String thi_share_send_repeated = "";
	private String thi_share_send_fail = "";
	private String sec_share_please_input = "";

	/**
	 * Counted as GB2312 bytes divided by two, rounded down: 80 Chinese characters fit, and so do
	 * 161 ASCII ones, since 161 / 2 = 80.
	 */
	private final int WEIBO_LENGTH = 80;
	private final int WEIBO_SEND_REPEATED_INDEX = 1;
	private final int WEIBO_SEND_SUCCESS_INDEX = 2;
	private final int WEIBO_SEND_FAIL_INDEX = 3;
	private final int TOAST_FINISH_INDEX = 4;

	/**
	 * Static, so the image survives from setBitmap to onCreate. It stays as handed over, so a
	 * recreated screen marks it only once; markedBmp, the watermarked copy, is what gets uploaded.
	 */
	private static Bitmap bmp;
	private Bitmap markedBmp;

	private String initialEditTextContent = "";
	private void initHandler() {
		// Built during onCreate, so handleMessage runs on that thread; the response listener only
		// posts codes here and never touches views itself.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {

				switch (msg.what) {
				case WEIBO_SEND_REPEATED_INDEX:
					showCentredToast(thi_share_send_repeated, null);
					break;
				case WEIBO_SEND_SUCCESS_INDEX:
					showCentredToast(thi_share_send_success, null);
					// Closes the screen 1500 ms after the success toast so the toast can be read
					// first.
					handler.sendEmptyMessageDelayed(TOAST_FINISH_INDEX,
							1500);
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
		setContentView(R.layout.renren_sdk_upload_photo);
		// Must run before initView, because addWaterMarkToImage divides by width.
		setWidth();
		initData();
		initView();
	}

	private void setWidth() {
		// orientation comes from the base activity; width is used only to scale the watermark
		// offset.
		if (orientation == 1) {
			width = 480;
		} else {
			width = 320;
		}
	}

	public void initData() {
		// initString comes first because initVariables reads thi_share_default1 and
		// thi_share_default2; initData as a whole precedes initView, which shows
		// initialEditTextContent and remain.
		initString();
		initHandler();
		initVariables();
	}

	public void initView() {
		// The watcher is built before initMessageEt attaches it.
		initTextWatcher();
		initMessageEt();
		initTextView();
		initOnEditorActionListener();
		initButton();
		initImageView();
	}

	public void initVariables() {
		initialEditTextContent = thi_share_default1
				+ WyxUtil.getApplicationMetaData(CaptureWeiboAct.this,
						"WYX_APPNAME") + thi_share_default2 + "\n"
				+ this.getString(R.string.renren_sdk_capture_share_hash_tag);
		try {
			// Computed here because initMessageEt sets this text before the watcher is attached,
			// so onTextChanged never counts it; if GB2312 is unsupported, remain stays 0.
			remain = WEIBO_LENGTH - (initialEditTextContent.getBytes("gb2312").length) / 2;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public void initString() {
		thi_share_default1 = getString(R.string.renren_sdk_capture_share_default1);
		thi_share_default2 = getString(R.string.renren_sdk_capture_share_default2);
		thi_share_send_repeated = getString(R.string.renren_sdk_capture_share_send_repeated);
		thi_share_no_content = getString(R.string.renren_sdk_capture_share_no_content);
		thi_share_send_success = getString(R.string.renren_sdk_capture_share_success);
		thi_share_send_fail = getString(R.string.renren_sdk_capture_share_fail);
		thi_share_too_more = getString(R.string.renren_sdk_capture_share_too_more);
		sec_share_please_input = getString(R.string.renren_sdk_capture_share_please_input);
	}

	public void initButton() {
		sendBtn = (Button) findViewById(R.id.renren_share_weibo_add_btn);
		sendBtn.setOnClickListener(this);

		backButton = (Button) findViewById(R.id.renren_share_weibo_add_back);
		backButton.setOnClickListener(this);
	}

	// 根据Drawable对象获取Bitmpa对象
	public static Bitmap drawableToBitmap(Drawable drawable, int top) {
		// The canvas grows by 3*top in width and top in height, and the drawable is drawn at
		// intrinsic size at the top-left, so the extra strip is left undrawn. Example: a 100x40
		// drawable with top 20 gives a 160x60 bitmap; top 0 gives an exact-size copy.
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

	private Bitmap addWaterMarkToImage(Bitmap bmp, Bitmap markBitmap) {
		if (bmp == null) {
			return null;
		}
		int w = bmp.getWidth();
		int h = bmp.getHeight();
		// Always ARGB_8888, whatever the source config, so a transparent mark blends over the
		// photo.
		Bitmap icon = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvasTemp = new Canvas(icon);
		canvasTemp.drawBitmap(bmp, 0, 0, null);
		// The mark sits 6 px from the left, its top screenHeight*20/width px above the bottom;
		// e.g. screenHeight 800 and width 480 give 800*20/480 = 33 in integer division, so y = h -
		// 33.
		canvasTemp.drawBitmap(markBitmap, 6, h - (screenHeight * 20 / width),
				null);
		canvasTemp.save(Canvas.ALL_SAVE_FLAG);
		canvasTemp.restore();
		return icon;
	}

	public void initImageView() {
		gameimageLayout = (FrameLayout) findViewById(R.id.renren_share_weibo_addimage);
		ImageView gameView;
		if (orientation == 1) {
			gameView = new ImageView(this);
			gameView.setLayoutParams(new ViewGroup.LayoutParams(175, 262));
		} else {
			gameView = new ImageView(this);
			gameView.setLayoutParams(new ViewGroup.LayoutParams(175, 135));
		}
		gameimageLayout.addView(gameView);
		// Copies the static bmp into a same-size bitmap (top 0), so the mark is drawn onto a copy
		// rather than onto bmp.
		Bitmap bitmap = drawableToBitmap(
				new BitmapDrawable(getResources(), bmp), 0);
		// top 20 pads the mark bitmap with 60 px on the right and 20 px below.
		Bitmap markBitmap = drawableToBitmap(getResources().getDrawable(
				R.drawable.renren_sdk_share_water_mark), 20);
		// the watermarked copy is the one sent later
		markedBmp = addWaterMarkToImage(bitmap, markBitmap);
		gameView.setImageBitmap(markedBmp);
	}

	public void initTextView() {
		characters_remain = (TextView) findViewById(R.id.renren_share_weibo_charactor_remain);
		characters_remain.setText(String.valueOf(remain));
	}

	public void initTextWatcher() {
		mTextEditorWatcher = new TextWatcher() {
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				try {
					// Recomputed from the whole text on every change; e.g. "hello" is 5 bytes, 5/2
					// = 2, leaving 78, while 10 Chinese characters take 20 bytes and leave 70.
					remain = WEIBO_LENGTH - (s.toString().getBytes("gb2312").length) / 2;
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
				// remain < 0 holds exactly when sendWeibo's length exceeds WEIBO_LENGTH, so red
				// marks text that will be refused.
				if (remain < 0) {
					characters_remain.setTextColor(Color.RED);
				} else {
					characters_remain.setTextColor(Color.BLACK);
				}
				characters_remain.setText(String.valueOf(remain));
				// Once the field is emptied, the prompt hint takes the place of the prefilled
				// message.
				if (s.length() == 0) {
					messageEt
							.setHint(sec_share_please_input);
				}
			}

			public void afterTextChanged(Editable s) {
			}
		};
	}

	/**
	 * Must be called before the activity starts, since initImageView reads bmp during onCreate.
	 */
	public static void setBitmap(Bitmap bitmap) {
		bmp = bitmap;
	}

	private void initMessageEt() {
		messageEt = (EditText) findViewById(R.id.renren_share_weibo_add_messageeditor);
		// Set before the listener is added, because onTextChanged would otherwise touch
		// characters_remain before initTextView binds it.
		messageEt.setText(initialEditTextContent);

		messageEt.addTextChangedListener(mTextEditorWatcher);
	}

	private void initOnEditorActionListener() {
		messageEt
				.setOnEditorActionListener(new TextView.OnEditorActionListener() {
					public boolean onEditorAction(TextView v, int actionId,
							KeyEvent event) {
						boolean result = false;
						switch (actionId) {
						// Only the send action is consumed; other actions return false and get
						// default handling.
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
	 * 调用接口发送带图片的分享
	 */

	private void sendPostWeiboMessage(final String newString) {

		showToast(getString(R.string.wyx_uploading), Integer.MAX_VALUE);
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// 将图片压缩到流中
		markedBmp.compress(Bitmap.CompressFormat.PNG, 100, baos);
		byte[] buffer = baos.toByteArray();
		Wyx.getInstance().sendFeed(newString, buffer, 0,
				new WyxAsyncRunner.ResponseListener() {

					@Override
					public void onComplete(String response) {
						// A response with no error code counts as success; the code 20019 selects
						// the repeated-send toast, and any other code selects the failure toast.
						JSONObject jsonObject = WyxUtil.parseToJSON(response);
						String errorcode = jsonObject
								.optString(WyxConfig.ERRORCODE);
						if (TextUtils.isEmpty(errorcode)) {
							handler.sendEmptyMessage(WEIBO_SEND_SUCCESS_INDEX);
						} else {
							if (errorcode.equals("20019")) {
								handler.sendEmptyMessage(WEIBO_SEND_REPEATED_INDEX);
							} else {
								handler.sendEmptyMessage(WEIBO_SEND_FAIL_INDEX);
							}
						}
					}

					@Override
					public void onFail(Exception e) {
						// Transport failures share the failure toast, and the screen stays open.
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

		// Empty text is refused even though it fits. Example: 81 Chinese characters are 162 bytes,
		// or 81 units, so the too-long toast shows with 80 appended. If GB2312 were unsupported,
		// length stays 0 and any non-empty text is sent.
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
		// A null duration keeps whatever duration mToast already has.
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
		// Back finishes at once and consumes the key, skipping the base class handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

}
