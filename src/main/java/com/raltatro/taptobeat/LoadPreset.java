/*
 * Shows the preset names as a plain list and, when one is tapped, hands that preset's sample
 * resources and pad types back to the caller as a result, then closes. The three arrays are
 * parallel: the tapped position picks the same row from files and types, and each files row lines
 * up pad by pad with its types row.
 */
package com.raltatro.taptobeat;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltatro.taptobeatlight.R;

// Lists the presets by name; picking one hands MainActivity the preset's samples ("files", raw
// resources in pad order) and their types ("types": 1 stops on release, 2 and 3 play on).
public class LoadPreset extends ListActivity {
	String[] names = {"Starter (12 pads)", "Full (20 pads)"};
	int[][] files = {
			{R.raw.sample01, R.raw.sample02, R.raw.sample03, R.raw.sample04,
			 R.raw.sample07, R.raw.sample08, R.raw.sample09, R.raw.sample10,
			 R.raw.sample13, R.raw.sample14, R.raw.sample15, R.raw.sample16},
			{R.raw.sample01, R.raw.sample02, R.raw.sample03, R.raw.sample04, R.raw.sample05,
			 R.raw.sample06, R.raw.sample07, R.raw.sample08, R.raw.sample09, R.raw.sample10,
			 R.raw.sample11, R.raw.sample12, R.raw.sample13, R.raw.sample14, R.raw.sample15,
			 R.raw.sample16, R.raw.sample17, R.raw.sample18, R.raw.sample19, R.raw.sample20}};
	/**
	 * Each row has one type per pad of the matching files row, 12 for Starter and 20 for Full.
	 */
	int[][] types = {
			{3, 3, 3, 3, 2, 2, 2, 2, 1, 1, 1, 1},
			{3, 3, 3, 3, 3, 3, 2, 2, 2, 2, 2, 2, 1, 1, 1, 1, 1, 1, 1, 1}};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent data = new Intent();
		data.putExtra("files", files[position]);
		data.putExtra("types", types[position]);
		setResult(RESULT_OK, data);
		// Finishing delivers the result at once; backing out instead returns RESULT_CANCELED with
		// no extras.
		finish();
	}
}
