/*
 * Second profile screen. It receives the first screen's values as injected extras and collects the
 * child's current height and weight. After checking that neither is empty, it forwards everything
 * to the third screen in one intent. The back arrow only closes this screen.
 */
package com.bradatra.growup.activity.login_part;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;
import com.bradatra.growup.R;
import com.bradatra.growup.activity.BaseActivity;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_complete_info_second)
public class CompleteInfoSecondActivity extends BaseActivity{
	@ViewById
	ImageView left_img;
	@ViewById
	TextView header_title;
	@ViewById
	RelativeLayout parent_layout,btn_next_step;
	@ViewById
	EditText input_current_height,input_current_weight;
	/**
	 * Filled from the extras whose keys match these names, which is how the first screen's values
	 * arrive.
	 */
	@Extra
	String gender,birthday,birthHeight,pregnant;
	Intent intent = null;
	
	@Override
	public void initView() {
		// The intent read here is the one the measurements are later added to.
		intent = getIntent();
		left_img.setVisibility(View.VISIBLE);
		header_title.setText("完善资料");
		
		BitmapDrawable backDrawable = app.imageProvider.getBitmapFromMemCache("completeInfoSecondStep");
		if (backDrawable == null) {
			Bitmap readBitmap = app.imageProvider.decodeSampledBitmapFromResource(R.drawable.info_2_bg);
			backDrawable = app.imageProvider.createBitmapDrawable(getResources(), readBitmap);
			app.imageProvider.addBitmapToMemCache("completeInfoSecondStep", backDrawable);
		}
		parent_layout.setBackgroundDrawable(backDrawable);
	}
	
	@Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
	
	@Click({R.id.btn_next_step,R.id.left_img})
	public void viewClicked(View v){
		switch (v.getId()) {
		case R.id.btn_next_step:
			String current_height = input_current_height.getText().toString();
			// Height is checked before weight. An empty field shows a toast and stops navigation.
			if(TextUtils.isEmpty(current_height)){
				Toast.makeText(this, "请输入孩子当前身高", Toast.LENGTH_LONG).show();
				break;
			}
			String current_weight = input_current_weight.getText().toString();
			if(TextUtils.isEmpty(current_weight)){
				Toast.makeText(this, "请输入孩子当前体重", Toast.LENGTH_LONG).show();
				break;
			}
			// Carry the first step's extras forward together with the current measurements
			Intent nextIntent = new Intent(this,CompleteInfoThirdActivity_.class);
			// These keys match the @Extra fields currentHeight and currentWeight on the third
			// screen.
			intent.putExtra("currentHeight", current_height);
			intent.putExtra("currentWeight", current_weight);
			// putExtras(Intent) copies every extra of the source intent. So the first screen's
			// four values travel on without being re-added one by one.
			nextIntent.putExtras(intent);
			goToNextActivity(nextIntent);
			break;
		case R.id.left_img:
			// Only finishes this screen. Unlike the first screen, it does not open login.
			finish();
			break;

		default:
			break;
		}
	}
}
