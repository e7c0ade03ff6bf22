/*
 * Shows a person's header: photo, name, avatar text and a marker for a pending change request. The
 * constructor inflates the layout, binds the child views, wires their click handlers and shows the
 * marker once if a global dirty flag is set. setImageUrl stores the URL as the photo view's tag
 * and loads the picture on a background task. longclick later reads that tag to open a large-image
 * dialog. Taps on the photo go to addClick on the change-request screen and to longclick
 * elsewhere, each gated by the logged-in user's rights map.
 */
package com.welroto.churchlife;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.welroto.churchlife.exceptionhandling.ExceptionHelper;
import com.welroto.churchlife.webservice.CoreAcsUser;

public class IndividualHeaderLayout extends LinearLayout {

	ImageView _headerImageView;
	TextView _headerTextView;
	TextView _avatarTextView;
	ImageView _changeRequestImageView;
	
	/**
	 * Compared with the logged-in user's id to choose between the "PersonalPhotos" and
	 * "OtherMemberPhotos" rights, and sent to the chooser and dialog as "indvid".
	 */
	Integer _individualId;
	Integer _siteNumber;
	
	private final static int INDIV_ACTIVITY_REQUESTCODE = 10;
	private final static int INDIV_ACTIVITY_RESULTCODE_IMAGEPOSTED = 30;
	/**
	 * Request code for the image chooser launched in addClick, so the hosting activity's
	 * onActivityResult can recognise that result.
	 */
	private final static int INDIV_CR_ACTIVITY_REQUESTCODE = 20;
	private final static int INDIV_CR_ACTIVITY_RESULTCODE_IMAGEPOSTED = 40;
	
	private PopupMenu.OnMenuItemClickListener _onMenuItemClickListener;
	
	
	public interface OnTextClickedListener {
		void OnTextClicked(View v);
	}
	
	private OnTextClickedListener _textClickListener;
	
	public void setOnTextClickedListener(OnTextClickedListener listener) {
		_textClickListener = listener;
	}
	
	
	public IndividualHeaderLayout(Context context) {
		this(context, null);
	}

	public IndividualHeaderLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater inflater = LayoutInflater.from(context);
		inflater.inflate(R.layout.individualheader, this);
		bindControls();
		
		// Read-and-clear: the marker shows in the first header built after the flag is set, and
		// later headers stay unmarked until something sets the flag again.
		GlobalState gs = GlobalState.getInstance();
		String key = getResources().getString(R.string.Individual_ChangeRequestPending);
		boolean pending = gs.getDirtyFlagExists(key);
		if (pending) {
			this.setChangeRequestPending(true);
			// unset
			gs.clearDirtyFlag(key);
		}
		
	}
	
	private void bindControls() {
		_headerImageView = (ImageView) findViewById(R.id.headerImageView);
		_avatarTextView = (TextView) findViewById(R.id.avatarTextView);
		// Returning true consumes the long press, so the ordinary click listener below does not
		// also fire for the same touch.
		_headerImageView.setOnLongClickListener(new OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				longclick();
				return true;
			}
			
			
		});
		_headerTextView = (TextView) findViewById(R.id.headerTextView);
		_headerTextView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (_textClickListener != null) {
					_textClickListener.OnTextClicked(v);
				}
			}
			
		});
		
		_changeRequestImageView = (ImageView) findViewById(R.id.changeRequestImageView);
		_changeRequestImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Context context = getContext();
				ExceptionHelper.ShowAlert(context, (String) context.getResources().getText(R.string.Individual_ChangeRequestPending));
			}
		});
		
		// The same tap edits the photo on the change-request screen but only views it on other
		// screens.
		_headerImageView.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				Context context = getContext();
				if (context instanceof IndividualChangeRequestActivity) {
					addClick();
				}
				else {
					longclick();
				}
			}
		});
	}
	
	public void addClick() {
		// display image gallery/camera
		// need to determine if the logged in user has rights to access gallery/camera
		CoreAcsUser user = GlobalState.getInstance().getUser(); 
		
		// Check the security settings to determine whether the image chooser may be opened
		if (user.Rights.get("CreateChangeRequest").equals("N")) {
			// end this function
			return;
		}
		else {
			// has rights, see what section to check
			if (user.IndvId == _individualId && user.Rights.get("PersonalPhotos").equals("A") == false) {
				return;
			}
			else if (user.IndvId != _individualId && user.Rights.get("OtherMemberPhotos").equals("A") == false) {
				return;
			}
				
		}
		
		Context context = getContext();
		
		ChurchLifeMenu activity;
		Intent intent;
		// Only a ChurchLifeMenu can start the chooser for a result. Under any other context the
		// method silently does nothing.
		if (context instanceof ChurchLifeMenu) {
		   activity = (ChurchLifeMenu) context;
		   intent = new Intent(activity, Image_Chooser.class);
		   intent.putExtra("indvid", _individualId);
		   intent.putExtra("sitenumber", _siteNumber);
		   activity.startActivityForResult(intent, INDIV_CR_ACTIVITY_REQUESTCODE);
		}
		
	}
	
	public void longclick() {
		Context context = getContext();
		// Viewing is disabled on the change-request screen, where taps go to addClick instead.
		if (context instanceof IndividualChangeRequestActivity) {
			return;
		}
		
		// need to determine if the logged in user has rights to view photos
		CoreAcsUser user = GlobalState.getInstance().getUser(); 
		
		// Viewing is blocked only by "N", which is looser than addClick's requirement of "A".
		if (user.IndvId == _individualId && user.Rights.get("PersonalPhotos").equals("N")) {
			return;
		}
		else if (user.IndvId != _individualId && user.Rights.get("OtherMemberPhotos").equals("N")) {
			return;
		}
		
		// fm is null only when the context is not a ChurchLifeMenu, and the dialog is shown only
		// in the ChurchLifeMenu case.
		FragmentManager fm = context instanceof ChurchLifeMenu ? ((ChurchLifeMenu) context).getSupportFragmentManager() : null;
		
		
		// The tag holds whatever setImageUrl stored. It is null if setImageUrl was never called,
		// which leads to the toast below.
		String url = (String) _headerImageView.getTag();

		if (url != null && url.length() > 0) {
			// calling this from a login menu screen
			if (context instanceof ChurchLifeMenu) {
				// show the image in large popup
				Bundle bundle = new Bundle();
				bundle.putString("imageurl", url);
				bundle.putInt("indvid", _individualId);
				DialogImageViewFragment df = new DialogImageViewFragment();
				df.setArguments(bundle);
				df.show(fm, "ImageViewer");
			}
	
			
		}
			else {
			Toast.makeText(this.getContext(), R.string.Dialog_UnableToLoadImage, Toast.LENGTH_SHORT).show();
		}
	}
	

	
	public void setHeaderText(String text) {
		_headerTextView.setText(text);
	}
	
	public String getHeaderText() {
		return _headerTextView.getText().toString();
	}
	
	public void setImageUrl(String url) {
		// The tag is set before the task starts, so longclick can use the URL while the picture is
		// still loading.
		_headerImageView.setTag(url);
		new loadImageUrlTask().execute(url);
	}
	
	private class loadImageUrlTask extends AsyncTask<String, Void, Drawable> {
		@Override
        protected Drawable doInBackground(String... urls) {
            // Runs off the UI thread. A null result means the picture could not be obtained and
            // selects one of the fallbacks in onPostExecute.
            Drawable d = ImageHelper.getDrawable(urls[0]);
            return d;
        }

        // Sets the Result from doInBackground()
        @Override
        protected void onPostExecute(Drawable d) {
            if (d != null) {
            	_headerImageView.setImageDrawable(d);
            	// Clears the avatar text so it does not overlay the loaded photo.
            	_avatarTextView.setText("");
            }
            else {
            	// need to check the photo user rights for individuals
            	CoreAcsUser user = GlobalState.getInstance().getUser(); 
            	// if this is the change request view, then show the individual select avatar icon
            	if (getContext() instanceof IndividualChangeRequestActivity && user.IndvId == _individualId && user.Rights.get("PersonalPhotos").equals("A")) {
            		_avatarTextView.setVisibility(TextView.INVISIBLE);
            		_headerImageView.setImageResource(R.drawable.avatar_cr_lg_person3);
            	}
            	else if (getContext() instanceof IndividualChangeRequestActivity && user.IndvId != _individualId && user.Rights.get("OtherMemberPhotos").equals("A")) {
            		_avatarTextView.setVisibility(TextView.INVISIBLE);
            		_headerImageView.setImageResource(R.drawable.avatar_cr_lg_person3);
            	}
            	else {
            		// default
            		_avatarTextView.setVisibility(TextView.VISIBLE);
            		_headerImageView.setImageResource(R.drawable.avatar_cr_lg_blue);
            	}
            }
        }
	}
	
	public void setAvatarText(String text) {
		_avatarTextView.setText(text);
	}
	
	public String getAvatarText() {
		return _avatarTextView.getText().toString();
	}
	
	public void setChangeRequestPending(boolean pending) {
		if (pending) {
			_changeRequestImageView.setVisibility(ImageView.VISIBLE);
		}
		else {
			// GONE rather than INVISIBLE, so the marker's space is released from the layout when
			// no request is pending.
			_changeRequestImageView.setVisibility(ImageView.GONE);
		}
	}
	

}
