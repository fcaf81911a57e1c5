/*
 * First of three profile screens. It collects the child's sex, birthday, birth height and birth
 * pregnancy week, and checks each in turn. It then passes them as string extras to the second
 * screen through goToNextActivity. The birthday can be filled only through a date picker, and a
 * date is accepted only when checkBirthday passes. The background drawable is decoded only when
 * the image cache has nothing under this screen's key, and a notice dialog opens each time
 * initView runs.
 */
package com.bradatra.growup.activity.login_part;

import android.app.Dialog;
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
import com.bradatra.growup.utils.DateUtil;
import com.bradatra.growup.utils.SelectDialogUtil;

import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.ViewById;

@EActivity(R.layout.activity_complete_info_first)
public class CompleteInfoFirstActivity extends BaseActivity{
	@ViewById
	ImageView left_img;
	@ViewById
	TextView header_title;
	@ViewById
	RelativeLayout parent_layout,btn_next_step;
	@ViewById
	EditText input_child_birthday,input_child_height,input_child_pregnant;
	@ViewById
	TextView btn_boy,btn_girl;
	/**
	 * Starts as "boy", so the next screen always gets a sex value even if neither button is
	 * tapped. Tapping a button sets this field and swaps the two backgrounds, so only one button
	 * looks pressed.
	 */
	private String gender = "boy";
	
	@Override
	public void initView() {
		left_img.setVisibility(View.VISIBLE);
		header_title.setText("完善资料");
		
		// On a cache hit, the resource is not decoded again. On a miss, it is decoded, wrapped and
		// stored under the same key for later use.
		BitmapDrawable backDrawable = app.imageProvider.getBitmapFromMemCache("completeInfoFirstStep");
		if (backDrawable == null) {
			Bitmap readBitmap = app.imageProvider.decodeSampledBitmapFromResource(R.drawable.info_1_bg);
			backDrawable = app.imageProvider.createBitmapDrawable(getResources(), readBitmap);
			app.imageProvider.addBitmapToMemCache("completeInfoFirstStep", backDrawable);
		}
		parent_layout.setBackgroundDrawable(backDrawable);
		
		showDialog();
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
	
	/**
	 * One handler serves all five views and switches on the view id. onBackPressed also calls it
	 * with left_img.
	 */
	@Click({R.id.btn_boy,R.id.btn_girl,R.id.input_child_birthday,R.id.btn_next_step,R.id.left_img})
	public void viewClicked(View v){
		switch (v.getId()) {
		case R.id.btn_boy:
			gender = "boy";
			btn_boy.setBackgroundResource(R.drawable.red_btn_pressed_icon);
			btn_girl.setBackgroundResource(R.drawable.red_btn_icon);
			break;
		case R.id.btn_girl:
			gender = "girl";
			btn_girl.setBackgroundResource(R.drawable.red_btn_pressed_icon);
			btn_boy.setBackgroundResource(R.drawable.red_btn_icon);
			break;
		case R.id.input_child_birthday:
			selectShowPicker();
			break;
		case R.id.btn_next_step:
			// The fields are checked in order: birthday, birth height, then pregnancy week. The
			// first empty one shows a toast, and `break` leaves the switch before any intent is
			// built. The text is forwarded as typed, without parsing.
			String child_birthday = input_child_birthday.getText().toString();
			if(TextUtils.isEmpty(child_birthday)){
				Toast.makeText(this, "请选择孩子出生日期", Toast.LENGTH_LONG).show();
				break;
			}
			String child_height = input_child_height.getText().toString();
			if(TextUtils.isEmpty(child_height)){
				Toast.makeText(this, "请输入孩子出生身高", Toast.LENGTH_LONG).show();
				break;
			}
			String child_pregnant = input_child_pregnant.getText().toString();
			if(TextUtils.isEmpty(child_pregnant)){
				Toast.makeText(this, "请输入孩子出生孕周", Toast.LENGTH_LONG).show();
				break;
			}
			// The extra keys must match the @Extra field names on the second screen: gender,
			// birthday, birthHeight and pregnant.
			Intent intent = new Intent(this,CompleteInfoSecondActivity_.class);
			intent.putExtra("gender", gender);
			intent.putExtra("birthday", child_birthday);
			intent.putExtra("birthHeight", child_height);
			intent.putExtra("pregnant", child_pregnant);
			goToNextActivity(intent);
			break;
		case R.id.left_img:
			Intent intentLogin = new Intent(this,LoginActivity_.class);
			// setFlags replaces any flags already on the intent. finish() then removes this
			// screen, so going back from login does not return here.
			intentLogin.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
			goToNextActivity(intentLogin);
			finish();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		// Sends the system back key down the same path as the header's back arrow, which goes to
		// login instead of the previous screen.
		viewClicked(left_img);
	}
	
	private void showDialog(){
		View dialogContent = inflater.inflate(R.layout.dialog_mention_layout, null);
		Dialog dialog = new Dialog(this, R.style.dialog);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(dialogContent);
		dialog.show();
	}
	
	private void selectShowPicker(){
		SelectDialogUtil.SelectFinish selectFinish = new SelectDialogUtil.SelectFinish() {
			
			@Override
			public void selectFinish(List<Integer> results) {
				// The first three picker values are formatted as year-month-day, with month and
				// day padded to two digits. For example, 2015, 3 and 7 give "2015-03-07".
				String date = String.format("%d-%02d-%02d", results.get(0), results.get(1), results.get(2));
				// If the date is rejected, checkBirthday has already shown a toast, and the field
				// keeps whatever it held before.
				if (checkBirthday(date)) {
					input_child_birthday.setText(date);
				}
			}

			@Override
			public void selectCanceled() {
				
			}
		};
		SelectDialogUtil selectDialogUtil = new SelectDialogUtil(this, "",selectFinish);
		selectDialogUtil.showDatePicker();
	}
	
	// The child must be at least one year old (compared against midnight one year ago)
	private boolean checkBirthday(String child_birthday){
		// The comparison is strict, so a birthday falling exactly on the cutoff midnight passes.
		// For example, a child born at midnight one year ago today is accepted, and one born the
		// following day is refused.
		boolean result = false;
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.YEAR, -1);
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		Date selectDate = DateUtil.convertStrToDate(child_birthday);
		if(selectDate.getTime() > calendar.getTimeInMillis()){
			Toast.makeText(this, "我们只管理1-15岁的宝宝", Toast.LENGTH_LONG).show();
		}else{
			result = true;
		}
		return result;
	}
}
