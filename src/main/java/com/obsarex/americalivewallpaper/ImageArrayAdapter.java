/*
 * Builds each row of an image list dialog from a fresh listitem layout. The image comes from a
 * resource-id array matched to the entries by position, and the text comes from the entry; only
 * the row at the given index is checked.
 */
package com.obsarex.americalivewallpaper;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ImageView;

public class ImageArrayAdapter extends ArrayAdapter<CharSequence> {

	private int index = 0;
	private int resourceIds[] = null;
	
	public ImageArrayAdapter(Context context, int textViewResourceId, CharSequence[] objects, int[] resourceIds, int index) {
		super(context, textViewResourceId, objects);
		this.index = index;
		this.resourceIds = resourceIds;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		// The cast requires the adapter's context to be an Activity.
		LayoutInflater inflater =  ((Activity)this.getContext()).getLayoutInflater();
		View view = inflater.inflate(R.layout.listitem, parent, false);


		ImageView image = view.findViewById(R.id.image);
		image.setImageResource(resourceIds[position]);

		CheckedTextView checkText = view.findViewById(R.id.check);
		checkText.setText(this.getItem(position));
		// An index of -1 leaves every row unchecked.
		if (position == index) {
			checkText.setChecked(true);
		}
		
		return view;
	}
}
