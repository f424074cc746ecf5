package daily.ui;

import org.greenrobot.eventbus.EventBus;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.minovex.sandbox.common.event.GuideCloseEvent;

import sandbox.pixel.number.coloring.book.page.art.free.R;


/**
 * Guide shown over the daily tab. Closing is signalled with GuideCloseEvent.
 */
@Deprecated
public class DailyGuideDialog extends Dialog implements View.OnClickListener {
    private ImageView closeButton;
    private ViewGroup backgroundLayout;
    private TextView descriptionView;
    private Context context;

    public DailyGuideDialog(@NonNull Context context) {
        super(context);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.view_daily_guide);
        // A transparent window background lets the layout's own shape show instead of the default
        // dialog frame.
        this.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        descriptionView = findViewById(R.id.text_describe);
        String describe = "<font color='#FB6AC5'>" + context.getResources().getString(R.string.daily_guide_describe_front) + "</font>"
                + " <font color='#000000'>" + context.getResources().getString(R.string.daily_guide_describe_behind) + "</font>";
        descriptionView.setText(Html.fromHtml(describe, 0));
        closeButton = findViewById(R.id.img_close);
        backgroundLayout = findViewById(R.id.layout_bg);
        closeButton.setOnClickListener(this);
        backgroundLayout.setOnClickListener(this);
        // Dismissing by any route, including back, produces the same GuideCloseEvent as a click.
        this.setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                EventBus.getDefault().post(new GuideCloseEvent());
            }
        });
    }


    @Override
    public void onClick(View v) {
        // A click does not dismiss the dialog here. It closes only when a GuideCloseEvent
        // subscriber such as DailyFragment.closeGuideView calls dismiss().
        EventBus.getDefault().post(new GuideCloseEvent());
    }
}
