// Stands in for androidx.databinding.adapters.TextViewBindingAdapter (androidx data binding runtime,
// not served here).
package androidx.databinding.adapters;

import android.text.TextUtils;
import android.widget.TextView;

/**
 * The android:text adapter. Text equal to what the view shows is not set again, so a rebind keeps
 * the cursor, selection and marquee of the view.
 */
public class TextViewBindingAdapter {
    public static void setText(TextView view, CharSequence text) {
        CharSequence oldText = view.getText();
        if (TextUtils.equals(text, oldText) || (text == null && oldText.length() == 0)) {
            return;
        }
        view.setText(text);
    }
}
