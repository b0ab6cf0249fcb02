/*
 * List adapter over a Playlist that setPlaylist can replace, and a null playlist shows an empty
 * list. Each row shows the title and description. The current index also gets an icon, but only
 * while the playlist's state is Playing or Paused.
 */
package com.evronor.radiocapitalfm;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Shows a playlist's entries, each with its title and description, and marks the one that plays
 * or is paused.
 */
public class AudioListAdapter extends BaseAdapter
{
	private final Context context;
	private final int rowLayoutId;
	private Playlist playlist;

	public AudioListAdapter(Context context, Playlist playlist, int rowLayoutId)
	{
		this.context = context;
		this.playlist = playlist;
		this.rowLayoutId = rowLayoutId;
	}

	void setPlaylist(Playlist playlist)
	{
		this.playlist = playlist;
		// Makes the list redraw, so the rows and the marker follow the new playlist.
		notifyDataSetChanged();
	}

	@Override
	public int getCount()
	{
		return playlist != null ? playlist.size() : 0;
	}

	@Override
	public Object getItem(int position)
	{
		return playlist != null ? playlist.getItem(position) : null;
	}

	@Override
	public long getItemId(int position)
	{
		// Positions serve as ids, so an id names a row slot, not a particular item.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled row is reused when one is given. Every view in it is set below, so nothing
		// from its old position stays.
		View row = convertView != null ? convertView : LayoutInflater.from(context).inflate(rowLayoutId, parent, false);
		AudioItem item = playlist.getItem(position);
		((TextView)row.findViewById(R.id.row_title)).setText(item.getTitle());
		((TextView)row.findViewById(R.id.row_description)).setText(item.getDescription());
		ImageView state = (ImageView)row.findViewById(R.id.row_state);
		PlaybackState playbackState = playlist.getState();
		// In all other cases the icon is made INVISIBLE rather than GONE, so it keeps its space
		// and the text lines up in every row.
		if (playlist.isCurrent(position) && (playbackState == PlaybackState.Playing || playbackState == PlaybackState.Paused))
		{
			state.setImageResource(playbackState == PlaybackState.Playing ? R.drawable.row_playing : R.drawable.row_paused);
			state.setVisibility(View.VISIBLE);
		}
		else
			state.setVisibility(View.INVISIBLE);
		return row;
	}
}
