/*
 * Lets a merchant whose review was rejected retake up to four photos and enter an install address,
 * then resubmit them. Tapping a photo slot tags the view with a key, records it as
 * currentImageView with a file name, and calls takePhoto, which either requests permissions
 * (resuming in onRequestPermissionsResult) or starts the camera with request code 4.
 * onActivityResult turns the result into a bitmap, shows it in the matching slot and stores its
 * Base64 form in imageMap under the tag. submitModifiedInfo sends those images with the address,
 * then reloads merchant info and closes the screen when that reload succeeds. The picture
 * directory is cleared on create and on destroy.
 */
package com.code.youpos.ui.activity.mine;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.code.ldposyou.R;
import com.code.youpos.core.callback.ResultCallback;
import com.code.youpos.util.Base64Image;
import com.code.youpos.util.StringUtils;
import com.code.youpos.util.ToolUtil;
import com.code.youpos.util.AppUtils;
import com.code.youpos.util.TokenManager;
import com.code.youpos.common.uitls.Permissions.PermissionsChecker;
import com.code.youpos.common.base.AppConstants;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.base.ActivityManager;
import com.code.youpos.common.bean.CommonData;
import com.code.youpos.common.bean.MerchantAddInfo;
import com.code.youpos.common.bean.MerchantImage;
import com.code.youpos.common.bean.MerchantNewAddInfo;
import com.code.youpos.threelib.retrofit.CommDataObserver;
import com.code.youpos.threelib.retrofit.NetWorks;
import com.code.youpos.ui.view.TopView;
import com.code.youpos.ui.view.OnViewClickListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 驳回界面，重新提交
 */
public class MerchantOVRResetActivity extends BaseActivity {


    private ImageView cardCheckView;
    private ImageView bankCheckView;
    private ImageView peopleFcView;
    private ImageView cardFcView;
    private PermissionsChecker permissionHelper;
    private String imageFileName;
    public String imagePath;
    public ImageView currentImageView;
    private TextView addressView;
    /**
     * Keyed by the slot tags "2" to "5"; holds only slots photographed on this screen, one entry
     * per slot.
     */
    private final Map<String, MerchantImage> imageMap = new HashMap<String, MerchantImage>();

    private final OnViewClickListener clickListener = new OnViewClickListener() {
        @Override
        public void onViewClick(View v) {
            switch (v.getId()) {
                case R.id.btn_sum:
                    // An empty map means no photo was retaken, so submission is blocked; beyond
                    // this only the address is checked.
                    if (imageMap.size() == 0) {
                        showToast("请修改问题图片！");
                        return;
                    }
                    if (StringUtils.isEmpty(addressView.getText().toString())) {
                        showToast("请输入装机地址");
                        return;
                    }
                    submitModifiedInfo();
                    break;
                case R.id.back:
                    onBackPressed();
                    break;
                case R.id.people_fc:
                    // The tag serves as the imageMap key and, parsed as an integer, as the
                    // MerchantImage type; it must be set before takePhoto so onActivityResult can
                    // find the slot.
                    v.setTag("2");
                    currentImageView = (ImageView) v;
                    imageFileName = "people_fc.jpg";
                    takePhoto();

                    break;
                case R.id.card_fc:

                    v.setTag("3");
                    currentImageView = (ImageView) v;
                    imageFileName = "card_fc.jpg";
                    takePhoto();

                    break;
                case R.id.bank_check:

                    v.setTag("4");
                    currentImageView = (ImageView) v;
                    imageFileName = "bank_check.jpg";
                    takePhoto();
                    break;
                case R.id.card_check:

                    v.setTag("5");
                    currentImageView = (ImageView) v;
                    imageFileName = "card_check.jpg";
                    takePhoto();
                    break;
            }
        }
    };

    private void reloadAuthStatus() {
        // The screen closes only once merchant info has been reloaded; on failure nothing happens
        // and the screen stays open.
        TokenManager.getInstance().loadMerchantInfo(this, new ResultCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        ActivityManager.getInstance().finishActivity(MerchantOVRResetActivity.this);
                    }

                    @Override
                    public void onFailure(boolean isCustom, String message) {
                    }
                });
    }

    private void submitModifiedInfo() {

        MerchantAddInfo info = new MerchantAddInfo();

        List<MerchantImage> list = new ArrayList<MerchantImage>();

        // Walks keys "2" to "5" in fixed order so the list order does not depend on HashMap
        // iteration; slots never photographed are skipped, e.g. photos for "3" and "5" give a
        // two-element list in that order.
        for (int i = 2; i < 6; i++) {
            MerchantImage image = imageMap.get(i + "");

            if (image != null) {
                list.add(image);
            }
        }

        info.setImageList(list);
        info.setTerminalAddr(addressView.getText().toString());

        addDisposable(NetWorks.updateAuthInfo(info, new CommDataObserver<CommonData>(this) {
            @Override
            public void onSuccess(CommonData data) {
                // reloadAuthStatus is what closes the screen, and only when its callback reports
                // success; the stored add-info is cleared and the toast shown regardless.
                reloadAuthStatus();
                MerchantNewAddInfo.getAddInfo().clearAddinfoData();
                showToast("信息修改成功！");

            }
        }));
    }

    private void initViews() {


        TopView topView = findViewById(R.id.top_view);
        topView.setOnclick(clickListener);
        findViewById(R.id.btn_sum).setOnClickListener(clickListener);
        TextView name = findViewById(R.id.name);
        TextView phone_nu = findViewById(R.id.phone_nu);
        TextView bank_nu = findViewById(R.id.bank_num);
        TextView bank_na = findViewById(R.id.bank_na);
        addressView = findViewById(R.id.address);

        cardCheckView = findViewById(R.id.card_check);
        cardCheckView.setOnClickListener(clickListener);
        bankCheckView = findViewById(R.id.bank_check);
        bankCheckView.setOnClickListener(clickListener);
        peopleFcView = findViewById(R.id.people_fc);
        peopleFcView.setOnClickListener(clickListener);
        cardFcView = findViewById(R.id.card_fc);
        cardFcView.setOnClickListener(clickListener);

        // Built here so takePhoto and the permission callback share one checker, including its
        // list of denied permissions.
        permissionHelper = new PermissionsChecker(this);
    }


    /**
     * 拍照
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void takePhoto() {
        // Copies the chosen name into imagePath, which onActivityResult reads to find the saved
        // file; a call repeated after a permission grant reuses the same name.
        imagePath = imageFileName;
        if (StringUtils.isEmpty(imagePath)) {
            return;
        }

        try {

            // With permissions missing the photo is deferred: the request uses code 120, and
            // onRequestPermissionsResult calls takePhoto again once they are granted.
            if (permissionHelper.lacksPermissions(permissionHelper.permissions)) {
                requestPermissions(permissionHelper.permissions,
                        120);
                return;
            } else {
                // Request code 4 must match the case handled in onActivityResult.
                ToolUtil.takePhoto(this, 4,
                        imagePath);
            }
        } catch (Exception e) {
            showToast("请设置访问相机的权限！");
        }
    }


    @Override
    protected void onActivityResult(final int requestCode, final int resultCode,
                                    final Intent intent) {
        // Cancelled or failed captures leave the slot and imageMap untouched.
        if (resultCode != RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 4:  // 拍照返回
                Bitmap bitmap = null;
                // With a returned intent only its "data" extra is used, and an intent without it
                // leaves bitmap null so the result is ignored; with no intent the photo is read
                // from picDir plus imagePath, scaled to cardCheckView's size for every slot.
                if (intent != null) {
                    if (intent.hasExtra("data")) {
                        bitmap = intent.getParcelableExtra("data");
                    }
                } else {
                    bitmap = Base64Image.decodeFile(AppConstants.picDir + imagePath,

                            cardCheckView.getWidth(),
                            cardCheckView.getHeight());
                }

                if (currentImageView != null && bitmap != null) {
                    String tag = (String) currentImageView.getTag();

                    if (tag.equals("2")) {
                        peopleFcView.setImageBitmap(bitmap);
                    } else if (tag.equals("3")) {
                        cardFcView.setImageBitmap(bitmap);
                    } else if (tag.equals("4")) {
                        bankCheckView.setImageBitmap(bitmap);
                    } else if (tag.equals("5")) {
                        cardCheckView.setImageBitmap(bitmap);
                    }

                    // A retake overwrites the image data of the existing entry instead of adding a
                    // second one, so each tag maps to one MerchantImage.
                    if (imageMap.get(tag) != null) {
                        imageMap.get(tag).setImageData(Base64Image.smallBitmapToString(bitmap));
                    } else {
                        MerchantImage image = new MerchantImage(
                                Integer.valueOf(tag), Base64Image.smallBitmapToString(bitmap));
                        imageMap.put(tag, image);
                    }


                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        ActivityManager.getInstance().finishActivity(this);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merchant_ovrreset);
        // Clearing here and in onDestroy keeps a file left from an earlier visit from being
        // decoded in place of a photo taken now.
        AppUtils.clearDirectory(AppConstants.picDir);
        initViews();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        AppUtils.clearDirectory(AppConstants.picDir);
    }

    @TargetApi(Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {

        // RESULT_GRANTED resumes the pending photo with the stored file name; RESULT_ASK_AGAIN
        // re-requests only the permissions still denied, with the same code 120; other results do
        // nothing.
        switch (permissionHelper.handleRequestPermissionsResult(this, requestCode,
                permissions, grantResults)) {
            case PermissionsChecker.RESULT_GRANTED:
                takePhoto();
                break;
            case PermissionsChecker.RESULT_ASK_AGAIN:
                requestPermissions(permissionHelper.deniedPermissions,
                        120);
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
