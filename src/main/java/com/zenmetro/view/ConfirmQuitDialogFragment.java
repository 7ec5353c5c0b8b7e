/*
 * Shows a no-title dialog built from the quit layout. Its Cancel and OK buttons call onCancel and
 * onOk on the listener given through setOnItemClickListener.
 */
package com.zenmetro.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.zenmetro.R;

/**
 * @dec 确认退出Dialog
 */
@SuppressLint("ValidFragment")
public class ConfirmQuitDialogFragment extends DialogFragment {

	//取消按钮
	private Button cancelBtn;
	//确定按钮
	private Button okBtn;
	private Context context;
	
	private OnItemClickListener onItemClickListener;
	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		this.onItemClickListener = onItemClickListener;
	}

	//系统重建Activity时使用的构造函数
	public ConfirmQuitDialogFragment(){
	}

	/**
	 * The context is only stored; instances that the fragment system recreates go through the
	 * no-argument constructor and have it null.
	 */
	public ConfirmQuitDialogFragment(Context context){
		this.context = context;
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The title feature has to be requested before the dialog's content is set, and that
		// happens after onCreateView returns.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = inflater.inflate(R.layout.dialog_fragment_confirm_quit, container, false);
		cancelBtn = (Button) view.findViewById(R.id.dialog_fragment_confirm_quit_cancel_btn);
		cancelBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// A dialog restored with a recreated activity has lost the listener its opener set,
				// so its buttons then only close it.
				if (onItemClickListener == null) dismiss(); else onItemClickListener.onCancel();
			}
		});
		okBtn = (Button) view.findViewById(R.id.dialog_fragment_confirm_quit_ok_btn);
		okBtn.setOnClickListener(new View.OnClickListener() {			
			@Override
			public void onClick(View v) {
				// When a listener is set, neither button dismisses the dialog here; the listener
				// decides whether to close it.
				if (onItemClickListener == null) dismiss(); else onItemClickListener.onOk();
			}
		});
		return view;
	}
	
	public interface OnItemClickListener{
		void onCancel();
		void onOk();
	}

}
