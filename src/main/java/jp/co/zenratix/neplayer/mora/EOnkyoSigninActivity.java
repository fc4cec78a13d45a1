/*
 * Sign-in screen for the download store. The user enters a device key, which registerDevice
 * exchanges for a token, while an already stored token triggers a background check that skips the
 * form. Both paths hand their result to a callback and hop back to the UI thread. On success they
 * call showHistory and finish, and on failure they show an alert. The sign-in button is enabled
 * only while the key field has text, and showLoading swaps the form for a loading view during the
 * automatic check.
 */
package jp.co.zenratix.neplayer.mora;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.AppBaseActivity;
import jp.co.zenratix.neplayer.CommonAlertDialogFragment;
import jp.co.zenratix.neplayer.NePlayerApplication;
import jp.co.zenratix.neplayer.ProductDefine;
import jp.co.zenratix.neplayer.fragment.dialog.CommonProgressDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class EOnkyoSigninActivity extends AppBaseActivity implements TextWatcher {
    private EditText editTextDeviceKey;//デバイスキー
    private Button buttonSignIn;

    private ScrollView scrollViewSignin;
    private ViewGroup layoutListLoading;

    private TextView textViewSignInWebSite;//e-onkyoのサイト
    private TextView textVewBuyEOnkyo;//E-onkyoの購入

    private NePlayerApplication app;

    public static final int REQUST_CODE_SIGNOUT_REQUEST = 104;

    /**
     * Binds the views and wires the listeners first, then runs autoSignIn last so every view it
     * toggles is already bound.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eonkyo_signin);
        app = (NePlayerApplication) getApplication();

        scrollViewSignin = findViewById(R.id.scrollViewSignin);
        layoutListLoading = findViewById(R.id.layoutListLoading);
        editTextDeviceKey = findViewById(R.id.editTextDeviceKey);
        buttonSignIn = findViewById(R.id.buttonSignIn);
        textViewSignInWebSite = findViewById(R.id.textViewSignInWebSite);
        textVewBuyEOnkyo = findViewById(R.id.textVewBuyEOnkyo);

        // The buy link is shown for one product variation only and hidden for all others.
        if ("ASUS".equals(ProductDefine.getVariation())) {
            textVewBuyEOnkyo.setVisibility(View.VISIBLE);
        } else {
            textVewBuyEOnkyo.setVisibility(View.GONE);
        }

        buttonSignIn.setOnClickListener(listenerClicked);
        textVewBuyEOnkyo.setOnClickListener(listenerClicked);

        editTextDeviceKey.addTextChangedListener(this);
        // The site name and address are wrapped in an anchor, inserted into the localized
        // message's format slot and rendered with Html.fromHtml. LinkMovementMethod is what makes
        // the anchor open when tapped.
        String linkFormat = "<a href=\"%s\">%s</a>";

        String url = String.format(
                Locale.getDefault(),
                linkFormat,
                getString(R.string.IDS_LBL_EONKYO_URL),
                getString(R.string.IDS_LBL_EONKYO_SITE)
        );
        String message = getString(R.string.IDS_LBL_EONKYO_OBTAINING_KEY);
        message = String.format(
                Locale.getDefault(),
                message, url);
        textViewSignInWebSite.setText(Html.fromHtml(message));
        textViewSignInWebSite.setMovementMethod(LinkMovementMethod.getInstance());

        // Starts disabled because the field starts empty; onTextChanged updates it from then on.
        buttonSignIn.setEnabled(false);
        autoSignIn();
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    /**
     * Enabled whenever the field holds any character, spaces included; the text is not trimmed.
     */
    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        if (editTextDeviceKey.length() > 0) {
            buttonSignIn.setEnabled(true);
        } else {
            buttonSignIn.setEnabled(false);
        }
    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    /**
     * Fades the form in only when it is replacing a visible loading view, so passing false while
     * the form is already shown causes no animation. The fade starts from fully transparent and
     * lasts loaded_animation_duration.
     */
    public void showLoading(boolean shouldShow) {
        if (shouldShow) {
            scrollViewSignin.setVisibility(View.GONE);
            layoutListLoading.setVisibility(View.VISIBLE);
        } else {
            boolean beforeVisible = layoutListLoading.getVisibility() == View.VISIBLE;
            scrollViewSignin.setVisibility(View.VISIBLE);
            layoutListLoading.setVisibility(View.GONE);

            if (beforeVisible) {
                final int durationTime = getResources().getInteger(R.integer.loaded_animation_duration);
                scrollViewSignin.setAlpha(0.0f);
                scrollViewSignin.animate().alpha(1.0f).setDuration(durationTime).start();
            }
        }
    }

    /**
     * An empty stored token leaves the form as it is; otherwise the form is hidden while the token
     * is checked. The result is handled inside runOnUiThread because it touches views. On success
     * the loading view stays up, since showHistory finishes the activity.
     */
    private void autoSignIn() {
        String token = EOnkyoPreferenceManager.sharedManager(getApplicationContext()).getToken();
        if (token.isEmpty()) {
            return;
        }
        showLoading(true);
        EOnkyoAPIManager.getInstance().checkDeviceToken(getApplicationContext(), new StoreAPIManager.ResultCallback() {
            @Override
            public void onResult(final StoreAPIManager.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (result.isSuccessed()) {
                            showHistory();
                        } else {
                            showLoading(false);
                            CommonAlertDialogFragment a = CommonAlertDialogFragment.newInstance(result.getDescription(), R.drawable.btn_tojiru);
                            a.showDialogIfNeeds(getSupportFragmentManager(), null, 0);
                        }
                    }
                });
            }
        });

    }

    /**
     * One listener serves both clickable views, which are told apart by view id.
     */
    private final View.OnClickListener listenerClicked = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.buttonSignIn) {
                onSignIn();
            } else if (id == R.id.textVewBuyEOnkyo) {
                app.linkEOnkyo(EOnkyoSigninActivity.this);
            }
        }
    };

    /**
     * Passes the raw field text to registerDevice as the device key. The progress dialog reuses
     * REQUST_CODE_SIGNOUT_REQUEST as its request code. dismissAllowingStateLoss lets the dialog
     * close even if the activity state was already saved by the time the reply arrives. Unlike
     * autoSignIn, the failure alert here uses the default button.
     */
    private void onSignIn() {
        String deviceKey = editTextDeviceKey.getText().toString();
        final CommonProgressDialogFragment dialog = CommonProgressDialogFragment.newInstance("");
        dialog.showDialogIfNeeds(getSupportFragmentManager(), null, REQUST_CODE_SIGNOUT_REQUEST);
        EOnkyoAPIManager.getInstance().registerDevice(getApplicationContext(), deviceKey, new StoreAPIManager.ResultCallback() {
            @Override
            public void onResult(final StoreAPIManager.Result result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dialog.dismissAllowingStateLoss();
                        if (result.isSuccessed()) {
                            showHistory();
                        } else {
                            CommonAlertDialogFragment a = CommonAlertDialogFragment.newInstance(result.getDescription());
                            a.showDialogIfNeeds(getSupportFragmentManager(), null, 0);
                        }
                    }
                });
            }
        });
    }

    /**
     * finish removes this screen, so Back from the next screen does not return to sign-in.
     */
    private void showHistory() {
        Intent intent = new Intent(this, MoraActivity.class);
        // ストア種別 2 は e-onkyo
        intent.putExtra("EXTRAS_STORE_TYPE", 2);
        startActivity(intent);
        finish();
    }
}
