/*
 * Turns a list of local File or FTPFile entries into list rows, each showing the name with a type
 * icon, a formatted size, and a check box that mirrors the ListView's checked state. The
 * constructor registers a preferences listener that updates the font and row-size fields and calls
 * notifyDataSetChanged, so getView redraws rows with the new values. getView reuses recycled rows
 * through a ViewHolder stored as the view tag. It reads static settings from Login and the
 * extension-to-icon map from LocalFileChooser.
 */
package com.zennorel;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.CheckedTextView;
import android.widget.ListView;
import android.widget.TextView;

import com.zennorel.trial.R;
import com.zennorel.utils.Utils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.net.ftp.FTPFile;

public final class MyArrayAdapter extends ArrayAdapter
{
	/**
	 * Display density, used to turn 35 dp into pixels; density 1.5 gives (int)(52.5 + 0.5) = 53
	 * px.
	 */
	public final float scale;

	@SuppressWarnings("unchecked")
	public MyArrayAdapter( final AbstractFileChooser activity, final ArrayList items )
	{
		super( activity, R.layout.listrow, items );

		final SharedPreferences prefs = PreferenceManager.
				   getDefaultSharedPreferences( activity );
		// kept in a field because SharedPreferences only holds listeners weakly
		prefListener = new SharedPreferences.OnSharedPreferenceChangeListener()
		{
			public void onSharedPreferenceChanged( final SharedPreferences sharedPreferences, final String key )
			{
				if ( key.equals( "listTextSize2" )  ||  key.equals( "ellipsize" ) )
				{
					// The second size is always 4 smaller, so "18" gives 18 and 14;
					// Integer.parseInt throws NumberFormatException if the stored string is not a
					// whole number.
					final String fontSizeString = sharedPreferences.getString( "listTextSize2", "" + Login.LIST_FONT_SIZE );
					fontSize = Integer.parseInt( fontSizeString );
					fontSize2 = fontSize - 4;
					notifyDataSetChanged();
				}
				else if ( key.equals( "listRowSize" ) )
				{
					rowSize = sharedPreferences.getString( "listRowSize", "narrow" );
					// Once set, this flag is never cleared, so every later bind, recycled rows
					// included, gets explicit height params.
					rowSizeChanged = true;
					notifyDataSetChanged();
				}
			}
		};
		// Stays registered for the adapter's lifetime; nothing unregisters it.
		prefs.registerOnSharedPreferenceChangeListener( prefListener );

		scale = getContext().getResources().getDisplayMetrics().density;
		// Sizes start from Login.LIST_FONT_SIZE, not the stored preference, and rowSize stays null
		// until that preference changes.
		fontSize = Login.LIST_FONT_SIZE;
		fontSize2 = fontSize - 4;
	}

	@Override
	public final View getView( final int row, final View convertView, final ViewGroup parent )
	{
		final Object item = getItem( row );

		String name;
		String size = "";
		boolean isDir = false;
		boolean isLink = false;
		if ( item instanceof File )
		{
			final File file = (File) item;
			name = file.getName();
			if ( !file.isDirectory() )
				size = Utils.formatSize( file.length() );
			else
				isDir = true;
		}
		else
		{
			// Any item that is not a File is cast here, so another type throws ClassCastException;
			// FTP symbolic links are flagged and show no size.
			final FTPFile file = (FTPFile) item;
			name = file.getName();
			if ( !file.isDirectory() )
				if ( file.isSymbolicLink() )
					isLink = true;
				else
					size = Utils.formatSize( file.getSize() );
			else
				isDir = true;
		}

		View view;
		if ( convertView == null )
		{
			final LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.listrow, null);

			// New rows take their height from Login.ROW_SIZE, not the rowSize field.
			if ( "narrow".equals( Login.ROW_SIZE ) )
			{
				final int height = (int) ( 35 * scale + 0.5f );  // convert dp to pixel
				final AbsListView.LayoutParams lp = new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT, height );
				view.setLayoutParams( lp );
			}

			final ViewHolder holder = new ViewHolder();
			holder.text1 = (TextView) view.findViewById(R.id.listrow_text1);
			holder.text2 = (TextView) view.findViewById(R.id.listrow_text2);
			holder.dummy = (TextView) view.findViewById( R.id.dummy_text );
			holder.check = (CheckedTextView) view.findViewById( R.id.check );
			// The listener holds the holder, whose pos is reset on every bind, so a recycled row's
			// check box acts on its current row.
			holder.check.setOnClickListener( new Login.MyOnClickListener( this, parent, holder ) );

			view.setTag( holder );
		}
		else
		{
			view = convertView;
		}

		final ViewHolder holder = (ViewHolder) view.getTag();
		final TextView text1 = holder.text1;
		final TextView text2 = holder.text2;
		final TextView dummy = holder.dummy;
		// A recycled view may still show dummy from a directory row, so it is hidden first and
		// shown again only for directories and links.
		dummy.setVisibility( View.GONE );
		final CheckedTextView check = holder.check;
		holder.pos = row;

		Drawable icon = view.getResources().getDrawable( R.drawable.unknown );
		String ext = "";
		// The extension keeps its dot and is lowercased, so "Photo.JPG" gives ".jpg"; a name
		// without a dot looks up the empty key.
		if ( name.lastIndexOf( "." ) > -1 )
			ext = name.substring( name.lastIndexOf( "." ) ).toLowerCase();

		if ( isDir )
		{
			icon = view.getResources().getDrawable( R.drawable.folder );
			dummy.setVisibility( View.VISIBLE );
		}
		else if ( isLink )
		{
			icon = view.getResources().getDrawable( R.drawable.folder_grey );
			dummy.setVisibility( View.VISIBLE );
		}
		else if ( LocalFileChooser.TYPE_ICON.containsKey( ext ) )
		{
			final Integer pic = (Integer) ( LocalFileChooser.TYPE_ICON.get( ext ) );
			icon = view.getResources().getDrawable( pic.intValue() );
		}

		// The new icon copies the bounds of the drawable already on text1's left side, so that
		// left drawable must be present from the layout or an earlier bind.
		icon.setBounds( text1.getCompoundDrawables()[0].getBounds() );
		text1.setCompoundDrawables( icon, null, null, null );

		// A size of 0 or less leaves the layout's text size in place.
		if ( fontSize > 0 )
			text1.setTextSize( fontSize );
		text1.setEllipsize( Login.ELLIPSIZE );
		text1.setText( name );

		text2.setText( size );
		if ( fontSize2 > 0 )
			text2.setTextSize( fontSize2 );

		// The check box is set from the ListView's checked state for this position, because a
		// recycled view keeps the state of its previous row.
		check.setChecked( ((ListView) parent).isItemChecked( row ) );

		if ( rowSizeChanged )
		{
			// Any rowSize other than "narrow", including null, gives wrap-content height.
			int newHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
			if ( "narrow".equals( rowSize ) )
				newHeight = (int) ( 35 * scale + 0.5f );
			final AbsListView.LayoutParams lp = new AbsListView.LayoutParams( AbsListView.LayoutParams.FILL_PARENT, newHeight );
			view.setLayoutParams( lp );
		}

		return view;
	}

	public float fontSize;
	public float fontSize2;
	public String rowSize;
	public boolean rowSizeChanged;
	private final SharedPreferences.OnSharedPreferenceChangeListener prefListener;

	public static final class ViewHolder
	{
		public TextView text1;  // filename
		public TextView text2;  // bytes or filesize
		public TextView dummy;  //  for determining whether row is a directory or file
		public int pos;  //  index of row currently being processed

		public CheckedTextView check;  // box used for multi-select feature
	}
}
