/*
 * Adapter for the list of open browser tabs, backed by the caller's Tab list and built for a
 * WebViewActivity context. The constructor reorders that list so the current tab comes first; each
 * tab is identified by the Integer in element 0 of its WebView's Object[] tag. getView then shows
 * the first row in bold. Tapping a row's remove icon opens a confirmation dialog. On yes, the tab
 * is removed from the list, and WebViewActivity is told to lower its count and drop the tab's
 * WebView.
 */
package com.example.apletv.adapters;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.example.apletv.WebViewActivity;
import com.example.apletv.model.Tab;
import com.example.dialogs.DiscardChangesCallbackClass;
import com.example.dialogs.DiscardChangesDialog;
import com.brabevio.apletv.R;

import java.util.ArrayList;

public class TabAdapter extends ArrayAdapter<Tab>
{

    ArrayList<Tab> tabs;
    Context context;
    LayoutInflater inflater;

    /**
     * Id of the current tab, compared against element 0 of each WebView tag; stays 0 when no
     * current-tab tag is given.
     */
    int currentTabPosition;

    /* Constructors */

    public TabAdapter(Context context, ArrayList<Tab> objects, Object currentTab)
    {
        super(context, 0, objects);
        this.context = context;
        this.tabs = objects;

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // currentTab is expected to be null or an Object[] whose element 0 is an Integer.
        Object[] tags = (Object[]) currentTab;

        // Every tab whose URL matches the first tab's URL, ignoring case, overwrites the first
        // tab's title, so the first tab ends with the title of the last match; index 0 always
        // matches itself.
        for (int i = 0; i < tabs.size(); i++)
        {
            if (tabs.get(0).getURL().equalsIgnoreCase(tabs.get(i).getURL()))
            {
                tabs.get(0).setTitle(tabs.get(i).getTitle());
            }
        }

        if (tags != null)
        {
            currentTabPosition = (Integer) tags[0];
        }
        for (int i = 0; i < tabs.size(); i++)
        {
            Object[] tag = (Object[]) tabs.get(i).getWebView().getTag();
            if (tag != null)
            {
                int position = (Integer) tag[0];
                if (currentTabPosition == position)
                {
                    // With more than two tabs, the tabs before the selected one shift down by one
                    // and keep their order, so [A, B, C] with C selected becomes [C, A, B]. With
                    // two or fewer tabs, a plain swap gives the same result.
                    if (tabs.size() > 2)
                    {
                        final Tab selectedTab = tabs.get(i);
                        for (int j = i; j > 0; j--)
                        {
                            tabs.set(j, tabs.get(j - 1));
                        }

                        tabs.set(0, selectedTab);
                    }
                    else
                    {
                        final Tab firstTab = tabs.get(0);
                        tabs.set(0, tabs.get(i));
                        tabs.set(i, firstTab);
                    }
                    // Stops at the first tab whose id matches; if none matches, the order is left
                    // as it is.
                    break;
                }
            }
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder holder = null;

        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.tabs_item, null);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        }

        holder = (ViewHolder) convertView.getTag();
        TextView text = holder.getURL();

        if (text != null)
            text.setText(getItem(position).getTitle());

        ImageView remove = holder.getRemove();
        // The last remaining tab cannot be closed from this row.
        if (tabs.size() == 1)
            remove.setVisibility(View.INVISIBLE);

        // Bold marks the current tab, which the constructor placed at index 0.
        if (position == 0)
            text.setTypeface(null, Typeface.BOLD);
        else
            text.setTypeface(null, Typeface.NORMAL);

        if (remove != null)
        {
            // The Tab rides on the icon's tag, so the click handler knows which tab to close even
            // after the row is recycled.
            holder.remove.setTag(getItem(position));

            remove.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    final Tab tabForRemove = (Tab) v.getTag();
                    removeTabWarning(tabForRemove);
                }
            });
        }

        return convertView;
    }

    public void removeTabWarning(final Tab tabForRemove)
    {
        // A tab is closed only after the user confirms; pressing no does nothing.
        final DiscardChangesDialog dialog = new DiscardChangesDialog(context, false, new DiscardChangesCallbackClass.SaveChanges()
        {

            @Override
            public void onDialogYesPressed(TextView view)
            {

                // Tabs are matched by the id in their WebView tag, not by reference; if either tag
                // is missing, no match is made and nothing is removed.
                int index = -1;

                for (int i = 0; i < tabs.size(); i++)
                {

                    Object[] tags = (Object[]) tabs.get(i).getWebView().getTag();

                    Object[] tagsForRemove = (Object[]) tabForRemove.getWebView().getTag();

                    if (tags != null && tagsForRemove != null && ((Integer) tags[0]).intValue() == ((Integer) tagsForRemove[0]).intValue())
                    {

                        index = i;
                        break;
                    }
                }
                // The context must be a WebViewActivity. Its tab count is lowered before the list
                // changes, and then it receives the updated list and removes the tab's WebView.
                if (index != -1)
                {
                    ((WebViewActivity) context).decrementTabCount();
                    tabs.remove(index);

                    ((WebViewActivity) context).setTabs(tabs);
                    ((WebViewActivity) context).removeWebViewFromStack(tabForRemove);
                    // Redraws the list without the removed tab.
                    notifyDataSetChanged();
                }
            }

            @Override
            public void onDialogNoPressed(TextView view)
            {
            }
        }, context.getResources().getString(R.string.warning), "Are you sure you want to close this tab?", true);

        dialog.show();
    }

    /**
     * Same lookup-once-and-cache holder pattern; the url view displays the tab's title.
     */
    public class ViewHolder
    {
        View _mainView;

        TextView url;
        ImageView remove;

        public ViewHolder(View v)
        {
            this._mainView = v;
        }

        public TextView getURL()
        {
            if (url == null)
                url = (TextView) _mainView.findViewById(R.id.url_txt);

            return url;
        }

        public ImageView getRemove()
        {
            if (remove == null)
                remove = (ImageView) _mainView.findViewById(R.id.remove);

            return remove;
        }
    }
}
