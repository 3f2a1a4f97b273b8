/*
 * Shows the signed-in member's profile and sends each edit to the server. getData() reads the
 * member id from the cached "loginResult" JSON, posts a details request and fills six image views
 * and five text rows from the reply. Row taps open dialogs whose input goes to getNickData,
 * getSexData or getBData; each of these updates its text view only when the parser reports status
 * 0. An image tap stores the slot in the shared fields picture_item and REQUEST_CODE_LOCAL. After
 * a chain of camera, picker and crop activities, onActivityResult reads those fields to decide
 * whether the final bitmap goes to getData(bitmaps, index) for album slots 1–5 or to
 * getMainPhotoData for the portrait. The back key and the toolbar arrow both close the screen
 * through getMemberInfo.
 */
package com.norvania.cinema;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.norvania.cinema.bean.BaseEntity;
import com.norvania.cinema.net.HttpNetTool;
import com.norvania.cinema.net.NetTaskResultInterface;
import com.norvania.cinema.parser.ChangeBirthInfoParser;
import com.norvania.cinema.parser.ChangeImageInfoParser;
import com.norvania.cinema.parser.ChangeImgParser;
import com.norvania.cinema.parser.ChangeInfoParser;
import com.norvania.cinema.parser.ChangeSexInfoParser;
import com.norvania.cinema.tool.ACache;
import com.norvania.cinema.tool.LogUtil;
import com.norvania.cinema.tool.Options;
import com.norvania.cinema.tool.ParserConfig;
import com.norvania.cinema.tool.UtilsTool;
import com.norvania.cinema.tool.VolleyInterface;
import com.norvania.cinema.tool.VolleyRequest;
import com.norvania.cinema.view.LoadingPage;
import com.norvania.cinema.view.MyProgressDialog;
import com.norvania.cinema.view.PicturePopupWindow;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import io.rong.app.server.widget.LoadDialog;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

/**
 * 个人编辑界面
 */
public class EditPersonalActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Temporary file under IMGPATH. Both album crop paths write their output here, and the
     * SELECT_A_PICTURE and SET_ALBUM_PICTURE_KITKAT results read it back.
     */
    private static final String TMP_IMAGE_FILE_NAME = "tmp_faceImage.jpeg";
    /**
     * Camera capture target under IMGPATH. cameraCropImageUri crops this file in place, and the
     * SET_PICTURE result decodes the cropped version from the same path.
     */
    private static final String IMAGE_FILE_NAME = "faceImage.jpeg";

    /**
     * The 10–15 and 20–25 constants match the values of picture_item and picture_item + 10.
     */
    public static final int REQUEST_CODE_CAMERA_main = 10;
    public static final int REQUEST_CODE_CAMERA_one = 11;
    public static final int REQUEST_CODE_CAMERA_two = 12;
    public static final int REQUEST_CODE_CAMERA_three = 13;
    public static final int REQUEST_CODE_CAMERA_four = 14;
    public static final int REQUEST_CODE_CAMERA_five = 15;
    /**
     * Each local code is its camera code plus 10, so one addition maps a tapped slot to its local
     * code. For example, tapping slot three sets picture_item to 13 and REQUEST_CODE_LOCAL to 23.
     */
    public static final int REQUEST_CODE_LOCAL_main = 20;
    public static final int REQUEST_CODE_LOCAL_one = 21;
    public static final int REQUEST_CODE_LOCAL_two = 22;
    public static final int REQUEST_CODE_LOCAL_three = 23;
    public static final int REQUEST_CODE_LOCAL_four = 24;
    public static final int REQUEST_CODE_LOCAL_five = 25;
    /**
     * Codes 30 to 70 name the external step that is returning (picker, crop or camera). The slot
     * that a result belongs to is never carried in these codes; it comes from REQUEST_CODE_LOCAL.
     */
    public static final int SELECT_A_PICTURE = 30;
    public static final int SET_PICTURE = 40;
    public static final int SET_ALBUM_PICTURE_KITKAT = 50;
    public static final int SELECET_A_PICTURE_AFTER_KIKAT = 60;
    public static final int TAKE_A_PICTURE = 70;

    protected Toolbar personal_toolbar;
    private LinearLayout personal_images;
    private TextView nick_setting_tv, sex_setting_tv, age_setting_tv, sign_setting_tv, area_setting_tv;
    private ImageView iv_personal_main, iv_personal_one, iv_personal_two, iv_personal_three, iv_personal_four, iv_personal_five;
    private LinearLayout account_area, account_birthday, account_nick, account_sex, account_sign;//普通设置
    private ImageView open_side;//收起页面
    private RelativeLayout rl_area, rl_open_side;
    private FrameLayout back_fl;
    private TextView main_title;
    private LoadingPage lp_editpersonal;
    private SharedPreferences userInfo;
    private SharedPreferences.Editor userInfo_editor;
    /**
     * A new popup is built on every image tap. itemsOnClick dismisses it before acting on the
     * chosen button.
     */
    private PicturePopupWindow menuWindow; // 弹出框
    private File cameraFile;
    /**
     * Snapshot of the moment init ran, used as the date the birthday picker opens on.
     */
    private Calendar calendar;
    /**
     * picture_item starts at 10, the portrait slot. onActivityResult compares requestCode against
     * the two code fields before it tests the fixed codes, so these fields must stay within 0 and
     * 10–25 and must never take one of the values 30–70.
     */
    private int picture_item = 10, REQUEST_CODE_CAMERA = 0, REQUEST_CODE_LOCAL = 0;
    private ImageView top_right_iv;
    /**
     * Directory for both image files, set in init from UtilsTool.getSDCardPath(). Every capture,
     * crop and decode in this class resolves its file against it.
     */
    private String IMGPATH = null;
    /**
     * File path resolved from the document picker's URI, used so the crop step can be given a file
     * URI.
     */
    private String mAlbumPicturePath = null;
    public static final String ACCOUNT_MAINTRANCE_ICON_CACHE = "icon_cache/";//个人中心缓存目录
    /**
     * Evaluated once, when the class is initialized, from the external storage directory path.
     */
    public static final String ACCOUNT_DIR = Environment.getExternalStorageDirectory().getPath() + "/account/";
    /**
     * Passed to requestPermissions; onRequestPermissionsResult matches on it to resume the camera
     * capture.
     */
    private static final int MY_PERMISSIONS_REQUEST_CAMERA = 1;
    /**
     * Selects the album flow. On API 19 and above the image is picked with the document UI and
     * cropped in a separate step; below that, one get-content request both picks and crops.
     */
    final boolean mIsKitKat = Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
    ImageLoader imageLoader;
    DisplayImageOptions options;
    /**
     * Filled from the details reply in getData(). Every edit parser sends this value, so edits
     * made before that reply has been parsed carry whatever the field held then.
     */
    private String memberId;
    private ACache mCache; // android缓存框架


    /**
     * The order in onCreate matters. mCache is created first because getData reads the login
     * result from it, and init runs before setSupportActionBar because init is what looks up
     * personal_toolbar.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_personal);
        mCache = ACache.get(this);
        init();
        setSupportActionBar(personal_toolbar);
        userInfo = getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        userInfo_editor = userInfo.edit();
        // The details request is asynchronous. Listeners are attached right after it is sent,
        // while the loading page waits for the callback to switch it to view 2 or view 1.
        getData();
        rl_open_side.setOnClickListener(this);
        account_nick.setOnClickListener(this);
        account_sex.setOnClickListener(this);
        account_birthday.setOnClickListener(this);
        account_area.setOnClickListener(this);
        account_sign.setOnClickListener(this);
        iv_personal_main.setOnClickListener(this);
        iv_personal_one.setOnClickListener(this);
        iv_personal_two.setOnClickListener(this);
        iv_personal_three.setOnClickListener(this);
        iv_personal_four.setOnClickListener(this);
        iv_personal_five.setOnClickListener(this);
        lp_editpersonal.setOnLoadClickListener(new LoadingPage.reloadingListener() {
            @Override
            public void onItemClick() {
                // Retry puts the loading page back to view 0 and repeats the same details request;
                // its callback then moves the page to view 2 or view 1.
                lp_editpersonal.showPageView(0);
                getData();
            }
        });
    }

    public void pickImage(int imageStatus, boolean isModify) {
    }

    public void takePhoto(int imageStatus, boolean isModify) {
    }

    private void getData() {
        // Building the params throws if the cached "loginResult" is absent or has no "memberId".
        // The outer catch then only prints the trace, so no request is sent and the loading page
        // stays as it was.
        try {
            //获取个人信息
            Map<String, String> params = ParserConfig.getMemberDetailsParams(mCache.getAsJSONObject("loginResult").getString("memberId"));
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetMemberDetails(), "getMemberDetails", params, new VolleyInterface(getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    try {
                        // View 2 is set before parsing. If any key below is missing, getString
                        // throws and the catch switches the page to view 1, leaving some views
                        // already filled.
                        lp_editpersonal.showPageView(2);
                        JSONObject jo = new JSONObject(result);
                        // The portrait uses the loader's default display options. The five album
                        // slots use the options built in init with the xiangkuang drawable.
                        imageLoader.displayImage(jo.getString("portrait"), iv_personal_main);
                        imageLoader.displayImage(jo.getString("img1"), iv_personal_one, options);
                        imageLoader.displayImage(jo.getString("img2"), iv_personal_two, options);
                        imageLoader.displayImage(jo.getString("img3"), iv_personal_three, options);
                        imageLoader.displayImage(jo.getString("img4"), iv_personal_four, options);
                        imageLoader.displayImage(jo.getString("img5"), iv_personal_five, options);
                        // The server can send the literal text "null" for unset fields; nick,
                        // region and sign show "无" in that case. The birthday line below has no
                        // such substitution.
                        nick_setting_tv.setText(jo.getString("nick").equals("null") ? "无" : jo.getString("nick"));
                        area_setting_tv.setText(jo.getString("region").equals("null") ? "无" : jo.getString("region"));
                        age_setting_tv.setText(jo.getString("birthday"));
                        // Every later edit sends this id, so it must come from a successfully
                        // parsed reply.
                        memberId = jo.getString("memberId");
                        sign_setting_tv.setText(jo.getString("sign").equals("null") ? "无" : jo.getString("sign"));
                        //0为男，1为女
                        if (jo.getString("sex").equals("null")) {
                            // An unset sex shows as 男, the same text as code 0. Any other number
                            // shows 女, and a non-numeric value makes getInt throw into the catch.
                            sex_setting_tv.setText("男");
                        } else {
                            sex_setting_tv.setText(jo.getInt("sex") == 0 ? "男" : "女");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        lp_editpersonal.showPageView(1);
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    lp_editpersonal.showPageView(1);
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 初始化控件
     */
    private void init() {
        //顶部toobar
        personal_toolbar = (Toolbar) findViewById(R.id.personal_toolbar);
        //设置顶部页面title
        main_title = (TextView) findViewById(R.id.main_title);
        // Sets up the shared top bar for this screen: the title, a left arrow, the visible back
        // frame and a hidden right icon.
        main_title.setText("个人编辑");
        open_side = (ImageView) findViewById(R.id.open_side);
        open_side.setImageResource(R.drawable.arrow_left);
        back_fl = (FrameLayout) findViewById(R.id.back_fl);
        back_fl.setVisibility(View.VISIBLE);
        top_right_iv = (ImageView) findViewById(R.id.top_right_iv);
        top_right_iv.setVisibility(View.INVISIBLE);
        rl_open_side = (RelativeLayout) findViewById(R.id.rl_open_side);
        rl_area = (RelativeLayout) findViewById(R.id.rl_area);
        // The area row is removed from the layout with GONE, although its click listener is still
        // attached in onCreate.
        rl_area.setVisibility(View.GONE);
        lp_editpersonal = (LoadingPage) findViewById(R.id.lp_editpersonal);
        imageLoader = ImageLoader.getInstance();
        // Display options for the five album slots; the xiangkuang drawable is also what a deleted
        // slot shows.
        options = Options.getListOptions(R.drawable.xiangkuang);
        calendar = Calendar.getInstance(); //初始化日历实例
        // 个人头像及相册图片
        iv_personal_main = (ImageView) findViewById(R.id.iv_personal_main);
        iv_personal_one = (ImageView) findViewById(R.id.iv_personal_one);
        iv_personal_two = (ImageView) findViewById(R.id.iv_personal_two);
        iv_personal_three = (ImageView) findViewById(R.id.iv_personal_three);
        iv_personal_four = (ImageView) findViewById(R.id.iv_personal_four);
        iv_personal_five = (ImageView) findViewById(R.id.iv_personal_five);
        //个人信息name
        nick_setting_tv = (TextView) findViewById(R.id.nick_setting_tv);
        sex_setting_tv = (TextView) findViewById(R.id.sex_setting_tv);
        age_setting_tv = (TextView) findViewById(R.id.age_setting_tv);
        area_setting_tv = (TextView) findViewById(R.id.area_setting_tv);
        sign_setting_tv = (TextView) findViewById(R.id.sign_setting_tv);
        account_nick = (LinearLayout) findViewById(R.id.account_nick);
        account_sex = (LinearLayout) findViewById(R.id.account_sex);
        account_birthday = (LinearLayout) findViewById(R.id.account_birthday);
        account_area = (LinearLayout) findViewById(R.id.account_area);
        account_sign = (LinearLayout) findViewById(R.id.account_sign);
        personal_images = (LinearLayout) findViewById(R.id.personal_images);
        // Makes the photo block as tall as the screen is wide. On a 1080-pixel-wide display the
        // block gets a height of 1080, giving a square area.
        WindowManager wm = this.getWindowManager();
        int width = wm.getDefaultDisplay().getWidth();
        personal_images.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, width));

        IMGPATH = UtilsTool.getSDCardPath();
    }


    // 为弹出窗口实现监听类
    private View.OnClickListener itemsOnClick = new View.OnClickListener() {

        // Dismissing first means the popup closes whichever button was pressed, including one no
        // branch handles.
        public void onClick(View v) {
            menuWindow.dismiss();
            switch (v.getId()) {
                case R.id.btn_take_photo: //拍照
                    // Without camera permission the capture is deferred.
                    // onRequestPermissionsResult starts the same intent after the user grants it,
                    // using the picture_item still held from the tap.
                    if (ContextCompat.checkSelfPermission(EditPersonalActivity.this, Manifest.permission.CAMERA)
                            != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(EditPersonalActivity.this,
                                new String[]{Manifest.permission.CAMERA},
                                MY_PERMISSIONS_REQUEST_CAMERA);
                    } else {
                        // Records the slot (10–15) for the camera path. The capture itself returns
                        // under TAKE_A_PICTURE, not under this value.
                        REQUEST_CODE_CAMERA = picture_item;
                        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        // The camera writes the full image to IMGPATH/faceImage.jpeg, which the
                        // crop step then reads and overwrites.
                        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                                Uri.fromFile(new File(IMGPATH, IMAGE_FILE_NAME)));
                        startActivityForResult(intent, TAKE_A_PICTURE);
                    }
                    break;
                case R.id.btn_pick_photo:     //相册选择图片
                    // Recomputed from picture_item in case it changed. For example, picture_item
                    // 12 gives 22, the slot two code that onActivityResult checks when the picture
                    // comes back.
                    REQUEST_CODE_LOCAL = picture_item + 10;
                    if (mIsKitKat) {
                        selectImageUriAfterKikat();
                    } else {
                        cropImageUri();
                    }
                    break;
                case R.id.btn_del_photo:    // 删除图片
                    // Deletion is routed by REQUEST_CODE_LOCAL, which the slot tap set. The view
                    // falls back to the frame drawable, and getData sends five null bitmaps with
                    // the slot's 1–5 index. The portrait popup is built without a delete button,
                    // so code 20 never reaches here through that popup.
                    if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_one) {
                        iv_personal_one.setImageResource(R.drawable.xiangkuang);
                        getData(null, null, null, null, null, 1);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_two) {
                        iv_personal_two.setImageResource(R.drawable.xiangkuang);
                        getData(null, null, null, null, null, 2);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_three) {
                        iv_personal_three.setImageResource(R.drawable.xiangkuang);
                        getData(null, null, null, null, null, 3);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_four) {
                        iv_personal_four.setImageResource(R.drawable.xiangkuang);
                        getData(null, null, null, null, null, 4);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_five) {
                        iv_personal_five.setImageResource(R.drawable.xiangkuang);
                        getData(null, null, null, null, null, 5);
                    }
                    break;
                default:
                    break;
            }
        }

    };


    /**
     * Handles the profile rows, the six image slots and the toolbar arrow. Every listener set in
     * onCreate points here.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_personal_main:  //更改个人图像
                // The slot is stored in fields rather than passed along, because the popup handler
                // and onActivityResult run later and read picture_item and REQUEST_CODE_LOCAL.
                picture_item = REQUEST_CODE_CAMERA_main;
                REQUEST_CODE_LOCAL = picture_item + 10;
                // The portrait popup offers only take and pick; the five album popups add a delete
                // option.
                menuWindow = new PicturePopupWindow(this, itemsOnClick, "拍照", "从相册选择");
                menuWindow.showAtLocation(findViewById(R.id.account_sign),
                        Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_personal_one:
                picture_item = REQUEST_CODE_CAMERA_one;
                REQUEST_CODE_LOCAL = picture_item + 10;
                menuWindow = new PicturePopupWindow(this, itemsOnClick, "拍照", "从相册选择", "删除");
                menuWindow.showAtLocation(findViewById(R.id.account_sign),
                        Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_personal_two:
                picture_item = REQUEST_CODE_CAMERA_two;
                REQUEST_CODE_LOCAL = picture_item + 10;
                menuWindow = new PicturePopupWindow(this, itemsOnClick, "拍照", "从相册选择", "删除");
                menuWindow.showAtLocation(findViewById(R.id.account_sign),
                        Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_personal_five:
                picture_item = REQUEST_CODE_CAMERA_five;
                REQUEST_CODE_LOCAL = picture_item + 10;
                menuWindow = new PicturePopupWindow(this, itemsOnClick, "拍照", "从相册选择", "删除");
                menuWindow.showAtLocation(findViewById(R.id.account_sign),
                        Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_personal_four:
                picture_item = REQUEST_CODE_CAMERA_four;
                REQUEST_CODE_LOCAL = picture_item + 10;
                menuWindow = new PicturePopupWindow(this, itemsOnClick, "拍照", "从相册选择", "删除");
                menuWindow.showAtLocation(findViewById(R.id.account_sign),
                        Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;
            case R.id.iv_personal_three:
                picture_item = REQUEST_CODE_CAMERA_three;
                REQUEST_CODE_LOCAL = picture_item + 10;
                menuWindow = new PicturePopupWindow(this, itemsOnClick, "拍照", "从相册选择", "删除");
                menuWindow.showAtLocation(findViewById(R.id.account_sign),
                        Gravity.BOTTOM | Gravity.CENTER, 0, 0);
                break;
            case R.id.account_nick:   //更改昵称
                // The entered text is read inside the positive-button callback, so it is the value
                // at the moment 确定 is pressed.
                final EditText et_nick = new EditText(this);
                final android.app.AlertDialog nickdialog = new android.app.AlertDialog.Builder(this,
                        R.style.DialogStyle).setView(et_nick)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Length is checked on the raw text, but the trimmed text is sent.
                                // Up to 20 characters passes; 21 shows a toast and sends nothing,
                                // and an empty entry passes and is sent.
                                if(et_nick.getText().toString().length()>20){
                                    Toast.makeText(EditPersonalActivity.this,"最大字数不能超过20，请重新编辑",Toast.LENGTH_SHORT).show();
                                }else{
                                    // Mode 0 marks the value as the nickname, both for
                                    // ChangeInfoParser and for the success handler that picks
                                    // which view to update.
                                    getNickData(et_nick.getText().toString().trim(), 0);
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                // The dialog window is set to sit at the bottom with the mystyle animation; this
                // is configured on the dialog returned by show().
                Window nickwindow = nickdialog.getWindow();
                nickwindow.setGravity(Gravity.BOTTOM);
                nickwindow.setWindowAnimations(R.style.mystyle);
                break;
            case R.id.account_sex:   //更改性别
                // Index 0 is preselected, and the tapped index is sent directly as the sex code. 男
                // at index 0 and 女 at index 1 therefore match the 0 and 1 that getData decodes.
                String[] stringsex = {"男", "女"};
                android.app.AlertDialog dialogsex = new android.app.AlertDialog.Builder(this,
                        R.style.DialogStyle).setSingleChoiceItems(stringsex, 0, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A tap sends the change immediately and closes the dialog; there is no
                        // confirm step.
                        getSexData(which);
                        dialog.dismiss();
                    }
                }).setNegativeButton("取消", null).show();
                Window windowsex = dialogsex.getWindow();
                windowsex.setGravity(Gravity.BOTTOM);
                windowsex.setWindowAnimations(R.style.mystyle);
                break;
            case R.id.account_birthday: //出生日期
                // The picker opens on the date held in calendar, which init set to the time the
                // screen was built.
                DatePickerDialog dp = new DatePickerDialog(this, listener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                DatePicker picker = dp.getDatePicker();
                //设置日期的显示最大值
                picker.setMaxDate(System.currentTimeMillis());//获取当前时间
                dp.show();
                break;
            case R.id.account_area:  //更改地区
                final EditText et_area = new EditText(this);
                android.app.AlertDialog areadialog = new android.app.AlertDialog.Builder(this,
                        R.style.DialogStyle).setView(et_area)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // The text is refused above 20 characters with a toast; otherwise
                                // the trimmed text is sent as mode 2, the region.
                                if(et_area.getText().toString().length()>20){
                                    Toast.makeText(EditPersonalActivity.this,"最大字数不能超过40，请重新编辑",Toast.LENGTH_SHORT).show();
                                }else{
                                    getNickData(et_area.getText().toString().trim(), 2);
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                Window awindow = areadialog.getWindow();
                awindow.setGravity(Gravity.BOTTOM);
                awindow.setWindowAnimations(R.style.mystyle);
                break;
            case R.id.account_sign:  //更改签名
                final EditText et_sign = new EditText(this);
                android.app.AlertDialog signdialog = new android.app.AlertDialog.Builder(this,
                        R.style.DialogStyle).setView(et_sign)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // Signatures of up to 70 characters are accepted and sent as mode
                                // 1.
                                if(et_sign.getText().toString().length()>70){
                                    Toast.makeText(EditPersonalActivity.this,"最大字数不能超过70，请重新编辑",Toast.LENGTH_SHORT).show();
                                }else{
                                    getNickData(et_sign.getText().toString().trim(), 1);
                                }
                            }
                        }).setNegativeButton("取消", null).show();
                Window signwindow = signdialog.getWindow();
                signwindow.setGravity(Gravity.BOTTOM);
                signwindow.setWindowAnimations(R.style.mystyle);
                break;
            case R.id.rl_open_side: //Toobar返回
                // The toolbar arrow leaves through getMemberInfo, the same path as the back key.
                getMemberInfo();
                break;
        }
    }

    /**
     * Back is consumed by returning true, so the system does not close the screen itself;
     * getMemberInfo finishes it after refreshing the cache. Other keys get the default handling.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            getMemberInfo();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 返回回调用户缓存信息
     */
    private void getMemberInfo() {
        // This runs on back and on the toolbar arrow. It fetches the member details again,
        // replaces the cached "loginResult" and "logintoken", and broadcasts "action.refresh"
        // before finishing. The activity finishes on success, on a parse error, on a network
        // error and when the cached member id cannot be read.
        try {
            // The loading dialog is dismissed on each exit path below: success, parse failure,
            // network error and the outer catch.
            LoadDialog.show(this);
            Map<String, String> params = ParserConfig.getMemberDetailsParams(mCache.getAsJSONObject("loginResult").getString("memberId"));
            VolleyRequest.RequestPost(getApplicationContext(), MyApplication.getGetMemberDetails(), "getMemberDetails", params, new VolleyInterface(getApplicationContext()) {
                @Override
                public void onMySuccess(String result) {
                    LoadDialog.dismiss(EditPersonalActivity.this);
                    try {
                        JSONObject jo = new JSONObject(result);
                        // The whole details reply replaces the cached login result. Its memberId
                        // therefore remains readable the next time getData builds its params.
                        mCache.put("loginResult", jo);
                        // If the reply has no "token", getString throws after loginResult was
                        // already replaced. The catch then finishes without sending the refresh
                        // broadcast.
                        mCache.put("logintoken", jo.getString("token"));
                        Intent intent = new Intent();
                        intent.setAction("action.refresh");
                        // Sent before finish, so any receiver registered for "action.refresh" is
                        // told the cached profile changed.
                        sendBroadcast(intent);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                        finish();
                    }
                }

                @Override
                public void onMyError(VolleyError error) {
                    LoadDialog.dismiss(EditPersonalActivity.this);
                    finish();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            LoadDialog.dismiss(EditPersonalActivity.this);
            finish();
        }

    }

    /**
     * 日期控件监听事件
     */
    private DatePickerDialog.OnDateSetListener listener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // Builds a date from the chosen year, month and day using the old Date setters,
            // keeping the current time of day. setYear takes years since 1900, so 1995 is passed
            // as 95.
            Date time = new Date();
            Date nowtime = new Date();
            time.setYear(year - 1900);
            time.setMonth(monthOfYear);
            time.setDate(dayOfMonth);
            // time was created a moment before nowtime and keeps the same clock time. Picking
            // today therefore gives time <= nowtime and is accepted, while any later day shows the
            // error toast.
            if (time.getTime() <= nowtime.getTime()) {
                // The month is zero-based, so 1 is added. Only the month is zero-padded: year
                // 1995, month index 2, day 7 gives "1995-03-7", and month index 10 gives
                // "1995-11-7".
                String bd = (monthOfYear + 1) < 10 ? year + "-" + "0" + (monthOfYear + 1) + "-" + dayOfMonth : year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;
                getBData(bd);
            } else {
                Toast.makeText(EditPersonalActivity.this, "所选日期错误", Toast.LENGTH_SHORT).show();
            }
        }
    };


    /**
     * AndroidM权限· 拍摄图片
     */
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String permissions[], @NonNull int[] grantResults) {
        // Only the camera request is handled here; other codes go to the superclass.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Repeats the capture from itemsOnClick once permission is granted, with the
                    // slot taken from picture_item.
                    REQUEST_CODE_CAMERA = picture_item;
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT,
                            Uri.fromFile(new File(IMGPATH, IMAGE_FILE_NAME)));
                    startActivityForResult(intent, TAKE_A_PICTURE);
                } else {
                    Toast.makeText(this, "获取拍照权限失败", Toast.LENGTH_SHORT).show();
                }
                break;
            }
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }


    /**
     * 调用系统图库
     */
    public void selectPicFromLocal() {
        Intent intent;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
        } else {
            intent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        }
        // The result returns under REQUEST_CODE_LOCAL itself (20–25), which is the value that
        // onActivityResult's second test matches.
        startActivityForResult(intent, REQUEST_CODE_LOCAL);
    }

    /**
     * The request code tells which step finished, and REQUEST_CODE_LOCAL tells which slot it was
     * for. The two field comparisons come first, ahead of the fixed codes 30–70.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 相机返回
        if (requestCode == REQUEST_CODE_CAMERA) {
            if (cameraFile != null && cameraFile.exists()) {
                if (REQUEST_CODE_CAMERA == REQUEST_CODE_CAMERA_one) {
                } else if (REQUEST_CODE_CAMERA == REQUEST_CODE_CAMERA_two) {
                } else if (REQUEST_CODE_CAMERA == REQUEST_CODE_CAMERA_three) {
                } else if (REQUEST_CODE_CAMERA == REQUEST_CODE_CAMERA_four) {
                } else if (REQUEST_CODE_CAMERA == REQUEST_CODE_CAMERA_five) {
                } else if (REQUEST_CODE_CAMERA == REQUEST_CODE_CAMERA_main) {
                }
            }
        } else if (requestCode == REQUEST_CODE_LOCAL) {
            // This branch handles a picker result returned under the slot code. It decodes the
            // full-size image through MediaStore, and null data is skipped.
            if (data != null) {
                // 相册回调
                Uri selectedImage = data.getData();
                try {
                    Bitmap bp = MediaStore.Images.Media.getBitmap(this.getContentResolver(), selectedImage);
                    if (selectedImage != null) {
                        // Album slots one to five show the bitmap before uploading it. The bitmap
                        // goes in the argument position matching the slot, and the index repeats
                        // the slot number.
                        if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_one) {
                            iv_personal_one.setImageBitmap(bp);
                            getData(bp, null, null, null, null, 1);
                        } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_two) {
                            iv_personal_two.setImageBitmap(bp);
                            getData(null, bp, null, null, null, 2);
                        } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_three) {
                            iv_personal_three.setImageBitmap(bp);
                            getData(null, null, bp, null, null, 3);
                        } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_four) {
                            iv_personal_four.setImageBitmap(bp);
                            getData(null, null, null, bp, null, 4);
                        } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_five) {
                            iv_personal_five.setImageBitmap(bp);
                            getData(null, null, null, null, bp, 5);
                        } else {
                        }
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        } else if (requestCode == SELECT_A_PICTURE) {//4.4以前的版本
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // The crop wrote its result to the temp file, so the bitmap is decoded from
                    // IMGPATH; the returned data only has to be non-null.
                    Uri originalUri = Uri.fromFile(new File(IMGPATH,
                            TMP_IMAGE_FILE_NAME));
                    Bitmap bitmap = decodeUriAsBitmap(originalUri);
                    // Codes 21 to 25 upload into an album slot. Anything else, including 20 for
                    // the portrait, is sent through getMainPhotoData.
                    if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_one) {
                        iv_personal_one.setImageBitmap(bitmap);
                        getData(bitmap, null, null, null, null, 1);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_two) {
                        iv_personal_two.setImageBitmap(bitmap);
                        getData(null, bitmap, null, null, null, 2);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_three) {
                        iv_personal_three.setImageBitmap(bitmap);
                        getData(null, null, bitmap, null, null, 3);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_four) {
                        iv_personal_four.setImageBitmap(bitmap);
                        getData(null, null, null, bitmap, null, 4);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_five) {
                        iv_personal_five.setImageBitmap(bitmap);
                        getData(null, null, null, null, bitmap, 5);
                    } else {
                        getMainPhotoData(bitmap);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(EditPersonalActivity.this, "取消头像设置", Toast.LENGTH_SHORT).show();
            }

        } else if (requestCode == SELECET_A_PICTURE_AFTER_KIKAT) {//4.4以后的版本
            // On API 19 and above the picker only selects. Cropping is a second activity that
            // returns under SET_ALBUM_PICTURE_KITKAT.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // UtilsTool.getPath converts the document URI into a file path, so that a file
                    // URI can be handed to the crop activity.
                    mAlbumPicturePath = UtilsTool
                            .getPath(getApplicationContext(), data.getData());
                    cropImageUriAfterKikat(Uri.fromFile(new File(mAlbumPicturePath)));
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(EditPersonalActivity.this, "取消头像设置", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SET_ALBUM_PICTURE_KITKAT) {//4.4以上上的 RESULT_OK
            // Reads the crop output from the temp file, as the pre-4.4 branch does, and routes it
            // by REQUEST_CODE_LOCAL the same way.
            LogUtil.i("zou", "4.4以上上的 RESULT_OK");
            Uri originalUri = Uri
                    .fromFile(new File(IMGPATH, TMP_IMAGE_FILE_NAME));
            Bitmap bitmap = decodeUriAsBitmap(originalUri);
            if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_one) {
                iv_personal_one.setImageBitmap(bitmap);
                getData(bitmap, null, null, null, null, 1);
            } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_two) {
                iv_personal_two.setImageBitmap(bitmap);
                getData(null, bitmap, null, null, null, 2);
            } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_three) {
                iv_personal_three.setImageBitmap(bitmap);
                getData(null, null, bitmap, null, null, 3);
            } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_four) {
                iv_personal_four.setImageBitmap(bitmap);
                getData(null, null, null, bitmap, null, 4);
            } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_five) {
                iv_personal_five.setImageBitmap(bitmap);
                getData(null, null, null, null, bitmap, 5);
            } else {
                getMainPhotoData(bitmap);
            }
        } else if (requestCode == TAKE_A_PICTURE) {
            LogUtil.i("zou", "TAKE_A_PICTURE-resultCode:" + resultCode);
            // A finished capture goes on to cropping, and the crop returns under SET_PICTURE. Any
            // result other than OK is treated as a cancellation.
            if (resultCode == RESULT_OK) {//RESULT_OK
                cameraCropImageUri(Uri.fromFile(new File(IMGPATH,
                        IMAGE_FILE_NAME)));
            } else {
                Toast.makeText(EditPersonalActivity.this, "取消头像设置", Toast.LENGTH_SHORT).show();
            }
        } else if (requestCode == SET_PICTURE) {
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    // Decodes the cropped camera image, which replaced the capture in
                    // faceImage.jpeg. It is routed by REQUEST_CODE_LOCAL, set to picture_item + 10
                    // when the slot was tapped.
                    Uri originalUri = Uri
                            .fromFile(new File(IMGPATH, IMAGE_FILE_NAME));
                    Bitmap bitmap = decodeUriAsBitmap(originalUri);
                    if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_one) {
                        iv_personal_one.setImageBitmap(bitmap);
                        getData(bitmap, null, null, null, null, 1);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_two) {
                        iv_personal_two.setImageBitmap(bitmap);
                        getData(null, bitmap, null, null, null, 2);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_three) {
                        iv_personal_three.setImageBitmap(bitmap);
                        getData(null, null, bitmap, null, null, 3);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_four) {
                        iv_personal_four.setImageBitmap(bitmap);
                        getData(null, null, null, bitmap, null, 4);
                    } else if (REQUEST_CODE_LOCAL == REQUEST_CODE_LOCAL_five) {
                        iv_personal_five.setImageBitmap(bitmap);
                        getData(null, null, null, null, bitmap, 5);
                    } else {
                        getMainPhotoData(bitmap);
                    }
                }
            } else if (resultCode == RESULT_CANCELED) {
                Toast.makeText(EditPersonalActivity.this, "取消头像设置", Toast.LENGTH_SHORT).show();
            } else {
                // Result codes other than OK and CANCELED show a failure toast.
                Toast.makeText(EditPersonalActivity.this, "设置头像失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * 更换头像接口
     */
    private void getData(final Bitmap bp1, final Bitmap bp2, final Bitmap bp3, final Bitmap bp4, final Bitmap bp5, final int index) {
        // Uploads to or clears one album slot. ChangeImgParser receives the member id, five bitmap
        // positions and the 1–5 index. A delete passes five nulls; a pick passes the bitmap only
        // in the index's position.
        final MyProgressDialog dialog = new MyProgressDialog(this, "正在更改设置...");
        final ChangeImgParser parser = new ChangeImgParser(memberId, bp1, bp2, bp3, bp4, bp5, index);
        HttpNetTool.netWork(new NetTaskResultInterface() {
            @Override
            public void netTaskResultInterface(BaseEntity myBaseEntity) {
                String result = parser.getJson();
                // The parser result is read as a numeric status, where "0" is success. No view is
                // touched on success because the caller already changed it. Any other number, or
                // null, shows a retry toast.
                if (result != null) {
                    if (Integer.parseInt(result) == 0) {
                    } else {
                        Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {

                    Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
                // The progress dialog is closed after either outcome, once the status has been
                // parsed.
                dialog.closeProgressDialog();
            }
        }, parser, dialog, this);
    }

    /**
     * 更改昵称，签名
     */
    private void getNickData(final String nick, final int nos) {
        // One request serves three text fields, and nos picks the view updated on success: 0
        // nickname, 1 signature, 2 region. The nick parameter carries whichever text was entered.
        final MyProgressDialog dialog = new MyProgressDialog(this, "正在更改设置...");
        final ChangeInfoParser parser = new ChangeInfoParser(memberId, nick, nos);
        HttpNetTool.netWork(new NetTaskResultInterface() {
            @Override
            public void netTaskResultInterface(BaseEntity myBaseEntity) {
                String result = parser.getJson();
                if (result != null) {
                    if (Integer.parseInt(result) == 0) {
                        // Views change only after status 0, so a rejected edit leaves the previous
                        // text visible.
                        if (nos == 0) {
                            nick_setting_tv.setText(nick);
                        } else if (nos == 1) {
                            sign_setting_tv.setText(nick);
                        } else if (nos == 2) {
                            area_setting_tv.setText(nick);
                        }
                    } else {
                        Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
                dialog.closeProgressDialog();
            }
        }, parser, dialog, this);
    }

    /**
     * 更改出生日期
     */
    private void getBData(final String birthday) {
        // Sends the string built in onDateSet, for example "1995-03-7", and displays that same
        // string once the server returns 0.
        final MyProgressDialog dialog = new MyProgressDialog(this, "正在更改设置...");
        final ChangeBirthInfoParser parser = new ChangeBirthInfoParser(memberId, birthday);
        HttpNetTool.netWork(new NetTaskResultInterface() {
            @Override
            public void netTaskResultInterface(BaseEntity myBaseEntity) {
                String result = parser.getJson();
                if (result != null) {
                    if (Integer.parseInt(result) == 0) {
                        age_setting_tv.setText(birthday);
                    } else {
                        Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
                dialog.closeProgressDialog();
            }
        }, parser, dialog, this);
    }

    /**
     * 更改性别
     */
    private void getSexData(final int sex) {
        final MyProgressDialog dialog = new MyProgressDialog(this, "正在更改设置...");
        // The chosen index goes out as text, "0" or "1". On success only those two values change
        // the label.
        final ChangeSexInfoParser parser = new ChangeSexInfoParser(memberId, String.valueOf(sex));
        HttpNetTool.netWork(new NetTaskResultInterface() {
            @Override
            public void netTaskResultInterface(BaseEntity myBaseEntity) {
                String result = parser.getJson();
                if (result != null) {
                    if (Integer.parseInt(result) == 0) {
                        if (sex == 0) {
                            sex_setting_tv.setText("男");
                        } else if (sex == 1) {
                            sex_setting_tv.setText("女");
                        }
                    } else {
                        Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                    }

                } else {
                    Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
                dialog.closeProgressDialog();
            }
        }, parser, dialog, this);
    }

    /**
     * 更改个人主头像地址
     */
    private void getMainPhotoData(final Bitmap bp) {
        final MyProgressDialog dialog = new MyProgressDialog(this, "正在更改设置...");
        // Uploads the portrait. Unlike the album slots, the image view is updated only after the
        // server returns 0.
        final ChangeImageInfoParser parser = new ChangeImageInfoParser(memberId, bp);
        HttpNetTool.netWork(new NetTaskResultInterface() {
            @Override
            public void netTaskResultInterface(BaseEntity myBaseEntity) {
                String result = parser.getJson();
                if (result != null) {
                    if (Integer.parseInt(result) == 0) {
                        iv_personal_main.setImageBitmap(bp);
                    } else {
                        Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Toast.makeText(EditPersonalActivity.this, "连接服务器失败，请重试", Toast.LENGTH_SHORT).show();
                }
                dialog.closeProgressDialog();
            }
        }, parser, dialog, this);
    }

    /**
     * 4.4以上调用图库
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    private void selectImageUriAfterKikat() {
        Intent intent;
        // ACTION_OPEN_DOCUMENT with CATEGORY_OPENABLE requests an image that can be opened as a
        // stream. The result comes back under SELECET_A_PICTURE_AFTER_KIKAT for cropping.
        intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        startActivityForResult(intent, SELECET_A_PICTURE_AFTER_KIKAT);
    }

    /**
     *  4.4以下调用图库并裁剪图片
     */
    private void cropImageUri() {
        // Picks and crops in one request: a 1:1 aspect, scaled to 600 by 600, written as JPEG to
        // the temp file. With return-data false, the image is expected in the temp file rather
        // than in the result intent.
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(IMGPATH, TMP_IMAGE_FILE_NAME)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, SELECT_A_PICTURE);
    }

    /**
     * 将Uri解码为Bitmap
     */
    private Bitmap decodeUriAsBitmap(Uri uri) {
        // Returns null when the URI cannot be opened. decodeStream can also yield null for data it
        // cannot decode, and callers pass the result on unchecked.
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

    /**
     * 剪切图片
     */
    private void cameraCropImageUri(Uri uri) {
        // Uses the same 600 by 600 square settings as the album crops. Input and output are the
        // same URI, so the cropped image overwrites the camera capture.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/jpeg");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, SET_PICTURE);
    }

    /**
     * 4.4以上剪切图片
     */
    private void cropImageUriAfterKikat(Uri uri) {
        // Crops the picked file into the temp file, leaving the original picture as it is, and
        // returns under SET_ALBUM_PICTURE_KITKAT.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/jpeg");
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 600);
        intent.putExtra("outputY", 600);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT,
                Uri.fromFile(new File(IMGPATH, TMP_IMAGE_FILE_NAME)));
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", true);
        startActivityForResult(intent, SET_ALBUM_PICTURE_KITKAT);

    }
}
