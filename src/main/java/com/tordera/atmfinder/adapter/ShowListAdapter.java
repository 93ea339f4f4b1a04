/*
 * Binds a list of AddressDTO entries to recycled listview_item rows, where each row shows either a
 * banner ad or a place name, address and icon, depending on the entry's type. Icons load through
 * Picasso except for one icon URL suffix, which uses a bundled drawable. A row slides in from the
 * left the first time a position further down than any drawn before appears.
 */
package com.tordera.atmfinder.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.tordera.atmfinder.R;
import com.tordera.atmfinder.dto.AddressDTO;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;

public class ShowListAdapter extends BaseAdapter {

	Context					context;
	ArrayList<AddressDTO>	addressList	= new ArrayList<>();
	/**
	 * Highest position animated so far; it starts at -1 so that the first row drawn, position 0,
	 * animates.
	 */
	private int				lastPosition=-1;

	public ShowListAdapter(Context context, ArrayList<AddressDTO> addressList) {
		this.context = context;
		this.addressList = addressList;
	}

	@Override
	public int getCount() {
		if (addressList == null) return 0;
		return addressList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, not the AddressDTO, so callers must index the list they
		// passed in.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			ViewHolder holder;
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

			if (convertView == null) {
				holder = new ViewHolder();
				// Inflated without a parent, so the root layout params from the XML are not
				// applied.
				convertView = inflater.inflate(R.layout.listview_item, null);

				holder.tvAgencyName = convertView.findViewById(R.id.tv_agency_name);
				holder.tvAddress = convertView.findViewById(R.id.tv_address);
				holder.ivAgencyIcon = convertView.findViewById(R.id.iv_agency_icon);
				holder.mAdView = convertView.findViewById(R.id.adView);
				holder.ll_data= convertView.findViewById(R.id.ll_data);

				convertView.setTag(holder);
			} else
				holder = (ViewHolder) convertView.getTag();

			// Type 1 entries are ad rows: the data block is hidden and a fresh ad request is sent
			// every time the row is bound. Both visibilities are set in each branch because a
			// recycled view may come from the other kind of row.
			if (addressList.get(position).getType() == 1) {
				holder.ll_data.setVisibility(View.GONE);
				holder.mAdView.setVisibility(View.VISIBLE);
				try {
					AdRequest  mAdRequest = new AdRequest.Builder().build();
					holder.mAdView.loadAd(mAdRequest);

				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				holder.ll_data.setVisibility(View.VISIBLE);
				holder.mAdView.setVisibility(View.GONE);
			}


			holder.tvAgencyName.setText(addressList.get(position).getName());
			holder.tvAddress.setText(addressList.get(position).getAddress());
			if(!addressList.get(position).getIcon().endsWith("atm-71.png"))
			Picasso.with(context).load(addressList.get(position).getIcon()).error(R.drawable.atmd)
					.placeholder(R.drawable.atmd)
					.resize(70, 70)
					.into(holder.ivAgencyIcon);
			else {
				// Cancels any pending Picasso load for this recycled ImageView, so an earlier
				// row's icon cannot arrive later and replace the default drawable.
				Picasso.with(context).cancelRequest(holder.ivAgencyIcon);
				holder.ivAgencyIcon.setImageResource(R.drawable.atmd);
			}
			setAnimation(convertView, position);
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		return convertView;

	}

	/**
	 * Example: after rows 0 to 7 are drawn, lastPosition is 7; scrolling down to row 8 animates
	 * it, while scrolling back to row 3 draws it without animation.
	 */
	private void setAnimation(View viewToAnimate, int position) {
		// If the bound view wasn't previously displayed on screen, it's animated
		if (position > lastPosition) {
			Animation animation = AnimationUtils.loadAnimation(context, android.R.anim.slide_in_left);
			viewToAnimate.startAnimation(animation);
			lastPosition = position;
		}
	}

	public static class ViewHolder {
		public TextView tvAgencyName;
		public TextView	tvAddress;
		public ImageView	ivAgencyIcon;
		public AdView mAdView;
		LinearLayout ll_data;
	}

}
