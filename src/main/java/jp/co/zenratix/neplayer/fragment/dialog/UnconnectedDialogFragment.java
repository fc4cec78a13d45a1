/*
 * Shows a fixed notice whose text has the app name filled in, with a close button that dismisses
 * it; it sends no result.
 */
package jp.co.zenratix.neplayer.fragment.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.Locale;

import jp.co.zenratix.neplayer.fragment.base.NPDialogFragment;
import jp.co.zenratix.neplayer.util.NePlayerUtil;
import jp.co.zenratix.neplayer_ver2.R;

public class UnconnectedDialogFragment extends NPDialogFragment {

    private Button buttonClose;

    public static final UnconnectedDialogFragment newInstance() {
        return new UnconnectedDialogFragment();
    }

    @Override
    public String getFragmentTag() {
        return UnconnectedDialogFragment.class.getName();
    }

    @Override
    protected int getLayoutID() {
        return R.layout.fragment_dialog_unconnected;
    }

    @Override
    protected void makeUI(View fragmentView) {
        super.makeUI(fragmentView);

        TextView textViewDacProductInfo = (TextView)fragmentView.findViewById(R.id.textViewDacProductInfo);
        // The resource string is used as a format pattern with the app name as its argument,
        // formatted under the device's default locale.
        textViewDacProductInfo.setText(String.format( Locale.getDefault(),
                getString(R.string.label_dac_product_info),
                NePlayerUtil.getAppName(fragmentView.getContext())));

        buttonClose = (Button)fragmentView.findViewById(R.id.buttonClose);
        // The null check lets a layout omit the close button; the dialog then has no shown way to
        // close itself.
        if(buttonClose != null) {
            buttonClose.setOnClickListener(listenerClicked);
        }
    }

    /**
     * クリックリスナ
     */
    private final View.OnClickListener listenerClicked = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // Clicks are dropped while processing is under way, so a double tap on close runs
            // closeDialog() only once.
            if(isProcessing() == true) {
                return;
            }

            startProccess();

            switch(v.getId()) {
                case R.id.buttonClose:
                    closeDialog();
                    break;

                default:
                    // For any other id, endProccess() pairs with the startProccess() above so
                    // later clicks are not blocked.
                    endProccess();
            }

        }
    };

}
