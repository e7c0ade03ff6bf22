package com.welroto.churchlife;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

/**
 * Shows a person's picture large. Arguments: "imageurl", the picture's address, and "indvid",
 * the person. The picture is fetched off the main thread; a picture that can't be loaded closes
 * the dialog with a message.
 */
public class DialogImageViewFragment extends DialogFragment {

	ImageView _imageView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		_imageView = new ImageView(getActivity());
		_imageView.setAdjustViewBounds(true);
		_imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		_imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});

		new loadImageTask().execute(getArguments().getString("imageurl"));
		return _imageView;
	}

	private class loadImageTask extends AsyncTask<String, Void, Drawable> {
		@Override
		protected Drawable doInBackground(String... urls) {
			return ImageHelper.getDrawable(urls[0]);
		}

		@Override
		protected void onPostExecute(Drawable d) {
			if (!isAdded()) {
				return;
			}
			if (d != null) {
				_imageView.setImageDrawable(d);
			} else {
				Toast.makeText(getActivity(), R.string.Dialog_UnableToLoadImage, Toast.LENGTH_SHORT).show();
				dismiss();
			}
		}
	}
}
