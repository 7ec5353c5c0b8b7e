/*
 * Shows the logged-in buyer's account details and lets the user change the avatar, open editors
 * for name, gender, birthday and password, or log out. The fields are first filled from the Buyer
 * singleton. They are refreshed on every onResume by a query whose reply reaches mHandler and
 * passes through doUserData into setView. Changing the avatar is a chain of activity results: an
 * action sheet picks camera or gallery, the image is written to a local file and handed to the
 * system crop screen, then the cropped bitmap is shown and uploaded. The server's answer to the
 * upload is handled in doHead.
 */
package com.zenmetro.activity.user;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.support.v7.view.menu.MenuPopupHelper;
import android.support.v7.widget.PopupMenu;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.baoyz.actionsheet.ActionSheet;
import com.zenmetro.MainActivity;
import com.zenmetro.R;
import com.zenmetro.activity.BaseActivity;
import com.zenmetro.activity.home.MessageActivity;
import com.zenmetro.constant.HttpUrlConstant;
import com.zenmetro.constant.Zenmetro;
import com.zenmetro.entity.user.Buyer;
import com.zenmetro.json.UserJson;
import com.zenmetro.utils.RoundedBitmapDrawableUtil;
import com.zenmetro.utils.StrUtil;
import com.zenmetro.view.BaseBar;
import com.zenmetro.view.TopBar;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountManagementActivity
 * 用户账户管理界面
 */
public class AccountManagementActivity extends BaseActivity implements View.OnClickListener,
        PopupMenu.OnMenuItemClickListener, ActionSheet.ActionSheetListener{
    /**
     * Tappable rows, each registered in initView with this activity as click listener and routed
     * by view id in onClick.
     */
    private RelativeLayout mAMHeadRL,mAMRealNameRL,mAMGenderRL,mAMBirthdayRL,mAMChangePasswordRL;
    private ImageView mAMHeadSDV;
    private TextView mAMUserNameTV,mAMRealNameTV,mAMGenderTV,mAMBirthdayTV;
    private Button mAMExitBtn;

    /**
     * Captured once in initView from Buyer.getInstance and read by setView and sendImage.
     */
    private Buyer mBuyer;
    /**
     * Message codes that tell mHandler which network reply a message carries; they travel on a
     * different channel from the request codes below, so sharing the value 1 with
     * CAMERA_REQUEST_CODE does not clash.
     */
    private final int MESSAGE_UPLOAD_HEAD = 0;
    private final int MESSAGE_USER = 1;

    /**
     * Request codes passed to startActivityForResult and matched in onActivityResult to tell the
     * camera, gallery and crop results apart.
     */
    private static final int CAMERA_REQUEST_CODE = 1;
    private static final int GALLERY_REQUEST_CODE = 2;
    private static final int CROP_REQUEST_CODE = 3;

    /**
     * Always points at head.png in the app folder on external storage; every saveBitmap call
     * overwrites it, and sendImage uploads whatever it last holds.
     */
    private File headFile;
    /**
     * Uri of the locally saved image that is handed to the crop screen.
     */
    private Uri bmUri;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_account_management);

        //初始化顶部导航栏
        initTopBar();
        //初始化界面
        initView();
    }

    /**
     * 初始化顶部导航栏
     */
    private void initTopBar(){
        // The right-hand layout is looked up first and kept final so the click callback can anchor
        // the popup menu to it.
        TopBar topBar = (TopBar)findViewById(R.id.view_topbar);
        final LinearLayout mRightLinearLayout = topBar.getmRightLinearLayout();
        topBar.setLeftTitleBackground(ContextCompat.getDrawable(this,R.mipmap.view_back));
        topBar.setMidTitle("账户管理");
        topBar.setRightTitleBackground(ContextCompat.getDrawable(this,R.mipmap.view_more));
        topBar.setOnTopBarClickListener(new BaseBar.topBarClickListener() {
            @Override
            public void leftClick() {
                finish();
            }

            @Override
            public void rightClick() {
                initMore(mRightLinearLayout);
            }
        });
    }

    /**
     * 初始化PopupMenu
     * @param view
     */
    private void initMore(View view){
        // A new menu is built on every tap, so no popup state is kept between clicks.
        PopupMenu mPopupMenu = new PopupMenu(this,view);
        mPopupMenu.getMenuInflater().inflate(R.menu.home_and_message_popup_menu,mPopupMenu.getMenu());
        mPopupMenu.setOnMenuItemClickListener(this);
        try{
            //反射显示图标
            Field field = mPopupMenu.getClass().getDeclaredField("mPopup");
            field.setAccessible(true);
            MenuPopupHelper helper = (MenuPopupHelper)field.get(mPopupMenu);
            helper.setForceShowIcon(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
        mPopupMenu.show();
    }

    /**
     * 初始化界面
     */
    private void initView(){
        // Reads the cached buyer so the screen shows data before the network refresh started in
        // onResume returns.
        mBuyer = Buyer.getInstance();

        mAMHeadRL = (RelativeLayout)findViewById(R.id.account_management_head_rl);
        mAMHeadSDV = (ImageView) findViewById(R.id.account_management_head_sdv);
        mAMHeadRL.setOnClickListener(this);
        mAMUserNameTV = (TextView)findViewById(R.id.account_management_user_name_tv);

        mAMRealNameRL = (RelativeLayout)findViewById(R.id.account_management_real_name_rl);
        mAMRealNameRL.setOnClickListener(this);
        mAMRealNameTV = (TextView)findViewById(R.id.account_management_real_name_tv);

        mAMGenderRL = (RelativeLayout)findViewById(R.id.account_management_gender_rl);
        mAMGenderRL.setOnClickListener(this);
        mAMGenderTV = (TextView)findViewById(R.id.account_management_gender_tv);

        mAMBirthdayRL = (RelativeLayout)findViewById(R.id.account_management_birthday_rl);
        mAMBirthdayRL.setOnClickListener(this);
        mAMBirthdayTV = (TextView)findViewById(R.id.account_management_birthday_tv);

        mAMChangePasswordRL = (RelativeLayout)findViewById(R.id.account_management_change_password_rl);
        mAMChangePasswordRL.setOnClickListener(this);

        mAMExitBtn = (Button)findViewById(R.id.account_management_exit_btn);
        mAMExitBtn.setOnClickListener(this);

        // Must run after all views are looked up, since setView writes straight into them.
        setView();
    }

    /**
     * 点击布局事件
     * @param v
     */
    @Override
    public void onClick(View v) {
        // Only the head row opens a choice sheet here; the other rows hand off to separate editor
        // screens, whose changes show up when onResume fetches the user again.
        switch (v.getId()){
            case R.id.account_management_head_rl:
                //弹出头像操作选项
                ActionSheet.createBuilder(this,getSupportFragmentManager())
                        .setCancelButtonTitle("取消")
                        .setOtherButtonTitles("拍照","从手机相册选择")
                        .setCancelableOnTouchOutside(true)
                        .setListener(this)
                        .show();
                break;
            case R.id.account_management_real_name_rl://修改真实姓名界面
                startActivity(new Intent(AccountManagementActivity.this,ChangeRealNameActivity.class));
                break;
            case R.id.account_management_gender_rl://修改性别界面
                startActivity(new Intent(AccountManagementActivity.this,ChangeGenderActivity.class).putExtra("gender",mBuyer.getGender()));
                break;
            case R.id.account_management_birthday_rl://修改生日界面
                startActivity(new Intent(AccountManagementActivity.this,ChangeBirthdayActivity.class));
                break;
            case R.id.account_management_change_password_rl://修改密码界面
                startActivity(new Intent(AccountManagementActivity.this,ChangePasswordActivity.class));
                break;
            case R.id.account_management_exit_btn://退出当前登录用户
                doExit();
                break;
        }
    }

    /**
     * 退出操作，
     * 清除SharedPreferences中登录标记，将内存数据置空，
     * 重置当前首页为HomeFragment，进入LoginActivity
     */
    private void doExit(){
        SharedPreferences sp = this.getSharedPreferences("Login", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // commit writes synchronously, so the marker is stored before the login screen is started.
        editor.putLong("BuyerId",-1L);
        editor.commit();
        editor.clear();
        Buyer.setBuyer(null);
        // Static tab selection on MainActivity, set back to the home tab id.
        MainActivity.selectId = R.id.main_bottom_home;
        //进入登录界面
        startActivity(new Intent(AccountManagementActivity.this,LoginActivity.class));
        finish();
    }
    /**
     * 右上角菜单选项事件
     * @param item
     * @return
     */
    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // Stays null for unknown item ids so nothing is started, yet the click is still reported
        // as handled.
        Intent intent = null;
        switch (item.getItemId()){
            case R.id.home_and_message_popup_menu_home://跳转到首页
                intent = new Intent(this,MainActivity.class);
                break;
            case R.id.home_and_message_popup_menu_message://跳转到消息界面
                intent = new Intent(this,MessageActivity.class);
                break;
        }
        if (intent != null){
            startActivity(intent);
        }
        return true;
    }

    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

    }

    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        // index follows the order given to setOtherButtonTitles: 0 is the camera entry and 1 is
        // the gallery entry.
        switch (index) {
            case 0://拍照
                // No output location is given, so the camera app returns its picture as a bitmap
                // in the data extra, which onActivityResult reads.
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                startActivityForResult(intent, CAMERA_REQUEST_CODE);
                break;
            case 1://打开相册
                intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                startActivityForResult(intent, GALLERY_REQUEST_CODE);
                break;
        }
    }

    /**
     * 数据显示
     */
    private void setView(){
        // Each field is written only when its value passes StrUtil.isNullNull; otherwise the label
        // keeps whatever text it had.
        if (! StrUtil.isNullNull(mBuyer.getUserName()))mAMUserNameTV.setText(mBuyer.getUserName());
        if (! StrUtil.isNullNull(mBuyer.getRealName()))mAMRealNameTV.setText(mBuyer.getRealName());
        if (! StrUtil.isNullNull(mBuyer.getGender())){
            // Gender codes: "0" shows undisclosed, "1" male and "2" female; any other non-empty
            // code clears the label.
            if ("0".equals(mBuyer.getGender())) mAMGenderTV.setText("保密");
            else if ("1".equals(mBuyer.getGender())) mAMGenderTV.setText("男");
            else if ("2".equals(mBuyer.getGender())) mAMGenderTV.setText("女");
            else mAMGenderTV.setText("");
        }
        if (! StrUtil.isNullNull(mBuyer.getBirthday())) mAMBirthdayTV.setText(mBuyer.getBirthday());

        // The avatar URL is built from the buyer id and the stored markAdd, so without a markAdd
        // the image view keeps its layout default.
        if (! StrUtil.isNullNull(mBuyer.getMarkAdd())){
            String getHead = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getHead(mBuyer.getBuyID(),mBuyer.getMarkAdd()));
            mAMHeadSDV.setImageURI(Uri.parse(getHead));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs after onCreate and again on every return from the editor screens, so their changes
        // reach this screen.
        getUserData();
    }

    /**
     * 根据用户id查询用户信息
     * 重新设置用户信息
     */
    private void getUserData(){
        // The reply comes back through mHandler under MESSAGE_USER and ends in doUserData.
        String getQueryBuyerById = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getQueryBuyerById(Buyer.getInstance().getBuyID()));
        try {
            Zenmetro.mZenmetroRequestUtil.getRequest(getQueryBuyerById,mHandler,MESSAGE_USER);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理用户信息
     * @param byte_data
     */
    private void doUserData(byte[] byte_data){
        try {
            // The parsed buyer replaces the singleton before setView redraws; a JSON error leaves
            // both the singleton and the screen unchanged.
            Buyer buyer = new UserJson().parseLoginJson(byte_data);
            Buyer.setBuyer(buyer);
            setView();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置打开活动返回值触发事件
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode is not read; each branch proceeds only when data is present.
        switch (requestCode){
            case CAMERA_REQUEST_CODE://返回相机
                if (data != null) {
                    Bundle extras = data.getExtras();
                    if (extras != null){
                        // Camera flow: the returned bitmap is saved to headFile, then its file Uri
                        // goes to the crop screen.
                        Bitmap bitmap = extras.getParcelable("data");
                        bmUri = saveBitmap(bitmap);
                        startImageZoom(bmUri);
                    }
                }
                break;
            case GALLERY_REQUEST_CODE://返回相册
                if (data != null) {
                    //获得图片的uri
                    Uri uri = data.getData();
                    // Gallery images are copied into headFile first, so the crop screen receives a
                    // local file Uri.
                    bmUri = convertUri(uri);

                    //调用系统截图压缩
                    startImageZoom(bmUri);
                }
                break;
            case CROP_REQUEST_CODE:
                if (data != null) {
                    Bundle extras = data.getExtras();
                    // The crop screen was asked for return-data, so the 200 by 200 cropped bitmap
                    // arrives in the data extra.
                    Bitmap bmp = extras.getParcelable("data");

                    sendImage(bmp);
                }
                break;
        }
    }

    /**
     * 读取Uri对应的图片并另存到本地，返回新文件的Uri
     * @param uri
     * @return
     */
    private Uri convertUri(Uri uri){
        // Stays null if opening or reading the stream throws.
        Uri bUri=null;
        try {
            InputStream is = getContentResolver().openInputStream(uri);
            //用流创建一个位图
            Bitmap bitmap = BitmapFactory.decodeStream(is);
            //关闭流
            is.close();
            //将bitmap 转换为uri
            bUri = saveBitmap(bitmap);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bUri;
    }

    /**
     * 将Bitmap写入SD中，返回Uri
     * @param bmp
     * @return
     */
    private Uri saveBitmap(Bitmap bmp){
        Uri uri = null;

        // Only one directory level is created, directly under the external storage root.
        File tmpDir = new File(Environment.getExternalStorageDirectory()+"/com.zenmetro");
        if (!tmpDir.exists()){
            tmpDir.mkdir();
        }

        headFile = new File(tmpDir, "head.png");
        try {
            // On a write error the exception is printed and null is returned instead of a Uri.
            FileOutputStream fos = new FileOutputStream(headFile);
            bmp.compress(Bitmap.CompressFormat.PNG,85,fos);
            fos.flush();
            fos.close();
            uri = Uri.fromFile(headFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return uri;
    }

    /**
     * 图片裁剪调用系统方法
     * @param uri
     */
    private void startImageZoom(Uri uri) {
        // Uses the system crop action: aspectX and aspectY of 1 force a square, outputX and
        // outputY scale it to 200 by 200 pixels, and return-data puts the result in the reply
        // extras read by the CROP_REQUEST_CODE branch.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("crop", true);
        //宽高比1:1
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        //保存的照片宽高
        intent.putExtra("outputX", 200);
        intent.putExtra("outputY", 200);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, CROP_REQUEST_CODE);
    }

    /**
     * 将图片以圆形显示，并上传头像文件至服务器
     * 使用了RoundedBitmapDrawableUtil
     */
    private void sendImage(Bitmap bitmap){
        //压缩图片
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 60,baos);

        // The rounded preview is shown right away, before the server confirms the upload; on
        // success doHead later swaps in the server's copy.
        mAMHeadSDV.setImageDrawable(new RoundedBitmapDrawableUtil().saveRoundedBitmap(this,bitmap));

        //发送请求
        String url = HttpUrlConstant.getHttpMethod("appBuyer/uploadMarkAdd.do");
        try {
            FileOutputStream fos = new FileOutputStream(headFile);
            baos.writeTo(fos);
            fos.close();
            // The buyer id is sent as a string along with the current markAdd and the cropped
            // image, written to headFile; the reply arrives under MESSAGE_UPLOAD_HEAD.
            Zenmetro.mZenmetroRequestUtil.uploadFilesRequest(url,""+mBuyer.getBuyID(),mBuyer.getMarkAdd(),headFile,mHandler,MESSAGE_UPLOAD_HEAD);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 处理头像上传结果
     * @param byte_data
     */
    private void doHead(byte[] byte_data) throws JSONException{
        // Empty, blank or non-JSON replies are ignored silently, leaving the local preview in
        // place.
        if (StrUtil.isByteNull(byte_data) || StrUtil.isNull(new String(byte_data))) return;
        if (!StrUtil.isJson(new String(byte_data))) return;
        JSONObject resultJO = new JSONObject(new String(byte_data));
        // Only resMsg "0" with a non-null markAdd changes the image and the buyer's markAdd. For
        // example, resMsg "0" with markAdd "a.png" builds the head URL from the current buyer id
        // and "a.png", while any other resMsg keeps the preview.
        if (resultJO.has("resMsg") && !resultJO.isNull("resMsg")){
            String resMsg = resultJO.getString("resMsg");
            if ("0".equals(resMsg)){//图片上传成功，显示服务器返回的头像
                if (resultJO.has("markAdd") && !resultJO.isNull("markAdd")){
                    String markAdd = resultJO.getString("markAdd");
                    Buyer.getInstance().setMarkAdd(markAdd);
                    String getHead = HttpUrlConstant.getHttpMethod(HttpUrlConstant.getHead(Buyer.getInstance().getBuyID(), markAdd));
                    mAMHeadSDV.setImageURI(Uri.parse(getHead));
                }
            }
        }
    }

    /**
     * 接收消息
     */
    Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            // A failed request brings no reply; the screen keeps what it shows.
            if (msg.arg1 == Zenmetro.FAILURE) {
                return true;
            }
            switch (msg.what) {
                case MESSAGE_UPLOAD_HEAD:
                    // Logs the raw upload reply before parsing it.
                    Log.e("MainActivity",new String((byte[])msg.obj));
                    try {
                        doHead((byte[])msg.obj);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case MESSAGE_USER:
                    doUserData((byte[])msg.obj);

                    break;
            }
            return true;
        }
    });

    /**
     * 回退事件
     */
    @Override
    public void onBackPressed() {
        finish();
    }
}
