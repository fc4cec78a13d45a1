/*
 * Offers four store banners and reports which one was tapped. makeUI attaches one click listener
 * to all four banner views. That listener maps the tapped view to a RESULT_ constant, and
 * selectBanner sends that int through sendResult and closes the dialog.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer_ver2.R;

public class StoreDialogFragment extends NPDialogFragment {

    /**
     * Result codes are sent as the plain int result; the receiver compares against these values.
     */
    public static final int RESULT_MORA = 1;
    public static final int RESULT_OTOTOY = 2;
    public static final int RESULT_HDMUSIC = 3;
    public static final int RESULT_EONKYO = 4;  // e-onkyo music

    public static final StoreDialogFragment newInstance() {
        return new StoreDialogFragment();
    }

    @Override
    public String getFragmentTag() {
        return StoreDialogFragment.class.getName();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_dialog_store;
    }

    @Override
    protected void makeUI(View fragmentView) {
        super.makeUI(fragmentView);

        // There are no null checks here, so the layout must contain all four banner views. A
        // missing one would make setOnClickListener throw a NullPointerException.
        LinearLayout linearLayoutMora = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutMora);
        LinearLayout linearLayoutOTOTOY = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutOTOTOY);
        LinearLayout linearLayoutHDMusic = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutHDMusic);
        LinearLayout linearLayoutEOnkyo = (LinearLayout)fragmentView.findViewById(R.id.linearLayoutEOnkyo);

        linearLayoutMora.setOnClickListener(linearLayoutBannerClickListener);
        linearLayoutOTOTOY.setOnClickListener(linearLayoutBannerClickListener);
        linearLayoutHDMusic.setOnClickListener(linearLayoutBannerClickListener);
        linearLayoutEOnkyo.setOnClickListener(linearLayoutBannerClickListener);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    private final View.OnClickListener linearLayoutBannerClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            // Taps that arrive while isProcessing() is true are dropped. selectBanner starts
            // processing before sending, so fast double taps report only one banner.
            if(isProcessing()) {
                return;
            }

            // An id outside the four cases does nothing and never starts processing.
            switch(view.getId()) {

                case R.id.linearLayoutMora:
                    selectBanner(RESULT_MORA);
                    break;

                case R.id.linearLayoutHDMusic:
                    selectBanner(RESULT_HDMUSIC);
                    break;

                case R.id.linearLayoutOTOTOY:
                    selectBanner(RESULT_OTOTOY);
                    break;

                case R.id.linearLayoutEOnkyo:
                    selectBanner(RESULT_EONKYO);
                    break;

            }

        }
    };

    /**
     * 押下処理
     * @param result
     */
    private void selectBanner(int result) {
        // The order is start processing, then send the result, then close, so the result is sent
        // before the dialog goes away.
        startProccess();
        sendResult(3, result);
        closeDialog();
    }
}
