// Stand-in for the typed alert dialog library: an image (the type's colour or a custom image), a
// title, a content text and confirm/cancel buttons, built from plain framework views.
package cn.pedant.SweetAlert.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class SweetAlertDialog extends Dialog {

    public static final int NORMAL_TYPE = 0;
    public static final int ERROR_TYPE = 1;
    public static final int SUCCESS_TYPE = 2;
    public static final int CUSTOM_IMAGE_TYPE = 3;

    public interface OnSweetClickListener {
        void onClick(SweetAlertDialog sweetAlertDialog);
    }

    private int alertType;
    private Drawable customImage;
    private final ImageView imageView;
    private final TextView titleView;
    private final TextView contentView;
    private final Button confirmButton;
    private final Button cancelButton;
    private OnSweetClickListener confirmListener;
    private OnSweetClickListener cancelListener;

    public SweetAlertDialog(Context context) {
        this(context, NORMAL_TYPE);
    }

    public SweetAlertDialog(Context context, int alertType) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        int size = (int) (64 * context.getResources().getDisplayMetrics().density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER_HORIZONTAL);
        layout.setPadding(size / 4, size / 4, size / 4, size / 4);
        imageView = new ImageView(context);
        layout.addView(imageView, new LinearLayout.LayoutParams(size, size));
        titleView = new TextView(context);
        titleView.setTextSize(20);
        layout.addView(titleView);
        contentView = new TextView(context);
        layout.addView(contentView);
        LinearLayout buttons = new LinearLayout(context);
        cancelButton = new Button(context);
        cancelButton.setText("Cancel");
        cancelButton.setVisibility(View.GONE);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no cancel listener set, this stub cancels the dialog at once, whereas the
                // library dismisses it with an animation.
                if (cancelListener != null) cancelListener.onClick(SweetAlertDialog.this);
                else cancel();
            }
        });
        buttons.addView(cancelButton);
        confirmButton = new Button(context);
        confirmButton.setText("OK");
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no confirm listener set, this stub dismisses the dialog at once, whereas
                // the library dismisses it with an animation.
                if (confirmListener != null) confirmListener.onClick(SweetAlertDialog.this);
                else dismiss();
            }
        });
        buttons.addView(confirmButton);
        layout.addView(buttons);
        setContentView(layout);
        changeAlertType(alertType);
    }

    public SweetAlertDialog changeAlertType(int alertType) {
        this.alertType = alertType;
        showImage();
        return this;
    }

    private void showImage() {
        if (alertType == CUSTOM_IMAGE_TYPE) {
            imageView.setImageDrawable(customImage);
        } else {
            // Every type except the custom-image one gets a flat coloured circle here, in place of
            // the library's animated icons.
            GradientDrawable circle = new GradientDrawable();
            circle.setShape(GradientDrawable.OVAL);
            circle.setColor(alertType == ERROR_TYPE ? Color.rgb(0xF2, 0x74, 0x74) : Color.rgb(0xA5, 0xDC, 0x86));
            imageView.setImageDrawable(circle);
        }
        imageView.setVisibility(alertType == NORMAL_TYPE ? View.GONE : View.VISIBLE);
    }

    public SweetAlertDialog setCustomImage(int resourceId) {
        customImage = getContext().getResources().getDrawable(resourceId);
        showImage();
        return this;
    }

    public SweetAlertDialog setTitleText(String text) {
        titleView.setText(text);
        return this;
    }

    public SweetAlertDialog setContentText(String text) {
        contentView.setText(text);
        return this;
    }

    public SweetAlertDialog setConfirmText(String text) {
        confirmButton.setText(text);
        return this;
    }

    public SweetAlertDialog showCancelButton(boolean show) {
        cancelButton.setVisibility(show ? View.VISIBLE : View.GONE);
        return this;
    }

    public SweetAlertDialog setConfirmClickListener(OnSweetClickListener listener) {
        confirmListener = listener;
        return this;
    }

    public SweetAlertDialog setCancelClickListener(OnSweetClickListener listener) {
        cancelListener = listener;
        return this;
    }
}
