/*
 * Builds a popup window whose content is a ListView of PopupModel entries. Each row uses the
 * platform's one-line layout, which shows the entry's toString, its name. A tap first dismisses
 * the window and then passes the tapped entry to the delegate, so the delegate runs with the popup
 * already closed. The window sizes itself to the list, takes focus, and gets its background colour
 * from a resource looked up by name.
 */
package com.brasanix.discuz.activity.view;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brasanix.discuz.android.model.BaseModel;
import com.brasanix.lowest.base.utils.MCResource;

import java.util.List;

/**
 * A popup list of choices; choosing one closes it and hands the choice to the delegate.
 */
public class MCPopupListView extends PopupWindow {

    /**
     * Called once per tap, with the entry at the tapped row.
     */
    public interface PopupListDelegate {
        void onItemClick(PopupModel popupModel);
    }

    public MCPopupListView(Context context, final List<PopupModel> list, final PopupListDelegate delegate) {
        super(context);
        ListView listView = new ListView(context);
        listView.setAdapter(new ArrayAdapter<PopupModel>(context, android.R.layout.simple_list_item_1, list));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                dismiss();
                // The adapter was built from this same list, so position indexes the entry shown
                // in the tapped row, as long as the list is not changed while the popup is open.
                delegate.onItemClick(list.get(position));
            }
        });
        setContentView(listView);
        setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        // The colour id is resolved at runtime by MCResource from the name
        // "mc_forum_popup_bg_color", not from a generated R field.
        setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(
                MCResource.getInstance(context).getColorId("mc_forum_popup_bg_color"))));
        // With focus the popup takes key and touch input ahead of the window beneath it.
        setFocusable(true);
    }

    /**
     * A choice: its id and type (-1 a topic type, -2 a sort type) and the name shown.
     */
    public static class PopupModel extends BaseModel {

        private static final long serialVersionUID = 1L;

        private int id;
        private int type;
        private String name;

        public PopupModel(int id, int type, String name) {
            this.id = id;
            this.type = type;
            this.name = name;
        }

        public int getId() {
            return id;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
