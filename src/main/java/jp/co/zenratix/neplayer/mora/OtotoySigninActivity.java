/*
 * Sign-in screen for the store account. On creation it fills in the saved email, and if a password
 * is saved too, it either opens the history screen at once when OtotoyAPIManager already holds a
 * session or signs in in the background behind a loading view. Manual sign-in uses the typed
 * values and saves them only on success. Both paths open MoraActivity and finish, and each sign-in
 * result is posted through runOnUiThread before it touches views.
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
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.AppBaseActivity;
import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer.fragment.dialog.CommonProgressDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class OtotoySigninActivity extends AppBaseActivity implements TextWatcher {

	// UI
	private ScrollView scrollViewSignin;
	private ViewGroup layoutListLoading;
	private EditText editTextMailAddress;
	private EditText editTextPassword;
	private TextView textViewPassword;
	private Button buttonSignIn;
	private TextView textViewImportRemarks;

	// request code
	public static final int REQUST_CODE_SIGNOUT_REQUEST = 104;

	private final View.OnClickListener listenerClicked = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Only the sign-in button is registered with this listener.
			switch (v.getId()) {
			case R.id.buttonSignIn:
				onSignIn();
				break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_ototoy_signin);

		scrollViewSignin = (ScrollView)findViewById(R.id.scrollViewSignin);
		layoutListLoading = (ViewGroup)findViewById(R.id.layoutListLoading);
		editTextMailAddress = (EditText)findViewById(R.id.editTextMailAddress);
		editTextPassword = (EditText)findViewById(R.id.editTextPassword);
		textViewPassword = (TextView)findViewById(R.id.textViewPassword);
		buttonSignIn = (Button)findViewById(R.id.buttonSignIn);
		textViewImportRemarks = (TextView)findViewById(R.id.textViewImportRemarks);

		buttonSignIn.setOnClickListener(listenerClicked);

		editTextMailAddress.addTextChangedListener(this);
		editTextPassword.addTextChangedListener(this);

		// Both labels are format strings filled with the store name, and the remarks string takes
		// it twice.
		textViewPassword.setText(String.format(Locale.getDefault(), getString(R.string.IDS_LBL_OTOTOY_FORGET_PASSWORD), getString(R.string.IDS_LBL_OTOTOY)));
		textViewImportRemarks.setText(String.format(Locale.getDefault(), getString(R.string.IDS_LBL_STORE_IMPORT_REMARKS), getString(R.string.IDS_LBL_OTOTOY), getString(R.string.IDS_LBL_OTOTOY)));

		// Runs after the views are bound, because autoSignIn writes the email field and switches
		// the loading views.
		autoSignIn();
	}

	private void autoSignIn() {
		OtotoyPreferenceManager pm = OtotoyPreferenceManager.sharedManager(getApplicationContext());
		final String email = pm.getMailAddress();
		final String password = pm.getPassword();

		// The saved email is shown even when no password is saved, so the user only has to type
		// the password.
		editTextMailAddress.setText(email);

		if(email.length() == 0 || password.length() == 0) {
			return;
		}
		OtotoyAPIManager manager = OtotoyAPIManager.getInstance();
		{
			String session = manager.getSession();
			// length() is called directly, so getSession must not return null here.
			if(session.length() > 0) {
				showHistory();
				return;
			}
		}
		// Hides the form while the background sign-in runs.
		showLoading(true);
		manager.signin(getApplicationContext(), email, password,
						new StoreAPIManager.ResultCallback() {
							@Override
							public void onResult(final StoreAPIManager.Result result) {
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										if (result.isSuccessed()) {
											showHistory();
										} else {
											// On failure the form comes back with a fade-in and
											// the error description appears in a dialog.
											showLoading(false);
											CommonAlertDialogFragment dialog = CommonAlertDialogFragment.newInstance(
														result.getDescription(),
														R.drawable.btn_tojiru);
											dialog.showDialogIfNeeds(getSupportFragmentManager(), null, 0);
										}
									}
								});
							}
						}
				);
	}

	// Use TextWatcher interface so as to watch change of EditText content.
	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		//Nothing to do
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// One watcher serves both fields, so each change rechecks both lengths.
		if (editTextMailAddress.length() > 0 && editTextPassword.length() > 0) {
			buttonSignIn.setEnabled(true);
			buttonSignIn.setTextColor(Color.WHITE);
		} else {
			buttonSignIn.setEnabled(false);
			buttonSignIn.setTextColor(Color.LTGRAY);
		}
	}

	@Override
	public void afterTextChanged(Editable s) {
		//Nothing to do
	}

	private void onSignIn() {
		final String email = editTextMailAddress.getText().toString();
		final String password = editTextPassword.getText().toString();
		// The progress dialog stays up until the result callback dismisses it.
		final CommonProgressDialogFragment dialog = CommonProgressDialogFragment.newInstance("");
		dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUST_CODE_SIGNOUT_REQUEST);
		OtotoyAPIManager.getInstance().signin(getApplicationContext(), email, password,
				new StoreAPIManager.ResultCallback() {
					@Override
					public void onResult(final StoreAPIManager.Result result) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// dismissAllowingStateLoss still dismisses when the result arrives
								// after the activity has saved its state.
								dialog.dismissAllowingStateLoss();
								if (result.isSuccessed()) {
									OtotoyPreferenceManager pm = OtotoyPreferenceManager.sharedManager(getApplicationContext());
									// Credentials are stored only after a successful sign-in, so
									// autoSignIn later reuses values the server accepted.
									pm.setMailAddress(email);
									pm.setPassword(password);
									showHistory();
								} else {
									CommonAlertDialogFragment.newInstance(
												result.getDescription())
											.showDialogIfNeeds(getSupportFragmentManager(),
													null, 0);
								}
							}
						});
					}
				}
		);
	}

	private void showHistory() {
		Intent intent = new Intent(this, MoraActivity.class);
		intent.putExtra("EXTRAS_STORE_TYPE", 3);
		startActivity(intent);
		// Finishing removes the sign-in screen, so Back from the history screen does not return to
		// it.
		finish();
	}

	// Show and hide loading by switching visibility of UI items.
	public void showLoading(boolean show) {
		if (show) {
			scrollViewSignin.setVisibility(View.GONE);
			layoutListLoading.setVisibility(View.VISIBLE);
		} else {
			// Visibility is read before it changes, so the fade-in plays only when loading was
			// showing. For example, after a failed automatic sign-in the form fades from alpha 0
			// to 1 over loaded_animation_duration milliseconds.
			boolean isLoading = (layoutListLoading.getVisibility() == View.VISIBLE);

			scrollViewSignin.setVisibility(View.VISIBLE);
			layoutListLoading.setVisibility(View.GONE);

			if (isLoading) {
				int duration = getResources().getInteger(R.integer.loaded_animation_duration);
				scrollViewSignin.setAlpha(0.0f);
				scrollViewSignin.animate().alpha(1.0f).setDuration(duration).start();
			}
		}
	}

}
