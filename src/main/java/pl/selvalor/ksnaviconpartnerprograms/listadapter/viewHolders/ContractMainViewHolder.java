/*
 * Plain holder of a contract row's name and date text views and its image.
 */
package pl.selvalor.ksnaviconpartnerprograms.listadapter.viewHolders;

import android.widget.ImageView;
import android.widget.TextView;

public class ContractMainViewHolder {
    public TextView nameTextView;
    public TextView dateTextView;
    public ImageView imageView;
}
