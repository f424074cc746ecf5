/*
 * Renders a two-line video prompt button whose title and subtitle are drawn by hand in onDraw
 * rather than by the button's own text. The constructor sets up the paints and default texts, and
 * updateLayout places both baselines from fixed dp offsets and the measured subtitle height.
 * applyState switches between an enabled look with type-specific title text and a disabled loading
 * look with type-specific subtitle text. While disabled, loadingRunnable advances loadingTick once
 * a second and onDraw appends 0 to 3 dots to the title.
 */
package com.minovex.sandbox.common.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

import com.minovex.sandbox.utils.base.DensityUtils;

import app.core2.EventLogger;
import app.core2.ResourceUtils;

import sandbox.pixel.number.coloring.book.page.art.free.R;

/**
 * 自绘标题与副标题的看视频按钮
 */
public class WatchVideoButton extends AppCompatButton {

    //title y坐标
    private float titleY;
    //subTitle y坐标
    private float subTitleY;
    //title画笔
    private Paint titlePaint;
    //subTitle画笔
    private Paint subTitlePaint;

    //title
    private String titleText;
    //subTitle
    private String subTitleText;
    /**
     * Dot-animation phase in the range 0 to 3, advanced only by loadingRunnable; it chooses the
     * dot suffix in onDraw and is used in the load-time value that applyState reports.
     */
    private int loadingTick = 0;
    private Context context;

    public WatchVideoButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        //初始化画笔
        titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        // The title starts at 24dp, but every applyState call resets it to 20dp, and later calls
        // keep 20dp.
        titlePaint.setTextSize(DensityUtils.dp2px(context, 24));
        titlePaint.setColor(Color.WHITE);
        titlePaint.setTypeface(ResourceUtils.loadTypeface(context, R.font.nunito_bold));
        subTitlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        subTitlePaint.setTextSize(DensityUtils.dp2px(context, 14));
        subTitlePaint.setColor(Color.WHITE);
        // The subtitle is centered once here; the title's alignment is set again on every onDraw.
        subTitlePaint.setTextAlign(Paint.Align.CENTER);
        subTitlePaint.setTypeface(ResourceUtils.loadTypeface(context, R.font.nunito_regular));
        titleText = context.getString(R.string.dialog_video_default_title);
        subTitleText = context.getString(R.string.dialog_video_default_sub_title);
        // Must run after subTitleText is set, because the subtitle's measured height decides where
        // its baseline goes.
        updateLayout();
    }

    private void updateLayout() {
        Rect rect = new Rect();
        this.titleY = DensityUtils.dp2px(getContext(), 29);
        //计算subTitle的位置
        subTitlePaint.getTextBounds(subTitleText, 0, subTitleText.length(), rect);
        // The subtitle baseline sits 6dp plus the subtitle's text-bounds height below the title
        // baseline. For example, at density 2 with a 20px bounds height: 58 + 12 + 20 = 90px.
        this.subTitleY = DensityUtils.dp2px(getContext(), 6) + titleY + rect.height();
    }

    /**
     * 更新界面状态值
     *
     * @param enabled true激活 false 置灰
     */
    public void applyState(String type, boolean enabled, boolean showLoadingAnim) {
        titlePaint.setTextSize(DensityUtils.dp2px(getContext(), 20));
        //设置颜色
        if (enabled) {
            titlePaint.setColor(Color.parseColor("#4f4f4f"));
        } else {
            titlePaint.setColor(Color.parseColor("#999999"));
        }
        subTitlePaint.setColor(Color.parseColor("#999999"));
        //更新文本
        if (enabled) {
            //设置边框样式
            setBackgroundResource(R.drawable.selector_btn_border_white);
            // A type with no case here keeps whatever title it had before.
            switch (type) {
                case "daily":
                case "lock_pic":
                    titleText = getContext().getString(R.string.dialog_video_title_ad_1);
                    break;
                case "tips_0":
                    titleText = getContext().getString(R.string.dialog_video_title_ad_2);
                    break;
                case "bucket_0":
                    titleText = getContext().getString(R.string.dialog_video_title_ad_3);
                    break;
                case "import_0":
                    titleText = getContext().getString(R.string.dialog_video_title_ad_4);
                    break;
                case "bomb_0":
                    titleText = getContext().getString(R.string.dialog_video_title_ad_5);
                    break;
            }
            //上报加载耗时
            if (showLoadingAnim && 8 - loadingTick != 0) {
                EventLogger.logEventWithParams("dialog_video_unlock", "loading_time", String.valueOf(8 - loadingTick));
            }
            subTitleText = getContext().getString(R.string.dialog_video_sub_title_ad);
        } else {
            //设置边框样式
            setBackgroundResource(R.drawable.selector_btn_white);
            // "daily" has no case here, so in the disabled state it keeps the previous subtitle.
            switch (type) {
                case "lock_pic":
                    subTitleText = getContext().getString(R.string.dialog_video_title_no_ad_1);
                    break;
                case "tips_0":
                    subTitleText = getContext().getString(R.string.dialog_video_title_no_ad_2);
                    break;
                case "bucket_0":
                    subTitleText = getContext().getString(R.string.dialog_video_title_no_ad_3);
                    break;
                case "import_0":
                    subTitleText = getContext().getString(R.string.dialog_video_title_no_ad_4);
                    break;
                case "bomb_0":
                    subTitleText = getContext().getString(R.string.dialog_video_title_no_ad_5);
                    break;
            }
            // In the disabled state the title becomes a loading word, and onDraw animates it with
            // trailing dots.
            titleText = context.getString(net.pubnative.lite.sdk.R.string.loading);
        }
        setEnabled(enabled);
        // Recomputes both baselines, because the subtitle text may have changed height.
        updateLayout();

        titleY += DensityUtils.dp2px(getContext(), 0);
        subTitleY += DensityUtils.dp2px(getContext(), 0);
        invalidate();
        if (!isEnabled()) {
            // Clearing any pending run first keeps repeated disabled calls from starting a second,
            // faster tick chain.
            removeCallbacks(loadingRunnable);
            postDelayed(loadingRunnable, 500);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Both lines are centered horizontally on half the view width.
        int x = getWidth() / 2;
        titlePaint.setTextAlign(Paint.Align.CENTER);

        canvas.drawText(subTitleText, x, subTitleY, subTitlePaint);
        if (isEnabled()) {
            canvas.drawText(titleText, x, titleY, titlePaint);
        } else {
            // The tick picks the suffix: 0 adds no dot, 1 adds ".", 2 adds "..", and 3 adds "...".
            if (loadingTick % 4 == 0) {
                canvas.drawText(titleText, x, titleY, titlePaint);
            } else if (loadingTick % 4 == 1) {
                canvas.drawText(titleText + ".", x, titleY, titlePaint);
            } else if (loadingTick % 4 == 2) {
                canvas.drawText(titleText + "..", x, titleY, titlePaint);
            } else {
                canvas.drawText(titleText + "...", x, titleY, titlePaint);
            }
        }
    }

    Runnable loadingRunnable = new Runnable() {
        @Override
        public void run() {
            // Wraps the tick from 3 back to 0 and redraws. The runnable then posts itself again
            // one second later, with no stop condition of its own.
            loadingTick = (loadingTick + 1) % 4;
            invalidate();
            postDelayed(loadingRunnable, 1000);
        }
    };
}
