/*
 * Collects a real name, an ID card number and one picture, and posts them as an application once
 * the number passes IDCard.verify. The picture comes from the system camera, the 4.4+ document
 * picker or a cropping gallery intent, depending on the menu choice and SDK level. Each result
 * returns through onActivityResult, which stores the decoded image in bitmap and sets
 * pictureChosen. The two text watchers, onActivityResult and the submit listener all read
 * pictureChosen and both fields to decide whether the button is usable. The memberCode for the
 * request is read from the "loginResult" object in ACache, and a response with code 0 closes this
 * screen and BabyAccountActivity.instance.
 */
package com.norvania.cinema.dating;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.BaseActivity;
import com.norvania.cinema.MyApplication;
import com.norvania.cinema.R;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.IDCard;
import com.norvania.cinema.tool.LogUtil;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.ClearEditText;
import com.norvania.cinema.view.PicturePopupWindow;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 申请宝贝
 */
public class BabyAskActivity extends BaseActivity {

	protected Toolbar baby_ask_toolbar;
	private TextView main_title; // 顶部标题
	private FrameLayout back_fl;

	private Button btn_baby_ask; // 申请宝贝
	private ClearEditText et_baby_realname; // 输入姓名
	private ClearEditText et_baby_identityCard; // 输入身份证
	private ImageView iv_baby_video; // 正面图片

	private ImageView open_side;
	private RelativeLayout rl_open_side;
	private RelativeLayout rl_area;

	ACache mCache;

	/**
	 * Set once in init from UtilsTool.getSDCardPath(). The camera output file and the crop output
	 * file are both built under this directory, so it must be filled before any picture intent
	 * starts; init runs in onCreate before any listener can fire.
	 */
	private String IMGPATH = null; // 图片所在目录

	/**
	 * Every assignment in the code sets it to true, each one in a result branch of
	 * onActivityResult, and nothing sets it back to false, so a later cancelled pick keeps an
	 * earlier choice.
	 */
	private Boolean pictureChosen = false;

	// 拍照回传码
	public static final int SELECT_A_PICTURE = 30;

	public static final int SET_ALBUM_PICTURE_KITKAT = 50;

	public static final int SET_PICTURE = 40;
	public static final int SELECET_A_PICTURE_AFTER_KIKAT = 60;

	/**
	 * Request code for the camera intent, started both from the popup menu and from
	 * onRequestPermissionsResult; its result is read back from IMGPATH/idcard.jpeg.
	 */
	public static final int TAKE_A_PICTURE = 70;

	/** 从相册裁剪后得到的图片 */
	private static final String TMP_IMAGE_FILE_NAME = "tmp_idcard.jpeg";

	/** 保存调用系统相机拍照得到的图片 */
	private static final String IMAGE_FILE_NAME = "idcard.jpeg";

	/**
	 * Latest decoded picture: shown in iv_baby_video and passed to addBabyAuth on submit. Each
	 * result branch that decodes a file replaces it.
	 */
	private Bitmap bitmap;

	/**
	 * 当前SDK版本是否是4.4或以上版本
	 */
	final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	/**
	 * Request codes passed to requestPermissions and matched in onRequestPermissionsResult to tell
	 * the camera request from the storage request.
	 */
	private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
	private static final int MY_PERMISSIONS_REQUEST_SDCARD = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_baby_ask);
		// init must run before setSupportActionBar, because baby_ask_toolbar stays null until init
		// looks it up.
		init();
		setSupportActionBar(baby_ask_toolbar);
		// rl_open_side holds the arrow_left image set in init and acts as the back control,
		// closing only this activity.
		rl_open_side.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_baby_ask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pictureChosen is set to true only in onActivityResult once a picture result has been
				// shown, so a form with both fields filled but no picture still gets this toast.
				if (TextUtils.isEmpty(et_baby_realname.getText().toString()
						.trim())
						|| TextUtils.isEmpty(et_baby_identityCard.getText()
								.toString().trim()) || pictureChosen == false) {
					Toast.makeText(BabyAskActivity.this, "请填写完整信息",
							Toast.LENGTH_SHORT).show();
				} else {
					// Runs only when both trimmed fields are non-empty and a picture was chosen;
					// the request is sent only when verify returns true for the trimmed number.
					IDCard idc = new IDCard();
					boolean verify = idc.verify(et_baby_identityCard.getText()
							.toString().trim());
					if (!verify) {
						Toast.makeText(BabyAskActivity.this, "身份证格式错误，请重新输入",
								Toast.LENGTH_SHORT).show();
					} else {
						try {
							// getString throws JSONException when the cached object has no
							// "memberCode"; the catch below only prints it, so no request is sent
							// and no message is shown.
							addBabyAuth(
									mCache.getAsJSONObject("loginResult")
											.getString("memberCode"), bitmap,
									et_baby_identityCard.getText().toString()
											.trim(), et_baby_realname.getText()
											.toString().trim());
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}

			}
		});

		// After each edit this recomputes the button from this field's new text, the other field
		// and pictureChosen. For example, name "Li" with an empty ID field leaves it gray and
		// unclickable; once both are filled and a picture exists, it switches to the selector and
		// becomes clickable.
		et_baby_realname.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString().trim())
						|| TextUtils.isEmpty(et_baby_identityCard.getText()
						.toString().trim()) || pictureChosen == false) {
					btn_baby_ask
							.setBackgroundResource(R.drawable.em_btn_gray_pressed_shape);
					btn_baby_ask.setClickable(false);
				} else {
					btn_baby_ask
							.setBackgroundResource(R.drawable.rc_btn_refuse_selector);
					btn_baby_ask.setClickable(true);
				}

			}
		});
		// Same rule as the name watcher, with the roles of the two fields swapped, so whichever
		// field is filled last enables the button.
		et_baby_identityCard.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
			                              int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
			                          int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString().trim())
						|| TextUtils.isEmpty(et_baby_realname.getText()
						.toString().trim()) || pictureChosen == false) {
					btn_baby_ask
							.setBackgroundResource(R.drawable.em_btn_gray_pressed_shape);
					btn_baby_ask.setClickable(false);
				} else {
					btn_baby_ask
							.setBackgroundResource(R.drawable.rc_btn_refuse_selector);
					btn_baby_ask.setClickable(true);
				}

			}
		});
		// Each tap builds a new PicturePopupWindow whose two items go to itemsOnClick, anchored at
		// the bottom centre of the window via the btn_baby_ask view.
		iv_baby_video.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				menuWindow = new PicturePopupWindow(BabyAskActivity.this,
						itemsOnClick, "拍照", "从相册选择");
				// 显示窗口
				menuWindow.showAtLocation(
						BabyAskActivity.this.findViewById(R.id.btn_baby_ask),
						Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0); // 设置layout在PopupWindow中显示的位置
			}
		});

	}

	/**
	 * 提交宝贝认证申请
	 * 
	 * @param memberCode
	 */
	private void addBabyAuth(String memberCode, Bitmap bitmap,
	                         String identityCard, String realname) {

		// ParserConfig turns the four values into the POST parameters; the request goes to
		// MyApplication.getAddBabyAuth() under the tag "addBabyAuth".
		Map<String, String> map = ParserConfig
				.AddBabyAuth(memberCode, bitmap, identityCard, realname);
		VolleyRequest.RequestPost(getApplicationContext(),
				MyApplication.getAddBabyAuth(), "addBabyAuth", map,
				new VolleyInterface(this.getApplicationContext()) {

					@Override
					public void onMyError(VolleyError error) {
					}

					@Override
					public void onMySuccess(String result) {

						try {
							JSONObject jsonObject = new JSONObject(result);
							int response = jsonObject.getInt("code");
							// Only code 0 counts as success: the parent BabyAccountActivity is
							// closed if its static instance is set, then this one. Any other code
							// leaves the form open with no message.
							if (response == 0) {
								// 关闭上级页面及其本身
								if (null != BabyAccountActivity.instance) {
									BabyAccountActivity.instance.finish();
								}
								BabyAskActivity.this.finish();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				});
	}

	/**
	 * Looks up every view used later, hides rl_area entirely (GONE frees its space) while back_fl
	 * stays INVISIBLE and keeps its space, and loads the cache and the picture directory.
	 */
	private void init() {
		baby_ask_toolbar = (Toolbar) findViewById(R.id.baby_ask_toolbar);
		main_title = (TextView) findViewById(R.id.main_title);
		main_title.setText("申请宝贝");
		open_side = (ImageView) findViewById(R.id.open_side);
		rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
		rl_area = (RelativeLayout) findViewById(R.id.rl_area);
		rl_area.setVisibility(View.GONE);
		open_side.setImageResource(R.drawable.arrow_left);
		back_fl = (FrameLayout) findViewById(R.id.back_fl);
		back_fl.setVisibility(View.INVISIBLE);
		iv_baby_video = (ImageView) findViewById(R.id.iv_baby_video);
		et_baby_realname = (ClearEditText) findViewById(R.id.et_baby_realname);
		et_baby_identityCard = (ClearEditText) findViewById(R.id.et_baby_identityCard);
		btn_baby_ask = (Button) findViewById(R.id.btn_baby_ask);
		mCache = ACache.get(this);
		IMGPATH = UtilsTool.getSDCardPath();

	}

	/**
	 * Replaced on each tap of the picture; itemsOnClick dismisses it, which holds because that
	 * listener is only reached from a window built by that tap.
	 */
	private PicturePopupWindow menuWindow;

	// 为弹出窗口实现监听类
	private View.OnClickListener itemsOnClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Dismissed first, so the popup is gone before a permission dialog or another activity
			// appears.
			menuWindow.dismiss();
			switch (v.getId()) {
			case R.id.btn_take_photo:
				// Camera permission is checked before storage. If either is missing, only that one
				// is requested and the camera is not started here; a camera grant continues in
				// onRequestPermissionsResult.
				boolean cameraDenied = ContextCompat
						.checkSelfPermission(BabyAskActivity.this,
								Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED;
				if (cameraDenied) {
					ActivityCompat
							.requestPermissions(
									BabyAskActivity.this,
									new String[] { Manifest.permission.CAMERA },
									MY_PERMISSIONS_REQUEST_CAMERA);
				} else {
					boolean storageDenied = ContextCompat
							.checkSelfPermission(
									BabyAskActivity.this,
									Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED;
					if (storageDenied) {
						ActivityCompat
								.requestPermissions(
										BabyAskActivity.this,
										new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
										MY_PERMISSIONS_REQUEST_SDCARD);
					} else {

						// 调用系统相机
						Intent intentFromCapture = new Intent(
								MediaStore.ACTION_IMAGE_CAPTURE);
						// EXTRA_OUTPUT makes the camera write the full image to
						// IMGPATH/idcard.jpeg. The TAKE_A_PICTURE branch reads that file instead
						// of the returned Intent, which is why it does not check data.
						intentFromCapture.putExtra(
								MediaStore.EXTRA_OUTPUT,
								Uri.fromFile(new File(IMGPATH,
										IMAGE_FILE_NAME)));

						startActivityForResult(intentFromCapture, TAKE_A_PICTURE);
					}
				}
				break;
			case R.id.btn_pick_photo:
				// On 4.4+ the document picker returns a content URI that is resolved to a path.
				// Older versions use the crop intent, which writes to tmp_idcard.jpeg.
				if (mIsKitKat) {
					selectImageUriAfterKikat();
				} else {
					cropImageUri();
				}
				break;
			default:
				break;
			}
		}
	};

	@TargetApi(Build.VERSION_CODES.KITKAT)
	private void selectImageUriAfterKikat() {
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
		intent.addCategory(Intent.CATEGORY_OPENABLE);
		intent.setType("image/*");
		startActivityForResult(intent, SELECET_A_PICTURE_AFTER_KIKAT);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
	                                       @NonNull String[] permissions, @NonNull int[] grantResults) {
		// Once the camera permission is granted, this asks for storage as the menu path does, or
		// starts the same capture intent when storage is held.
		if (requestCode == MY_PERMISSIONS_REQUEST_CAMERA) {
			// An empty grantResults array, which Android returns when the request is interrupted,
			// is treated the same as a denial.
			if (grantResults.length > 0
					&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if (ContextCompat.checkSelfPermission(this,
						Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
					ActivityCompat.requestPermissions(this,
							new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE },
							MY_PERMISSIONS_REQUEST_SDCARD);
					return;
				}
				// 调用系统相机
				Intent intentFromCapture = new Intent(
						MediaStore.ACTION_IMAGE_CAPTURE);
				intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT,
						Uri.fromFile(new File(IMGPATH, IMAGE_FILE_NAME)));

				startActivityForResult(intentFromCapture, TAKE_A_PICTURE);
			} else {
				Toast.makeText(this, "获取拍照权限失败", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == MY_PERMISSIONS_REQUEST_SDCARD) {
			// On a grant nothing more happens here; the capture starts on the next 拍照 tap, where
			// both checks then pass.
			if (grantResults.length == 0
					|| grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, "获取SD卡权限失败", Toast.LENGTH_SHORT).show();
			}
		} else {
			// Codes other than the two permission codes are passed to BaseActivity.
			super.onRequestPermissionsResult(requestCode, permissions,
					grantResults);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == SELECT_A_PICTURE) {

			if (resultCode == RESULT_OK && data != null) {

				bitmap = decodeUriAsBitmap(Uri.fromFile(new File(IMGPATH,
						TMP_IMAGE_FILE_NAME)));
				iv_baby_video.setImageBitmap(bitmap);
				pictureChosen = true;

			} else if (resultCode == RESULT_CANCELED) {

				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == SELECET_A_PICTURE_AFTER_KIKAT) {

			if (resultCode == RESULT_OK && data != null) {

				// UtilsTool.getPath turns the picker's content URI into a file path, which is then
				// decoded through a file URI.
				mAlbumPicturePath = UtilsTool.getPath(getApplicationContext(),
						data.getData());
				bitmap = decodeUriAsBitmap(Uri.fromFile(new File(
						mAlbumPicturePath)));
				iv_baby_video.setImageBitmap(bitmap);
				pictureChosen = true;
			} else if (resultCode == RESULT_CANCELED) {

				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}

		} else if (requestCode == SET_ALBUM_PICTURE_KITKAT) {
			// Unlike the other branches, this one reads tmp_idcard.jpeg without checking
			// resultCode or data.
			LogUtil.i("zou", "4.4以上上的 RESULT_OK");
			bitmap = decodeUriAsBitmap(Uri.fromFile(new File(IMGPATH,
					TMP_IMAGE_FILE_NAME)));
			iv_baby_video.setImageBitmap(bitmap);
			pictureChosen = true;
		} else if (requestCode == TAKE_A_PICTURE) {
			LogUtil.i("zou", "TAKE_A_PICTURE-resultCode:" + resultCode);
			// Any result other than RESULT_OK, not only RESULT_CANCELED, shows the cancel message
			// here.
			if (resultCode == RESULT_OK) {
				bitmap = decodeUriAsBitmap(Uri.fromFile(new File(IMGPATH,
						IMAGE_FILE_NAME)));
				iv_baby_video.setImageBitmap(bitmap);
				pictureChosen = true;
			} else {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == SET_PICTURE) {
			if (resultCode == RESULT_OK && data != null) {
				bitmap = decodeUriAsBitmap(Uri.fromFile(new File(IMGPATH,
						IMAGE_FILE_NAME)));
				iv_baby_video.setImageBitmap(bitmap);
				pictureChosen = true;
			} else if (resultCode == RESULT_CANCELED) {
				Toast.makeText(this, "取消头像设置", Toast.LENGTH_SHORT).show();
			} else {

				// Reached for result codes that are neither RESULT_OK nor RESULT_CANCELED, or for
				// RESULT_OK with null data.
				Toast.makeText(this, "设置头像失败", Toast.LENGTH_SHORT).show();
			}
		}
		// A picture chosen after both fields were filled makes the button usable, as the text
		// watchers do when the last field is filled.
		if (pictureChosen && !TextUtils.isEmpty(et_baby_realname.getText().toString().trim())
				&& !TextUtils.isEmpty(et_baby_identityCard.getText().toString().trim())) {
			// Runs after every result, so a picture picked after both fields were filled enables
			// the button even though no text watcher fires.
			btn_baby_ask.setBackgroundResource(R.drawable.rc_btn_refuse_selector);
			btn_baby_ask.setClickable(true);
		}
	}

	// 裁剪图片方法实现
	private void cropImageUri() {
		// ACTION_GET_CONTENT with crop extras asks for a 1:1 crop scaled to 600x600. With
		// return-data false the image is written to the "output" file tmp_idcard.jpeg, which the
		// SELECT_A_PICTURE branch then reads.
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
		intent.setType("image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 输出图片大小
		intent.putExtra("outputX", 600);
		intent.putExtra("outputY", 600);
		intent.putExtra("scale", true);
		intent.putExtra("return-data", false);
		intent.putExtra("output",
				Uri.fromFile(new File(IMGPATH, TMP_IMAGE_FILE_NAME)));
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true);

		startActivityForResult(intent, SELECT_A_PICTURE);
	}

	/**
	 * Path of the last document picked on 4.4+, set only in the SELECET_A_PICTURE_AFTER_KIKAT
	 * branch.
	 */
	private String mAlbumPicturePath = null;

	/**
	 * Opens the URI through the ContentResolver and decodes it. It returns null when the file is
	 * missing, and BitmapFactory also returns null when the data is not a decodable image; callers
	 * store and show the result either way.
	 */
	private Bitmap decodeUriAsBitmap(Uri uri) {
		Bitmap bitmap = null;
		try {
			bitmap = BitmapFactory.decodeStream(getContentResolver()
					.openInputStream(uri));
		} catch (FileNotFoundException e) {
			e.printStackTrace();
			return null;
		}
		return bitmap;
	}

}
