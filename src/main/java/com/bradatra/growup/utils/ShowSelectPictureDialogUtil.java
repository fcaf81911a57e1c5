/*
 * Shows a bottom dialog with take-photo, album and cancel buttons and passes the first two choices
 * to a SelectPictureInterface. The constructor builds the dialog once, show wires the buttons and
 * opens it, and dismiss closes it.
 */
package com.bradatra.growup.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;

import com.bradatra.growup.R;

public class ShowSelectPictureDialogUtil {
    private  View view;
    private Dialog dialog;
    private Button takePhotoBtn;
    private Button photoAlbumBtn;
    private Button cancelBtn;
    private Context context;
    /**
     * Must be non-null before show is called, because the photo and album handlers call it without
     * a check.
     */
    private SelectPictureInterface selectPictureInterface;
    public ShowSelectPictureDialogUtil(Context context,SelectPictureInterface selectPictureInterface){
        this.context = context;
        this.selectPictureInterface = selectPictureInterface;
        view = LayoutInflater.from(context).inflate(R.layout.picture_select_way_layout, null);
        takePhotoBtn = (Button) view.findViewById(R.id.take_photo_btn);
        photoAlbumBtn = (Button) view.findViewById(R.id.photo_album_btn);
        cancelBtn = (Button) view.findViewById(R.id.cancel);
        dialog = new Dialog(context);
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Requested before content is added, as Android requires; the content spans the full width
        // and sits at the bottom.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setWindowAnimations(R.anim.push_bottom_in);
        window.setGravity(Gravity.BOTTOM);
        window.setWindowAnimations(R.style.mystyle);
        dialog.addContentView(view, lp);
    }
    public void show(){
        // Listeners are set on each show call, and setOnClickListener replaces the previous one,
        // so repeated calls do not stack handlers.
        takePhotoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The choice is reported before the dialog closes.
                selectPictureInterface.takePhoto();
                dialog.dismiss();
            }
        });
        photoAlbumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPictureInterface.takePhotoAlbum();
                dialog.dismiss();
            }
        });
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel only closes the dialog; it makes no callback.
                dialog.dismiss();
            }
        });

        // Toggles: a second call while the dialog is showing closes it instead.
        if (dialog != null) {
            if (!dialog.isShowing()) {
                dialog.show();
            } else {
                dialog.dismiss();
            }
        }
    }
    /**
     * Does nothing when the dialog is not showing.
     */
    public void dismiss(){
        if(dialog != null){
            if(dialog.isShowing()){
                dialog.dismiss();
            }
        }
    }
    public interface SelectPictureInterface {
        public void takePhoto();

        public void takePhotoAlbum();
    }
}
