/*
 * Feeds a list or grid of menu buttons, each an icon with a title, and swaps a button to its hover
 * icon with white text while it is pressed. getView fills a row from three parallel resource
 * arrays by position and stores that position as the icon's tag. The shared touch listener reads
 * the tag back to pick the matching hover or normal icon, and reports a release to the
 * MenuViewListener passed to the constructor.
 */
package pl.selvalor.ksnavicon.listadapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import pl.selvalor.KSNaviCon.R;

public class MenuAdapter extends BaseAdapter
{
	private Context mContext;
	/**
	 * The image, title and hover arrays are parallel, so index i in each must describe the same
	 * button. All three need at least getCount() entries, because getCount reads the length of
	 * this array alone.
	 */
	private Integer[] mMenuImageIds = { R.drawable.ic_menu_1, R.drawable.ic_menu_2, R.drawable.ic_menu_3,
			R.drawable.ic_menu_4, R.drawable.ic_menu_5, R.drawable.ic_menu_6, R.drawable.ic_menu_7,
			R.drawable.ic_menu_8 };
	private Integer[] mMenuTitleIds = { R.string.menu_1, R.string.menu_2, R.string.menu_3, R.string.menu_4,
			R.string.menu_5, R.string.menu_6, R.string.menu_7, R.string.menu_8, };
	private Integer[] mMenuImageHoverIds = { R.drawable.ic_hover_1, R.drawable.ic_hover_2, R.drawable.ic_hover_3,
			R.drawable.ic_hover_4, R.drawable.ic_hover_5, R.drawable.ic_hover_6, R.drawable.ic_hover_7,
			R.drawable.ic_hover_8 };

	private MenuViewListener mListener;

	public MenuAdapter(Context context, MenuViewListener listener)
	{
		mContext = context;
		mListener = listener;
	}

	@Override
	public int getCount()
	{
		return mMenuImageIds.length;
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView;
		// The touch listener is attached only when a row is inflated; a recycled convertView
		// already carries it, so the listener must rely only on the view it is handed.
		if (view == null)
		{
			LayoutInflater li = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = li.inflate(R.layout.main_button_menu, parent, false);
			view.setOnTouchListener(onMenuButtonTouchListener);
		}
		ImageView menuButton = (ImageView) view.findViewById(R.id.menu_button);
		menuButton.setImageResource(mMenuImageIds[position]);
		// The tag is reset on every call, so a recycled row reports its new position and not the
		// one it was first built for.
		menuButton.setTag(position);

		TextView menuText = (TextView) view.findViewById(R.id.menu_text);
		menuText.setText(mMenuTitleIds[position]);

		return view;
	}

	private View.OnTouchListener onMenuButtonTouchListener = new View.OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			ImageView buttonIV = (ImageView) v.findViewById(R.id.menu_button);
			TextView menuText = (TextView) v.findViewById(R.id.menu_text);
			int position = (Integer) buttonIV.getTag();
			// Down and move show the pressed look. Any other action, such as up or cancel,
			// restores the normal look, and only up counts as a click that passes the position to
			// the listener.
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_MOVE:
				buttonIV.setImageResource(mMenuImageHoverIds[position]);
				menuText.setTextColor(Color.parseColor("#FFFFFF"));
				break;

			default:
				buttonIV.setImageResource(mMenuImageIds[position]);
				menuText.setTextColor(Color.parseColor("#000000"));
				if (event.getAction() == MotionEvent.ACTION_UP)
				  mListener.onMenuButtonClick(position);
				break;
			}
			v.performClick();
			// Returning true consumes the gesture, so this listener keeps receiving the move and
			// up events that follow a down.
			return true;
		}
	};

	public interface MenuViewListener
	{
		public void onMenuButtonClick(int menuId);
	}
}
