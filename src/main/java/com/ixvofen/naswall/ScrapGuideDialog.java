/*
 * Builds, entirely in code, a full-screen dimmed dialog that shows a screenshot bitmap with two
 * guidance notices, a close button and one confirm button. The constructor only stores the bitmap,
 * the mode flag and the listener. onCreate builds the view tree: a padded root holds a rounded
 * white column with a header (title plus close button), a body (a scroll view holding the image
 * and the notices) and a footer (the button). registerMode chooses between a layout that fills the
 * screen with a scrolling body and one sized to the scaled screenshot, and it also picks the
 * button label. Confirming runs the caller's listener and then dismisses, while the close button
 * only dismisses.
 */
package com.ixvofen.naswall;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.util.Base64;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * The dialog keeps no state beyond its constructor arguments and its views, so a new instance is
 * needed for each screenshot or mode.
 */
final class ScrapGuideDialog extends Dialog {

    /**
     * Read in onCreate for both the image and the scaling ratio, so it must be non-null with a
     * nonzero width by the time the dialog is shown.
     */
    private Bitmap screenshot;
    /**
     * True gives the screen-filling layout with the register label; false gives the layout that
     * wraps the content and the other label.
     */
    private boolean registerMode;

    /**
     * May be null; the confirm button then only dismisses the dialog.
     */
    private View.OnClickListener confirmListener = null;

    /**
     * These views are created in onCreate; before that call they stay null.
     */
    private RelativeLayout rootLayout;
    private LinearLayout contentLayout;
    private RelativeLayout headerLayout;
    private TextView titleView;
    private LinearLayout bodyLayout;
    private ScrollView scrollView;
    private LinearLayout scrollContent;
    private LinearLayout footerLayout;

    ScrapGuideDialog(Context context, Bitmap screenshot, boolean registerMode, View.OnClickListener confirmListener) {
        // The translucent, title-less theme lets the dimmed window behind show through around the
        // rounded content.
        super(context, android.R.style.Theme_Translucent_NoTitleBar);
        this.screenshot = screenshot;
        this.registerMode = registerMode;
        this.confirmListener = confirmListener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A fresh LayoutParams is applied, so any window attributes not set on it here take its
        // defaults rather than the theme's values.
        WindowManager.LayoutParams lpWindow = new WindowManager.LayoutParams();
        lpWindow.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND | WindowManager.LayoutParams.FLAG_FULLSCREEN;
        // With FLAG_DIM_BEHIND set, 0.8 darkens whatever lies behind the dialog to 80 percent.
        lpWindow.dimAmount = 0.8f;
        getWindow().setAttributes(lpWindow);

        // Kept final so the anonymous listeners below can dismiss this dialog and reach its
        // context.
        final Dialog dialog = this;
        final int screenWidth = ReviewResponseHandler.getScreenWidth(getContext());
        final int margin20PX = ReviewResponseHandler.dpToPixels(dialog.getContext(), 20.0f);
        final int margin60PX = ReviewResponseHandler.dpToPixels(dialog.getContext(), 60.0f);

        RelativeLayout.LayoutParams rootParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        rootLayout = new RelativeLayout(dialog.getContext());
        rootLayout.setLayoutParams(rootParam);
        // The 20 and 60 values pad the root left and right and top and bottom; the left and right
        // paddings are subtracted again when the image width is computed further down.
        rootLayout.setPadding(margin20PX, margin60PX, margin20PX, margin60PX);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);

        dialog.setContentView(rootLayout);

        GradientDrawable gdBody = new GradientDrawable();
        gdBody.setCornerRadius(ReviewResponseHandler.dpToPixels(dialog.getContext(), 10));
        gdBody.setColor(Color.parseColor("#ffffff"));

        //등록 모드 여부에 따라 분기
        RelativeLayout.LayoutParams l1 = null;
        // In register mode the content column fills the padded root so the body can stretch;
        // otherwise it wraps and is vertically centred by the root's gravity.
        if (registerMode)
            l1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        else
            l1 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        contentLayout = new LinearLayout(dialog.getContext());
        contentLayout.setLayoutParams(l1);
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        ReviewResponseHandler.setViewBackground(contentLayout, gdBody);
        rootLayout.addView(contentLayout);

        LinearLayout.LayoutParams headerLayoutParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerLayout = new RelativeLayout(dialog.getContext());
        headerLayout.setLayoutParams(headerLayoutParam);
        contentLayout.addView(headerLayout);

        int titlePadding = ReviewResponseHandler.dpToPixels(dialog.getContext(), 10);
        // GradientDrawable takes four x/y radius pairs in the order top-left, top-right,
        // bottom-right, bottom-left, so only the top corners are rounded and the title sits flush
        // on the body below it.
        float[] cornerRadiusTitle = new float[]{
                ReviewResponseHandler.dpToPixels(dialog.getContext(), 10), ReviewResponseHandler.dpToPixels(dialog.getContext(), 10),
                ReviewResponseHandler.dpToPixels(dialog.getContext(), 10), ReviewResponseHandler.dpToPixels(dialog.getContext(), 10),
                0, 0,
                0, 0
        };
        GradientDrawable gdTitle = new GradientDrawable();
        gdTitle.setCornerRadii(cornerRadiusTitle);
        gdTitle.setColor(Color.parseColor("#0e78d8"));

        RelativeLayout.LayoutParams headerTextParam = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        titleView = new TextView(dialog.getContext());
        titleView.setLayoutParams(headerTextParam);
        titleView.setText("리뷰를 작성 후 스크린샷은 이렇게!");
        titleView.setTextColor(Color.WHITE);

        ReviewResponseHandler.setViewBackground(titleView, gdTitle);

        titleView.setGravity(Gravity.CENTER);
        titleView.setPadding(titlePadding, titlePadding, titlePadding, titlePadding);
        titleView.setTextSize(15);
        titleView.setTypeface(null, Typeface.BOLD);
        headerLayout.addView(titleView);

        // applyDimension scales dp by the display density: at density 3, 30dp gives 90 and 5dp
        // gives 15, which the int casts below truncate.
        float closeSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, dialog.getContext().getResources().getDisplayMetrics());
        float closeMargin = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5, dialog.getContext().getResources().getDisplayMetrics());
        RelativeLayout.LayoutParams closeLayout = new RelativeLayout.LayoutParams((int) closeSize, (int) closeSize);
        // Aligned to the header's top right, the close button overlays the right end of the
        // full-width title view inside the RelativeLayout.
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeLayout.topMargin = (int) closeMargin;
        closeLayout.rightMargin = (int) closeMargin;

        //close icon
        String closeIcon = "iVBORw0KGgoAAAANSUhEUgAAAC8AAAAvCAYAAABzJ5OsAAAAGXRFWHRTb2Z0d2FyZQBBZG9iZSBJbWFnZVJlYWR5ccllPAAAA1ZpVFh0WE1MOmNvbS5hZG9iZS54bXAAAAAAADw/eHBhY2tldCBiZWdpbj0i77u/IiBpZD0iVzVNME1wQ2VoaUh6cmVTek5UY3prYzlkIj8+IDx4OnhtcG1ldGEgeG1sbnM6eD0iYWRvYmU6bnM6bWV0YS8iIHg6eG1wdGs9IkFkb2JlIFhNUCBDb3JlIDUuMy1jMDExIDY2LjE0NTY2MSwgMjAxMi8wMi8wNi0xNDo1NjoyNyAgICAgICAgIj4gPHJkZjpSREYgeG1sbnM6cmRmPSJodHRwOi8vd3d3LnczLm9yZy8xOTk5LzAyLzIyLXJkZi1zeW50YXgtbnMjIj4gPHJkZjpEZXNjcmlwdGlvbiByZGY6YWJvdXQ9IiIgeG1sbnM6eG1wTU09Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC9tbS8iIHhtbG5zOnN0UmVmPSJodHRwOi8vbnMuYWRvYmUuY29tL3hhcC8xLjAvc1R5cGUvUmVzb3VyY2VSZWYjIiB4bWxuczp4bXA9Imh0dHA6Ly9ucy5hZG9iZS5jb20veGFwLzEuMC8iIHhtcE1NOk9yaWdpbmFsRG9jdW1lbnRJRD0iNEJENDZFRDM3RTlGRUYwNDYzQjFEQ0ZENTUyODgzQTIiIHhtcE1NOkRvY3VtZW50SUQ9InhtcC5kaWQ6ODIxRDkzNDVCQjI2MTFFNDlCOTRDMkVBQTE3MjAwNkEiIHhtcE1NOkluc3RhbmNlSUQ9InhtcC5paWQ6ODIxRDkzNDRCQjI2MTFFNDlCOTRDMkVBQTE3MjAwNkEiIHhtcDpDcmVhdG9yVG9vbD0iQWRvYmUgUGhvdG9zaG9wIENTNiAoV2luZG93cykiPiA8eG1wTU06RGVyaXZlZEZyb20gc3RSZWY6aW5zdGFuY2VJRD0ieG1wLmlpZDowNDc4MjY3RTFFQkJFNDExQjIzRkNCNUMzMzQwQ0Y2MyIgc3RSZWY6ZG9jdW1lbnRJRD0iNEJENDZFRDM3RTlGRUYwNDYzQjFEQ0ZENTUyODgzQTIiLz4gPC9yZGY6RGVzY3JpcHRpb24+IDwvcmRmOlJERj4gPC94OnhtcG1ldGE+IDw/eHBhY2tldCBlbmQ9InIiPz7dWd1NAAAD2klEQVR42tSZTU9TQRSGb5sCNYLFCPKRWjVESSCSAG4M8YOElf4C/4MLNy7ciBF37P0Txhg3dSGRqFE3iAZtMIhBAS3YRChgpNqknmPea24vM3M/Zm5NT/JS2t7OPGfu3DNnzsQqlYpVr5bgP+VyRbeNNtJh0gFSCylpt83Nk3ZJ26QtUgEqh+4wEfv7GuORDwnfRTpO6iRtktZJRUD+dMCxE/vgVIrUQWolrZGWSPlawqdJ/fj/I2mZ9Ctg/42kDKkH79+RvkQJ30waJjWhs6+Gpm43aQB36xVpxzQ8j9Ig6T1pgWT6KWeaXug17qYR+FOAf465HaXxszAC+Le68EOIJE8RMWphHKnOkb6TZlTwcUUjPA8PkaZrCG6hr2nchQHVhXHFHD+CEf/9H9Yf7vMZGDJB4JsxXV6QSjUAbZN8XgLDEJh8wXM4nCdtSBq9SHqMRUfX+kg50rjk+w2wDPuBT+OBWVCA3yeNkh5qOtCHuc1pxU1IZAtgSnvB88o5J4njJwDeiPcjGg44wW3j0b8kuLYCpn4VfCculOUaH0i3XZ+FcUAEznaHlJX8Jg+2Lhk8J1mLHh1PkG5oOKACv+KxcjPbMRF8Al6t+AAI64AOuAW2Lkeq/Q++DUu/35ge1AFdcDv2bzpDqw3PjX4L+ND5dcAEuG3rznZs+JQirus4YBLcwsinqraBWMG2Q8brCbzecjnwBLG53RC4BcZmN3xSM/kSOTAouE4H3E7akqJoU7b0TDSFTILbm/mEV1YZ1u6RfkgWmeumd2BxkUeaucp+SaUhi9KIbpml7IavmkuGchVLEIV0Hah6Nm34HY0MURUOxw070OKsLthThYtFB4PUTgIsQBVBGM0ivd4KsUEvuke+4HHLdXIV2UIW5g50gHUPPHvVYBjcMuhAAxgLomiTx4Y3qrRW1wFmWxNFG7ZP2C1FlY/rOsBsS7LNSN5ROxQZV3ofGUiyVA7Ipm23i1G4wuZQ6IkJGuBC6FVXGhF2yRc58ECyn4ih5Jjz2oCvArJX0uld0mU4oJurOB24RpqUXHcSNZzVPV4JapWcco4hpZXl+FxHmTWUq5whvZR8x2vPedJU1eLkUWjN4FZN1ahqJrImDCJXi6tK3l6F1mVseM8GiP0mLYG+VyxFrV6VEnOhh8vMFzAKtRzxUWz55vykxDKbxcIwhtUtamtFX9znjNfFfo91jmJbN29Ff6zzhvRZOadCHqidRq0yigO1XYy28QM1pzmPMhfxUIU5yuRcpQejnhPF8SjgnVu7ujtEFoW1diiF6eU+vi/BqaJl+vi+Xi1u1bH9EWAAnsNk7En9ieYAAAAASUVORK5CYII=";
        // The string is Base64-decoded and then turned into a Bitmap by BitmapFactory, with the
        // same decode run a second time to supply the length.
        Bitmap imgCloseIcon = BitmapFactory.decodeByteArray(Base64.decode(closeIcon.getBytes(), Base64.NO_WRAP), 0, Base64.decode(closeIcon.getBytes(), Base64.NO_WRAP).length);

        ImageButton btnClose = new ImageButton(dialog.getContext());
        ReviewResponseHandler.setButtonBackgroundBitmap(dialog.getContext(), btnClose, imgCloseIcon);
        btnClose.setScaleType(ImageView.ScaleType.FIT_XY);
        // Dismisses without calling confirmListener.
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        headerLayout.addView(btnClose, closeLayout);


        LinearLayout.LayoutParams bodyIconParam = null;
        int padding20px = ReviewResponseHandler.dpToPixels(dialog.getContext(), 20);

        // Weight 1 with MATCH_PARENT lets the body take the height left between header and footer
        // in register mode; otherwise it wraps its content.
        if (registerMode)
            bodyIconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1.0f);
        else
            bodyIconParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        bodyLayout = new LinearLayout(dialog.getContext());
        bodyLayout.setOrientation(LinearLayout.VERTICAL);
        bodyLayout.setGravity(Gravity.CENTER);
        bodyLayout.setLayoutParams(bodyIconParam);
        bodyLayout.setPadding(padding20px, padding20px, padding20px, 0);

        contentLayout.addView(bodyLayout);

        //이미지 넓이 조절
        int scrollWidth = screenWidth - rootLayout.getPaddingLeft() - rootLayout.getPaddingRight() - bodyLayout.getPaddingLeft() - bodyLayout.getPaddingRight();
        // The image width is the screen width minus the root's and the body's left and right
        // paddings, and the height keeps the screenshot's aspect. For example, if screenWidth is
        // 1080 and each 20dp padding comes out as 60, the width is 1080 - 240 = 840; a 1080x2400
        // screenshot then gives a ratio of about 0.778 and a height of 1866.
        float ratio = scrollWidth / (float) screenshot.getWidth();
        int scrollHeight = (int) (screenshot.getHeight() * ratio);

        LinearLayout.LayoutParams scrollParam;
        // In register mode the scroll view fills the body. Otherwise it is exactly the scaled
        // image size, so the notices added after the image lie below that height and can only be
        // reached by scrolling.
        if (registerMode)
            scrollParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        else
            scrollParam = new LinearLayout.LayoutParams(scrollWidth, scrollHeight);

        scrollView = new ScrollView(dialog.getContext());
        scrollView.setLayoutParams(scrollParam);

        bodyLayout.addView(scrollView);

        LinearLayout.LayoutParams scrollContentParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        scrollContent = new LinearLayout(dialog.getContext());
        scrollContent.setLayoutParams(scrollContentParam);
        scrollContent.setGravity(Gravity.CENTER_HORIZONTAL);
        scrollContent.setOrientation(LinearLayout.VERTICAL);
        // A ScrollView holds a single direct child, so the image and both notices are stacked
        // inside this vertical column.
        scrollView.addView(scrollContent);

        ImageView imageView = new ImageView(dialog.getContext());
        imageView.setImageBitmap(screenshot);
        // FIT_START scales the bitmap to fit while keeping its aspect and pins it to the top-left
        // of the view.
        imageView.setScaleType(ImageView.ScaleType.FIT_START);
        // The minimum size reserves the computed width and height so the image area does not
        // collapse before the bitmap is measured.
        imageView.setMinimumWidth(scrollWidth);
        imageView.setMinimumHeight(scrollHeight);

        scrollContent.addView(imageView);

        //안내 추가 구성
        LinearLayout.LayoutParams paramInfo = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // Adds a 10dp gap between the image and the first notice; the second notice uses a smaller
        // 3dp gap.
        paramInfo.setMargins(0, ReviewResponseHandler.dpToPixels(dialog.getContext(), 10), 0, 0);

        TextView textInfo1 = new TextView(dialog.getContext());
        textInfo1.setLayoutParams(paramInfo);
        textInfo1.setGravity(Gravity.CENTER_HORIZONTAL);
        textInfo1.setText("광고 상세 내용을 모두 확인하셨나요?\n스크린샷은 안내에 맞게 담았나요?\n그렇다면 스크린샷을 등록해주세요.");
        textInfo1.setTextColor(Color.parseColor("#FF4500"));
        textInfo1.setTextSize(15);
        scrollContent.addView(textInfo1);

        LinearLayout.LayoutParams paramInfo2 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        paramInfo2.setMargins(0, ReviewResponseHandler.dpToPixels(dialog.getContext(), 3), 0, 0);

        TextView textInfo2 = new TextView(dialog.getContext());
        textInfo2.setLayoutParams(paramInfo2);
        textInfo2.setGravity(Gravity.CENTER_HORIZONTAL);
        textInfo2.setText("* 이미 스크린샷을 등록했다면 다시 등록시\n최근 스크린샷으로 변경 됩니다.");
        textInfo2.setTextColor(Color.parseColor("#000000"));
        textInfo2.setTextSize(15);
        scrollContent.addView(textInfo2);

        // 20dp; it pads the footer on all sides.
        int footerPadding = ReviewResponseHandler.dpToPixels(dialog.getContext(), 20);

        float borderRadiusBTN = ReviewResponseHandler.dpToPixels(dialog.getContext(), 10);
        // Mirror of the title radii: only the bottom-right and bottom-left pairs are rounded,
        // closing off the bottom of the white column.
        float[] cornerRadiusBTN = new float[]{
                0, 0,
                0, 0,
                borderRadiusBTN, borderRadiusBTN,
                borderRadiusBTN, borderRadiusBTN};
        GradientDrawable gdBTN = new GradientDrawable();
        gdBTN.setCornerRadii(cornerRadiusBTN);
        gdBTN.setColor(Color.parseColor("#ffffff"));

        LinearLayout.LayoutParams footerLayoutParam = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        footerLayout = new LinearLayout(dialog.getContext());
        footerLayout.setLayoutParams(footerLayoutParam);
        footerLayout.setGravity(Gravity.CENTER);
        footerLayout.setOrientation(LinearLayout.HORIZONTAL);
        footerLayout.setPadding(footerPadding, footerPadding, footerPadding, footerPadding);
        footerLayout.setBackgroundColor(Color.parseColor("#ffffff"));
        // With a weight sum of 1 and a MATCH_PARENT child, the single button spans the footer
        // width inside its padding.
        footerLayout.setWeightSum(1);
        ReviewResponseHandler.setViewBackground(footerLayout, gdBTN);
        contentLayout.addView(footerLayout);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Final and shared with the touch listener, which recolours this same drawable to give
        // pressed feedback.
        final GradientDrawable gdBtn = new GradientDrawable();
        gdBtn.setCornerRadius(ReviewResponseHandler.dpToPixels(dialog.getContext(), 10));
        gdBtn.setColor(Color.parseColor("#0e78d8"));

        Button btnOk = new Button(dialog.getContext());
        btnOk.setLayoutParams(layoutParam);
        ReviewResponseHandler.setViewBackground(btnOk, gdBtn);

        btnOk.setTextColor(Color.WHITE);
        if (registerMode)
            btnOk.setText("스크린샷 등록");
        else
            btnOk.setText("리뷰 작성하러 가기");
        btnOk.setTextSize(17);
        btnOk.setTypeface(null, Typeface.BOLD);
        // The two colours act as a hand-made pressed state because the button background is
        // replaced by gdBtn.
        btnOk.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Down switches to the lighter blue and up restores the base blue; other actions
                // leave the colour as it is.
                if (event.getAction() == MotionEvent.ACTION_UP)
                    gdBtn.setColor(Color.parseColor("#0e78d8"));
                else if (event.getAction() == MotionEvent.ACTION_DOWN)
                    gdBtn.setColor(Color.parseColor("#8dc9ff"));

                // Returning false leaves the event unconsumed, so the button's own click handling
                // still runs and the click listener below fires.
                return false;
            }
        });
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The caller's listener runs before dismiss, so it still sees the dialog open and
                // receives the button as the clicked view.
                if (confirmListener != null)
                    confirmListener.onClick(v);
                // Dismisses whether or not a listener was supplied, so a confirmed dialog never
                // stays on screen.
                dialog.dismiss();
            }
        });
        // The button is the footer's only child, and adding the footer last keeps it below the
        // body in the content column.
        footerLayout.addView(btnOk);
    }
}
