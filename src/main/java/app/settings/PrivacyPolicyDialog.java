/*
 * Shows a privacy notice whose text holds two clickable links, one for the terms of service and
 * one for the privacy policy. onCreate builds an untitled window that cannot be cancelled, then
 * calls initViews. initViews finds the link ranges from marker characters in the string resource,
 * styles them through createLinkText and wires the button that closes the dialog.
 */
package app.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;

import app.core2.EventLogger;

import com.minovex.sandbox.utils.base.ContextUtils;
import com.minovex.sandbox.utils.base.PreferenceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

public class PrivacyPolicyDialog extends Dialog {

    private Context context;

    private TextView contentText;

    private TextView understandText;

    public PrivacyPolicyDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    private void initViews() {
        contentText = findViewById(R.id.text_content);
        understandText = findViewById(R.id.text_understand);

        String text = context.getString(R.string.dialog_privacy_policy);
        String termOfServiceStr = "#";
        String privacyPolicyStr = "@";

        // The link texts are wrapped in '#' (terms) and '@' (privacy policy) markers
        final int startTermOfService = text.indexOf(termOfServiceStr) + 1;
        // Each end index is searched from just past its opening marker, so each range covers only
        // the text between a pair. For "Read #Terms# and @Policy@", the first '#' is at 5, giving
        // start 6 and end 11, which spans "Terms". The resource must contain each marker twice for
        // these to be valid ranges.
        final int endTermOfService = text.indexOf(termOfServiceStr, startTermOfService);
        final int startPrivacyPolicy = text.indexOf(privacyPolicyStr) + 1;
        final int endPrivacyPolicy = text.indexOf(privacyPolicyStr, startPrivacyPolicy);
        // The markers become spaces rather than being removed, so the string keeps its length and
        // the indices found above still point at the same characters.
        text = text.replaceAll(termOfServiceStr, " ").replaceAll(privacyPolicyStr, " ");

        // Without LinkMovementMethod, the TextView would not pass taps on to the ClickableSpans.
        contentText.setMovementMethod(LinkMovementMethod.getInstance());
        ClickableSpan span1 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                ContextUtils.openLink(view.getContext(), "https://www.vendor.example/tos1.html");
            }
        };

        ClickableSpan span2 = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                ContextUtils.openLink(view.getContext(), "https://www.vendor.example/pp1.html");
            }
        };

        contentText.setText(createLinkText(text, startTermOfService, endTermOfService, startPrivacyPolicy, endPrivacyPolicy, span1, span2));
        understandText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EventLogger.logEvent("dlg_policy", "click_understand");
                // Stores false under the show-policy key, so code that reads that key can skip the
                // notice next time.
                PreferenceUtils.putBoolean2("key_show_privacy_policy", false);
                dismiss();

            }
        });
    }

    /**
     * Gives both ranges an underline, a click handler and the same fixed color. The spans are
     * exclusive at the end, so each range stops before its closing marker.
     */
    public SpannableString createLinkText(String allText, final int termStart, int termEnd, int policyStart, int policyEnd, ClickableSpan span1, ClickableSpan span2) {
        SpannableString spannableString = new SpannableString(allText);
        spannableString.setSpan(new UnderlineSpan(), termStart, termEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new UnderlineSpan(), policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span1, termStart, termEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(span2, policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF8F91FF), termStart, termEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ForegroundColorSpan(0xFF8F91FF), policyStart, policyEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        return spannableString;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_privacy_policy);
        setCanceledOnTouchOutside(false);
        // Together with setCanceledOnTouchOutside(false), neither the back button nor a tap
        // outside closes the dialog; only the understand button does.
        setCancelable(false);
        initViews();
    }
}
