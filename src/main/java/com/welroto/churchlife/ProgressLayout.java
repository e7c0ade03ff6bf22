/*
 * Compound view pairing a progress bar with a text label, inflated from the progress layout;
 * callers set the text and toggle visibility with show and hide.
 */
package com.welroto.churchlife;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class ProgressLayout extends LinearLayout{
	ProgressBar _progressBar;
	TextView _progressTextView;
	
	public ProgressLayout(Context context) {
		this(context, null);
	}
	
	public ProgressLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflates into this layout itself, so bindControls can find the children right after.
		inflater.inflate(R.layout.progress, this);
		
		bindControls();
	}
	
	private void bindControls(){
		_progressBar = (ProgressBar)findViewById(R.id.progressBar);
		_progressTextView = (TextView)findViewById(R.id.progressTextView);
	}
	
	public void setProgressText(String progressText){
		_progressTextView.setText(progressText);
	}
	
	public String getProgressText(){
		return _progressTextView.getText().toString();
	}
	
	public void show(){
		this.setVisibility(View.VISIBLE);
	}
	
	public void hide(){
		// GONE, unlike INVISIBLE, frees the space the overlay took.
		this.setVisibility(View.GONE);
	}
}
