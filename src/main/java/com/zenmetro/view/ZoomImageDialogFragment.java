package com.zenmetro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.RelativeLayout;

import com.facebook.drawee.view.SimpleDraweeView;

/**
 * This dialog shows one image, taken from the given URL, in the centre of an otherwise empty
 * layout.
 */
@SuppressLint("ValidFragment")
public class ZoomImageDialogFragment extends DialogFragment{

    private Context mContext;
    private String mUrl;

    /**
     * Called to have the fragment instantiate its user interface view.This is optional, and non-graphical fragments can return null (which is the default implementation). This will be called between onCreate(Bundle) and onActivityCreated(Bundle).
     * <p/>
     * If you return a View from here, you will later be called in onDestroyView() when the view is being released.
     *
     * @param inflater           The LayoutInflater object that can be used to inflate any views in the fragment,
     * @param container          If non-null, this is the parent view that the fragment's UI should be attached to.  The fragment should not add the view itself, but this can be used to generate the LayoutParams of the view.
     * @param savedInstanceState If non-null, this fragment is being re-constructed from a previous saved state as given here.
     * @return Return the View for the fragment's UI, or null.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // After the activity is recreated, the framework builds this dialog with the no-argument
        // constructor, so the URL comes back from the arguments and the context from the activity.
        if (mContext == null) {
            mContext = getActivity();
        }
        if (mUrl == null) {
            mUrl = getArguments().getString("url");
        }

        // The root view is built in code instead of inflated, so mContext must already be set when
        // the view is created.
        RelativeLayout mRL = new RelativeLayout(mContext);
        ViewGroup.LayoutParams mRlLp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        mRL.setLayoutParams(mRlLp);

        SimpleDraweeView sdv = new SimpleDraweeView(mContext);
        // The image is fixed at 300 by 300 pixels, whatever the screen density.
        RelativeLayout.LayoutParams mImageViewLp = new RelativeLayout.LayoutParams(300, 300);
        mImageViewLp.addRule(RelativeLayout.CENTER_IN_PARENT,RelativeLayout.TRUE);
        sdv.setLayoutParams(mImageViewLp);
        // The image is loaded from mUrl as parsed into a Uri.
        sdv.setImageURI(Uri.parse(mUrl));

        mRL.addView(sdv);

        return mRL;
    }

    /**
     * 系统重建Activity时使用的构造函数
     */
    public ZoomImageDialogFragment() {
    }

    /**
     * 构造放大图片的dialog
     *
     */
    public ZoomImageDialogFragment(Context context,String url) {
        // The URL is also kept in the argument Bundle, which outlives a recreated activity.
        mContext = context;
        mUrl = url;
        Bundle args = new Bundle();
        args.putString("url", url);
        setArguments(args);
    }

}
