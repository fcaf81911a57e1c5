/*
 * Performs the injection and view binding declared on QuestionnairActivity. onCreate reads the
 * jsonData extra and sets the inflater and app object, then calls afterInject. Only after that
 * does it set the layout, which fires onViewChanged. That method binds the layout's views to the
 * parent's fields, routes clicks on nine views to viewClicked, and then calls onViewChanage.
 * showNextCategory is delayed 100 ms on the main thread, and IntentBuilder_ builds launch intents
 * that carry jsonData.
 */
package com.bradatra.growup.activity.login_part;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bradatra.growup.MyApplication_;
import com.bradatra.growup.R;

import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;

public final class QuestionnairActivity_ extends QuestionnairActivity implements HasViews, OnViewChangedListener {

	/**
	 * Must match the "jsonData" key LoginActivity puts on its intent, because that screen builds
	 * the intent by hand rather than through IntentBuilder_.
	 */
	public static final String JSON_DATA_EXTRA = "jsonData";
	/**
	 * Holds the listeners registered during init_ and calls them each time a content view is set.
	 */
	private final OnViewChangedNotifier onViewChangedNotifier_ = new OnViewChangedNotifier();
	/**
	 * Bound to the main looper so delayed work runs on the UI thread.
	 */
	private Handler handler_ = new Handler(Looper.getMainLooper());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Installs this activity's notifier as the current one so that registrations made during
		// init_ and super.onCreate land on it. The previous notifier is put back afterwards.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(onViewChangedNotifier_);
		// Runs before super.onCreate, so extras, inflater and app are set by the time the parent's
		// onCreate runs.
		init_(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Views are bound only here, so they are still null during afterInject and super.onCreate.
		setContentView(R.layout.activity_questionnair);
	}

	private void init_(Bundle savedInstanceState) {
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		injectExtras_();
		inflater = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE));
		app = MyApplication_.getInstance();
		afterInject();
	}

	@Override
	public void setContentView(int layoutResID) {
		// Each setContentView overload notifies after the content changes, so the fields are
		// rebound whichever form is used.
		super.setContentView(layoutResID);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		onViewChangedNotifier_.notifyViewChanged(this);
	}

	public static QuestionnairActivity_.IntentBuilder_ intent(Context context) {
		return new QuestionnairActivity_.IntentBuilder_(context);
	}

	public static QuestionnairActivity_.IntentBuilder_ intent(Fragment supportFragment) {
		return new QuestionnairActivity_.IntentBuilder_(supportFragment);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only below API 5 (ECLAIR) is a first back press routed to onBackPressed by hand; newer
		// platforms do that themselves.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.ECLAIR) {
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
				onBackPressed();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public <T extends View> T internalFindViewById(int id) {
		// The cast is unchecked; the caller's target type decides what T is.
		return (T) findViewById(id);
	}

	@Override
	public void onViewChanged(HasViews hasViews) {
		// A view whose id is missing from the layout leaves its field null; only the click wiring
		// below checks for null.
		down_item_1 = ((RelativeLayout) hasViews.internalFindViewById(R.id.down_item_1));
		up_img_3 = ((ImageView) hasViews.internalFindViewById(R.id.up_img_3));
		normal_third = ((TextView) hasViews.internalFindViewById(R.id.normal_third));
		third_part = ((LinearLayout) hasViews.internalFindViewById(R.id.third_part));
		question_guide = ((ImageView) hasViews.internalFindViewById(R.id.question_guide));
		first_img = ((ImageView) hasViews.internalFindViewById(R.id.first_img));
		normal_second = ((TextView) hasViews.internalFindViewById(R.id.normal_second));
		down_text_1 = ((TextView) hasViews.internalFindViewById(R.id.down_text_1));
		down_img_5 = ((ImageView) hasViews.internalFindViewById(R.id.down_img_5));
		up_item_3 = ((RelativeLayout) hasViews.internalFindViewById(R.id.up_item_3));
		down_text_4 = ((TextView) hasViews.internalFindViewById(R.id.down_text_4));
		down_text_3 = ((TextView) hasViews.internalFindViewById(R.id.down_text_3));
		up_item_1 = ((RelativeLayout) hasViews.internalFindViewById(R.id.up_item_1));
		btn_next = ((Button) hasViews.internalFindViewById(R.id.btn_next));
		up_img_2 = ((ImageView) hasViews.internalFindViewById(R.id.up_img_2));
		pressed_second = ((TextView) hasViews.internalFindViewById(R.id.pressed_second));
		second_text = ((TextView) hasViews.internalFindViewById(R.id.second_text));
		text_fourth = ((TextView) hasViews.internalFindViewById(R.id.text_fourth));
		down_text_5 = ((TextView) hasViews.internalFindViewById(R.id.down_text_5));
		down_img_2 = ((ImageView) hasViews.internalFindViewById(R.id.down_img_2));
		normal_first = ((TextView) hasViews.internalFindViewById(R.id.normal_first));
		text_first = ((TextView) hasViews.internalFindViewById(R.id.text_first));
		up_img_4 = ((ImageView) hasViews.internalFindViewById(R.id.up_img_4));
		down_img_3 = ((ImageView) hasViews.internalFindViewById(R.id.down_img_3));
		triangle_indicator = ((ImageView) hasViews.internalFindViewById(R.id.triangle_indicator));
		up_text_2 = ((TextView) hasViews.internalFindViewById(R.id.up_text_2));
		up_text_3 = ((TextView) hasViews.internalFindViewById(R.id.up_text_3));
		up_img_1 = ((ImageView) hasViews.internalFindViewById(R.id.up_img_1));
		third_img = ((ImageView) hasViews.internalFindViewById(R.id.third_img));
		down_item_5 = ((RelativeLayout) hasViews.internalFindViewById(R.id.down_item_5));
		third_text = ((TextView) hasViews.internalFindViewById(R.id.third_text));
		pressed_fourth = ((TextView) hasViews.internalFindViewById(R.id.pressed_fourth));
		child_title = ((TextView) hasViews.internalFindViewById(R.id.child_title));
		up_question_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.up_question_layout));
		normal_fourth = ((TextView) hasViews.internalFindViewById(R.id.normal_fourth));
		up_text_4 = ((TextView) hasViews.internalFindViewById(R.id.up_text_4));
		text_second = ((TextView) hasViews.internalFindViewById(R.id.text_second));
		divider_line = hasViews.internalFindViewById(R.id.divider_line);
		up_item_5 = ((RelativeLayout) hasViews.internalFindViewById(R.id.up_item_5));
		parent_title = ((TextView) hasViews.internalFindViewById(R.id.parent_title));
		text_third = ((TextView) hasViews.internalFindViewById(R.id.text_third));
		down_question_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.down_question_layout));
		up_text_5 = ((TextView) hasViews.internalFindViewById(R.id.up_text_5));
		up_img_5 = ((ImageView) hasViews.internalFindViewById(R.id.up_img_5));
		instruction_layout = ((LinearLayout) hasViews.internalFindViewById(R.id.instruction_layout));
		down_img_1 = ((ImageView) hasViews.internalFindViewById(R.id.down_img_1));
		down_item_4 = ((RelativeLayout) hasViews.internalFindViewById(R.id.down_item_4));
		first_text = ((TextView) hasViews.internalFindViewById(R.id.first_text));
		down_item_3 = ((RelativeLayout) hasViews.internalFindViewById(R.id.down_item_3));
		up_text_1 = ((TextView) hasViews.internalFindViewById(R.id.up_text_1));
		down_img_4 = ((ImageView) hasViews.internalFindViewById(R.id.down_img_4));
		down_text_2 = ((TextView) hasViews.internalFindViewById(R.id.down_text_2));
		pressed_third = ((TextView) hasViews.internalFindViewById(R.id.pressed_third));
		up_item_4 = ((RelativeLayout) hasViews.internalFindViewById(R.id.up_item_4));
		up_item_2 = ((RelativeLayout) hasViews.internalFindViewById(R.id.up_item_2));
		pressed_first = ((TextView) hasViews.internalFindViewById(R.id.pressed_first));
		second_img = ((ImageView) hasViews.internalFindViewById(R.id.second_img));
		down_item_2 = ((RelativeLayout) hasViews.internalFindViewById(R.id.down_item_2));
		{
			// Each of the nine blocks attaches a listener only when the view exists and sends
			// every click to the same viewClicked.
			View view = hasViews.internalFindViewById(R.id.normal_first);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						QuestionnairActivity_.this.viewClicked(view);
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.normal_second);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						QuestionnairActivity_.this.viewClicked(view);
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.normal_third);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						QuestionnairActivity_.this.viewClicked(view);
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.normal_fourth);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						QuestionnairActivity_.this.viewClicked(view);
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.first_img);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						QuestionnairActivity_.this.viewClicked(view);
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.second_img);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						QuestionnairActivity_.this.viewClicked(view);
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.third_img);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						QuestionnairActivity_.this.viewClicked(view);
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.btn_next);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						QuestionnairActivity_.this.viewClicked(view);
					}
				});
			}
		}
		{
			View view = hasViews.internalFindViewById(R.id.question_guide);
			if (view != null) {
				view.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						QuestionnairActivity_.this.viewClicked(view);
					}
				});
			}
		}
		// Called last, so the parent can rely on all fields and click listeners being in place.
		onViewChanage();
	}

	private void injectExtras_() {
		// With no extras, or without the key, jsonData keeps its previous value.
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			if (extras_.containsKey(JSON_DATA_EXTRA)) {
				jsonData = extras_.getString(JSON_DATA_EXTRA);
			}
		}
	}

	@Override
	public void setIntent(Intent newIntent) {
		// Re-reads the extras so jsonData follows the new intent.
		super.setIntent(newIntent);
		injectExtras_();
	}

	@Override
	public void showNextCategory() {
		// Defers the parent's implementation by 100 ms; every call in that window schedules its
		// own run.
		handler_.postDelayed(new Runnable() {
			public void run() {
				QuestionnairActivity_.super.showNextCategory();
			}
		}, 100);
	}

	public static class IntentBuilder_ {

		private Context context_;
		private final Intent intent_;
		private Fragment fragmentSupport_;

		public IntentBuilder_(Context context) {
			context_ = context;
			intent_ = new Intent(context, QuestionnairActivity_.class);
		}

		/**
		 * Uses the fragment's activity as the context and keeps the fragment so startForResult can
		 * deliver the result to it.
		 */
		public IntentBuilder_(Fragment fragment) {
			fragmentSupport_ = fragment;
			context_ = fragment.getActivity();
			intent_ = new Intent(context_, QuestionnairActivity_.class);
		}

		public Intent get() {
			return intent_;
		}

		public QuestionnairActivity_.IntentBuilder_ flags(int flags) {
			// setFlags replaces any flags already on the intent rather than adding to them.
			intent_.setFlags(flags);
			return this;
		}

		public void start() {
			context_.startActivity(intent_);
		}

		public void startForResult(int requestCode) {
			// Prefers the fragment, then an Activity context. Any other context gets a plain
			// start, and the request code is dropped.
			if (fragmentSupport_ != null) {
				fragmentSupport_.startActivityForResult(intent_, requestCode);
			} else {
				if (context_ instanceof Activity) {
					((Activity) context_).startActivityForResult(intent_, requestCode);
				} else {
					context_.startActivity(intent_);
				}
			}
		}

		public QuestionnairActivity_.IntentBuilder_ jsonData(String jsonData) {
			// Chainable; the value is read back by injectExtras_ under the same key.
			intent_.putExtra(JSON_DATA_EXTRA, jsonData);
			return this;
		}
		
	}
}
