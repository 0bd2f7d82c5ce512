// Stands in for com.yuyh.jsonviewer.library.JsonRecyclerView (jsonviewer): shows the JSON indented, one line per row.
package com.yuyh.jsonviewer.library;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonRecyclerView extends RecyclerView {
	private String[] lines = new String[0];
	private float textSizeSp = 12;

	public JsonRecyclerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLayoutManager(new LinearLayoutManager(context));
		setAdapter(new Adapter<ViewHolder>() {
			@NonNull
			@Override
			public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
				return new ViewHolder(new TextView(parent.getContext())) {
				};
			}

			@Override
			public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
				TextView view = (TextView) holder.itemView;
				view.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
				view.setText(lines[position]);
			}

			@Override
			public int getItemCount() {
				return lines.length;
			}
		});
	}

	public void bindJson(String json) {
		String text = json;
		try {
			text = json.trim().startsWith("[") ? new JSONArray(json).toString(2) : new JSONObject(json).toString(2);
		} catch (JSONException e) {
			// not JSON: shown as it is
		}
		lines = text.split("\n");
		getAdapter().notifyDataSetChanged();
	}

	public void setTextSize(float sizeSp) {
		textSizeSp = sizeSp;
		getAdapter().notifyDataSetChanged();
	}
}
