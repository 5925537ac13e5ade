/*
 * A list preference whose dialog shows an image beside each entry: the constructor turns a string
 * array named in XML into drawable ids, and the dialog gets an ImageArrayAdapter over those ids.
 */
package com.obsarex.americalivewallpaper;

import android.app.AlertDialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.preference.ListPreference;
import android.util.AttributeSet;

public class ImageListPreference extends ListPreference {

	private int resourceIds[] = null;

	public ImageListPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.ImageListPreference);
		int last = typedArray.getIndexCount() - 1;
		int resourceId = typedArray.getResourceId(last, -1);
		String resources[] = context.getResources().getStringArray(resourceId);
		
		resourceIds = new int[resources.length];
		for (int i = 0; i < resources.length; i++) {
			// Keeps the text between the first '/' and the last '.', so "res/drawable/flag.png"
			// becomes "drawable/flag", which getIdentifier resolves in this package; an unknown
			// name yields 0.
			String resourceName = resources[i].substring(resources[i].indexOf('/') + 1, resources[i].lastIndexOf('.'));
			resourceIds[i] = context.getResources().getIdentifier(resourceName, null, context.getPackageName());
		}

		typedArray.recycle();
	}
	
	@Override
	protected void onPrepareDialogBuilder(AlertDialog.Builder builder) {

		// A saved value that is not among the entry values gives index -1, so no row is checked.
		int index = findIndexOfValue(getSharedPreferences().getString(getKey(), "1"));
		ImageArrayAdapter adapter = new ImageArrayAdapter(getContext(), R.layout.listitem, getEntries(), resourceIds, index);
		builder.setAdapter(adapter, this);

		super.onPrepareDialogBuilder(builder);
	}
	
}
