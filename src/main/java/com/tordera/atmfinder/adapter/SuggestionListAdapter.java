/*
 * Shows a RecyclerView of suggested apps built from SubjectDto entries, each with a logo loaded by
 * Picasso, a name, and a button labelled Open or Install depending on whether the app is already
 * installed. Clicks on the button and on the whole row go to one OnClickCallback, through
 * listeners built on each bind with the row's position and a tag string.
 */
package com.tordera.atmfinder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tordera.atmfinder.R;
import com.tordera.atmfinder.dto.SubjectDto;
import com.tordera.atmfinder.util.AppConstants;
import com.tordera.atmfinder.util.OnClickListener;
import com.squareup.picasso.Picasso;

import java.util.List;

public class SuggestionListAdapter extends RecyclerView.Adapter<SuggestionListAdapter.ViewHolder> implements AppConstants {

	private Context                          context;
	private List<SubjectDto>                 subjectDtoList;
	private OnClickListener.OnClickCallback  onClickCallback;

	public SuggestionListAdapter(Context context, List<SubjectDto> subjectDtoList,
								 OnClickListener.OnClickCallback onClickCallback) {
		this.context = context;
		this.subjectDtoList = subjectDtoList;
		this.onClickCallback = onClickCallback;
	}

	@Override
	public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_suggestion, parent, false);
		return new ViewHolder(v);
	}

	@Override
	public int getItemViewType(int position) {
		// Every row uses the same layout, so a single view type, 0, is reported.
		return 0;
	}

	@Override
	public void onBindViewHolder(ViewHolder holder, int position) {
		SubjectDto subjectDto = subjectDtoList.get(position);
		if (holder instanceof ViewHolder) {
			Picasso.with(context).load(subjectDto.getClassLogoString()).into(holder.ivClass);

			// Both branches set text, size, padding and the left drawable, because a recycled
			// holder keeps whatever the previous item set; the Open branch clears the download
			// icon that an Install row may have left.
			if (subjectDto.isAppInstall()) {
				holder.tvButton.setText(context.getString(R.string.open));
				holder.tvButton.setTextSize(14);
				holder.tvButton.setPadding(20, 5, 20, 5);
				holder.tvButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			} else {
				holder.tvButton.setText(context.getString(R.string.install));
				holder.tvButton.setTextSize(14);
				holder.tvButton.setPadding(10, 5, 10, 5);
				holder.tvButton.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_download_white, 0, 0, 0);
			}
			holder.tvClassName.setText(subjectDto.getClassName());
		}
		// The listeners are rebuilt on every bind so the position they carry matches the item now
		// shown; the button gets the tag "item" and the whole row gets "item_view".
		holder.tvButton.setOnClickListener(new OnClickListener(position, onClickCallback, "item"));
		holder.itemView.setOnClickListener(new OnClickListener(position, onClickCallback, "item_view"));
	}

	@Override
	public int getItemCount() {
		return subjectDtoList.size();
	}

	protected class ViewHolder extends RecyclerView.ViewHolder {
		ImageView	ivClass;
		TextView	tvClassName;
		TextView	tvButton;
		RelativeLayout rlData;
		View view;
		TextView tvTitle, tvMedium, tvMoreApps;
		RelativeLayout rlBottom;
		TextView tvBottom;

		/**
		 * Looks up the row's views once, when the layout is inflated, so binding only has to set
		 * their content.
		 */
		public ViewHolder(View itemView) {
			super(itemView);
			view = itemView.findViewById(R.id.view);
			rlData = itemView.findViewById(R.id.rl_data);
			tvButton = itemView.findViewById(R.id.tv_button);
			tvClassName = itemView.findViewById(R.id.tv_class_name);
			ivClass = itemView.findViewById(R.id.iv_class);
		}

	}

}
