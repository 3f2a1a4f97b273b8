package io.rong.app.ui.adapter;

import io.rong.imkit.RongContext;
import io.rong.imkit.widget.adapter.SubConversationListAdapter;

/**
 * The app's adapter for the aggregated conversation list; it keeps the kit's rows.
 */
public class SubConversationListAdapterEx extends SubConversationListAdapter {

    public SubConversationListAdapterEx(RongContext context) {
        super(context);
    }
}
