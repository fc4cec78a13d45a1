/*
 * Signs in with a mail address and password and then opens MoraActivity for store type 1,
 * finishing itself. On create it first tries stored credentials: if a session already exists it
 * goes straight to history, and otherwise it signs in behind a loading panel. A manual sign-in
 * shows a progress dialog and saves the credentials only after success. Both paths handle API
 * callbacks on the UI thread and report failures in an alert dialog.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;

import jp.co.zenratix.neplayer.AppBaseActivity;
import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.CommonProgressDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class MoraSigninActivity extends AppBaseActivity implements TextWatcher {
    /**
     * Only used as the request code passed when showing the progress dialog in onSignIn.
     */
    public static final int REQUST_CODE_SIGNOUT_REQUEST = 104;

    private EditText editTextMailAddress;
    private EditText editTextPassword;
    private Button buttonSignIn;
    private ViewGroup layoutListLoading;
    private ScrollView scrollViewSignin;
    
    /**
     * Only the sign-in button is handled here. Clicks from any other view id do nothing.
     */
    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            final int id = v.getId();
			switch (id) {
            case R.id.buttonSignIn:
                onSignIn();
                break;
            }
        }
    };

    /**
     * メールアドレスとパスワードを復元し、ログインを試みる
     */
    private void autoSignIn() {
        MoraPreferenceManager pref = MoraPreferenceManager.sharedManager(getApplicationContext());
        final String mailAddress = pref.getMailAddress();
        final String password = pref.getPassword();
        
        // Setting the address fires onTextChanged, so the button state follows the restored text.
        editTextMailAddress.setText(mailAddress);
        // With no stored address or no stored password it stops here, and the user signs in by
        // hand.
        if ((mailAddress.length() == 0) || (password.length() == 0)) {
        	return;
        }
        
        // A non-empty session from MoraAPIManager is taken to mean the user is already signed in,
        // so no network call is made.
        if (MoraAPIManager.getInstance().getSession().length() > 0) {
        	// ログインチェック済みのため、サインインは不要
        	showHistory();
        	return;
        }
        
        showLoading(true);
        MoraAPIManager.getInstance().signin(getApplicationContext(), mailAddress, password, new StoreAPIManager.ResultCallback() {
			@Override
			public void onResult(final StoreAPIManager.Result result) {
				// The callback may run off the main thread, so view changes and dialogs are posted
				// with runOnUiThread.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
				        if (result.isSuccessed()) {
				        	showHistory();
				        } else {
				        	// On failure the form comes back, with a fade if the loading panel was
				        	// showing, before the error alert is shown.
				        	showLoading(false);
				        	CommonAlertDialogFragment dialog = CommonAlertDialogFragment.newInstance(result.getDescription(), R.drawable.btn_tojiru);
				        	dialog.showDialogIfNeeds(getSupportFragmentManager(), null, 0);
				        }
					}
				});
			}
		});
    }
    
    private void onSignIn() {
        final String mailAddress = editTextMailAddress.getText().toString();
        final String password = editTextPassword.getText().toString();

        // The dialog has an empty message and stays up until the callback dismisses it.
        final CommonProgressDialogFragment dialog = CommonProgressDialogFragment.newInstance("");
        dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUST_CODE_SIGNOUT_REQUEST);

    	MoraAPIManager.getInstance().signin(getApplicationContext(), mailAddress, password, new StoreAPIManager.ResultCallback() {
			@Override
			public void onResult(final StoreAPIManager.Result result) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// dismissAllowingStateLoss does not throw if the activity state was
						// already saved while the request was in flight.
						dialog.dismissAllowingStateLoss();
				        if (result.isSuccessed()) {
				            // Credentials are written only after a successful sign-in, so
				            // autoSignIn never replays a pair that failed.
				            MoraPreferenceManager pref = MoraPreferenceManager.sharedManager(getApplicationContext());
				        	pref.setMailAddress(mailAddress);
				        	pref.setPassword(password);
				            showHistory();
				        } else {
				        	CommonAlertDialogFragment dialog = CommonAlertDialogFragment.newInstance(result.getDescription());
				        	dialog.showDialogIfNeeds(getSupportFragmentManager(), null, 0);
				        }
					}
				});
			}
		});
    }

    /**
     * 履歴画面を表示
     */
    private void showHistory() {
        Intent intent = new Intent(this, MoraActivity.class);
        intent.putExtra("EXTRAS_STORE_TYPE", 1);
        startActivity(intent);
        // finish removes this screen, so Back from history does not return to the sign-in form.
        finish();
    }
    
    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mora_signin);

        scrollViewSignin = (ScrollView) findViewById(R.id.scrollViewSignin);
        layoutListLoading = (ViewGroup) findViewById(R.id.layoutListLoading);
        editTextMailAddress = (EditText) findViewById(R.id.editTextMailAddress);
        editTextPassword = (EditText) findViewById(R.id.editTextPassword);
        buttonSignIn = (Button) findViewById(R.id.buttonSignIn);
        buttonSignIn.setOnClickListener(listenerClicked);
        editTextMailAddress.addTextChangedListener(this);
        editTextPassword.addTextChangedListener(this);
        
        // This runs after the views and watchers are set up, because autoSignIn writes text into
        // them and may switch panels.
        autoSignIn();
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // The button is enabled, with white text, only when both fields have text. Otherwise it is
        // disabled and grey.
        if ((editTextMailAddress.length() > 0) && (editTextPassword.length() > 0)) {
            buttonSignIn.setEnabled(true);
            buttonSignIn.setTextColor(Color.WHITE);
        } else {
            buttonSignIn.setEnabled(false);
            buttonSignIn.setTextColor(Color.LTGRAY);
        }
    }
    
    public void showLoading(boolean isLoading) {
    	if (isLoading) {
    		scrollViewSignin.setVisibility(View.GONE);
    		layoutListLoading.setVisibility(View.VISIBLE);
    	} else {
    		// The loading panel's visibility is read before it is hidden, so the fade-in runs only
    		// when switching from loading to the form, not when the form is already visible.
    		boolean animated = (layoutListLoading.getVisibility() == View.VISIBLE);
    		scrollViewSignin.setVisibility(View.VISIBLE);
    		layoutListLoading.setVisibility(View.GONE);

    		if (animated) {
            	int duration = getResources().getInteger(R.integer.loaded_animation_duration);
    			scrollViewSignin.setAlpha(0.0f);
    			scrollViewSignin.animate().alpha(1.0f).setDuration(duration).start();
    		}
    	}
    }
}
