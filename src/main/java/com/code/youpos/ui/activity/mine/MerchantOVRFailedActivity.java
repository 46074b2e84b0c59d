/*
 * Shows the outcome of a merchant review, chosen by the integer "flag" extra, and sends the
 * next-step button to a follow-up screen. initView reads the extras once and keeps flag in a
 * field, which the click listener reads later to pick the destination. Every click path on the
 * next button ends by closing this screen through ActivityManager.
 */
package com.code.youpos.ui.activity.mine;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.code.ldposyou.R;
import com.code.youpos.common.base.BaseActivity;
import com.code.youpos.common.base.ActivityManager;
import com.code.youpos.ui.view.TopView;
import com.code.youpos.ui.view.OnViewClickListener;

public class MerchantOVRFailedActivity extends BaseActivity {

   /**
    * Read from the "flag" extra in initView, defaulting to 1 when absent; 1 and any value not
    * matched in the click switch take the default branch that opens the resubmission screen.
    */
   private int flag;

   private OnViewClickListener clickListener = new OnViewClickListener() {
      @Override
      public void onViewClick(View v) {
         switch (v.getId()){
            case R.id.back:
               onBackPressed();
               break;
            case R.id.click_next:
               // Branches that open another screen start it first and then close this one, so the
               // new screen replaces this one instead of stacking above it; 4, 5 and 6 only close.
               switch (flag) {
                  case 2:
                  {
                     startActivity(new Intent(MerchantOVRFailedActivity.this, ModifyMerchantInfoActivity.class).putExtra("args", "2"));
                     onBackPressed();
                  }
                  break;
                  case 3:
                  {
                     startActivity(new Intent(MerchantOVRFailedActivity.this, SkCardManageAct.class).putExtra("args", "2"));
                     onBackPressed();
                  }
                  break;
                  case 4: // 待审核
                  case 5: // 已通过
                  case 6:
                     onBackPressed();
                     break;
                  default:
                     startActivity(new Intent(MerchantOVRFailedActivity.this, MerchantOVRResetActivity.class));
                     onBackPressed();
                     break;
               }
               break;
         }
      }
   };

   private void initView() {

      String msg = getIntent().getStringExtra("msg");
      flag = getIntent().getIntExtra("flag", 1);
      TopView topView = findViewById(R.id.top_view);
      topView.setOnclick(clickListener);
      TextView faile_info = findViewById(R.id.faile_info);
      findViewById(R.id.click_next).setOnClickListener(clickListener);
      // The "msg" extra is shown after the failure-reason prefix; a missing extra gives a null
      // that is concatenated into the text.
      faile_info.setText("未通过原因：" + msg);
      ImageView iv = findViewById(R.id.iv);
      TextView info = findViewById(R.id.info);
      TextView btn = findViewById(R.id.click_next);

      // Any flag above 3 hides the failure-reason line; for 6 the switch below sets nothing, so
      // the layout's own icon and texts stay.
      if (flag>3){
         faile_info.setVisibility(View.GONE);
      }
      switch (flag) {
         case 4:
            info.setText("您的审核信息已提交，请耐心等待审核！");
            iv.setImageResource(R.mipmap.icon_auth_result_ing);

            btn.setText("确定");

            break;
         case 5:
            info.setText("恭喜您，您的审核已通过");
            iv.setImageResource(R.mipmap.icon_auth_result_success);
            btn.setText("确定");

            break;

      }


   }

   @Override
   protected void onCreate(@Nullable Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      setContentView(R.layout.activity_merchant_ovrfailed);
      initView();
   }


   @Override
   public void onBackPressed() {
      ActivityManager.getInstance().finishActivity(this);
   }


}
