/*
 * Extends FastLoginActivity by filling its fields, reading its intent extra, binding its views and
 * click listeners, and then handing control to the parent's hooks. onCreate installs this
 * activity's own notifier, runs initialize (reads the "jsonData" extra, sets inflater and app,
 * calls afterInject), calls the parent's onCreate, restores the previous notifier, and only then
 * sets the layout. Each setContentView overload fires the notifier, which calls onViewChanged to
 * bind views and listeners and finish with afterViews. handleStatus and both onEvent overloads
 * repost to a main-thread handler, so the parent's versions run on the main thread whatever thread
 * calls them.
 */
package com.bradatra.growup.activity.login_part;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import in.srain.cube.e.d;
import in.srain.cube.e.f;
import org.androidannotations.api.SdkVersionHelper;
import org.androidannotations.api.view.HasViews;
import org.androidannotations.api.view.OnViewChangedListener;
import org.androidannotations.api.view.OnViewChangedNotifier;
import com.bradatra.growup.MyApplication_;
import com.bradatra.growup.R;

public final class FastLoginActivity_ extends FastLoginActivity implements HasViews, OnViewChangedListener {

	/**
	 * Holds this activity as its listener; setContentView uses it to trigger onViewChanged.
	 */
	private final OnViewChangedNotifier injector = new OnViewChangedNotifier();

	/**
	 * Bound to the main looper, so posted runnables run on the UI thread even when the caller is
	 * on another thread.
	 */
	private Handler handler = new Handler(Looper.getMainLooper());

	private void initialize(Bundle savedInstanceState) {
		// Registers with whichever notifier is current; onCreate has made that the injector just
		// before this call.
		OnViewChangedNotifier.registerOnViewChangedListener(this);
		readIntentData();
		inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		app = MyApplication_.getInstance();
		afterInject();
	}

	private void readIntentData() {
		Bundle extras_ = getIntent().getExtras();
		if (extras_ != null) {
			// If there are no extras or the key is missing, jsonData keeps its previous value.
			if (extras_.containsKey("jsonData")) {
				this.jsonData = extras_.getString("jsonData");
			}
		}
	}

	@Override
	public void handleStatus(final int statusCode) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// Runs later on the main thread, so handleStatus returns before the parent's
				// handler executes.
				FastLoginActivity_.super.handleStatus(statusCode);
			}
		});
	}

	@Override
	public void onViewChanged(final HasViews finder) {
		// Missing ids leave the matching field null.
		passwordInput = (EditText) finder.findViewById(R.id.input_password);
		agreeStatusImage = (ImageView) finder
				.findViewById(R.id.agree_status_img);
		phoneInput = (EditText) finder.findViewById(R.id.input_phone);
		validCodeText = (TextView) finder.findViewById(R.id.get_valid_code);
		headerTitle = (TextView) finder.findViewById(R.id.header_title);
		loginButton = (Button) finder.findViewById(R.id.btn_login);
		forgotPwdText = (TextView) finder.findViewById(R.id.forgot_pwd);
		// Looked up again by id so the listener is attached only when the layout contains the
		// view.
		View view_login = finder.findViewById(R.id.btn_login);
		if (view_login != null) {
			view_login.setOnClickListener(new LoginClickListener(this));
		}
		View view_regist = finder.findViewById(R.id.btn_regist);
		if (view_regist != null) {
			view_regist.setOnClickListener(new RegistClickListener(this));
		}
		View view_forgot_pwd = finder.findViewById(R.id.forgot_pwd);
		if (view_forgot_pwd != null) {
			view_forgot_pwd.setOnClickListener(new ForgotPwdClickListener(this));
		}
		View view_agree_status_img = finder
				.findViewById(R.id.agree_status_img);
		if (view_agree_status_img != null) {
			view_agree_status_img.setOnClickListener(new AgreeStatusClickListener(this));
		}
		View view_terms = finder.findViewById(R.id.protocol);
		if (view_terms != null) {
			view_terms.setOnClickListener(new ProtocolClickListener(this));
		}
		View view_get_valid_code = finder.findViewById(R.id.get_valid_code);
		if (view_get_valid_code != null) {
			view_get_valid_code.setOnClickListener(new GetValidCodeClickListener(
					this));
		}
		// Runs only after every field and listener above is assigned.
		afterViews();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The swap must bracket initialize and super.onCreate so the registration lands on this
		// injector, then the previous notifier is restored.
		OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(injector);
		initialize(savedInstanceState);
		super.onCreate(savedInstanceState);
		OnViewChangedNotifier.replaceNotifier(previousNotifier);
		// Set after restoring the notifier; this triggers onViewChanged through the injector.
		setContentView(R.layout.activity_fast_login);
	}

	@Override
	public void onEvent(final d event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				FastLoginActivity_.super.onEvent(event);
			}
		});
	}

	@Override
	public void onEvent(final f event) {
		handler.post(new Runnable() {
			@Override
			public void run() {
				FastLoginActivity_.super.onEvent(event);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Before API level 5 the back key does not call onBackPressed by itself
		if (SdkVersionHelper.getSdkInt() < android.os.Build.VERSION_CODES.ECLAIR
				&& keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {
			// Below API 5 the back key is routed to onBackPressed by hand; the parent still
			// receives the key.
			onBackPressed();
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		// Binding happens after the parent has attached the view, so findViewById can see it.
		injector.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view) {
		super.setContentView(view);
		injector.notifyViewChanged(this);
	}

	@Override
	public void setContentView(View view, android.view.ViewGroup.LayoutParams params) {
		super.setContentView(view, params);
		injector.notifyViewChanged(this);
	}

	@Override
	public void setIntent(Intent newIntent) {
		super.setIntent(newIntent);
		// Re-reads extras so jsonData follows a replaced intent.
		readIntentData();
	}

}
