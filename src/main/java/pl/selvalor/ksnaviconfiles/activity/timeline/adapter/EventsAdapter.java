/*
 * Feeds a RecyclerView with a mixed list of timeline rows: date headers, events and a footer. Each
 * item reports its own view-type code, which picks the row layout inflated in onCreateViewHolder
 * and the holder cast in onBindViewHolder. So the code an item returns must match the interface it
 * implements. Date rows get a different tint when their text parses to today. Event rows get an
 * icon by type and a circle colour by status, and taps on them go back to the listener given at
 * construction.
 */
package pl.selvalor.ksnaviconfiles.activity.timeline.adapter;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.text.ParseException;
import java.util.Date;
import java.util.List;

import pl.selvalor.ksandroidcommon.helper.DateTimeHelper;
import pl.selvalor.ksnaviconfiles.R;
import pl.selvalor.ksnaviconfiles.databinding.RowDateBinding;
import pl.selvalor.ksnaviconfiles.databinding.RowEventBinding;
import pl.selvalor.ksnaviconfiles.databinding.RowFooterBinding;

public class EventsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Receives the Event of a tapped event row; date and footer rows set no click handler.
     */
    private ItemClickListener itemClickListener;
    /**
     * Holds the list passed in rather than a copy, so its size and order are exactly what the
     * RecyclerView sees.
     */
    private List<TimeLineItem> dataSet;

    public EventsAdapter(List<TimeLineItem> data, ItemClickListener listener) {
        this.dataSet = data;
        this.itemClickListener = listener;
    }

    /**
     * Swaps in a new list and asks for every row to be rebound. Callers that change the current
     * list in place have to notify the adapter themselves.
     */
    public void replaceData(List<TimeLineItem> data) {
        dataSet = data;
        notifyDataSetChanged();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup viewGroup, final int viewType) {
        // Stays null when viewType is none of the three TimeLineItem.ViewType codes.
        RecyclerView.ViewHolder holder = null;
        switch (viewType) {
            case TimeLineItem.ViewType.DATE_TYPE:
                holder = new DateViewHolder(RowDateBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
                break;
            case TimeLineItem.ViewType.EVENT_TYPE:
                holder = new EventViewHolder(RowEventBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
                break;
            case TimeLineItem.ViewType.FOOTER:
                holder = new FooterViewHolder(RowFooterBinding.inflate(LayoutInflater.from(viewGroup.getContext()), viewGroup, false));
                break;
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
        // The holder's type came from getItemViewType for this position. The casts below hold only
        // while an item reporting DATE_TYPE implements DateHeader and one reporting EVENT_TYPE
        // implements Event; otherwise they throw ClassCastException.
        final int viewType = viewHolder.getItemViewType();
        switch (viewType) {
            case TimeLineItem.ViewType.DATE_TYPE:
                DateViewHolder dateViewHolder = ((DateViewHolder) viewHolder);
                dateViewHolder.bindTo((DateHeader) getItem(position));
                break;
            case TimeLineItem.ViewType.EVENT_TYPE:
                EventViewHolder eventViewHolder = ((EventViewHolder) viewHolder);
                eventViewHolder.bindTo((Event) getItem(position));
                break;
            case TimeLineItem.ViewType.FOOTER:
                FooterViewHolder footerViewHolder = ((FooterViewHolder) viewHolder);
                // The footer row takes no item, so its content does not depend on position.
                footerViewHolder.bind();
                break;
        }
    }

    @Override
    public int getItemCount() {
        return dataSet.size();
    }

    @Override
    public int getItemViewType(final int position) {
        // Delegates to the item itself; for example, an item returning EVENT_TYPE (0) gets a
        // RowEventBinding row and an EventViewHolder.
        return getItem(position).getItemViewType();
    }

    private TimeLineItem getItem(final int position) {
        return dataSet.get(position);
    }

    /**
     * Date header row: shows the date text on a rounded background whose tint depends on whether
     * that date is today.
     */
    private class DateViewHolder extends RecyclerView.ViewHolder{

        RowDateBinding binding;

        DateViewHolder(RowDateBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }


        private void bindTo(DateHeader dateHeader) {
            binding.textView.setText(dateHeader.getDate());
            // The drawable is fetched again on each bind and tinted before it is set as the text
            // view's background.
            Drawable unwrappedDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.background_round_corners);

            // Today's date gets the second colour. Every other date, including text that fails to
            // parse, gets the default colour.
            if(isToday(dateHeader.getDate())){
                unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.timeline_date_color_second), PorterDuff.Mode.SRC_ATOP));
            }else{
                unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.timeline_date_color_default), PorterDuff.Mode.SRC_ATOP));
            }
            binding.textView.setBackgroundDrawable(unwrappedDrawable);
        }

        /**
         * Parses the header text with DateTimeHelper and compares it with the device's current
         * day. A ParseException is printed and yields false. A null parse result passes 0, the
         * epoch, to DateUtils.isToday, which is false unless the clock sits on that day.
         */
        private boolean isToday(String dateString) {
            boolean isToday = false;

            try {
                Date date = DateTimeHelper.parseDate(dateString);
                isToday = DateUtils.isToday(date != null ? date.getTime() : 0);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return isToday;
        }
    }

    /**
     * Closing row: only a grey-tinted circle, with no text and no click handling.
     */
    private class FooterViewHolder extends RecyclerView.ViewHolder{

        RowFooterBinding binding;

        FooterViewHolder(RowFooterBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }


        private void bind() {
            Drawable unwrappedDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.circle);

            unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.grey_color), PorterDuff.Mode.SRC_ATOP));
            binding.eventCircle.setBackgroundDrawable(unwrappedDrawable);
        }
    }

    /**
     * Event row: clock image, type icon, name, time and a circle coloured by status.
     */
    class EventViewHolder extends RecyclerView.ViewHolder{

        RowEventBinding binding;

        EventViewHolder(RowEventBinding binding) {
            super(binding.getRoot());
            this.binding = binding;
        }

        private void bindTo(Event item) {
            // Set on every bind, so a recycled row reports the item it shows now rather than the
            // one it first displayed.
            itemView.setOnClickListener(v -> itemClickListener.onItemClick(item));

            // Glide loads both drawables into their image views; the type icon comes from
            // getIconResId.
            Glide.with(itemView.getContext()).load(R.drawable.ic_clock).into(binding.clockIcon);
            Glide.with(itemView.getContext()).load(getIconResId(item)).into(binding.eventCircleIcon);

            binding.eventName.setText(item.getName());
            binding.eventTime.setText(item.getTime());

            Drawable unwrappedDrawable = ContextCompat.getDrawable(itemView.getContext(), R.drawable.circle);

            // COMPLETED, NOT_COMPLETED and IN_PROGRESS each pick a colour; any other status code
            // leaves the circle drawable as loaded.
            switch (item.getEventStatus()) {
                case Event.Status.COMPLETED:
                    unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.timeline_event_status_completed), PorterDuff.Mode.SRC_ATOP));
                    break;
                case Event.Status.NOT_COMPLETED:
                    unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.timeline_event_status_not_completed), PorterDuff.Mode.SRC_ATOP));
                    break;
                case Event.Status.IN_PROGRESS:
                    unwrappedDrawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(itemView.getContext(), R.color.timeline_event_status_in_progress), PorterDuff.Mode.SRC_ATOP));
                    break;
            }
            binding.eventCircle.setBackgroundDrawable(unwrappedDrawable);
        }

         /**
          * Maps the event type code to a drawable; for example, ORDER (7) gives ic_shopping_cart
          * and TRAINING (11) gives ic_mortar_board. DEFAULT (0) matches no case. Like any code
          * outside 1 to 17, it takes the default branch, which uses the same icon as
          * SIMPLE_ACTION.
          */
         int getIconResId(Event item) {
             int iconResId;
             switch (item.getEventType()) {
                 case Event.Type.SIMPLE_ACTION:
                     iconResId = R.drawable.ic_circle_o;
                     break;
                 case Event.Type.MEETING:
                     iconResId = R.drawable.ic_phone2;
                     break;
                 case Event.Type.DETAILING:
                     iconResId = R.drawable.ic_comments;
                     break;
                 case Event.Type.DISTRIBUTION:
                     iconResId = R.drawable.ic_server;
                     break;
                 case Event.Type.STATE_AND_SALES:
                     iconResId = R.drawable.ic_bar_chart;
                     break;
                 case Event.Type.QUESTIONNAIRE:
                     iconResId = R.drawable.ic_pencil_square_o_plain;
                     break;
                 case Event.Type.ORDER:
                     iconResId = R.drawable.ic_shopping_cart;
                     break;
                 case Event.Type.MERCHANDISING:
                     iconResId = R.drawable.ic_tag;
                     break;
                 case Event.Type.PRESENTATION:
                     iconResId = R.drawable.ic_tablet;
                     break;
                 case Event.Type.STATE_AND_SALES2:
                     iconResId = R.drawable.ic_pie_chart;
                     break;
                 case Event.Type.TRAINING:
                     iconResId = R.drawable.ic_mortar_board;
                     break;
                 case Event.Type.REPORT_POS:
                     iconResId = R.drawable.ic_check_square_o;
                     break;
                 case Event.Type.NOTE:
                     iconResId = R.drawable.ic_list_ul;
                     break;
                 case Event.Type.AD_MATERIALS:
                     iconResId = R.drawable.ic_cubes;
                     break;
                 case Event.Type.MARKETING_COSTS:
                     iconResId = R.drawable.ic_money;
                     break;
                 case Event.Type.AD_SAMPLE:
                     iconResId = R.drawable.ic_cube;
                     break;
                 case Event.Type.PACKAGE_POTENTIAL:
                     iconResId = R.drawable.ic_area_chart;
                     break;
                 default:
                     iconResId = R.drawable.ic_circle_o;
             }
             return iconResId;
        }
    }

    /**
     * Called from event-row taps with the bound Event as the argument.
     */
    public interface ItemClickListener {

        void onItemClick(final TimeLineItem item);
    }
}
